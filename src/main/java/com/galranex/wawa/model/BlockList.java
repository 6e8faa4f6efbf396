/*
 * Server response for the block list, holding the returned user profiles and a nextID string
 * exactly as received; both stay null until set.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description: 黑名单列表实体类
 */
public class BlockList extends ServerResponse {

    private String nextID;
    private List<UserBasicProfile> userList;

    public String getNextID() {
        return nextID;
    }

    public void setNextID(String nextID) {
        this.nextID = nextID;
    }

    public List<UserBasicProfile> getUserList() {
        return userList;
    }

    public void setUserList(List<UserBasicProfile> userList) {
        this.userList = userList;
    }
}
