/*
 * Holds one home-page banner: a position index, an integer banner type, an image URL in several
 * named variants, and an optional linked event or topic timeline. The type is stored as a raw int
 * and converted to a BannerType only when getBannerTypeEnum is called.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.enums.BannerType;
import com.galranex.wawa.model.event.Event;

import java.io.Serializable;

/**
 * Description： 首页Banner
 */

public class TopBanner implements Serializable {

    private int index;
    /**
     * Kept as the raw integer; use getBannerTypeEnum for the typed value.
     */
    private int bannerType;
    private String imgURL;
    private String w1242ImgURL;
    private String w640ImgURL;
    private String w750ImgURL;
    private Event eventObject;
    private TopicTimeline topicTimelineObject;

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public int getBannerType() {
        return bannerType;
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    /**
     * Converts on every call without caching, so a later setBannerType takes effect at once. What
     * an unmatched number yields depends on BannerType.valueOf.
     */
    public BannerType getBannerTypeEnum() {

        return BannerType.valueOf(bannerType);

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

    public Event getEventObject() {
        return eventObject;
    }

    public void setEventObject(Event eventObject) {
        this.eventObject = eventObject;
    }

    public TopicTimeline getTopicTimelineObject() {
        return topicTimelineObject;
    }

    public void setTopicTimelineObject(TopicTimeline topicTimelineObject) {
        this.topicTimelineObject = topicTimelineObject;
    }
}
