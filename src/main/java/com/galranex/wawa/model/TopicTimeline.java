/*
 * Describes a topic: id, title, text, cover image URL with its aspect ratio, raw and formatted
 * attendee count, and share data. The class only stores values, and like Timeline it keeps each
 * count apart from its display string.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.event.ShareInfo;

import java.io.Serializable;

/**
 * Description: 话题实体。
 */
public class TopicTimeline implements Serializable {

    private String ID;
    private String title;
    private String text;
    private String coverImgURL;
    //封面宽高比
    private String coverImgAspectRatioVal;
    private int attendeeCount;
    /**
     * Not updated when attendeeCount changes; the two are set independently.
     */
    private String formattedAttendeeCount;
    private ShareInfo shareInfo;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getCoverImgURL() {
        return coverImgURL;
    }

    public void setCoverImgURL(String coverImgURL) {
        this.coverImgURL = coverImgURL;
    }

    public String getCoverImgAspectRatioVal() {
        return coverImgAspectRatioVal;
    }

    public void setCoverImgAspectRatioVal(String coverImgAspectRatioVal) {
        this.coverImgAspectRatioVal = coverImgAspectRatioVal;
    }

    public int getAttendeeCount() {
        return attendeeCount;
    }

    public void setAttendeeCount(int attendeeCount) {
        this.attendeeCount = attendeeCount;
    }

    public String getFormattedAttendeeCount() {
        return formattedAttendeeCount;
    }

    public void setFormattedAttendeeCount(String formattedAttendeeCount) {
        this.formattedAttendeeCount = formattedAttendeeCount;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
