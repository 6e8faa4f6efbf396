/*
 * Extends the basic user profile for the friends page with an editor recommendation count and one
 * attached Timeline; both are plain fields that stay 0 and null until set.
 */
package com.galranex.wawa.model;

/**
 * Description: 好友页新用户信息实体类。
 *
 */
public class FriendInfoNew extends UserBasicProfile {

    private int editorRecommendedCount;
    private Timeline timeline;

    public int getEditorRecommendedCount() {
        return editorRecommendedCount;
    }

    public void setEditorRecommendedCount(int editorRecommendedCount) {
        this.editorRecommendedCount = editorRecommendedCount;
    }

    public Timeline getTimeline() {
        return timeline;
    }

    public void setTimeline(Timeline timeline) {
        this.timeline = timeline;
    }
}
