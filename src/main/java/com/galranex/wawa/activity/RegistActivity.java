/*
 * Runs phone registration: a phone number, an SMS verification code and a new password. The code
 * button sends a signed request, then disables itself and starts a 60-second countdown. The
 * countdown's ticks go through a Handler that updates the button label from the shared
 * countDownNum. Next, or Done on the password keyboard, checks the three fields and posts the
 * registration, then opens EditInfoActivity for a result. When that returns OK, this screen
 * returns OK too. onDestroy stops the timer and drops pending messages.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Paint;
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
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.Regist;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowAppHttpResponseDelegator;
import com.galranex.wawa.util.BaseUtil;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class RegistActivity extends Activity implements View.OnClickListener {
    /**
     * Request code for EditInfoActivity; its OK result makes this screen finish with OK in
     * onActivityResult.
     */
    public static final int WAWA_REGIST_REQ = 1;
    public static final String TAG = "RegistActivity";
    private Button btnNext;
    private Button btnGetCode;
    private EditText etPhone;
    private EditText etVerificationCode;
    private EditText etNewPsw;

    /**
     * Seconds shown on the code button; resetCountdownTimer sets it to 60 and each tick message
     * shows it, then decrements it.
     */
    private int countDownNum = 60;
    private CountDownTimer timer;
    /**
     * The handler refers to the activity only through a weak reference, and onDestroy removes its
     * queued messages.
     */
    private RegistHandler mHandler = new RegistHandler(
            new WeakReference<RegistActivity>(RegistActivity.this));

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_regist);
        initView();
    }

    private void initView() {
        TextView title = (TextView)findViewById(R.id.tvTitle);
        title.setText(R.string.login_regist);

        ImageView back = (ImageView) findViewById(R.id.ivLeft);
        back.setImageResource(R.drawable.icon_back);
        back.setOnClickListener(this);
        findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView tvUserAgreement = (TextView) findViewById(R.id.tvUserAgreement);
        tvUserAgreement.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        tvUserAgreement.setOnClickListener(this);

        btnNext = (Button) findViewById(R.id.btnNext);
        btnNext.setOnClickListener(this);
        btnGetCode = (Button) findViewById(R.id.btnGetVerificationCode);
        btnGetCode.setOnClickListener(this);

        etPhone = (EditText) findViewById(R.id.etPhone);
        etVerificationCode = (EditText) findViewById(R.id.etVerificationCode);
        etNewPsw = (EditText) findViewById(R.id.etNewPsw);
        // Done on the password keyboard runs the same checks as Next; returning true consumes the
        // action.
        etNewPsw.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean ret = false;
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    nextStep();
                    ret = true;
                }

                return ret;
            }
        });

    }

    private void getVCode(String mobile, String timeline) {
        // Example: mobile "m" and t "1234" give "?mobile=m&action=reg&t=1234&ticket=" plus the
        // hash from getTicket; the mobile is URL-encoded, and t must be the same value that was
        // hashed.
        String url = NetConstants.URL_SEND_VCODE + "?mobile=" + Uri.encode(mobile) + "&action=reg&t="
                + timeline + "&ticket=" + getTicket(mobile, timeline);
        RequestClient.getInstance().get(
                url,
                new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, RegistActivity.this) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        // The button is disabled only after the server accepts the request, so a
                        // failed send leaves it usable.
                        btnGetCode.setClickable(false);
                        btnGetCode.setBackgroundResource(R.drawable.login_button_grey_half_corner);
                        resetCountdownTimer();
                    }
                });
    }

    private void resetCountdownTimer() {
        countDownNum = 60;

        // Any running timer is cancelled first, otherwise two timers would decrement the shared
        // counter twice per second.
        if (timer != null) {
            timer.cancel();
        }
        // 60 seconds in total (60 × 1000 ms), ticking every 1000 ms.
        timer = new CountDownTimer(countDownNum * 1000, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                if (mHandler != null) {
                    // Ticks only post messages; the handler changes the button and the counter.
                    mHandler.sendEmptyMessage(RegistHandler.COUNTDOWN_TIME);
                }
            }

            @Override
            public void onFinish() {
                if (mHandler != null) {
                    mHandler.sendEmptyMessage(RegistHandler.COUNTDOWN_TIME_END);
                }
                // The end message restores the button's clickability, background and label.
                cancel();
            }
        };
        timer.start();
    }

    private void getRegist() {
        try {
            Map<String, String> map = new HashMap<String, String>();
            // The JSON body holds the typed mobile, vcode and password as entered, with no
            // trimming.
            map.put("mobile", etPhone.getText().toString());
            map.put("vcode", etVerificationCode.getText().toString());
            map.put("password", etNewPsw.getText().toString());
            String jsonStr = JSON.toJSONString(map);

            // The encoded mobile is appended straight after the base URL, with no separator added
            // here.
            String url = NetConstants.URL_SAVE_PASSWORD_REG + Uri.encode(etPhone.getText().toString());
            // UTF-8 keeps non-ASCII passwords intact; an unsupported encoding only prints a stack
            // trace and sends nothing.
            StringEntity entity = new StringEntity(jsonStr, "UTF-8");
            RequestClient.getInstance().postJson(
                    url,
                    entity,
                    new WowAppHttpResponseDelegator<Regist>(Regist.class, RegistActivity.this) {
                        @Override
                        public void onSuccess(Regist serverResponse) {
                            // Success opens the profile editor for a result; the flag true and
                            // WAWA_REGIST_REQ are passed on to EditInfoActivity.
                            EditInfoActivity.toEditInfoActivity(RegistActivity.this, true,
                                    WAWA_REGIST_REQ);
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                            // Failure shows the server's error message as a short toast.
                            Toast.makeText(RegistActivity.this, response.getErrMsg(),
                                    Toast.LENGTH_SHORT).show();
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    private String getTicket(String mobile, String timelineValue) {
        final String SALT = "YOUR_TICKET_SALT";
        // The ticket joins mobile, salt and timestamp with colons, e.g. "m:<salt>:1234", and
        // getMD5Hex hashes the whole string.
        String ticket = mobile + ":" + SALT + ":" + timelineValue;
        ticket = BaseUtil.getMD5Hex(ticket);
        return ticket;
    }

    private class RegistHandler extends Handler {

        /**
         * Message codes sent by the countdown timer: 1 when it ends, 2 on each tick.
         */
        protected static final int COUNTDOWN_TIME_END = 1;
        protected static final int COUNTDOWN_TIME = 2;

        private WeakReference<RegistActivity> weakReference;

        protected RegistHandler(WeakReference<RegistActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Messages arriving after the activity was collected are ignored.
            final RegistActivity wc = weakReference.get();

            if (wc != null) {
                int arg1 = msg.arg1;
                int arg2 = msg.arg2;

                switch (msg.what) {
                    case COUNTDOWN_TIME_END:
                        btnGetCode.setClickable(true);
                        btnGetCode
                                .setBackgroundResource(R.drawable.login_button_blue_half_corner);
                        btnGetCode.setText(R.string.login_get_verification_code);
                        break;
                    case COUNTDOWN_TIME:
                        // Shows the value, then decrements it, so the first tick reads "60s", the
                        // next "59s", and so on.
                        btnGetCode.setText(countDownNum + "s");
                        countDownNum--;
                        break;
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tvUserAgreement:
                // Opens the user agreement page with the localized title.
                WebActivity.openWeb(RegistActivity.this,
                        "http://web.example-maker.example/eula/eula_ios_zh_cn.html",
                        getResources().getString(R.string.user_agreement));
                break;
            case R.id.ivLeft:
                finish();
                break;
            case R.id.btnGetVerificationCode:
                // Without a phone number only a warning is shown and no code is requested.
                if (TextUtils.isEmpty(etPhone.getText())) {
                    Toast.makeText(RegistActivity.this, getString(R.string.login_phone_waining),
                            Toast.LENGTH_SHORT).show();
                } else {
                    // The timestamp is in whole seconds, e.g. 1234567 ms gives "1234", and is both
                    // sent as t and hashed into the ticket.
                    getVCode(etPhone.getText().toString(),
                            String.valueOf(System.currentTimeMillis() / 1000));
                }
                break;
            case R.id.btnNext:
                nextStep();
                break;
        }

    }

    private void nextStep() {
        // Fields are checked in order (phone, code, password), and only the first empty one is
        // reported.
        if (TextUtils.isEmpty(etPhone.getText())) {
            Toast.makeText(RegistActivity.this, getString(R.string.login_phone_waining),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etVerificationCode.getText())) {
            Toast.makeText(RegistActivity.this,
                    getString(R.string.login_verification_code_warning),
                    Toast.LENGTH_SHORT).show();
        } else if (TextUtils.isEmpty(etNewPsw.getText())) {
            Toast.makeText(RegistActivity.this, getString(R.string.login_psw_warning),
                    Toast.LENGTH_SHORT).show();
        } else if (btnNext.isClickable()) {
            getRegist();
        }
    }

    @Override
    protected void onDestroy() {
        // Stops the timer so it sends no more ticks after the screen is gone.
        if (timer != null) {
            timer.cancel();
        }
        // A null token removes every pending message and callback from the handler.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result, including one from EditInfoActivity, is passed back to this activity's
        // caller before it closes.
        if (RESULT_OK == resultCode) {
            setResult(RESULT_OK);
            finish();
        }
    }
}
