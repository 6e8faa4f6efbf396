/*
 * Server response listing the users in the private-message list, together with a numeric nextID.
 * Each DirectMessageUser holds one user's name, image, level, last update text and two flags.
 * Equality is by user ID alone, so hash sets and list lookups treat two entries with the same ID
 * as one user even when their other fields differ.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 我的消息>>私信用户列表。
 *
 */
public class DirectMessageUserList extends ServerResponse {

    /**
     * Starts at -1 and keeps that value if the response never sets it, so readers see -1 rather
     * than 0 when no nextID was given.
     */
    private int nextID = -1;
    private List<DirectMessageUser> userList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<DirectMessageUser> getUserList() {
        return userList;
    }

    public void setUserList(List<DirectMessageUser> userList) {
        this.userList = userList;
    }

    public static class DirectMessageUser {
        private int userID;
        private int userLevel;

        private String userName;
        private String profileImgURL;
        private String lastUpdated;
        private boolean isNew;
        private boolean isOfficial;

        public boolean isOfficial() {
            return isOfficial;
        }

        public void setIsOfficial(boolean isOfficial) {
            this.isOfficial = isOfficial;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        public String getLastUpdated() {
            return lastUpdated;
        }

        public void setLastUpdated(String lastUpdated) {
            this.lastUpdated = lastUpdated;
        }

        public String getProfileImgURL() {
            return profileImgURL;
        }

        public void setProfileImgURL(String profileImgURL) {
            this.profileImgURL = profileImgURL;
        }

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public int getUserLevel() {
            return userLevel;
        }

        public void setUserLevel(int userLevel) {
            this.userLevel = userLevel;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
        }

        @Override
        public boolean equals(Object o) {
            // Equal when the other object is a DirectMessageUser, including any subclass, with the
            // same userID; null gives false through instanceof.
            return o instanceof DirectMessageUser  && userID == ((DirectMessageUser) o).getUserID();
        }

        @Override
        public int hashCode() {
            // Returns userID itself, which matches equals: equal IDs always give equal hashes,
            // e.g. user 42 hashes to 42.
            return userID;
        }
    }
}
