/*
 * Holds one message's author identity, avatar, creation time, text, an ownership flag and a level,
 * as private fields with no accessors here.
 */
package com.galranex.wawa.model;

public class MessageContent {

    // 创建时间
    private String created;
    // 创建者的用户id
    private String userID;
    // 创建者的用户昵称
    private String userName;
    // 创建者的用户头像地址
    private String profileImgURL;
    // 内容
    private String content;
    private boolean isOwner;

    private int userLevel;

}
