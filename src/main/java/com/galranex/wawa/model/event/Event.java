/*
 * Represents an event as a Page whose type is set to 1 in the constructor, with its own IDs, event
 * type and image URLs. Identity rests on eventID alone: equals and hashCode both ignore every
 * other field, so sets and maps treat events with the same ID as one entry.
 */
package com.galranex.wawa.model.event;

import com.galranex.wawa.model.Page;

public class Event extends Page {

    private int eventID;
    private int userID;
    private int eventType;
    private String imgURL;
    private String w1242ImgURL;
    private String w640ImgURL;
    private String w750ImgURL;

    /**
     * setType is Page's setter and is separate from eventType, so a new Event has Page type 1 but
     * eventType 0 until setEventType is called.
     */
    public Event() {
        setType(1);
    }

    public int getEventID() {
        return eventID;
    }

    public void setEventID(int eventID) {
        this.eventID = eventID;
    }

    public int getUserID() {
        return userID;
    }

    public void setUserID(int userID) {
        this.userID = userID;
    }

    public int getEventType() {
        return eventType;
    }

    public void setEventType(int eventType) {
        this.eventType = eventType;
    }

    //eventType 1: 达人活动
    public boolean isExpertEvent() {
        return eventType == 1;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getW1242ImgURL() {
        return w1242ImgURL;
    }

    public void setW1242ImgURL(String w1242ImgURL) {
        this.w1242ImgURL = w1242ImgURL;
    }

    public String getW640ImgURL() {
        return w640ImgURL;
    }

    public void setW640ImgURL(String w640ImgURL) {
        this.w640ImgURL = w640ImgURL;
    }

    public String getW750ImgURL() {
        return w750ImgURL;
    }

    public void setW750ImgURL(String w750ImgURL) {
        this.w750ImgURL = w750ImgURL;
    }

    @Override
    public boolean equals(Object o) {
        // For example, two Events with eventID 7 but different imgURL values are equal, and two
        // Events whose IDs were never set are also equal because both IDs are 0.
        return o instanceof Event && eventID == ((Event) o).getEventID();
    }

    @Override
    public int hashCode() {
        return eventID;
    }
}
