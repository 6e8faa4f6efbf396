/*
 * Hosts the app's home screen: a RadioGroup of four tabs whose checked change swaps a reused
 * fragment into realtabcontent, with the Me tab allowed only after login and otherwise reverted
 * while a login dialog is shown. Local broadcasts of ACTION_UPDATE_ME store the latest
 * CheckNewMessage and post to MainHandler, which swaps the Me tab's top icon for its badge
 * variant. When logged in, it starts a shared CheckNewMessageTimer that is cancelled in onDestroy.
 * It also posts release notes after a delay when an upgrade is pending, and exits on a second back
 * press within two seconds.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.abs.FragmentAuthorizableActivity;
import com.galranex.wawa.model.CheckNewMessage;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.CheckNewMessageTimer;
import com.galranex.wawa.util.SystemInfoHolder;
import com.galranex.wawa.view.LoginDialog;
import com.galranex.wawa.view.ReleaseNotesDialog;

import java.lang.ref.WeakReference;

/**
 * 首页的FragmentActivity
 *
 */
public class MainActivity extends FragmentAuthorizableActivity {
    private static final String TAG = "MainActivity";
    private static final String INIT_RADIO_ID = "init radio";
    private static final String INTENT_FROM_CAMERA = "intent from camera";
    private static final String INTENT_FROM_NOTIF = "intent from notification";
    /**
     * Written by the broadcast receiver just before MSG_UPDATE_NEW_UI is posted, so the handler
     * reads the payload of the latest broadcast.
     */
    private CheckNewMessage newMsg;

    /**
     * Holds the activity only weakly, so queued messages, including the one posted after the
     * release-notes delay, do not keep a destroyed activity alive.
     */
    private static class MainHandler extends Handler {
        protected static final int MSG_UPDATE_NEW_UI = 1;
        protected static final int MSG_SHOW_RELEASE_NOTES = 2;

        private WeakReference<MainActivity> reference;

        protected MainHandler(WeakReference<MainActivity> wk) {
            this.reference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            MainActivity ac = (MainActivity)reference.get();
            // The activity was collected, so the message is dropped.
            if (ac == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_NEW_UI:
                    Drawable drawable = null;
                    // isNewUpdated chooses between the badged and plain Me tab selectors.
                    if (ac.newMsg.isNewUpdated()) {
                        drawable = ac.getResources().getDrawable(R.drawable.selector_tab_me_new);
                    }
                    else {
                        drawable = ac.getResources().getDrawable(R.drawable.selector_tab_me);
                    }
                    // The drawable goes in the top slot, where the Me button shows its icon,
                    // replacing whatever was there before.
                    ac.rbMe.setCompoundDrawablesRelativeWithIntrinsicBounds(null, drawable, null, null);
                    break;

                case MSG_SHOW_RELEASE_NOTES:
                    ac.showReleaseNotesDialog();
                    break;

                default:
                    break;
            }
        }

    }

    /**
     * Created while the activity is constructed, so it is bound to that thread's Looper and the
     * background thread can post to it safely.
     */
    private MainHandler mHandler = new MainHandler(new WeakReference<>(this));

    private LayoutInflater layoutInflater;
    private RadioGroup radioGroup;
    /**
     * Position of the tab whose fragment is shown, matching the RadioGroup child order used with
     * getChildAt; 0 is share.
     */
    private int curRadioButtonIdx = 0;
    private RadioButton rbShare;
    private RadioButton rbExpert;
    private RadioButton rbFashion;
    private RadioButton rbMe;

    private BroadcastReceiver mReceiver;

    /**
     * Parallel arrays indexed by tab position 0..3, used only by getTabItemView.
     */
    private Class[] fragmentArray = {FragmentShare.class, FragmentExpert.class, FragmentFashion.class, FragmentMe.class};
    private int[] tabIconArray = {R.drawable.selector_tab_share, R.drawable.selector_tab_expert, R.drawable.selector_tab_fashion, R.drawable.selector_tab_me};
    private int[] tabTagArray = {R.string.tab_share, R.string.tab_expert, R.string.tab_fashion, R.string.tab_me};

    /**
     * Starts at construction time, so a back press within two seconds of creation finishes at
     * once.
     */
    private long lastHitBackTimestamp = System.currentTimeMillis();

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // 设置当前Activity的界面布局
        setContentView(R.layout.activity_main);

