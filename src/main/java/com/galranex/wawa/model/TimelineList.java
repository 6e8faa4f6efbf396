package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 晒图列表(首页、话题)。
 */
public class TimelineList extends ServerResponse {

    /**
     * nextID is a String here; "" or null means there is no next page.
     */
    private String nextID;
    private List<Timeline> timelineList;

    public String getNextID() {
        return nextID;
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }

    public List<Timeline> getTimelineList() {
        return timelineList;
    }

    public void setTimelineList(List<Timeline> timelineList) {
        this.timelineList = timelineList;
    }
}
