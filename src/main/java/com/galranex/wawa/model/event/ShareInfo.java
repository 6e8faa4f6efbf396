/*
 * Serializable holder of WeChat, WeChat friend and Weibo share data; only getWechatFriend adds
 * logic beyond storing and returning values.
 */
package com.galranex.wawa.model.event;

import java.io.Serializable;

public class ShareInfo implements Serializable {
    private Share wechat;
    private Share wechatFriend;
    private Share weibo;

    /**
     * Falls back to wechat when wechatFriend is null, so if only wechat was set, both getters
     * return that same Share object, and if both are null it returns null.
     */
    public Share getWechatFriend() {
        return wechatFriend == null? wechat:wechatFriend;
    }

    public void setWechatFriend(Share wechatFriend) {
        this.wechatFriend = wechatFriend;
    }

    public Share getWechat() {
        return wechat;
    }

    public void setWechat(Share wechat) {
        this.wechat = wechat;
    }

    public Share getWeibo() {
        return weibo;
    }

    public void setWeibo(Share weibo) {
        this.weibo = weibo;
    }
}
