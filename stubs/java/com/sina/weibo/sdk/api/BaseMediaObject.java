// Stand-in for the Sina Weibo SDK's BaseMediaObject: common type of shared items.
package com.sina.weibo.sdk.api;

public abstract class BaseMediaObject {
}
