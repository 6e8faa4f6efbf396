// Stand-in for the old WeChat SDK's BaseReq: common part of the requests sent to WeChat.
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
    public String transaction;
}
