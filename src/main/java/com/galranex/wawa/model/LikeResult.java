/*
 * Server response to a like action, carrying the new like count as a long and a display string;
 * the two are set separately and nothing keeps them in step.
 */
package com.galranex.wawa.model;

/**
 * Description: 点赞返回结果。
 *
 */
public class LikeResult extends ServerResponse {


    private String formattedLikedCount;
    private long likedCount;

    public long getLikedCount() {
        return likedCount;
    }

    public void setLikedCount(long likedCount) {
        this.likedCount = likedCount;
    }

    public String getFormattedLikedCount() {
        return formattedLikedCount;
    }

    public void setFormattedLikedCount(String formattedLikedCount) {
        this.formattedLikedCount = formattedLikedCount;
    }
}
