/*
 * A UserBasicProfile that also carries a list of Timeline entries; the setter keeps the list it is
 * given, not a copy.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 推荐用户，带几张最近的晒图。
 */
public class SuggestedUser extends UserBasicProfile {

    private List<Timeline> timelineList;

    public List<Timeline> getTimelineList() {
        return timelineList;
    }

    public void setTimelineList(List<Timeline> timelineList) {
        this.timelineList = timelineList;
    }
}
