/*
 * Wraps the Timeline returned after posting, next to the success flag inherited from
 * ServerResponse.
 */
package com.galranex.wawa.model;

/**
 * Description: 发布晒图的返回结果。
 */
public class PostTimelineResponse extends ServerResponse {

    private Timeline timeline;

    public Timeline getTimeline() {
        return timeline;
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }
}
