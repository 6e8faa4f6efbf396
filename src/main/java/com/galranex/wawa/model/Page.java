/*
 * Describes a web page to open: a type code, a title, the destination link and the ShareInfo used
 * to share it.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.model.event.ShareInfo;

import java.io.Serializable;

/**
 * Description: 网页实体，type: 0普通网页，1活动(Event)，2潮流(Subject)。
 */
public class Page implements Serializable {

    /**
     * Plain int code that nothing here checks, so an unknown value passes unchanged to whatever
     * branches on it.
     */
    private int type;
    private String title;
    private String destinationLink;
    /**
     * Stays null when no share data is set, since there is no default.
     */
    private ShareInfo shareInfo;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDestinationLink() {
        return destinationLink;
    }

    public void setDestinationLink(String destinationLink) {
        this.destinationLink = destinationLink;
    }

    public ShareInfo getShareInfo() {
        return shareInfo;
    }

    public void setShareInfo(ShareInfo shareInfo) {
        this.shareInfo = shareInfo;
    }
}
