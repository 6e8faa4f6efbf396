/*
 * Handles push broadcasts from the JPush SDK and turns a tapped notification into navigation
 * inside the app. onReceive dispatches on the intent action. Only two actions cause work beyond
 * logging: a new registration ID is passed to LoginUtil, and an opened notification goes through
 * onNotificationClicked. onNotificationClicked reads the notification's JSON extra to choose an
 * AppPage. When the extra names no page, fetchAndJump requests the full Notify from the server and
 * picks the page from its banner or system payload, then hands it to NotificationRelayActivity.
 */
package com.galranex.wawa.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.activity.notify.NotificationRelayActivity;
import com.galranex.wawa.model.AppPage;
import com.galranex.wawa.model.Notify;
import com.galranex.wawa.model.SysNotify;
import com.galranex.wawa.model.TopBanner;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.LoginUtil;

/**
 * Registered as a broadcast receiver; it keeps no state between broadcasts, so every onReceive
 * call is handled on its own.
 */
public class JPushReceiver extends BroadcastReceiver {
    private static final String TAG = "JPush";

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle bundle = intent.getExtras();
        // Broadcasts without extras are dropped silently, so every branch below can read from a
        // non-null bundle.
        if (bundle != null) {
            Log.d(TAG, " ----- inside wawa ------ [" + JPushReceiver.class.getSimpleName() + "] onReceive - " + intent.getAction() + ", extras: " + getExtraJsonString(bundle));

            if (JPushInterface.ACTION_REGISTRATION_ID.equals(intent.getAction())) {
                String regId = bundle.getString(JPushInterface.EXTRA_REGISTRATION_ID);
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] 接收Registration Id : " + regId);
                // The SDK's registration ID is handed to LoginUtil.postTerminalId; this and the
                // notification-opened branch are the only branches that do more than log.
                LoginUtil.postTerminalId(context, regId);
            } else if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] 接收到推送下来的自定义消息: " + bundle.getString(JPushInterface.EXTRA_MESSAGE));
            } else if (JPushInterface.ACTION_NOTIFICATION_RECEIVED.equals(intent.getAction())) {
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] 接收到推送下来的通知");
                int notifactionId = bundle.getInt(JPushInterface.EXTRA_NOTIFICATION_ID);
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] 接收到推送下来的通知的ID: " + notifactionId);
            } else if (JPushInterface.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] 用户点击打开了通知");
                onNotificationClicked(context, bundle);
            } else if (JPushInterface.ACTION_RICHPUSH_CALLBACK.equals(intent.getAction())) {
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] 用户收到到RICH PUSH CALLBACK: " + bundle.getString(JPushInterface.EXTRA_EXTRA));
            } else if (JPushInterface.ACTION_CONNECTION_CHANGE.equals(intent.getAction())) {
                // The flag is read straight from the intent with a default of false, so a missing
                // extra is logged as disconnected.
                boolean connected = intent.getBooleanExtra(JPushInterface.EXTRA_CONNECTION_CHANGE, false);
                Log.w(TAG, "[" + JPushReceiver.class.getSimpleName() + "]" + intent.getAction() + " connected state change to " + connected);
            } else {
                Log.d(TAG, "[" + JPushReceiver.class.getSimpleName() + "] Unhandled intent - " + intent.getAction());
            }
        }
    }

    /**
     * Chooses the target page in two steps: a missing JSON extra means the recommendations tab,
     * and an extra with a page number means that page. Only an extra that parsed but carries no
     * page number falls through to a network lookup.
     */
    private void onNotificationClicked(Context context, Bundle bundle) {
        Notify.NotifyExtra notifyExtra = getNotifyExtra(bundle);
        AppPage appPage;
        if (notifyExtra == null) {
            // If no appPage args, default jump to recommendations tab.
            appPage = AppPage.RecommendTabPage;
        } else {
            appPage = notifyExtra.getPageNumber();
        }
        // appPage can be null only when notifyExtra is non-null, because the null-extra case
        // always sets RecommendTabPage; fetchAndJump relies on this to dereference notifyExtra.
        if (appPage != null) {
            Log.d(TAG, "AppPage: " + appPage.toString());
            NotificationRelayActivity.startNotificationRelay(context, appPage);
        } else {
            fetchAndJump(context, notifyExtra);
        }
    }

    private void fetchAndJump(final Context context, Notify.NotifyExtra notifyExtra) {
        // Builds base/type/id from the extra, for example a type of "banner" and an id of 42 give
        // NOTIFICATION_URL + "/banner/42"; %d requires getId to return an integral value.
        final String url = String.format("%s/%s/%d", NetConstants.NOTIFICATION_URL, notifyExtra.getNotify_type(), notifyExtra.getId());
        Log.d(TAG, "fetching throw notification id to determine which page to be used");
        // The request is asynchronous, so the page opens only after the response arrives; if no
        // success callback fires, nothing is opened.
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<Notify>(Notify.class, context) {
            @Override
            public void onSuccess(Notify notify) {
                final TopBanner banner = notify.getBannerObj();
                // A banner takes precedence over a system notification; an expert event inside the
                // banner switches the target to ExpertPage and passes the event instead of the
                // banner.
                if (banner != null) {
                    Object anyArgs = banner;
                    AppPage appPage = AppPage.BannerPage;
                    Event event = banner.getEventObject();
                    if (event != null && event.isExpertEvent()) {
                        appPage = AppPage.ExpertPage;
                        anyArgs = event;
                    }
                    NotificationRelayActivity.startNotificationRelay(context, appPage, anyArgs);
                } else if (notify.getSysObj() != null) {
                    SysNotify sysNotify = notify.getSysObj();
                    Object anyArgs = sysNotify;
                    AppPage appPage = AppPage.SysNotifyPage;
                    // Inside a system notification an event wins over a subject; with neither, the
                    // SysNotifyPage receives the SysNotify itself.
                    if (sysNotify.getEvent() != null) {
                        anyArgs = sysNotify.getEvent();
                        appPage = AppPage.ExpertPage;
                    } else if (sysNotify.getSubject() != null) {
                        anyArgs = sysNotify.getSubject();
                        appPage = AppPage.GiftPage;
                    }
                    NotificationRelayActivity.startNotificationRelay(context, appPage, anyArgs);
                } else {
                    // Neither a banner nor a system payload leaves nothing to open, so the tap
                    // ends here without navigation.
                    Log.d(TAG, "Application not jumped as no relevant page found.");
                }
            }

        });
    }

    /**
     * Returns null when the bundle has no EXTRA_EXTRA string; otherwise fastjson maps the JSON
     * onto Notify.NotifyExtra.
     */
    private static Notify.NotifyExtra getNotifyExtra(Bundle bundle) {
        String jsonString = getExtraJsonString(bundle);
        Log.d("JPush", "JSON inside extra: " + jsonString);
        return jsonString == null ? null : JSON.parseObject(jsonString, Notify.NotifyExtra.class);
    }

    private static String getExtraJsonString(Bundle bundle) {
        return bundle.getString(JPushInterface.EXTRA_EXTRA);
    }

}
