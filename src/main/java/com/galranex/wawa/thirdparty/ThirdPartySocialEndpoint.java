/*
 * Sends content and login requests from the app to the Weibo and WeChat SDKs. shareIt is the main
 * entry point. It resolves the image for a Share in a fixed order: an in-memory bitmap, then a
 * local file polled until it exists, then icon bytes downloaded from share.getIcon(). It then
 * routes through startShare to the Weibo or WeChat builders. The sharePageToWeibo, shareWechat and
 * shareWechatPoint wrappers take a ready bitmap when there is one, otherwise they fall back to
 * shareIt with a fixed scene. Each WeChat request goes through sendToWechat, which registers the
 * app before each send. Each Weibo send casts the stored context to Activity.
 */
package com.galranex.wawa.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.widget.Toast;

import com.common.util.FileUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.net.RequestClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.sina.weibo.sdk.api.ImageObject;
import com.sina.weibo.sdk.api.TextObject;
import com.sina.weibo.sdk.api.WeiboMessage;
import com.sina.weibo.sdk.api.WeiboMultiMessage;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.SendMessageToWeiboRequest;
import com.sina.weibo.sdk.api.share.SendMultiMessageToWeiboRequest;
import com.tencent.mm.sdk.openapi.BaseReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

import org.apache.http.Header;

public class ThirdPartySocialEndpoint {
    private static final String TAG = "ThirdPartySocialEndpoint";
    /**
     * Evaluated when the class is first loaded, so WawaApplication's context must already be
     * available by then.
     */
    static String WEIBO_SHARE_TEXT = WawaApplication.getContext().getText(R.string.share_weibo_text).toString();

    /**
     * Weibo sends cast this to Activity, so callers that share to Weibo must pass an Activity
     * context.
     */
    Context authorableContext;
    private IWeiboShareAPI weiboShareAPI;
    private IWXAPI mApi;

    public ThirdPartySocialEndpoint(Context context) {
        authorableContext = context;
        weiboShareAPI = WawaApplication.WeiboShareAPI;
    }

    /**
     * A Share with a file path is handed to WeiboActivity. Otherwise a text-plus-image message is
     * built here, with the image taken from the downloaded icon bytes when present and from the
     * bitmap when not.
     */
    private void shareToWeibo(Share share) {
        if (share.getShareFilePath() != null) {
            WeiboActivity.startWeiboForShare(authorableContext, share);
        } else {
            TextObject textObject = new TextObject();
            textObject.text = share.getText();

            ImageObject imageObject = new ImageObject();
            if (share.getIconData() != null) {
                imageObject.imageData = share.getIconData();
            } else {
                imageObject.setImageObject(share.getShareBitmap());
            }

            WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
            weiboMessage.imageObject = imageObject;
            weiboMessage.textObject = textObject;

            SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
            // Each request gets the current time in milliseconds as its transaction string, as in
            // the other builders in this class.
            request.transaction = String.valueOf(System.currentTimeMillis());
            request.multiMessage = weiboMessage;

            weiboShareAPI.sendRequest((Activity) authorableContext, request);
        }
    }

    /**
     * Text-only Weibo post that uses the single-object WeiboMessage rather than the multi-message
     * form.
     */
    public void shareTextToWeibo(String text) {
        TextObject textObject = new TextObject();
        textObject.text = text;
        WeiboMessage weiboMessage = new WeiboMessage();
        weiboMessage.mediaObject = textObject;

        SendMessageToWeiboRequest request = new SendMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.message = weiboMessage;

        weiboShareAPI.sendRequest((Activity) authorableContext, request);
    }

    /**
     * Posts the picture with the fixed WEIBO_SHARE_TEXT caption loaded from resources, ignoring
     * any Share text.
     */
    public void shareToWeibo(Bitmap picture) {
        ImageObject imageObject = new ImageObject();
        imageObject.setImageObject(picture);

        WeiboMultiMessage weiboMessage = new WeiboMultiMessage();
        TextObject textObject = new TextObject();
        textObject.text = WEIBO_SHARE_TEXT;
        weiboMessage.mediaObject = imageObject;
        weiboMessage.textObject = textObject;

        SendMultiMessageToWeiboRequest request = new SendMultiMessageToWeiboRequest();
        request.transaction = String.valueOf(System.currentTimeMillis());
        request.multiMessage = weiboMessage;

        weiboShareAPI.sendRequest((Activity) authorableContext, request);
    }

    /**
     * Weibo login goes through WeiboActivity rather than through weiboShareAPI.
     */
    public void signInWithSinaWeibo() {
        WeiboActivity.startWeiboForLogin(authorableContext);
    }

    public void signInWithWXAPI() {
        // Send request to WeChat
        SendAuth.Req req = new SendAuth.Req();
        // Requests the user-info scope; the fixed state string is sent with the auth request.
        req.scope = "snsapi_userinfo";
        req.state = "app_login_state";
        sendToWechat(req);
    }

    public void shareToWechatSession(Share share) {
        shareToWechat(share, SendMessageToWX.Req.WXSceneSession);
    }

    public void shareToWechatTimeline(Share share) {
        shareToWechat(share, SendMessageToWX.Req.WXSceneTimeline);
    }

    /**
     * Falls back to decoding the icon bytes that shareIt downloaded when the Share has no bitmap.
     */
    public void shareToWechat(Share shareInfo, int scene) {
        Bitmap thumb = shareInfo.getShareBitmap();
        if (thumb == null) {
            thumb = BitmapFactory.decodeByteArray(shareInfo.getIconData(), 0, shareInfo.getIconData().length);
        }

        // Big-image shares are handed off here, so the webpage message below is built only for
        // link shares.
        if (shareInfo.isBigImage()) {
            shareToWechatWithBigImage(shareInfo, scene);
            return;
        }

        WXWebpageObject webpage = new WXWebpageObject();
        webpage.webpageUrl = shareInfo.getShareLink();
        WXMediaMessage msg = new WXMediaMessage(webpage);
        msg.title = shareInfo.getTitle();
        msg.description = shareInfo.getText();
        msg.setThumbImage(thumb);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        sendToWechat(req);
    }

