/*
 * Server response carrying banner settings, nested in a BannerInfo that holds a display flag and
 * the list of TopBanner items.
 */
package com.galranex.wawa.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description: Banner列表。
 */

public class BannerList extends ServerResponse {

    private BannerInfo bannerInfo;

    public BannerInfo getBannerInfo() {
        return bannerInfo;
    }

    public void setBannerInfo(BannerInfo bannerInfo) {
        this.bannerInfo = bannerInfo;
    }

    /**
     * Both fields keep their defaults, false and null, until set, and getBanners hands back the
     * stored list itself.
     */
    public static class BannerInfo implements Serializable {
        private boolean showBanner;
        private List<TopBanner> banners;

        public boolean isShowBanner() {
            return showBanner;
        }

        public void setShowBanner(boolean showBanner) {
            this.showBanner = showBanner;
        }

        public List<TopBanner> getBanners() {
            return banners;
        }

        public void setBanners(List<TopBanner> banners) {
            this.banners = banners;
        }
    }
}
