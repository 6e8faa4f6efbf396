/*
 * Serializable holder for a category's ID, name and image URL with plain getters and setters;
 * every field starts null and nothing is validated.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 达人、潮流的分类。
 */
public class Category implements Serializable {

    private String ID;
    private String name;
    private String imgURL;

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImgURL() {
        return imgURL;
    }

    public void setImgURL(String imgURL) {
        this.imgURL = imgURL;
    }
}
