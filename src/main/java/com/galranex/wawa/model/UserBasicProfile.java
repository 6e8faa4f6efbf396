/*
 * Holds a user's name, id, level, gender, official flag, description, avatar and follow state. The
 * follow state is one int compared against the FOLLOWED, UNFOLLOWED and MYSELF constants. Two
 * helpers parse the string id into an int, and they handle a missing id differently.
 */
package com.galranex.wawa.model;

import android.text.TextUtils;

import java.io.Serializable;

/**
 * Description：用户基本信息bean
 */
public class UserBasicProfile implements Serializable {

    //已关注
    public static int FOLLOWED = 1;
    //未关注
    public static int UNFOLLOWED = 0;
    //自己
    public static int MYSELF = -1;

    //用户名
    private String userName;
    //用户ID
    protected String userID;

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getUserID() {
        return userID;
    }

    public void setUserID(String userID) {
        this.userID = userID;
    }

    public int getIntUserID() {

        // Returns -1 for a null or empty id and otherwise parses it, so "42" gives 42. Text that
        // is not a number throws NumberFormatException.
        return TextUtils.isEmpty(userID) ? -1 : Integer.valueOf(userID);
    }

    //用户等级
    private int userLevel;

    public int getUserLevel() {
        return userLevel;
    }

    public void setUserLevel(int userLevel) {
        this.userLevel = userLevel;
    }

    //是否关注，1已关注，0未关注，-1自己
    private int followed;

    public int getFollowed() {
        return followed;
    }

    public boolean isFollowed() {
        return followed == FOLLOWED;
    }

    public boolean isSelf() {
        return followed == MYSELF;
    }

    public void setFollowed(int followed) {
        this.followed = followed;
    }

    //是否关注，1已关注，0未关注，-1自己
    public void follow() {

        // follow and unfollow overwrite any value, including MYSELF, so calling either on the
        // user's own profile makes isSelf false.
        this.followed = FOLLOWED;
    }

    //是否关注，1已关注，0未关注，-1自己
    public void unfollow() {

        this.followed = UNFOLLOWED;
    }

    //性别： 0女，1男，2未知
    private int gender;

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    private boolean isOfficial;

    public boolean isOfficial() {
        return isOfficial;
    }

    public void setOfficial(boolean official) {
        isOfficial = official;
    }

    //用户的描述
    private String desc;
    //用户头像的地址
    private String profileImgURL;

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

    public int getUserIntID() {

        // Parses without the empty check of getIntUserID, so a null or empty id throws
        // NumberFormatException instead of returning -1.
        return Integer.valueOf(userID);

    }
}
