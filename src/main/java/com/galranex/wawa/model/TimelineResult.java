/*
 * Wraps a single Timeline returned by a query, next to the success flag from ServerResponse.
 */
package com.galranex.wawa.model;

/**
 * Description: 单条晒图的查询结果。
 */
public class TimelineResult extends ServerResponse {

    private Timeline timeline;

    public Timeline getTimeline() {
        return timeline;
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }
}
