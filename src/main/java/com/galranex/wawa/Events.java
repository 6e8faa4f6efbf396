/*
 * Wraps a LocalBroadcastManager, bound to the application context, so app-wide events travel as
 * in-process intents keyed by action strings. Callers register a receiver for one action, fire
 * events by name or with a prepared intent, and later unregister. Share events carry a ShareInfo
 * plus two boolean flags in a Bundle, which receivers read back with the EXTRA_ keys. Registration
 * and unregistration swallow any Throwable, so a failure there only prints a stack trace.
 */
package com.galranex.wawa;

import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.model.event.ShareInfo;

public class Events {

	/**
	 * Action strings used as IntentFilter actions; a receiver only hears the one action it was
	 * registered with.
	 */
	public static final String REFRESH_TIMELINE = "com.galranex.wawa.event.REFRESH_TIMELINE";
	
	public static final String LOGIN_EVENT = "com.galranex.wawa.event.LOGIN";
	
	public static final String LOGOUT_EVENT = "com.galranex.wawa.event.LOGOUT";
	
	public static final String TIMELINE_PUBLISHED = "com.galranex.wawa.event.TIMELINE_PUBLISHED";
	
	public static final String EVENT_SHARE_TO = "com.galranex.wawa.event.SHARE_TO";
	
	/**
	 * Bundle keys that receivers of EVENT_SHARE_TO use to read the flags and the ShareInfo.
	 */
	public static final String EXTRA_TO_WX = "SHARE_TO_WX";
	public static final String EXTRA_TO_WB = "SHARE_TO_WB";
	public static final String EXTRA_TIMELINE = "TIMELINE";
	
	/**
	 * Builds a fresh single-action filter on each call; the receiver is then called for broadcasts
	 * whose action equals eventName exactly.
	 */
	public static void registerEvent(String eventName, BroadcastReceiver receiver) {
		IntentFilter filter_dynamic = new IntentFilter();
		filter_dynamic.addAction(eventName);
		try {
			LocalBroadcastManager.getInstance(WawaApplication.getContext())
					.registerReceiver(receiver, filter_dynamic);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	public static void notifyShareEvent(boolean shareToWechat, boolean shareToWeibo, ShareInfo item) {
		Intent intent = new Intent(EVENT_SHARE_TO);
		Bundle bdl = new Bundle();
		// putSerializable requires ShareInfo to be Serializable; receivers fetch it with
		// getSerializable(EXTRA_TIMELINE).
		bdl.putSerializable(EXTRA_TIMELINE, item);
		bdl.putBoolean(EXTRA_TO_WB, shareToWeibo);
		bdl.putBoolean(EXTRA_TO_WX, shareToWechat);
		intent.putExtras(bdl);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(WawaApplication.getContext());
		localBroadcastManager.sendBroadcast(intent);
	}

	public static void notifyShareEvent(boolean shareToWechat, boolean shareToWeibo, Bitmap bitmap) {
		// One Share instance fills both the wechat and weibo slots, so a change to either affects
		// both.
		Share share = new Share();
		share.setShareBitmap(bitmap);
		ShareInfo item = new ShareInfo();
		item.setWechat(share);
		item.setWeibo(share);
		notifyShareEvent(shareToWechat, shareToWeibo, item);
	}

	public static void notifyEvent(String eventName) {
		// Sends only the action, with no extras.
		Intent intent = new Intent();
		intent.setAction(eventName);
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(WawaApplication.getContext());
		localBroadcastManager.sendBroadcast(intent);
	}

	public static void unregisterEvent(BroadcastReceiver receiver) {
		try {
			LocalBroadcastManager.getInstance(WawaApplication.getContext())
					.unregisterReceiver(receiver);
		} catch (Throwable t) {
			t.printStackTrace();
		}
	}
	
	/**
	 * Sends the caller's intent unchanged; its action decides which registered receivers get it.
	 */
	public static void notifyEvent(Intent intent) {
		LocalBroadcastManager localBroadcastManager = LocalBroadcastManager
				.getInstance(WawaApplication.getContext());
		localBroadcastManager.sendBroadcast(intent);
	}
	
}
