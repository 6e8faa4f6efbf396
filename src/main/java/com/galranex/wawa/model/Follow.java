/*
 * Holds one page of a follow or follower list: a paging value and FollowUser entries. Each entry
 * holds an id, name, avatar, level, official flag, an int follow state, a new marker and a follow
 * date. FollowUser bases equality and hashing on userID alone, so collections treat two entries
 * for the same user as one even when their other fields differ.
 */
package com.galranex.wawa.model;

import java.io.Serializable;
import java.util.List;

/**
 * Description: 关注或粉丝列表。
 */
public class Follow extends ServerResponse {

    /**
     * Spelled nextId here, while the other list responses in this package use nextID, so the
     * accessor names differ as well.
     */
    private int nextId;
    private List<FollowUser> userList;

    public int getNextId() {
        return nextId;
    }

    public void setNextId(int nextId) {
        this.nextId = nextId;
    }

    public List<FollowUser> getUserList() {
        return userList;
    }

    public void setUserList(List<FollowUser> userList) {
        this.userList = userList;
    }

    public static class FollowUser implements Serializable {

        private int userID;
        private String userName;
        private String profileImgURL;
        private int userLevel;
        private boolean isOfficial;
        /**
         * An int rather than a boolean, so it can hold more than two states; this class does not
         * interpret the values.
         */
        private int followed;
        private boolean isNew;
        private String followDate;

        public int getUserID() {
            return userID;
        }

        public void setUserID(int userID) {
            this.userID = userID;
        }

        public String getUserName() {
            return userName;
        }

        public void setUserName(String userName) {
            this.userName = userName;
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

        public int getFollowed() {
            return followed;
        }

        public void setFollowed(int followed) {
            this.followed = followed;
        }

        public boolean isNew() {
            return isNew;
        }

        public void setIsNew(boolean isNew) {
            this.isNew = isNew;
        }

        public String getFollowDate() {
            return followDate;
        }

        public void setFollowDate(String followDate) {
            this.followDate = followDate;
        }

        /**
         * Equality uses only userID.
         */
        @Override
        public boolean equals(Object o) {
            // Example: two entries with userID 42 but different followDate or userName compare
            // equal, so List.contains or remove on a refreshed page finds the old entry. A null or
            // non-FollowUser argument gives false through instanceof.
            return o instanceof FollowUser && userID == ((FollowUser) o).getUserID();
        }

        @Override
        public int hashCode() {
            // Returning userID keeps hashCode consistent with equals, as HashSet and HashMap
            // require: equal users share a hash, for example 42.
            return userID;
        }
    }
}
