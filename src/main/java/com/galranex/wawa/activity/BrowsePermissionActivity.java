/*
 * Lets the user choose who can see their content (everyone, friends only, or only themselves) and
 * saves the choice to the server. On start it fetches the current level, stores it in curLevel and
 * posts to PrivacyHandler, which checks the matching radio button on the main thread. Pressing OK
 * compares the checked button with curLevel and posts the new level only if they differ. Success
 * closes the screen; failure restores the previous selection.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.Privacy;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowResponseHandler;
import com.galranex.wawa.util.LogUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

public class BrowsePermissionActivity extends Activity implements View.OnClickListener {

    /**
     * Created during construction on the main thread, so its messages are handled on the main
     * looper. The weak reference lets it skip work once the activity is gone.
     */
    private PrivacyHandler handler = new PrivacyHandler(new WeakReference<BrowsePermissionActivity>(this));
    public static final String TAG = "BrowsePermissionActivity";

    /**
     * Privacy level codes; setCheckedButton and getCurLevlel map them to and from the radio
     * buttons.
     */
    private final static int LEVEL_ALL = 1;
    private final static int LEVEL_ONLY_FRIENDS = 2;
    private final static int LEVEL_ONLY_SELF = 3;

    /**
     * Level last read from or saved to the server. It stays 0 until the first fetch succeeds, so
     * before then any selection counts as a change when OK is pressed.
     */
    private int curLevel;

    private Privacy privacy;

    private RadioGroup radioGroup;
    private RadioButton rbAllVisible;
    private RadioButton rbOnlyFriendsVisible;
    private RadioButton rbOnlySelfVisible;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_permission);
        initView();
    }

    private void initView() {

        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.setting_browse_permission);

        ImageView ivLeft = ((ImageView) findViewById(R.id.ivLeft));
        ivLeft.setImageResource(R.drawable.icon_back);
        ivLeft.setOnClickListener(this);
        findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 返回退出
                finish();
            }
        });
        findViewById(R.id.btnOk).setOnClickListener(this);

        rbAllVisible = (RadioButton) this.findViewById(R.id.rbAllVisible);
        rbOnlyFriendsVisible = (RadioButton) this.findViewById(R.id.rbOnlyFriendsVisible);
        rbOnlySelfVisible = (RadioButton) this.findViewById(R.id.rbOnlySelfVisible);

        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);

        getPrivacyData();
    }

    /**
     * 获取隐私数据
     */
    private void getPrivacyData() {
        // The body is parsed twice: first as ServerResponse to test for success, then as Privacy
        // to read the level.
        RequestClient.getInstance().get(NetConstants.URL_PRIVACY_LEVEL, new WowResponseHandler(this) {

            @Override
            public void onSuccess(int statusCode, Header[] headers, String response) {
                try {
                    ServerResponse serverResponse = JSON.parseObject(response, ServerResponse.class);
                    if (serverResponse.isSuccess()) {
                        LogUtil.d(TAG, "onSuccess + " + response);
                        privacy = JSON.parseObject(response, Privacy.class);
                        curLevel = privacy.getPrivacyLevel();// 设置当前等级
                        handler.sendEmptyMessage(PrivacyHandler.MSG_UPDATE);// 更新ui
                    } else {// 失败
                        LogUtil.d(TAG, "onSuccess - " + response);
                    }
                } catch (Exception e) {
                    // Parse errors are only logged, which leaves curLevel and the radio buttons
                    // unchanged.
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 设置隐私数据
     */
    private void setPrivacyData(int level) {
        try {
            // For level 2 the body is the JSON object {"level":"2"}; the value is sent as a
            // string.
            Map<String, String> params = new HashMap<String, String>();
            params.put("level", String.valueOf(level));
            String s = JSON.toJSONString(params);
            StringEntity entity = new StringEntity(s);
            RequestClient.getInstance().postJson(NetConstants.URL_UPDATE_PRIVACY_LEVEL, entity, new HttpSuccessDelegator<ServerResponse>(
                    ServerResponse.class, this) {
                @Override
                public void onSuccess(ServerResponse serverResponse) {
                    // Read from the radio group again, so it matches what was submitted unless the
                    // selection changed while the request was pending.
                    curLevel = getCurLevlel();// 设置等级
                    Toast.makeText(BrowsePermissionActivity.this, "设置成功", Toast.LENGTH_SHORT).show();
                    finish();
                }

                @Override
                public void onFailure(ErrorResponse response) {
                    super.onFailure(response);
                    // Restores the button for the last saved level. For example, if the server
                    // level is 2 and an attempt to set 3 fails, the check goes back to the
                    // friends-only option.
                    handler.sendEmptyMessage(PrivacyHandler.MSG_UPDATE_FAIL);// 更新ui
                    Toast.makeText(BrowsePermissionActivity.this, response.getErrMsg(), Toast.LENGTH_SHORT).show();
                }
            });
        } catch (UnsupportedEncodingException e) {
            // StringEntity's constructor can throw on encoding; the radio group is then reset the
            // same way as after a server failure.
            handler.sendEmptyMessage(PrivacyHandler.MSG_UPDATE_FAIL);// 更新ui
            e.printStackTrace();
        }

    }

    /**
     * 设置ui
     */
    private void setCheckedButton(int level) {

        // Reads the ids of the group's first four children for logging, so the group must hold at
        // least that many.
        LogUtil.d(TAG, radioGroup.getChildCount() + "------------level-------" + radioGroup.getChildAt(0).getId() + "|"
                + radioGroup.getChildAt(1).getId() + "|" + radioGroup.getChildAt(2).getId() + "|" + radioGroup.getChildAt(3).getId());
        // Maps levels to child positions 0, 2 and 4. Level 1 gives 0, level 2 gives 2, and any
        // other value, including 3 or the initial 0, gives 4.
        int childIdx = level == LEVEL_ALL ? 0 : (level == LEVEL_ONLY_FRIENDS ? 2 : 4);
        radioGroup.check(radioGroup.getChildAt(childIdx).getId());

    }

    /**
     * 获取选择的隐私等级
     */
    private int getCurLevlel() {
        // Starts at LEVEL_ALL. Any checked id other than the first two buttons, including -1 when
        // nothing is checked, yields LEVEL_ONLY_SELF.
        int level = LEVEL_ALL;
        int rId = radioGroup.getCheckedRadioButtonId();
        if (rId == R.id.rbAllVisible) {
            level = LEVEL_ALL;
        } else if (rId == R.id.rbOnlyFriendsVisible) {
            level = LEVEL_ONLY_FRIENDS;
        } else {
            level = LEVEL_ONLY_SELF;
        }
        return level;

    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.btnOk:

                // Compared against the level held from the server; when they match, no request is
                // sent and the screen stays open.
                if (curLevel != getCurLevlel()) {// 有修改再提交

                    LogUtil.d(TAG, getCurLevlel() + "------------level-------");
                    setPrivacyData(getCurLevlel());// 设置
                }
                break;

            case R.id.ivLeft:
                finish();
            default:
                break;
        }

    }

    /**
     * Receives the posts from the network callbacks. Both message kinds re-check the button for
     * curLevel: after a fetch that is the new server value, and after a failed save it is the old
     * one.
     */
    private class PrivacyHandler extends Handler {

        protected final static int MSG_UPDATE = 1;
        protected final static int MSG_UPDATE_FAIL = 2;
        private WeakReference<BrowsePermissionActivity> weakReference;

        protected PrivacyHandler(WeakReference<BrowsePermissionActivity> wk) {
            this.weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            BrowsePermissionActivity activity = weakReference.get();

            // Returns without touching any views once the activity has been collected.
            if (activity == null) {
                return;
            } else {
                switch (msg.what) {

                    case MSG_UPDATE:
                        // 获取成功直接设置界面
                        setCheckedButton(curLevel);

                        break;

                    case MSG_UPDATE_FAIL:
                        setCheckedButton(curLevel);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
