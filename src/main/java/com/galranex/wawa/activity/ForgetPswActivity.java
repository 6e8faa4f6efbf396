/*
 * Lets a user reset a password by phone: a verification code is requested for the typed number,
 * then the number, code and new password are posted together. A code request sends the mobile, a
 * timestamp in seconds and a ticket hashed from both. On success the get-code button is greyed and
 * a 60-second CountDownTimer starts. Each tick and the final one are posted to ForgetPswHandler,
 * which updates the button text and restores the button when time runs out. A successful reset
 * closes the activity.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.BaseUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ForgetPswActivity extends Activity implements View.OnClickListener {

    public static final String TAG = "ForgetPswActivity";

    private EditText etPhone;
    private EditText etVerificationCode;
    private EditText etNewPsw;

    private Button btnGetCode;
    private Button btnComplete;

    /**
     * Seconds left on the code button. It is reset to 60 when a countdown starts and is shown,
     * then decremented, on each tick, so the first tick reads 60s and the next 59s.
     */
    private int countDownNum = 60;
    /**
     * Only one countdown is kept: resetCountdownTimer cancels the old one before replacing it, and
     * onDestroy cancels it so no more ticks are sent after the screen closes.
     */
    private CountDownTimer timer;

    /**
     * Holds the activity through a WeakReference so a pending countdown message does not keep a
     * finished activity reachable; handleMessage ignores messages once the reference is cleared.
     */
    private ForgetPswHandler mHandler = new ForgetPswHandler(new WeakReference<ForgetPswActivity>(
            this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_psw);
        initView();
    }

    @Override
    protected void onDestroy() {
        if (timer != null) {
            timer.cancel();
        }
        super.onDestroy();
    }

    private void initView() {
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.login_forget_psw_title);
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        ivLeft.setOnClickListener(this);

        // Both the back icon and the left title-bar button close the screen.
        View btnLeft = findViewById(R.id.titlebar_button_left);
        btnLeft.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ForgetPswActivity.this.finish();
            }
        });
        btnComplete = (Button) findViewById(R.id.btnComplete);
        btnComplete.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
        etNewPsw = (EditText) findViewById(R.id.etNewPsw);
        // Pressing Done on the keyboard in the password field submits the same way the complete
        // button does; other IME actions return false so the system still handles them.
        etNewPsw.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    complete();
                    handled = true;
                }
                return handled;
            }
        });
        btnGetCode = (Button) findViewById(R.id.btnGetVerificationCode);
        btnGetCode.setOnClickListener(this);
    }

    /**
     * Sends the three fields as a JSON object with keys mobile, vcode and password to the reset
     * URL, with the URI-encoded phone number appended. The activity finishes only from onSuccess.
     * Fields are sent as typed, without trimming.
     */
    private void postNewPsw() {
        try {
            Map<String, String> ps = new HashMap<String, String>();
            ps.put("mobile", etPhone.getText().toString());
            ps.put("vcode", etVerificationCode.getText().toString());
            ps.put("password", etNewPsw.getText().toString());
            String body = JSON.toJSONString(ps);
            String url = NetConstants.URL_SAVE_PASSWORD_RESET + Uri.encode(etPhone.getText().toString());
            // Building the UTF-8 entity is what can throw UnsupportedEncodingException; the
            // exception is only printed, so no request is sent in that case.
            StringEntity entity = new StringEntity(body, "UTF-8");
            RequestClient.getInstance().postJson(url, entity,
                    new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {

                        @Override
                        public void onSuccess(ServerResponse response) {
                            finish();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Joins mobile, salt and timestamp with colons and returns BaseUtil.getMD5Hex of that string.
     * For example, mobile 123 and time 456 give 123:<salt>:456 before hashing.
     */
    private String getTicket(String mobile, String currentTimestamp) {
        String SALT = "SALT_PLACEHOLDER";
        String dbString = mobile + ":" + SALT + ":" + currentTimestamp;
        return BaseUtil.getMD5Hex(dbString);

    }

    /**
     * Starts a fresh countdown with one-second ticks, cancelling any earlier timer first so two
     * timers do not drive the button together.
     */
    private void resetCountdownTimer() {
        countDownNum = 60;
        if (timer != null) {
            timer.cancel();
        }
        // countDownNum * 1000 is 60 * 1000 = 60000 ms in total, ticking every 1000 ms.
        timer = new CountDownTimer(countDownNum * 1000, 1000) {

            @Override
            public void onTick(long millisUntilFinished) {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(ForgetPswHandler.COUNTDOWN_TIME);
                }
            }

            @Override
            public void onFinish() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(ForgetPswHandler.COUNTDOWN_TIME_END);
                }
                this.cancel();
            }
        };
        timer.start();
    }

    /**
     * Builds URL_SEND_VCODE?mobile=<encoded>&action=reset&t=<seconds>&ticket=<hash>, passing the
     * same timestamp to t and to the ticket so the two agree. Only onSuccess disables and greys
     * the button and starts the countdown; otherwise the button is left as it was.
     */
    private void getVCode(String mobile, String currentTimestamp) {
        StringBuilder urlSB = new StringBuilder();
        urlSB.append(NetConstants.URL_SEND_VCODE);
        urlSB.append("?mobile=");
        urlSB.append(Uri.encode(mobile));
        urlSB.append("&action=reset&t=");
        urlSB.append(currentTimestamp);
        urlSB.append("&ticket=");
        urlSB.append(getTicket(mobile, currentTimestamp));
        RequestClient.getInstance().get(urlSB.toString(),
                new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {

                    @Override
                    public void onSuccess(ServerResponse response) {
                        btnGetCode.setClickable(false);
                        btnGetCode.setBackgroundResource(R.drawable.login_button_grey_half_corner);
                        resetCountdownTimer();
                    }
                });

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // An empty phone field only shows a warning. Otherwise the code is requested with the
            // current time in whole seconds, e.g. 1700000000123 ms becomes "1700000000".
            case R.id.btnGetVerificationCode: {
                if (TextUtils.isEmpty(etPhone.getText())) {
                    Toast.makeText(this, getString(R.string.login_phone_waining), Toast.LENGTH_SHORT)
                            .show();
                } else {
                    getVCode(etPhone.getText().toString(),
                            String.valueOf((System.currentTimeMillis() / 1000)));
                }
            }
                break;
            case R.id.btnComplete: {
                complete();
            }
                break;
            case R.id.ivLeft:
                finish();
                break;

            default:
                break;
        }
    }

    /**
     * Checks phone, code and new password in that order and warns about the first empty one; the
     * reset is posted only when all three are filled.
     */
    private void complete() {
        if (TextUtils.isEmpty(etPhone.getText())) {
            Toast.makeText(this, getString(R.string.login_phone_waining), Toast.LENGTH_SHORT)
                    .show();
        } else if (TextUtils.isEmpty(etVerificationCode.getText())) {
            Toast.makeText(this, getString(R.string.login_verification_code_warning),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etNewPsw.getText())) {
            Toast.makeText(this, getString(R.string.login_psw_warning), Toast.LENGTH_SHORT).show();
        } else {
            postNewPsw();
        }
    }

    /**
     * Turns the timer's messages into button updates. COUNTDOWN_TIME shows the remaining seconds
     * and counts down. COUNTDOWN_TIME_END makes the button clickable again, restores the blue
     * background and resets the label.
     */
    private class ForgetPswHandler extends Handler {

        protected static final int COUNTDOWN_TIME_END = 1;
        protected static final int COUNTDOWN_TIME = 2;

        private WeakReference<ForgetPswActivity> weakReference;

        protected ForgetPswHandler(WeakReference<ForgetPswActivity> reference) {
            this.weakReference = reference;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ForgetPswActivity activity = weakReference.get();
            if (activity != null) {
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;
                switch (msg.what) {
                    case COUNTDOWN_TIME_END:
                        btnGetCode.setClickable(true);
                        btnGetCode.setBackgroundResource(R.drawable.login_button_blue_half_corner);
                        btnGetCode.setText(R.string.login_get_verification_code);
                        break;
                    case COUNTDOWN_TIME:
                        btnGetCode.setText(countDownNum + "s");
                        countDownNum--;
                        break;
                    default:
                        break;
                }
            }
        }
    };

}
