/*
 * Holds server-provided configuration: a list of watermarks, app version information and two hint
 * groups, each of which is a list of Items. watermarkIsEmpty treats a missing list and an empty
 * list alike, and getFirstWatermark relies on it to return the list's first entry or null. AppInfo
 * carries upgrade flags and the latest version text with its release notes; none of these values
 * are checked or combined here.
 */
package com.galranex.wawa.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description： 服务端提供的系统信息配置
 */

public class SystemInfo implements Serializable {

    private List<Watermark> watermarks;

    public List<Watermark> getWatermarks() {
        return watermarks;
    }

    public void setWatermarks(List<Watermark> watermarks) {
        this.watermarks = watermarks;
    }

    /**
     * True for a null list as well as an empty one, so callers need no separate null check.
     */
    public boolean watermarkIsEmpty() {
        return watermarks == null || watermarks.isEmpty();
    }

    /**
     * Returns the element at index 0, or null when the list is null or empty. A null first element
     * also comes back as null.
     */
    public Watermark getFirstWatermark() {
        Watermark watermark = null;
        // The emptiness check runs first so the loop never touches a null list. The loop then
        // breaks on its first pass.
        if (!watermarkIsEmpty()) {
            for (Watermark w : watermarks) {
                watermark = w;
                break;
            }
        }

        return watermark;
    }

    private AppInfo appInfo;
    private RecommendPicHint recommendPicHint;
    private UserLevelHint userLevelHint;

    public AppInfo getAppInfo() {
        return appInfo;
    }

    public void setAppInfo(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    public RecommendPicHint getRecommendPicHint() {
        return recommendPicHint;
    }

    public void setRecommendPicHint(RecommendPicHint recommendPicHint) {
        this.recommendPicHint = recommendPicHint;
    }

    public UserLevelHint getUserLevelHint() {
        return userLevelHint;
    }

    public void setUserLevelHint(UserLevelHint userLevelHint) {
        this.userLevelHint = userLevelHint;
    }

    /**
     * UserLevelHint and RecommendPicHint have the same shape, a list of Items, but are kept as
     * separate types.
     */
    public static class UserLevelHint implements Serializable {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }
    }

    public static class RecommendPicHint implements Serializable {
        private List<Item> items;

        public List<Item> getItems() {
            return items;
        }

        public void setItems(List<Item> items) {
            this.items = items;
        }
    }


    /**
     * Each Item pairs a title and a description with a list of strings for each. Nothing here ties
     * the list lengths to the text.
     */
    public static class Item implements Serializable {

        private String itemTitle;

        private String itemDescription;

        private List<String> itemTitleDigits;

        private List<String> itemDescriptionDigits;

        public List<String> getItemDescriptionDigits() {
            return itemDescriptionDigits;
        }

        public void setItemDescriptionDigits(List<String> itemDescriptionDigits) {
            this.itemDescriptionDigits = itemDescriptionDigits;
        }

        public String getItemDescription() {
            return itemDescription;
        }

        public void setItemDescription(String itemDescription) {
            this.itemDescription = itemDescription;
        }

        public String getItemTitle() {
            return itemTitle;
        }

        public void setItemTitle(String itemTitle) {
            this.itemTitle = itemTitle;
        }

        public List<String> getItemTitleDigits() {
            return itemTitleDigits;
        }

        public void setItemTitleDigits(List<String> itemTitleDigits) {
            this.itemTitleDigits = itemTitleDigits;
        }
    }

    /**
     * forceUpgrade and needUpgrade are stored and set independently, so they can hold any mix of
     * true and false.
     */
    public static class AppInfo implements Serializable {

        private boolean forceUpgrade;

        private String latestVersion;

        private String latestVersionReleaseNotes;
        private boolean needUpgrade;

        public boolean isForceUpgrade() {
            return forceUpgrade;
        }

        public void setForceUpgrade(boolean forceUpgrade) {
            this.forceUpgrade = forceUpgrade;
        }

        public String getLatestVersion() {
            return latestVersion;
        }

        public void setLatestVersion(String latestVersion) {
            this.latestVersion = latestVersion;
        }

        public String getLatestVersionReleaseNotes() {
            return latestVersionReleaseNotes;
        }

        public void setLatestVersionReleaseNotes(String latestVersionReleaseNotes) {
            this.latestVersionReleaseNotes = latestVersionReleaseNotes;
        }

        public boolean isNeedUpgrade() {
            return needUpgrade;
        }

        public void setNeedUpgrade(boolean needUpgrade) {
            this.needUpgrade = needUpgrade;
        }
    }


}
