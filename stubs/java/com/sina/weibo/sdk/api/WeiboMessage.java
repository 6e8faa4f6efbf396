// Stand-in for the Sina Weibo SDK's WeiboMessage: a message with one item.
package com.sina.weibo.sdk.api;

public class WeiboMessage {
    public BaseMediaObject mediaObject;
}
