/*
 * Carries one page of Timeline items together with a nextID value. Because it extends
 * ServerResponse, it can be the result type T of HttpSuccessDelegator.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 用户或推荐组的晒图列表。
 */
public class UserTimelineList extends ServerResponse {

    private int nextID;
    private List<Timeline> timelineList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<Timeline> getTimelineList() {
        return timelineList;
    }

    public void setTimelineList(List<Timeline> timelineList) {
        this.timelineList = timelineList;
    }
}
