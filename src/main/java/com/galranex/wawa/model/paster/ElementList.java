/*
 * Response carrying a list of paster elements, their category lists and a nextID string. It
 * extends ServerResponse but keeps its own success flag.
 */
package com.galranex.wawa.model.paster;

import com.galranex.wawa.model.ServerResponse;

import java.util.List;

public class ElementList extends ServerResponse {

    private boolean success;
    private String nextID;
    private List<PasterCategoryList> categoryList;
    private List<PasterBasicElement> elementList;

    /**
     * isSuccess and setSuccess are overridden to read and write this class's private field, so any
     * success state held by ServerResponse itself is not touched through these two methods.
     */
    @Override
    public boolean isSuccess() {
        return success;
    }

    @Override
    public void setSuccess(boolean success) {
        this.success = success;
    }

    public List<PasterBasicElement> getElementList() {
        return elementList;
    }

    public void setElementList(List<PasterBasicElement> elementList) {
        this.elementList = elementList;
    }

    public List<PasterCategoryList> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<PasterCategoryList> categoryList) {
        this.categoryList = categoryList;
    }

    public String getNextID() {
        return nextID;
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }

}
