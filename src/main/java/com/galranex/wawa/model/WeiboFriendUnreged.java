/*
 * Plain holder for a friend entry with three String values: a sinaWeiboUI value, a user name and a
 * profile image URL. The setters store the values and the getters return them unchanged, and any
 * value not set stays null.
 */
package com.galranex.wawa.model;

public class WeiboFriendUnreged {

    private String sinaWeiboUI;
    private String userName;
    private String profileImgURL;

    public String getSinaWeiboUI() {
        return sinaWeiboUI;
    }

    public void setSinaWeiboUI(String sinaWeiboUI) {
        this.sinaWeiboUI = sinaWeiboUI;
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

}
