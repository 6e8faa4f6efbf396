/*
 * Server response for the new-message check. It is made of six boolean update flags and an
 * optional NewMessageNumbers object with per-kind counts. Every flag defaults to false and every
 * count to 0 until a setter fills it. numbers stays null if never set, so it needs a null check
 * before its counts are read. Setters take the setIsX form while getters use isX.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 检查新消息返回结果。
 *
 */
public class CheckNewMessage extends ServerResponse {

    private boolean isUserBlocked;
    private boolean isNewUpdated;
    private boolean isFollowerUpdated;
    private boolean isMessageUpdated;
    private boolean isRecActivityUpdated;
    private boolean isRecBookUpdated;
    /**
     * Null until setNumbers runs; getNumbers returns the stored object itself.
     */
    private NewMessageNumbers numbers;

    public NewMessageNumbers getNumbers() {
        return numbers;
    }

    public void setNumbers(CheckNewMessage.NewMessageNumbers numbers) {
        this.numbers = numbers;
    }

    public boolean isUserBlocked() {
        return isUserBlocked;
    }

    public void setIsUserBlocked(boolean isUserBlocked) {
        this.isUserBlocked = isUserBlocked;
    }

    public boolean isNewUpdated() {
        return isNewUpdated;
    }

    public void setIsNewUpdated(boolean isNewUpdated) {
        this.isNewUpdated = isNewUpdated;
    }

    public boolean isFollowerUpdated() {
        return isFollowerUpdated;
    }

    public void setIsFollowerUpdated(boolean isFollowerUpdated) {
        this.isFollowerUpdated = isFollowerUpdated;
    }

    public boolean isMessageUpdated() {
        return isMessageUpdated;
    }

    public void setIsMessageUpdated(boolean isMessageUpdated) {
        this.isMessageUpdated = isMessageUpdated;
    }

    public boolean isRecActivityUpdated() {
        return isRecActivityUpdated;
    }

    public void setIsRecActivityUpdated(boolean isRecActivityUpdated) {
        this.isRecActivityUpdated = isRecActivityUpdated;
    }

    public boolean isRecBookUpdated() {
        return isRecBookUpdated;
    }

    public void setIsRecBookUpdated(boolean isRecBookUpdated) {
        this.isRecBookUpdated = isRecBookUpdated;
    }

    /**
     * 新消息数详情。
     */
    public static class NewMessageNumbers implements Serializable{

        /**
         * Plain ints starting at 0; nothing here keeps them non-negative or ties them to the flags
         * of the enclosing response.
         */
        private int newFollowerCount;
        private int newLikesCount;
        private int newMessageCount;
        private int newCommentsCount;
        private int newDirectMessageCount;
        private int newSysNotifyCount;

        public int getNewFollowerCount() {
            return newFollowerCount;
        }

        public void setNewFollowerCount(int newFollowerCount) {
            this.newFollowerCount = newFollowerCount;
        }

        public int getNewLikesCount() {
            return newLikesCount;
        }

        public void setNewLikesCount(int newLikesCount) {
            this.newLikesCount = newLikesCount;
        }

        public int getNewMessageCount() {
            return newMessageCount;
        }

        public void setNewMessageCount(int newMessageCount) {
            this.newMessageCount = newMessageCount;
        }

        public int getNewCommentsCount() {
            return newCommentsCount;
        }

        public void setNewCommentsCount(int newCommentsCount) {
            this.newCommentsCount = newCommentsCount;
        }

        public int getNewDirectMessageCount() {
            return newDirectMessageCount;
        }

        public void setNewDirectMessageCount(int newDirectMessageCount) {
            this.newDirectMessageCount = newDirectMessageCount;
        }

        public int getNewSysNotifyCount() {
            return newSysNotifyCount;
        }

        public void setNewSysNotifyCount(int newSysNotifyCount) {
            this.newSysNotifyCount = newSysNotifyCount;
        }
    }

    @Override
    public String toString() {
        // Shows only isNewUpdated, isFollowerUpdated and isMessageUpdated; the blocked and
        // recommendation flags and all counts are left out.
        return "isNewUpdated = " + isNewUpdated + "|isFollowerUpdated = " + isFollowerUpdated + "|isMessageUpdated = " + isMessageUpdated;
    }
}
