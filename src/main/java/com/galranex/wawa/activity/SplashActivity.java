/*
 * Shows a splash animation, or a channel-specific first-release image, while it loads the system
 * configuration and posts the push registration id. When the configuration request finishes,
 * success stores the result in SystemInfoHolder and failure stores an empty marker. Either outcome
 * lets checkAndShowMainActivity start a background thread. That thread sleeps until at least
 * MIN_DURATION has passed since onCreate, then opens MainActivity and finishes the splash unless
 * it has been destroyed or is finishing.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import cn.jpush.android.api.JPushInterface;

import com.galranex.wawa.R;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.SystemConfResponse;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowAppHttpResponseDelegator;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.BaseUtil;
import com.galranex.wawa.util.LoginUtil;
import com.galranex.wawa.util.SystemInfoHolder;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;

public class SplashActivity extends Activity {

    private static String TAG = "SplashPage";
    /**
     * Minimum time the splash stays on screen, measured from createdTimestamp.
     */
    private static long MIN_DURATION = 3 * 1000; //3 seconds
    /**
     * Stays null until the configuration request reports success or failure; a non-null value is
     * what lets the main screen open.
     */
    Serializable systemInfo = null;
    /**
     * Static, so it holds the time of the most recent onCreate.
     */
    private static long createdTimestamp;
    /**
     * Set when this instance is destroyed, so a late callback does not open the main screen.
     */
    private volatile boolean destroyed = false;

    private Runnable showMainRunner = new Runnable() {
        @Override
        public void run() {
            // Blocks this worker thread, not the UI thread, for whatever remains of the minimum
            // duration.
            ensureMiniumDuration();
            // Checked after the sleep, so an activity closed during the wait does not start the
            // main screen.
            if (destroyed || SplashActivity.this.isFinishing()) {
                return;
            }
            //show content
            MainActivity.startMainActivty(SplashActivity.this);
            SplashActivity.this.finish();
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Taken before any other work so the minimum duration includes layout and request time.
        createdTimestamp = System.currentTimeMillis();
        setContentView(R.layout.layout_splash);
        // The finally block makes the configuration load and terminal-id post run even if setting
        // up the images throws, for example when the drawable is not an AnimationDrawable.
        try {
            String channel = AppInfoUtil.getManifestValue("UMENG_CHANNEL");
            ImageView imageView = (ImageView) findViewById(R.id.splash_image);
            // Compared case-insensitively, so "YES" also counts; a missing value counts as not a
            // first release.
            boolean isFirstRelease = "yes".equalsIgnoreCase(
                    AppInfoUtil.getManifestValue("FIRST_RELEASE"));
            if (channel != null && isFirstRelease) {
                imageView.setImageResource(R.drawable.splash_first_release_animation);
                ((AnimationDrawable) imageView.getDrawable()).start();
                //show the channel's first release image
                ImageView splashAdView = (ImageView) findViewById(R.id.splash_channel_ad);
                splashAdView.setVisibility(View.VISIBLE);
                // A channel not listed here leaves the ad view visible with no image set.
                switch (channel) {
                    case "360market":
                        splashAdView.setImageResource(R.drawable.first_release_360);
                        break;

                    case "huawei":
                        splashAdView.setImageResource(R.drawable.first_release_huawei);
                        break;

                    case "lenovo":
                        splashAdView.setImageResource(R.drawable.first_release_lenovo);
                        break;
                    default:
                        break;
                }
            } else {
                imageView.setImageResource(R.drawable.splash_animation);
                ((AnimationDrawable) imageView.getDrawable()).start();
            }
        } finally {
            //load system configuration
            loadBannerAndTimelineList();
            LoginUtil.postTerminalId(this, JPushInterface.getRegistrationID(SplashActivity.this));
        }

    }

    private void loadBannerAndTimelineList() {
        RequestClient client = RequestClient.getInstance();
        client.get(NetConstants.SYSTEM_CONF +
                        "?client_version=" + AppInfoUtil.getVersionName(),
                new WowAppHttpResponseDelegator<SystemConfResponse>(SystemConfResponse.class, this) {
                    @Override
                    public void onSuccess(SystemConfResponse info) {
                        Log.d(TAG, "System configuration returned succeed");
                        SystemInfoHolder.SystemInfo = info.getSystemInfo();
                        // Storing the response makes systemInfo non-null for
                        // checkAndShowMainActivity.
                        systemInfo = info;
                    }

                    @Override
                    public void onFailure(ErrorResponse response) {
                        Log.d(TAG, "System configuration returned failed");
                        // Failure also sets a non-null marker, so a failed request still leads to
                        // the main screen.
                        systemInfo = BaseUtil.EMPTY.INSTANCE;
                    }

                    @Override
                    public void onFinish() {
                        checkAndShowMainActivity();
                    }
                }
        );
    }

    /**
     * Synchronized on the activity; it starts a new thread on each call made while systemInfo is
     * set.
     */
    private synchronized void checkAndShowMainActivity() {
        if (systemInfo != null) {
            new Thread(showMainRunner).start();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Set before super.onDestroy so the worker thread sees it after its sleep; volatile makes
        // the write visible across threads.
        destroyed = true;
        super.onDestroy();
    }

    private void ensureMiniumDuration() {
        // Remaining wait, e.g. 3000 ms minus 1200 ms already elapsed gives 1800 ms; zero or
        // negative means no sleep.
        long sleepintTime = MIN_DURATION - (System.currentTimeMillis() - createdTimestamp);
        if (sleepintTime > 0) {
            try {
                Thread.sleep(sleepintTime);
            } catch (InterruptedException e) {
                // An interrupt ends the wait early and the caller carries on.
                e.printStackTrace();
            }
        }
    }

}
