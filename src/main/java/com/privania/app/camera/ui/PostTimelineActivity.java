/*
 * Screen where the user captions an edited photo, posts it to the timeline server and can share it
 * to WeChat and Weibo. Tapping the title bar's right button runs SavePicTask, which writes three
 * ImageUtils bitmaps to disk off the main thread; postTimeline then uploads the last one as a
 * form. On success, initShareInfo adapts the server's share info, and a PostHandler message 500 ms
 * later picks the share path. backToMainActivity frees the bitmaps, deletes the uploaded file and
 * navigates away, while the posting flag blocks a second upload during one in flight.
 */
package com.privania.app.camera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.common.util.StringUtils;
import com.galranex.wawa.Events;
import com.galranex.wawa.R;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.TopicTimelineActivity;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.PostTimelineResponse;
import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.model.event.ShareInfo;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.thirdparty.ThirdPartySocialEndpoint;
import com.galranex.wawa.thirdparty.WeiboActivity;
import com.galranex.wawa.view.GifViewLayout;
import com.loopj.android.http.RequestParams;
import com.privania.app.camera.CameraBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PostTimelineActivity extends CameraBaseActivity {

    public static final String TAG = "FragmentPostTimeline";

    public static final String INTENT_LABEL = "intent label";
    public static final String INTENT_PASTER = "intent paster";
    public static final String INTENT_GIF = "intent gif";
    public static final String INTENT_GIF_PATH = "intent gif path";

    /**
     * The remaining-count label counts down from this value, so 10 typed characters show 59.
     * Nothing here limits input, so 75 characters show -6.
     */
    public static final int MAX_COUNT = 69;

    @InjectView(R.id.post_image)
    ImageView ivTimeline;

    @InjectView(R.id.edit_timeline_text)
    EditText etTimeline;

    @InjectView(R.id.post_count)
    TextView tvRemain;

    @InjectView(R.id.iv_weixin)
    ImageView ivWeixin;

    @InjectView(R.id.iv_weibo)
    ImageView ivWeibo;

    /**
     * This is the image shown in the preview and saved for upload. It is taken from
     * ImageUtils.holdBitMap and recycled in backToMainActivity.
     */
    Bitmap timelineBitmap;

    ShareInfo postedShareInfo;
    /**
     * Both are set from the server reply in onSuccess. PostHandler acts only when alreadyPosted is
     * true, and onActivityResult reads postedShareInfo.
     */
    boolean alreadyPosted = false;

    /**
     * The two share icons toggle these flags, which are read only after a successful post to
     * choose which share runs.
     */
    boolean shareToWeixin = false;
    boolean shareToWeibo = false;

    String labelString;

    private GifViewLayout gifViewLayout;
    /**
     * Path of the watermarked image saved by SavePicTask. It is the Weibo share file when no GIF
     * applies, and onActivityResult deletes it.
     */
    private String mWaterPath;

    /**
     * True from the post tap until an upload callback clears it; taps made meanwhile are ignored.
     */
    private boolean posting;

    /**
     * File that SavePicTask wrote from timelineBitmap. It is the uploaded image and is deleted in
     * backToMainActivity.
     */
    private File mFileUpload;

    private ThirdPartySocialEndpoint endpoint;

    private String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
            + "/Android/data/com.galranex.wawa.activity/cache";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_post_timeline);
        // Binding must come after setContentView because the injector looks views up in the
        // inflated layout, and initView relies on those fields.
        ButterKnife.inject(this);

        endpoint = new ThirdPartySocialEndpoint(this);

        // The launching Intent's extras are passed in, not saved state. Without extras, the label
        // and preview image are not set.
        initView(getIntent().getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG); // 统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        // Paired with onPageStart in onResume, so the page's visible time is tracked under TAG.
        MobclickAgent.onPageEnd(TAG);
    }

    protected void initView(Bundle savedInstanceState) {
        titleBar.setRightBtnOnclickListener(postListener);

        if (savedInstanceState != null) {
            labelString = savedInstanceState.getString(INTENT_LABEL);
            // The bitmap comes from a static ImageUtils field filled before this screen, not from
            // the Bundle.
            timelineBitmap = ImageUtils.holdBitMap;
            ivTimeline.setImageBitmap(timelineBitmap);
        }

        ivWeixin.setOnClickListener(weixinListener);
        ivWeibo.setOnClickListener(weiboListener);

        etTimeline.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean result = false;
                // Enter or the IME action refreshes the counter and returns true, which consumes
                // the event.
                if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    int remain = MAX_COUNT - v.getText().length();
                    tvRemain.setText("" + remain);
                    result = true;
                }

                return result;
            }
        });

        etTimeline.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // onTextChanged fires on every edit, so the counter stays current while typing
                // without waiting for Enter.
                if (s != null) {
                    int remain = MAX_COUNT - s.length();
                    tvRemain.setText("" + remain);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        // GIF elements arrive as a Serializable list and are each drawn onto the GIF layout.
        // initShareInfo reads the same extra again to check whether any stickers exist.
        ArrayList<PasterBasicElement> gifElements = (ArrayList<PasterBasicElement>) getIntent().getSerializableExtra(INTENT_GIF);
        gifViewLayout = (GifViewLayout)findViewById(R.id.timeline_gif_layout);
        for (PasterBasicElement element : gifElements) {
            ImageUtils.addGif(this, gifViewLayout, element);
        }
    }

    View.OnClickListener postListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A second upload can start only after a callback of the first has cleared posting.
            if (!posting) {
                posting = true;
                SavePicTask task = new SavePicTask();
                task.execute();
            }
        }
    };

    private class SavePicTask extends AsyncTask<Void, Void, String> {

        @Override
        protected void onPreExecute() {
            showProgressDialog("处理中");
        }

        @Override
        protected String doInBackground(Void... params) {
            String croppedPath;
            // Three files are written in order: the cropped image, the watermarked image (its path
            // kept in mWaterPath) and the composed timelineBitmap, whose path is returned for
            // upload. An IOException in any step makes the result null.
            try {
                //先保存裁剪的图
                ImageUtils.saveToFile(FileUtils.getInst().getWawaPhotoPath(), true, ImageUtils.savedBitMap);

                //保存加水印的图
                mWaterPath = ImageUtils.saveToFile(FileUtils.getInst().getPhotoTempPath(), true, ImageUtils.savedWaterBitMap);

                //保存拼接+编辑图
                croppedPath = ImageUtils.saveToFile(FileUtils.getInst().getPhotoSavedPath(), true, timelineBitmap);
            } catch (IOException e) {
                e.printStackTrace();
                croppedPath = null;
            }
            return croppedPath;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            // A non-empty path means all three saves succeeded. The progress dialog stays open
            // through the upload and is closed by its callbacks or by backToMainActivity.
            if (StringUtils.isNotEmpty(result)) {
                mFileUpload = new File(result);
                postTimeline();
            } else {
                toast("失败，请稍后重试！", 0);
                dismissProgressDialog();
            }
        }
    }

    View.OnClickListener weiboListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each tap flips the choice and swaps the icon between its selected and plain
            // drawable.
            shareToWeibo = !shareToWeibo;
            ivWeibo.setImageResource(shareToWeibo ? R.drawable.icon_weibo_pre_180 : R.drawable.icon_weibo_180);
        }
    };

    View.OnClickListener weixinListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            shareToWeixin = !shareToWeixin;
            ivWeixin.setImageResource(shareToWeixin ? R.drawable.icon_weixin_pre_180 : R.drawable.icon_weixin_180);
        }
    };

    public void postTimeline() {
        // The request needs the saved image, so the method returns without sending when the file
        // is absent.
        if (mFileUpload == null ||
                !mFileUpload.exists()) {
            return;
        }

        RequestParams params = new RequestParams();
        // If the file cannot be opened, the stack trace is printed and the request is still sent
        // with the other fields.
        try {
            params.put("img", mFileUpload);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        params.put("label", labelString);
        params.put("paster", getIntent().getStringExtra(INTENT_PASTER));
        params.put("description", etTimeline.getText().toString());
        // The topic id extra is optional. When present, the post is tied to that topic, and
        // backToMainActivity later returns to the topic screen instead of the main one.
        if (!TextUtils.isEmpty(getIntent().getStringExtra("intent topic id"))) {
            params.put("topic_timeline_id", getIntent().getStringExtra("intent topic id"));
        }
        params.put("resp_version", "1.1");

        String url = NetConstants.URL_TIMELINE;
        RequestClient.getInstance().postFormParams(url, params, new HttpSuccessDelegator<PostTimelineResponse>(PostTimelineResponse.class, this) {
            @Override
            public void onSuccess(PostTimelineResponse serverResponse) {
                // The dialog stays open here. The chosen share runs 500 ms later through
                // PostHandler, and backToMainActivity closes the dialog.
                posting = false;
                alreadyPosted = true;
                postedShareInfo = serverResponse.getTimeline().getShareInfo();
                initShareInfo(postedShareInfo);
                handler.sendEmptyMessageDelayed(PostHandler.MSG_CLOSE, 500);
            }

            @Override
            public void onFailure(ErrorResponse response) {
                // super.onFailure runs the delegator's own error handling first. Clearing posting
                // then lets the user tap post again.
                super.onFailure(response);
                posting = false;
                dismissProgressDialog();
            }
        });
    }

    /**
     * Adapts the server's share info before sharing. With no GIF elements, WeChat gets the
     * watermarked bitmap compressed with 100.0d and marked as a big image. With stickers, WeChat
     * gets a 20.0d compression while bitmap keeps the uncompressed watermarked image.
     */
    private void initShareInfo(ShareInfo shareInfo) {
        Share wechat = shareInfo.getWechat();
        ArrayList<PasterBasicElement> pasterBasicElements = (ArrayList<PasterBasicElement>) getIntent().getSerializableExtra(INTENT_GIF);
        if (wechat != null) {
            Bitmap bitmap = ImageUtils.compress(ImageUtils.savedWaterBitMap, 100.0d);
            if(pasterBasicElements.size() <= 0) {
                wechat.setShareBitmap(bitmap);
                wechat.setIsBigImage(true);
            } else {
                bitmap = ImageUtils.savedWaterBitMap;
                wechat.setShareBitmap(ImageUtils.compress(bitmap, 20.0d));
            }
            // The WechatFriend share reuses WeChat's link and is always a big image, using
            // whichever bitmap the branch above left in bitmap.
            Share weixinShare = new Share();
            weixinShare.setShareBitmap(bitmap);
            weixinShare.setShareLink(wechat.getShareLink());
            weixinShare.setIsBigImage(true);
            shareInfo.setWechatFriend(weixinShare);
        }
        Share weibo = shareInfo.getWeibo();
        String gifPath = getIntent().getStringExtra(INTENT_GIF_PATH);
        //有贴纸且有gif图时分享gif图，否则分享加水印的图
        if (pasterBasicElements.size() > 0 && !TextUtils.isEmpty(gifPath)) {
            weibo.setShareFilePath(gifPath);
        } else {
            weibo.setShareFilePath(mWaterPath);
        }
    }

    /**
     * On WeiboActivity.REQUEST_RESULT, shares to WeChat if chosen, leaves the screen, then deletes the temporary
     * watermarked image and GIF. They are no longer needed once sharing has been handed off.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case WeiboActivity.REQUEST_RESULT:
                if (shareToWeixin) {
                    endpoint.shareWechat(null, postedShareInfo.getWechat());
                    backToMainActivity();
                } else {
                    backToMainActivity();
                }
                // mWaterPath is still valid after backToMainActivity, because that method frees
                // only bitmaps and the upload file.
                File f = new File(mWaterPath);
                if (f.exists()) {
                    f.delete();
                }
                //delete gif
                String gifPath = getIntent().getStringExtra(INTENT_GIF_PATH);
                if (!TextUtils.isEmpty(gifPath)) {
                    File gif = new File(gifPath);
                    if (gif.exists()) {
                        gif.delete();
                    }
                }

                break;
        }
    }

    /**
     * Frees resources, then navigates. Without a topic id it goes to the main screen. With one it
     * opens TopicTimelineActivity with FLAG_ACTIVITY_NEW_TASK and FLAG_ACTIVITY_CLEAR_TOP. The
     * published event is sent last.
     */
    private void backToMainActivity() {
        dismissProgressDialog();
        ImageUtils.recyleSavedBitMap();
        // After recycling, timelineBitmap can no longer be drawn, so nothing may use it after this
        // call.
        timelineBitmap.recycle();

        FileUtils.getInst().delete(mFileUpload);

        if (TextUtils.isEmpty(getIntent().getStringExtra("intent topic id"))) {
            MainActivity.showMainActivtyFromCamera(this);
        } else {
            Intent intent = new Intent(this, TopicTimelineActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        Events.notifyEvent(Events.TIMELINE_PUBLISHED);
    }

    /**
     * The activity is held through a WeakReference so the delayed message does not keep a finished
     * activity alive. A cleared reference makes handleMessage return without acting.
     */
    private PostHandler handler = new PostHandler(new WeakReference<>(this));
    private class PostHandler extends Handler {

        protected final static int MSG_CLOSE = 1;

        private WeakReference<PostTimelineActivity> weakReference;

        protected PostHandler(WeakReference<PostTimelineActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(final Message msg) {
            super.handleMessage(msg);
            PostTimelineActivity fragmentPostTimeline = weakReference.get();
            if (fragmentPostTimeline == null) {
                return;
            }

            switch (msg.what) {
                case MSG_CLOSE:
                    // Weibo takes priority. With both shares chosen, only Weibo runs here and the
                    // screen stays open, while the WeChat share and leaving happen in
                    // onActivityResult for WeiboActivity.REQUEST_RESULT. WeChat alone shares and
                    // then leaves. With neither chosen, the screen simply leaves.
                    if (alreadyPosted) {
                        if (shareToWeibo) {
                            endpoint.sharePageToWeibo(null, postedShareInfo.getWeibo());
                        } else if (shareToWeixin) {
                            endpoint.shareWechat(null, postedShareInfo.getWechat());
                            backToMainActivity();
                        } else {
                            backToMainActivity();
                            return;
                        }
                    }
                    break;
            }
        }
    }

}
