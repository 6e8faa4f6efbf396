/*
 * Holds share content and passes it around as Serializable. Each field is independent, and none is
 * checked or required here. The image can be given either as an in-memory Bitmap or as a file
 * path.
 */
package com.galranex.wawa.model.event;

import android.graphics.Bitmap;

import java.io.Serializable;

/**
 * Description: 分享内容(微信、微博)。
 */
public class Share implements Serializable {

    private String title;
    private String text;
    private String shareLink;
    private String icon;
    /**
     * This array is serialized with the object, unlike shareBitmap. getIconData returns this same
     * array, so any change a caller makes to it shows up in this Share.
     */
    private byte[] iconData;
    //本地要分享的图片，不参与序列化
    private transient Bitmap shareBitmap;
    private String shareFilePath;
    private boolean isBigImage;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getShareLink() {
        return shareLink;
    }

    public void setShareLink(String shareLink) {
        this.shareLink = shareLink;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public byte[] getIconData() {
        return iconData;
    }

    public void setIconData(byte[] iconData) {
        this.iconData = iconData;
    }

    /**
     * After Java deserialization this is null because the field is transient. Bitmap does not
     * implement Serializable, so a non-null value would otherwise make serialization throw
     * NotSerializableException.
     */
    public Bitmap getShareBitmap() {
        return shareBitmap;
    }

    public void setShareBitmap(Bitmap shareBitmap) {
        this.shareBitmap = shareBitmap;
    }

    public String getShareFilePath() {
        return shareFilePath;
    }

    public void setShareFilePath(String shareFilePath) {
        this.shareFilePath = shareFilePath;
    }

    public boolean isBigImage() {
        return isBigImage;
    }

    public void setIsBigImage(boolean isBigImage) {
        this.isBigImage = isBigImage;
    }
}
