/*
 * Holds the list of suggested labels from the server, with no paging value.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 推荐(热门)标签列表。
 */
public class SuggestedLabelList extends ServerResponse {

    private List<Label> suggestedLabelList;

    public List<Label> getSuggestedLabelList() {
        return suggestedLabelList;
    }

    public void setSuggestedLabelList(List<Label> suggestedLabelList) {
        this.suggestedLabelList = suggestedLabelList;
    }
}
