/*
 * Carries a server reply wrapping one TopicTimeline object as its topic timeline info, with a
 * plain getter and setter.
 */
package com.galranex.wawa.model;

public class TopictimelineData extends ServerResponse {

    private TopicTimeline topicTimelineInfo;

    public TopicTimeline getTopicTimelineInfo() {
        return topicTimelineInfo;
    }

    public void setTopicTimelineInfo(TopicTimeline topicTimelineInfo) {
        this.topicTimelineInfo = topicTimelineInfo;
    }
}
