/*
 * Holds the RecommendGroup list from the server; unlike most list responses here, it has no paging
 * value.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 推荐组列表。
 */
public class RecommendList extends ServerResponse {

    private List<RecommendGroup> recommendList;

    public List<RecommendGroup> getRecommendList() {
        return recommendList;
    }

    public void setRecommendList(List<RecommendGroup> recommendList) {
        this.recommendList = recommendList;
    }
}
