/*
 * Server response for a label page, carrying the label's details, a nextID string, the users who
 * shared under it, and two timeline lists for shared images and event ranking. The list getters
 * return the stored lists themselves, which are null until set.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 标签结果。
 *
 */
public class LabelResult extends ServerResponse {

    private boolean success;
    private String nextID;
    private Label labelInfo;
    private List<FriendInfo> sharePersonList;
    private List<Timeline> shareImgList;
    private List<Timeline> eventRankList;

    /**
     * Overrides the success accessors with a private field of its own, so isSuccess and setSuccess
     * here read and write that field instead of going through ServerResponse. Calls made through a
     * ServerResponse reference still land here by dynamic dispatch.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getNextID() {
        return nextID;
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }

    public Label getLabelInfo() {
        return labelInfo;
    }

    public void setLabelInfo(Label labelInfo) {
        this.labelInfo = labelInfo;
    }

    public List<FriendInfo> getSharePersonList() {
        return sharePersonList;
    }

    public void setSharePersonList(List<FriendInfo> sharePersonList) {
        this.sharePersonList = sharePersonList;
    }

    public List<Timeline> getShareImgList() {
        return shareImgList;
    }

    public void setShareImgList(List<Timeline> shareImgList) {
        this.shareImgList = shareImgList;
    }

    public List<Timeline> getEventRankList() {
        return eventRankList;
    }

    public void setEventRankList(List<Timeline> eventRankList) {
        this.eventRankList = eventRankList;
    }
}
