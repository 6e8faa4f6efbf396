/*
 * Holds the layout of a recommended group: a timeline id, an image URL and an int layout type.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 推荐组的大图布局，type: 1大图在上，其他在下。
 */
public class RecommendLayout implements Serializable {

    /**
     * A String id, the same type as Timeline.timelineID, so it can be compared directly with a
     * timeline in the group.
     */
    private String timelineID;
    private String imgURL;
    private int type;

    public String getTimelineID() {
        return timelineID;
    }

    public void setTimelineID(String timelineID) {
        this.timelineID = timelineID;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
