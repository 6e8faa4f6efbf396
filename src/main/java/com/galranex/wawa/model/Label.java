/*
 * Describes a label placed on an image: its id, type, display name, direction and x/y position. It
 * also holds a link id, description, image URL, creation time, destination link, start and end
 * time strings, and three image URLs named by width. The class only stores values and validates
 * none of them, so range checks on position or type belong to the code that reads it. It is
 * Serializable, so whole labels can travel inside the Serializable Timeline that lists them.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 图片标签实体。type: 0动作，1品牌，999自定义；direction: 0左，1右；
 * x、y为标签在图片上的相对位置(0~1)。
 */
public class Label implements Serializable {

    /**
     * Kept as a String, while linkID is an int.
     */
    private String id;
    private int type;
    private String name;
    private int direction;
    /**
     * Float coordinates; nothing here clamps or checks them.
     */
    private float x;
    private float y;
    private int linkID;
    private String description;
    private String imgURL;
    private String created;
    /**
     * Stored as an opaque string, the same field name that Page uses.
     */
    private String destinationLink;
    /**
     * Times are kept as raw strings and nothing here parses or compares them, so nothing enforces
     * that startTime comes before endTime.
     */
    private String startTime;
    private String endTime;
    /**
     * Three alternative image URLs keyed by width; the reader of this object chooses among them.
     */
    private String w1242ImgURL;
    private String w640ImgURL;
    private String w750ImgURL;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDirection() {
        return direction;
    }

    public void setDirection(int direction) {
        this.direction = direction;
    }

    public float getX() {
        return x;
    }

    public void setX(float x) {
        this.x = x;
    }

    public float getY() {
        return y;
    }

    public void setY(float y) {
        this.y = y;
    }

    public int getLinkID() {
        return linkID;
    }

    public void setLinkID(int linkID) {
        this.linkID = linkID;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }

    public String getCreated() {
        return created;
    }

    public void setCreated(String created) {
        this.created = created;
    }

    public String getDestinationLink() {
        return destinationLink;
    }

    public void setDestinationLink(String destinationLink) {
        this.destinationLink = destinationLink;
    }

    public String getStartTime() {
        return startTime;
    }

    public void setStartTime(String startTime) {
        this.startTime = startTime;
    }

    public String getEndTime() {
        return endTime;
    }

    public void setEndTime(String endTime) {
        this.endTime = endTime;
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
}
