/*
 * Serializable data record for one comment or comment message: user fields, reply-user fields,
 * text in two fields, creation time, related event, timeline and image, and GIF stickers. Every
 * field has a plain getter and setter with no checks, and identity for equals and hashCode comes
 * from commentID alone.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.paster.PasterGifElement;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 评论实体，也用于评论和赞的消息。commentType: 1评论，2赞。
 */
public class Comment implements Serializable {

    /**
     * The sole basis of equality; an unset value stays 0, so comments that never got an ID all
     * compare equal.
     */
    private int commentID;
    private int commentType;
    private int userID;
    private String userName;
    private int userLevel;
    private String profileImgURL;
    /**
     * The reply fields have no separate absent state: an unset reply reads as 0 for the ints and
     * null for the name.
     */
    private int replyUserID;
    private String replyUserName;
    private int replyUserLevel;
    private String content;
    private String content_emoji;
    /**
     * Kept as the raw string; no date parsing happens in this class.
     */
    private String created;
    private boolean isNew;
    private String eventID;
    private String timelineID;
    private String imgURL;
    /**
     * May be null; setGifPasterList stores the caller's list itself, so later changes to that list
     * show here.
     */
    private List<PasterGifElement> gifPasterList;

    public int getCommentID() {
        return commentID;
    }

    public void setCommentID(int commentID) {
        this.commentID = commentID;
    }

    public int getCommentType() {
        return commentType;
    }

    public void setCommentType(int commentType) {
        this.commentType = commentType;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    public String getProfileImgURL() {
        return profileImgURL;
    }

    public void setProfileImgURL(String profileImgURL) {
        this.profileImgURL = profileImgURL;
    }

    public int getReplyUserID() {
        return replyUserID;
    }

    public void setReplyUserID(int replyUserID) {
        this.replyUserID = replyUserID;
    }

    public String getReplyUserName() {
        return replyUserName;
    }

    public void setReplyUserName(String replyUserName) {
        this.replyUserName = replyUserName;
    }

    public int getReplyUserLevel() {
        return replyUserLevel;
    }

    public void setReplyUserLevel(int replyUserLevel) {
        this.replyUserLevel = replyUserLevel;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getContent_emoji() {
        return content_emoji;
    }

    public void setContent_emoji(String content_emoji) {
        this.content_emoji = content_emoji;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
    }

    public String getEventID() {
        return eventID;
    }

    public void setEventID(String eventID) {
        this.eventID = eventID;
    }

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

    public List<PasterGifElement> getGifPasterList() {
        return gifPasterList;
    }

    public void setGifPasterList(List<PasterGifElement> gifPasterList) {
        this.gifPasterList = gifPasterList;
    }

    /**
     * Two comments are equal when their commentIDs match.
     */
    @Override
    public boolean equals(Object o) {
        // instanceof also accepts subclasses and rejects null; no other field is compared, so two
        // comments with one commentID but different content are equal.
        return o instanceof Comment && commentID == ((Comment) o).getCommentID();
    }

    @Override
    public int hashCode() {
        // Returning commentID keeps hash-based collections consistent with equals; changing
        // commentID while the object sits in a HashSet or as a HashMap key makes it unfindable.
        return commentID;
    }
}
