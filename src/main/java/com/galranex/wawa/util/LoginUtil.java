/*
 * Handles sign-in and device registration against the server. Sign-in serializes the Login with
 * fastjson, posts it as UTF-8 JSON, and on success checks whether the user is blocked. Only an
 * unblocked user starts the heartbeat timer, saves the session and fires the login and
 * timeline-refresh events. postTerminalId sends device details with the push token.
 */
package com.galranex.wawa.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.Events;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.activity.EditInfoActivity;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.Login;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.SignInResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowAppHttpResponseDelegator;
import com.umeng.analytics.MobclickAgent;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class LoginUtil {	
	
	private static final String TAG = "LoginUtil";

	/**
	 * If building the StringEntity throws UnsupportedEncodingException, the error is printed and
	 * no request is sent.
	 */
	public static void sigin(final Activity ctx,Login login ) {
		try {
			String loginString = JSON.toJSONString(login);
			
			StringEntity se = new StringEntity(loginString, "utf-8");
			RequestClient.getInstance().postJson(NetConstants.URL_SIGNIN, se,
					new WowAppHttpResponseDelegator<SignInResponse>(
							SignInResponse.class, ctx) {
						@Override
						public void onFailure(ErrorResponse response) {
							// The PROFILE_IMG_NOT_SET code opens the profile editor instead of
							// showing the server message.
							if(response.getErrCode().equals("PROFILE_IMG_NOT_SET")){
								EditInfoActivity.toEditInfoActivity(ctx,false);
							}else{
								Toast.makeText(context, response.getErrMsg(), Toast.LENGTH_SHORT).show();
							}
						}

						@Override
						public void onSuccess(SignInResponse info) {
							// Heartbeat, saved user info and events happen only when checkAndLog
							// returns true. A null user info or a blocked user skips all three.
							if (checkAndLog(info)) {
								WawaApplication.startHeartBeatTimer();
								AppInfoUtil.markLoginAndSaveUserInfo(info);
								notifyLoginEvent();
							}
						}

						// Login is announced before the timeline refresh, in that order.
						private void notifyLoginEvent() {
							Events.notifyEvent(Events.LOGIN_EVENT);
							Events.notifyEvent(Events.REFRESH_TIMELINE);
						}

						private boolean checkAndLog(SignInResponse info) {
							boolean valid = false;
							SignInResponse.UserInfo ui = info.getUserInfo();
							if (ui != null) {
								// A blocked user gets the heartbeat stopped and the session
								// cleared before the dialog is shown, and the result stays false.
								if (ui.isUserBlocked()) {
									WawaApplication.stopHeartBeatTimer();
									AppInfoUtil.clearSession();
									alertBlocked(context,
											ui.getBlockedErrorMsg());
								} else {
									// The analytics sign-in is recorded with the user id as text,
									// only for unblocked users.
									MobclickAgent.onProfileSignIn(String
											.valueOf(ui.getUserID()));
									valid = true;
								}
							}
							return valid;
						};
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Shows the server's blocked message with one button that only dismisses the dialog.
	 */
	private static void alertBlocked(Context context, String blockedErrorMsg) {
		new AlertDialog.Builder(context).setMessage(blockedErrorMsg)
				.setNegativeButton(R.string.setting_ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).show();
	}

	/**
	 * 上传registration id到服务器
	 */
	public static void postTerminalId(Context context,String reg_id) {		
		try {
			// Each key here becomes a field name in the JSON body sent to the terminal endpoint.
			Map<String, String> map = new HashMap<String, String>();
			map.put("terminal_id", AppInfoUtil.getDeviceId());
			map.put("push_token", reg_id);
			map.put("device_model", AppInfoUtil.getModel());
			map.put("os_version", AppInfoUtil.getOsVersion());
			map.put("factory_os_version", AppInfoUtil.getManufacturer());
			map.put("bundle_version", AppInfoUtil.getVersionName());
			
			String loginString = JSON.toJSONString(map);	
			StringEntity se = new StringEntity(loginString, "utf-8");
			// Only success is handled, by logging; the request's result is not returned to the
			// caller.
			RequestClient.getInstance().postJson(NetConstants.URL_TERMINAL, se,
					new HttpSuccessDelegator<ServerResponse>(ServerResponse.class,context) {

						@Override
						public void onSuccess(ServerResponse response) {
							Log.i(TAG, "注册terminal成功！");
						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
}
