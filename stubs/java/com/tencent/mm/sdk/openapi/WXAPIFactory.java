// Stand-in for the old WeChat SDK's WXAPIFactory: WeChat is not installed here, so nothing is sent.
package com.tencent.mm.sdk.openapi;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public class WXAPIFactory {

    public static IWXAPI createWXAPI(Context context, String appId) {
        return createWXAPI(context, appId, false);
    }

    /**
     * appId and checkSignature are ignored here, while the SDK's factory keeps them for
     * registration and signature checks.
     */
    public static IWXAPI createWXAPI(final Context context, String appId, boolean checkSignature) {
        return new IWXAPI() {
            @Override
            public boolean registerApp(String appId) {
                return false;
            }

            @Override
            public boolean sendReq(BaseReq req) {
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(context, "未安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                });
                return false;
            }
        };
    }
}
