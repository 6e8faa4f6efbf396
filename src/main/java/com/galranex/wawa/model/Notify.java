/*
 * Carries a server reply with a system notice and a top banner, each optional and read through
 * plain getters and setters. The nested NotifyExtra turns its raw notify_type string into a
 * NotifyType value on first request and caches it. It then uses that value to decide whether its
 * id maps to an AppPage.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

public class Notify extends ServerResponse {

    private SysNotify sysObj;

    public SysNotify getSysObj() {
        return sysObj;
    }

    public void setSysObj(SysNotify sysObj) {
        this.sysObj = sysObj;
    }

    private TopBanner bannerObj;

    public TopBanner getBannerObj() {
        return bannerObj;
    }

    public void setBannerObj(TopBanner bannerObj) {
        this.bannerObj = bannerObj;
    }

    public static class NotifyExtra implements Serializable {

        private int id;
        private String notify_type;
        private NotifyType enumNotifyType;

        public NotifyType getEnumNotifyType() {

            // The text is converted only once. After the first call the cached value, which is at
            // least unknown, is returned even if setNotify_type changes the text later.
            if (enumNotifyType == null && notify_type != null) {

                try {
                    // Enum valueOf matches names exactly, so "direct" gives direct while "Direct"
                    // throws and falls through to unknown.
                    enumNotifyType = NotifyType.valueOf(notify_type);
                } catch (IllegalArgumentException e) {
                    enumNotifyType = null;
                }

            }
            if (enumNotifyType == null) {

                enumNotifyType = NotifyType.unknown;

            }

            return enumNotifyType;
        }

        public AppPage getPageNumber() {

            AppPage appPageNumber = null;

            // getEnumNotifyType never returns null, so this switch cannot fail on a null value.
            // Every type except direct leaves the result null.
            switch (getEnumNotifyType()) {

                case direct:
                    appPageNumber = AppPage.valueOf(id);
                    break;
            }

            return appPageNumber;

        }


        public void setEnumNotifyType(NotifyType enumNotifyType) {
            this.enumNotifyType = enumNotifyType;
        }

        public int getId() {
            return id;
        }

        public void setId(int id) {
            this.id = id;
        }

        public String getNotify_type() {
            return notify_type;
        }

        public void setNotify_type(String notify_type) {
            this.notify_type = notify_type;
        }
    }

    enum NotifyType {

        direct, banner, sys, unknown

    }
}
