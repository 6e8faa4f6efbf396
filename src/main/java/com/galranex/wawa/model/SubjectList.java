/*
 * Holds one page of Subject items from the server with the category list and a paging value.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.event.Subject;

import java.util.List;

/**
 * Description: 潮流单品列表。
 */
public class SubjectList extends ServerResponse {

    private int nextID;
    private List<Subject> subjectList;
    private List<Category> categoryList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<Subject> getSubjectList() {
        return subjectList;
    }

    public void setSubjectList(List<Subject> subjectList) {
        this.subjectList = subjectList;
    }

    public List<Category> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<Category> categoryList) {
        this.categoryList = categoryList;
    }

    //没有单品时为true
    public boolean isEmpty() {
        // Looks only at subjectList, and null or empty both count as empty. For example, zero
        // subjects with four categories still returns true.
        return subjectList == null || subjectList.isEmpty();
    }
}
