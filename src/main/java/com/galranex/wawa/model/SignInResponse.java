/*
 * Holds the result of signing in: the success flag from ServerResponse and a UserInfo. The
 * UserInfo carries the user's id, name, avatar, description, level, official flag, and blocked
 * state with its message. createUserBasicProfile turns that UserInfo into a UserBasicProfile, so
 * the signed-in user can appear in the same lists as other users.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 登录返回结果，也以JSON存在偏好设置里。
 */
public class SignInResponse extends ServerResponse {

    private UserInfo userInfo;

    public UserInfo getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(UserInfo userInfo) {
        this.userInfo = userInfo;
    }

    /**
     * The flags use setX (not setIsX), so both "x" and "isX" keys are read back after the
     * round trip through the preferences.
     */
    public static class UserInfo implements Serializable {

        /**
         * An int here, while UserBasicProfile takes the id as a String, so createUserBasicProfile
         * converts it.
         */
        private int userID;
        private String userName;
        private String profileImgURL;
        private String desc;
        private int userLevel;
        private boolean isOfficial;
        /**
         * userBlocked and blockedErrorMsg are independent fields; setting one never sets or clears
         * the other.
         */
        private boolean userBlocked;
        private String blockedErrorMsg;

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

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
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

        /**
         * Named setOfficial while the field is isOfficial, matching the setOfficial call made on
         * UserBasicProfile below.
         */
        public void setOfficial(boolean official) {
            isOfficial = official;
        }

        public boolean isUserBlocked() {
            return userBlocked;
        }

        public void setUserBlocked(boolean userBlocked) {
            this.userBlocked = userBlocked;
        }

        public String getBlockedErrorMsg() {
            return blockedErrorMsg;
        }

        public void setBlockedErrorMsg(String blockedErrorMsg) {
            this.blockedErrorMsg = blockedErrorMsg;
        }

        //当前用户，用于插入点赞列表
        public UserBasicProfile createUserBasicProfile() {
            // Builds a new profile on each call, so later changes to it do not write back to this
            // UserInfo. Example: userID 1024 becomes the String "1024" through String.valueOf.
            // followed is set to the MYSELF constant rather than a follow state taken from the
            // server.
            UserBasicProfile profile = new UserBasicProfile();
            profile.setUserID(String.valueOf(userID));
            profile.setUserName(userName);
            profile.setProfileImgURL(profileImgURL);
            profile.setUserLevel(userLevel);
            profile.setOfficial(isOfficial);
            profile.setDesc(desc);
            profile.setFollowed(UserBasicProfile.MYSELF);
            return profile;
        }
    }
}
