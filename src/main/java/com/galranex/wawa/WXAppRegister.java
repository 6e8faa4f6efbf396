/*
 * On each broadcast it receives, creates a WeChat API instance and registers the app ID string
 * with it.
 */
package com.galranex.wawa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.tencent.mm.sdk.openapi.WXAPIFactory;

public class WXAppRegister extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		WXAPIFactory.createWXAPI(context, null).registerApp("YOUR_WX_APP_ID");
	}

}
