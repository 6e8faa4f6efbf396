package com.galranex.wawa.model;

/**
 * Description: 好友信息。Adds no fields to UserBasicProfile.
 */
public class FriendInfo extends UserBasicProfile {

}
