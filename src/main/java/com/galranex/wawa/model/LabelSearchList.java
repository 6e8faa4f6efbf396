/*
 * Holds a page of Label search results with its paging value and the isExisted flag.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 标签搜索结果，existed表示是否已有同名标签。
 */
public class LabelSearchList extends ServerResponse {

    private int nextID;
    private List<Label> labelList;
    /**
     * Read through isExisted() and written through setIsExisted(); it stays false until set.
     */
    private boolean isExisted;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<Label> getLabelList() {
        return labelList;
    }

    public void setLabelList(List<Label> labelList) {
        this.labelList = labelList;
    }

    public boolean isExisted() {
        return isExisted;
    }

    public void setIsExisted(boolean isExisted) {
        this.isExisted = isExisted;
    }
}
