/*
 * Holds one page of a direct-message conversation as the server returns it. The success flag comes
 * from ServerResponse, nextID carries the paging value, and messageList holds the messages. Each
 * DirectMessage stores its type, text, timestamp, the sender's avatar and level, and two flags.
 * For image messages it also holds two DmImage objects, a full image and a thumbnail, and each
 * DmImage wraps only a URL. The nested types are Serializable, so a message can be passed whole
 * wherever Java serialization is used.
 */
package com.galranex.wawa.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 与一个用户的私信列表。
 */
public class DirectMessageList extends ServerResponse {

    /**
     * Paging value returned with this page; nothing in this class reads it or derives anything
     * from it.
     */
    private int nextID;
    private List<DirectMessage> messageList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<DirectMessage> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<DirectMessage> messageList) {
        this.messageList = messageList;
    }

    /**
     * type: 1文字，2表情(content为表情名)，3图片(dmImg、dmThumbnail)。
     */
    public static class DirectMessage implements Serializable {

        private int type;
        private String content;
        private String created;
        /**
         * Read through isOwner() but written through setIsOwner(), unlike the plain setX names
         * most other fields here use.
         */
        private boolean isOwner;
        private String profileImgURL;
        private int userLevel;
        private boolean isOfficial;
        /**
         * Both image fields stay null unless set, so code handling a text or emoji message must
         * not dereference them.
         */
        private DmImage dmImg;
        private DmImage dmThumbnail;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getCreated() {
            return created;
        }

        public void setCreated(String created) {
            this.created = created;
        }

        public boolean isOwner() {
            return isOwner;
        }

        public void setIsOwner(boolean isOwner) {
            this.isOwner = isOwner;
        }

        public String getProfileImgURL() {
            return profileImgURL;
        }

        public void setProfileImgURL(String profileImgURL) {
            this.profileImgURL = profileImgURL;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }

        public boolean isOfficial() {
            return isOfficial;
        }

        public void setIsOfficial(boolean isOfficial) {
            this.isOfficial = isOfficial;
        }

        public DmImage getDmImg() {
            return dmImg;
        }

        public void setDmImg(DmImage dmImg) {
            this.dmImg = dmImg;
        }

        public DmImage getDmThumbnail() {
            return dmThumbnail;
        }

        public void setDmThumbnail(DmImage dmThumbnail) {
            this.dmThumbnail = dmThumbnail;
        }
    }

    public static class DmImage implements Serializable {

        /**
         * The only field of a DmImage; the same type serves for both the full image and the
         * thumbnail.
         */
        private String imgURL;

        public String getImgURL() {
            return imgURL;
        }

        public void setImgURL(String imgURL) {
            this.imgURL = imgURL;
        }
    }
}
