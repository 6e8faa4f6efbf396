// Stand-in for the Sina Weibo SDK's SsoHandler: Weibo is not installed here, so sign-in is cancelled.
package com.sina.weibo.sdk.auth.sso;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.WeiboAuthListener;

public class SsoHandler {
    private final Activity activity;

    public SsoHandler(Activity activity, AuthInfo authInfo) {
        this.activity = activity;
    }

    /** Reports the cancel and closes the activity that waited for the sign-in. */
    public void authorize(WeiboAuthListener listener) {
        Toast.makeText(activity, "未安装微博客户端", Toast.LENGTH_SHORT).show();
        listener.onCancel();
        activity.finish();
    }

    /** No sign-in screen was started, so there is no result to take. */
    public void authorizeCallBack(int requestCode, int resultCode, Intent data) {
    }
}