        initView();
        delayShowUpgradeHintsIfHas();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Reached when an existing instance receives the camera launch from
        // showMainActivtyFromCamera.
        if(intent.hasExtra(INTENT_FROM_CAMERA)){
            boolean fromCamera = intent.getBooleanExtra(INTENT_FROM_CAMERA, false);
            if(fromCamera){
                // Checking share runs the listener, which replaces the content only if another tab
                // was showing.
                radioGroup.check(radioGroup.getChildAt(0).getId());
                // Forces the pending replace to run now, so findFragmentById returns the share
                // fragment instead of the previous tab's.
                getSupportFragmentManager().executePendingTransactions();
                FragmentShare fragment = (FragmentShare) getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
                fragment.checkShareList();
            }
        }

    }

    /**
     * 一个自定义的布局，作为显示的内容
     */
    private void initView() {
        Intent intent = getIntent();
        // The launch extras become the share fragment's arguments.
        Bundle bundle = intent.getExtras();
        layoutInflater = LayoutInflater.from(this);
        radioGroup = (RadioGroup) this.findViewById(R.id.radioGroup);
        rbShare = (RadioButton)this.findViewById(R.id.rbShare);
        rbExpert = (RadioButton)this.findViewById(R.id.rbExpert);
        rbFashion = (RadioButton)this.findViewById(R.id.rbFashion);
        rbMe = (RadioButton)this.findViewById(R.id.rbMe);

        final FragmentManager manager = getSupportFragmentManager();
        // Each fragment is created once and reused, so switching tabs re-attaches the same
        // instance rather than building a new one.
        final FragmentShare share = new FragmentShare();
        share.setArguments(bundle);
        final FragmentExpert expert = new FragmentExpert();
        final FragmentFashion fashion = new FragmentFashion();
        final FragmentMe me = FragmentMe.newInstance(false);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.rbShare: {
                        // Skips the replace when share is already shown, which also covers
                        // re-checking the current tab.
                        if (curRadioButtonIdx != 0) {
                           curRadioButtonIdx = 0;
                           manager.beginTransaction().replace(R.id.realtabcontent, share).commitAllowingStateLoss();
                        }

                    } break;

                    case R.id.rbExpert: {
                        if (curRadioButtonIdx != 1) {
                            curRadioButtonIdx = 1;
                            manager.beginTransaction().replace(R.id.realtabcontent, expert).commitAllowingStateLoss();
                         }
                    } break;

                    case R.id.rbFashion: {
                        if (curRadioButtonIdx != 2) {
                            curRadioButtonIdx = 2;
                            manager.beginTransaction().replace(R.id.realtabcontent, fashion).commitAllowingStateLoss();
                         }
                    } break;

                    case R.id.rbMe: {
                        // The Me tab needs login; with no login the check is undone instead of
                        // switching content.
                        if(AppInfoUtil.isLogin()){
                            curRadioButtonIdx = 3;
                            manager.beginTransaction().replace(R.id.realtabcontent, me).commitAllowingStateLoss();
                        }else{
                            // Re-checking the previous tab fires this listener again, but that
                            // tab's index equals curRadioButtonIdx, so no replace happens.
                            radioGroup.check(radioGroup.getChildAt(curRadioButtonIdx).getId());
                            LoginDialog.showWithinContext(MainActivity.this);
                        }
                    } break;

                    default:
                        break;
                }
            }

        });

        selectFirstTab(intent, manager, share);

        registerBroadcast();

        // One timer is shared app-wide through the static field, built once with Long.MAX_VALUE
        // and 1000 * 15 = 15 000 ms as its arguments.
        if (WawaApplication.timer == null) {
                WawaApplication.timer = new CheckNewMessageTimer(Long.MAX_VALUE, 1000 * 15, this);
        }
        // A logged-out start leaves the timer created but not started.
        if (AppInfoUtil.isLogin())
                WawaApplication.timer.start();
    }

    private void selectFirstTab(Intent intent, FragmentManager manager, Fragment share) {
        // The 0 default of getIntExtra is not used, because hasExtra is checked first.
        int rid = -1;
        if (intent.hasExtra(INIT_RADIO_ID)) {
            rid = intent.getIntExtra(INIT_RADIO_ID, 0);
        }
        else {
            // With no requested tab, this is child 0, the share button.
            rid = radioGroup.getChildAt(curRadioButtonIdx).getId();
        }

        // curRadioButtonIdx starts at 0, so the listener skips the replace when share is checked.
        // This explicit commit gives the first content, also when Me is asked for without a login
        // and the listener falls back to share; other tabs get theirs from the listener, since
        // their index differs from 0.
        if(rid == R.id.rbShare || (rid == R.id.rbMe && !AppInfoUtil.isLogin())){
            manager.beginTransaction().replace(R.id.realtabcontent, share).commitAllowingStateLoss();
        }

        // Checking rid fires the listener, which commits the tab's fragment or, for Me without
        // login, reverts to share and shows the login dialog.
        radioGroup.check(rid);
    }

    private void registerBroadcast()
    {
        mReceiver= new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Only ACTION_UPDATE_ME is acted on; the update goes through the handler rather
                // than touching views here.
                if (intent.getAction().equals(CheckNewMessageTimer.ACTION_UPDATE_ME)) {
                    newMsg = (CheckNewMessage)intent.getSerializableExtra("intent_message");
                    mHandler.sendEmptyMessage(MainHandler.MSG_UPDATE_NEW_UI);
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CheckNewMessageTimer.ACTION_UPDATE_ME);
        // Registration errors are logged, not thrown, so onCreate still finishes.
        try{
            LocalBroadcastManager.getInstance(this).registerReceiver(mReceiver, intentFilter);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }

    }

    /**
     * Inflates tab_item_view and fills its icon and label from the parallel arrays at the given
     * position.
     */
    private View getTabItemView(int index) {
        View view = layoutInflater.inflate(R.layout.tab_item_view, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageview);
        TextView textView = (TextView) view.findViewById(R.id.textview);

        imageView.setImageResource(tabIconArray[index]);
        textView.setText(getResources().getString(tabTagArray[index]));

        return view;
    }

    private void delayShowUpgradeHintsIfHas() {
        // No task runs when system info or app info is missing, no upgrade is needed, or the
        // release notes are empty.
        boolean dontNeedTask = (SystemInfoHolder.SystemInfo == null ||
                                SystemInfoHolder.SystemInfo.getAppInfo() == null ||
                                SystemInfoHolder.SystemInfo.getAppInfo().isNeedUpgrade() ==  false ||
                                TextUtils.isEmpty(SystemInfoHolder.SystemInfo.getAppInfo().getLatestVersionReleaseNotes()));
        if (dontNeedTask) {
            return;
        }

        // The worker sleeps 3000 ms, then posts MSG_SHOW_RELEASE_NOTES; if it is interrupted, no
        // dialog is shown.
        new Thread(new Runnable() {
            public void run() {
                try {
                    Thread.sleep(3000);
                    mHandler.sendEmptyMessage(MainHandler.MSG_SHOW_RELEASE_NOTES);
                }
                catch (InterruptedException e) {
                }
            }
        }).start();
    }

    /**
     * Shows the release notes of the latest version.
     */
    private void showReleaseNotesDialog() {
        // Reads the notes again from SystemInfoHolder at display time rather than keeping the
        // value checked earlier.
        ReleaseNotesDialog.show(this, SystemInfoHolder.SystemInfo.getAppInfo().getLatestVersionReleaseNotes());
    }

    /**
     * Starts the activity with an empty extras bundle and no transition animation.
     */
    public static void startMainActivty(Activity from) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        from.startActivity(intent);
    }

    /**
     * The camera flag is read by onNewIntent when the intent reaches an existing instance.
     */
    public static void showMainActivtyFromCamera(Activity from) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra(INTENT_FROM_CAMERA, true);
        from.startActivity(intent);
    }

    public static void showMainActivty(Activity from) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        from.startActivity(intent);
    }

    /**
     * checkRadio must be a radio button view id; selectFirstTab reads it during creation.
     */
    public static void showMainActivtyFromNotification(Context from, int checkRadio) {
        Intent intent = new Intent(from, MainActivity.class);
        intent.putExtra(INTENT_FROM_NOTIF, true);
        intent.putExtra(INIT_RADIO_ID, checkRadio);
        from.startActivity(intent);
    }

    @Override
    public void onResume() {
        super.onResume();

        // After a logout while Me was shown, this falls back to share, and the listener swaps the
        // content.
        if (curRadioButtonIdx == 3 && AppInfoUtil.isLogin() == false) {
            radioGroup.check(radioGroup.getChildAt(0).getId());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The timer is cancelled but stays in the static field, so the next onCreate reuses it
        // instead of building another.
        if (WawaApplication.timer != null)
            WawaApplication.timer.cancel();

        try{
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);
        }catch (Throwable throwable){
            throwable.printStackTrace();
        }
        Log.d(TAG, "Destroying MainActivity");
    }

    @Override
    public void onLoginSuccess() {
    }

    /**
     * 两次点击后退键退出
     *
     * @param keyCode
     * @param event
     * @return
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Example: a press at 10 000 ms shows the hint; a press at 11 500 ms (1500 ≤ 2000)
        // finishes; a press at 12 500 ms instead (2500) shows the hint again and resets the stamp.
        boolean ret = false;
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            long currentTs = System.currentTimeMillis();
            if (currentTs - this.lastHitBackTimestamp > 2000) {
                Toast.makeText(getApplicationContext(), R.string.exit_hint, Toast.LENGTH_SHORT).show();
                this.lastHitBackTimestamp = currentTs;
            } else {
                finish();
            }
            // Every back key-down is consumed here, so the default back handling does not run.
            ret = true;
        } else {
            ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

}
