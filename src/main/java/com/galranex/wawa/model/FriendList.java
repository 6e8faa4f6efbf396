/*
 * Holds one page of FriendInfo users with its paging value; the class only stores what it is
 * given.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 用户列表。
 */
public class FriendList extends ServerResponse {

    private int nextID;
    private List<FriendInfo> userList;

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }

    public List<FriendInfo> getUserList() {
        return userList;
    }

    public void setUserList(List<FriendInfo> userList) {
        this.userList = userList;
    }
}
