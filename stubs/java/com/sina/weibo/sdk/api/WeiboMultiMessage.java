// Stand-in for the Sina Weibo SDK's WeiboMultiMessage: a message with text, picture and media.
package com.sina.weibo.sdk.api;

public class WeiboMultiMessage {
    public TextObject textObject;
    public ImageObject imageObject;
    public BaseMediaObject mediaObject;
}
