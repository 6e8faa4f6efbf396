/*
 * Banner entry built on Event, adding a numeric banner type and a position index. The type is
 * stored as an int, set either directly or from a BannerType through getValue, and turned back
 * into the enum by BannerType.valueOf on each call to getBannerTypeEnum.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.enums.BannerType;
import com.galranex.wawa.model.event.Event;

/**
 * Description: 顶部Banner实体。
 */

public class Banner extends Event {

    private int bannerType;
    private int index;

    public int getBannerType() {
        return bannerType;
    }

    public BannerType getBannerTypeEnum() {
        return BannerType.valueOf(bannerType);
    }

    public void setBannerType(BannerType t) {
        bannerType = t.getValue();
    }

    public void setBannerType(int bannerType) {
        this.bannerType = bannerType;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
