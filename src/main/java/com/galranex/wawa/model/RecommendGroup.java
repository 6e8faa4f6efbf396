/*
 * Holds one recommended group: its id, its title, and raw and preformatted view and like counts.
 * It also holds the group's timelines and an optional RecommendLayout. Once the timelines are set,
 * initRecommendIndex writes each timeline's position into it, so a timeline handled outside the
 * group still carries its place.
 */
package com.galranex.wawa.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 推荐组，含4~6张晒图及可选的大图布局。
 */
public class RecommendGroup implements Serializable {

    private int recommendID;
    private String title;
    /**
     * Raw and formatted counts are stored separately and neither is derived from the other here,
     * so changing viewCount leaves formattedViewCount stale until it is set too.
     */
    private int viewCount;
    private String formattedViewCount;
    private int likeCount;
    private String formattedLikeCount;
    private List<Timeline> timelineList;
    private RecommendLayout layout;

    public int getRecommendID() {
        return recommendID;
    }

    public void setRecommendID(int recommendID) {
        this.recommendID = recommendID;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public int getViewCount() {
        return viewCount;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public String getFormattedViewCount() {
        return formattedViewCount;
    }

    public void setFormattedViewCount(String formattedViewCount) {
        this.formattedViewCount = formattedViewCount;
    }

    public int getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(int likeCount) {
        this.likeCount = likeCount;
    }

    public String getFormattedLikeCount() {
        return formattedLikeCount;
    }

    public void setFormattedLikeCount(String formattedLikeCount) {
        this.formattedLikeCount = formattedLikeCount;
    }

    public List<Timeline> getTimelineList() {
        return timelineList;
    }

    public void setTimelineList(List<Timeline> timelineList) {
        this.timelineList = timelineList;
    }

    public RecommendLayout getLayout() {
        return layout;
    }

    public void setLayout(RecommendLayout layout) {
        this.layout = layout;
    }

    //每张晒图的recommendIndex为它在组内的位置
    public void initRecommendIndex() {
        // Requires timelineList to be set: a null list throws NullPointerException, and an empty
        // one does nothing. Example: three timelines get indexes 0, 1 and 2, overwriting any
        // earlier values.
        for (int i = 0; i < timelineList.size(); i++) {
            timelineList.get(i).setRecommendIndex(i);
        }
    }
}