    /**
     * Sends the Share's bitmap as an image message with the share link set as the image URL; title
     * and text are not sent.
     */
    public void shareToWechatWithBigImage(Share share, int scene) {
        WXImageObject img = new WXImageObject(share.getShareBitmap());
        img.imageUrl = share.getShareLink();

        WXWebpageObject webpage = new WXWebpageObject();
        WXMediaMessage msg = new WXMediaMessage(img);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        sendToWechat(req);
    }

    /**
     * Bitmap-only WeChat share used by sharePicture; the scene chooses between chat and timeline.
     */
    public void shareToWechat(Bitmap picture, int scene) {
        WXImageObject img = new WXImageObject(picture);
        WXMediaMessage msg = new WXMediaMessage(img);
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;
        sendToWechat(req);
    }

    /**
     * Creates and registers a fresh API instance on every send and stores it in mApi. The boolean
     * from sendReq is only logged, so callers cannot tell whether the request was sent.
     */
    public void sendToWechat(final BaseReq req) {
        mApi = WXAPIFactory.createWXAPI(authorableContext, "YOUR_WECHAT_APP_ID", true);
        mApi.registerApp("YOUR_WECHAT_APP_ID");

        boolean result = mApi.sendReq(req);
        Log.d(TAG, "sent succeed? " + result);
    }

    /**
     * A null share only shows a toast. Otherwise the "sharing" toast appears first, then the image
     * source is chosen: bitmap, then file path, then a download of share.getIcon().
     */
    public void shareIt(final Share share, final int scene, final boolean isShareWeibo) {
        if (null == share) {
            Toast.makeText(authorableContext, R.string.sharing_info_empty, Toast.LENGTH_LONG).show();
        } else {
            Toast.makeText(authorableContext, R.string.sharing, Toast.LENGTH_LONG).show();
            if (null != share.getShareBitmap()) {
                startShare(isShareWeibo, share, scene);
            } else if (null != share.getShareFilePath()) {
                shareLocalFile(isShareWeibo, share, scene);
            } else {
                RequestClient.getInstance().get(share.getIcon(), new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int i, Header[] headers, byte[] bytes) {
                        // The downloaded bytes are stored on the Share itself, which is where
                        // shareToWeibo and shareToWechat look for icon data.
                        share.setIconData(bytes);
                        startShare(isShareWeibo, share, scene);
                    }

                    @Override
                    public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                        // A failed icon download ends the share with a toast; startShare is not
                        // called.
                        Toast.makeText(authorableContext, R.string.sharing_fetch_failed, Toast.LENGTH_LONG).show();
                    }

                    @Override
                    public void onFinish() {
                        // Does nothing
                    }
                });
            }
        }
    }

    public void sharePicture(int scene, Bitmap bitmap, boolean isShareWeibo) {
        if (isShareWeibo) {
            shareToWeibo(bitmap);
        } else {
            shareToWechat(bitmap, scene);
        }
    }

    /**
     * Routes by platform only; scene is passed to WeChat and ignored for Weibo.
     */
    public void startShare(boolean isShareWeibo, Share share, int scene) {
        if (isShareWeibo) {
            shareToWeibo(share);
        } else {
            shareToWechat(share, scene);
        }
    }

    /**
     * Polls on the calling thread every 500 ms. tryTimes is checked after each sleep (6, 5, ...,
     * 0), so the seventh miss gives up, after about 3.5 seconds.
     */
    public void shareLocalFile(boolean isShareWeibo, Share share, int scene) {
        String fileName = share.getShareFilePath();
        int tryTimes = 6;
        // Wait for the share file to be written before sharing it.
        while (!FileUtils.getInst().exists(fileName)) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                // Do nothing
            }
            // The post-decrement compares the value before decrementing, which is why a start
            // value of 6 allows seven sleeps.
            if (tryTimes-- <= 0) {
                Toast.makeText(authorableContext, R.string.sharing_fetch_failed, Toast.LENGTH_LONG).show();
                return;
            }
        }
        startShare(isShareWeibo, share, scene);
    }

    /**
     * Shares a page to Weibo: as a picture when a bitmap is given, otherwise through the Share model.
     *
     * @param bitmap
     *            picture of the page, may be null.
     * @param share
     *            the sharing model used when no bitmap is given.
     */
    public void sharePageToWeibo(Bitmap bitmap, Share share) {
        if (bitmap != null) {
            // -1 is passed as the scene because the Weibo path never reads it.
            sharePicture(-1, bitmap, true);
        } else {
            shareIt(share, -1, true);
        }
    }

    /**
     * Same bitmap-or-Share rule as sharePageToWeibo, fixed to the WeChat timeline scene.
     */
    public void shareWechat(Bitmap bitmap, Share share) {
        if (bitmap != null) {
            sharePicture(SendMessageToWX.Req.WXSceneTimeline, bitmap, false);
        } else {
            shareIt(share, SendMessageToWX.Req.WXSceneTimeline, false);
        }
    }

    /**
     * Same as shareWechat but targets the WeChat chat scene (WXSceneSession) instead of the
     * timeline.
     */
    public void shareWechatPoint(Bitmap bitmap, Share share) {
        if (bitmap != null) {
            sharePicture(SendMessageToWX.Req.WXSceneSession, bitmap, false);
        } else {
            shareIt(share, SendMessageToWX.Req.WXSceneSession, false);
        }
    }
}
