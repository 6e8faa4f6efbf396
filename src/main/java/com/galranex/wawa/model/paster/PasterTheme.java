/*
 * Describes a theme by ID, name, image URL and element list. Identity rests on the ID alone, so
 * themes with different names or elements still compare equal when their IDs match.
 */
package com.galranex.wawa.model.paster;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.List;

/**
 * A paster theme: a named set of pasters applied together.
 */
public class PasterTheme implements Serializable {

    private String ID;
    private String name;
    private String imgURL;
    private List<PasterThemeElement> elements;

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

    public List<PasterThemeElement> getElements() {
        return elements;
    }

    public void setElements(List<PasterThemeElement> elements) {
        this.elements = elements;
    }

    /**
     * Two themes are equal when their IDs match.
     */
    @Override
    public boolean equals(Object o) {
        return o instanceof PasterTheme && TextUtils.equals(ID, ((PasterTheme) o).getID());
    }

    /**
     * This is null-safe to agree with TextUtils.equals, which treats two null IDs as equal; both
     * then hash to 0.
     */
    @Override
    public int hashCode() {
        return ID == null ? 0 : ID.hashCode();
    }
}
