package com.galranex.wawa.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import com.galranex.wawa.R;
import com.galranex.wawa.model.event.ShareInfo;
import com.galranex.wawa.thirdparty.ThirdPartySocialEndpoint;

/**
 * Bottom dialog that shares to a WeChat chat, to WeChat moments (朋友圈) or to Weibo, either a
 * ShareInfo or just a captured picture.
 */
public class ShareDialog extends Dialog implements View.OnClickListener {
    private final ThirdPartySocialEndpoint endpoint;
    private final ShareInfo shareInfo;
    private final Bitmap bitmap;

    private ShareDialog(Context context, ShareInfo shareInfo, Bitmap bitmap) {
        super(context, R.style.dialog);
        this.endpoint = new ThirdPartySocialEndpoint(context);
        this.shareInfo = shareInfo;
        this.bitmap = bitmap;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_share);
        getWindow().setGravity(Gravity.BOTTOM);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        findViewById(R.id.share_wechat).setOnClickListener(this);
        findViewById(R.id.share_wechat_moments).setOnClickListener(this);
        findViewById(R.id.share_weibo).setOnClickListener(this);
        findViewById(R.id.share_cancel).setOnClickListener(this);
    }

    public static void showShareDialog(Context context, ShareInfo shareInfo) {
        new ShareDialog(context, shareInfo, null).show();
    }

    public static void showShareDialog(Context context, Bitmap bitmap) {
        new ShareDialog(context, null, bitmap).show();
    }

    @Override
    public void onClick(View v) {
        dismiss();
        switch (v.getId()) {
            case R.id.share_wechat:
                endpoint.shareWechatPoint(bitmap, shareInfo == null ? null : shareInfo.getWechat());
                break;
            case R.id.share_wechat_moments:
                endpoint.shareWechat(bitmap, shareInfo == null ? null : shareInfo.getWechatFriend());
                break;
            case R.id.share_weibo:
                endpoint.sharePageToWeibo(bitmap, shareInfo == null ? null : shareInfo.getWeibo());
                break;
        }
    }
}
