/*
 * Carries a server reply with a list of system notices and an integer nextID.
 */
package com.galranex.wawa.model;

import java.util.List;

/**
 * Description：System返回的Notify的消息列表
 */
public class SysNotifyList extends ServerResponse {

    private List<SysNotify> notifyList;

    /**
     * Starts at -1 rather than 0, so a reply that never sets it reads back as -1.
     */
    private int nextID = -1;

    public List<SysNotify> getNotifyList() {
        return notifyList;
    }

    public void setNotifyList(List<SysNotify> notifyList) {
        this.notifyList = notifyList;
    }

    public int getNextID() {
        return nextID;
    }

    public void setNextID(int nextID) {
        this.nextID = nextID;
    }
}
