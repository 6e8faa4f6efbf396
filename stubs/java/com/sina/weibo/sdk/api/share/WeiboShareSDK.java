// Stand-in for the Sina Weibo SDK's WeiboShareSDK: Weibo is not installed here, so nothing is shared.
package com.sina.weibo.sdk.api.share;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

public class WeiboShareSDK {

    public static IWeiboShareAPI createWeiboAPI(Context context, String appKey) {
        return new IWeiboShareAPI() {
            @Override
            public boolean registerApp() {
                return false;
            }

            @Override
            public boolean sendRequest(final Activity activity, BaseRequest request) {
                // The request's content is never read; every send fails with only a toast.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(activity, "未安装微博客户端", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        };
    }
}
