/*
 * Carries a search reply with suggested users, plain user profiles and an integer nextID, all
 * through plain getters and setters.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description：搜索返回结果
 */
public class SearchResponse extends ServerResponse{

    //推荐名人
    private List<SuggestedUser> suggestedUserList;
    //非自定义结果
    private List<UserBasicProfile> userList;
    /**
     * Left at 0 when never set, unlike SysNotifyList, whose nextID starts at -1.
     */
    private int nextID;

    public List<SuggestedUser> getSuggestedUserList() {
        return suggestedUserList;
    }

    public void setSuggestedUserList(List<SuggestedUser> suggestedUserList) {
        this.suggestedUserList = suggestedUserList;
    }

    public List<UserBasicProfile> getUserList() {
        return userList;
    }

    public void setUserList(List<UserBasicProfile> userList) {
        this.userList = userList;
    }

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }
}
