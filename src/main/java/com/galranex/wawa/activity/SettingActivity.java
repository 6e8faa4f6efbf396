/*
 * Shows the settings screen: sign-in and sign-out, profile and privacy pages, feedback, cache
 * clearing and, on one build channel, exporting the device log to a file. Sign-out sends a request
 * whose success callback clears the local session and posts MSG_SIGN_OUT to SettingHandler. That
 * handler refreshes the login row and broadcasts timeline-refresh and logout events. The login
 * row's icon and label follow AppInfoUtil.isLogin() and are refreshed on resume, after a login and
 * after sign-out.
 */
package com.galranex.wawa.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.util.FileUtils;
import com.galranex.wawa.Events;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.abs.AuthorizableActivity;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowResponseHandler;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DiskUtil;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.LoginDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.lang.ref.WeakReference;

import org.apache.http.Header;

/**
 * 设置界面
 */
public class SettingActivity extends AuthorizableActivity implements View.OnClickListener {
	public static final String TAG = "SettingActivity";
	
	/**
	 * Built with the activity, so sign-out UI work posted from the network callback runs on that
	 * thread's looper.
	 */
	private SettingHandler handler = new SettingHandler(new WeakReference<SettingActivity>(this));
	
	private ImageView ivQuit;
	private TextView tvQuit;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		initView();
		 // The log export button is shown only when the manifest channel value equals
		 // official-dev, and hidden otherwise.
		 if (AppInfoUtil.getManifestValue("UMENG_CHANNEL").equals("official-dev")) {
	            findViewById(R.id.log_button).setVisibility(View.VISIBLE);
	        } else {
	            findViewById(R.id.log_button).setVisibility(View.GONE);
	        }
	}
	
	private void initView() {
		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);
		ivLeft.setOnClickListener(this);
		// The title bar's left area and ivLeft both close the screen.
		findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.setting);
		((TextView)findViewById(R.id.tvVersion)).setText(AppInfoUtil.getVersionName(this));
		findViewById(R.id.ivPortfolio).setOnClickListener(this);
		findViewById(R.id.ivFeedback).setOnClickListener(this);
		findViewById(R.id.ivFlush).setOnClickListener(this);
		tvQuit = (TextView) findViewById(R.id.tvQuit);
		ivQuit = (ImageView) findViewById(R.id.ivQuit);
		ivQuit.setOnClickListener(this);
		findViewById(R.id.ivSetup).setOnClickListener(this);
	}

	@Override
  public void onResume() {
    super.onResume();
    // Refreshed on each resume since login state can change while another screen is on top.
    updateLoginIcon();
  }

	private void updateLoginIcon() {
		if (AppInfoUtil.isLogin()) {
      ivQuit.setImageResource(R.drawable.icon_quit);
      tvQuit.setText(R.string.setting_quit);
    } else {
      ivQuit.setImageResource(R.drawable.icon_login);
      tvQuit.setText(R.string.login);
    }
	}

	private void quitLogin() {
		// On a parse error or a response not marked success, nothing is cleared and the row still
		// offers sign-out.
		RequestClient.getInstance().get(NetConstants.URL_SIGNOUT, new WowResponseHandler(SettingActivity.this) {
			@Override
			public void onSuccess(int statusCode, Header[] headers, String response) {
				try {
					ServerResponse serverResponse = JSON.parseObject(response, ServerResponse.class);
					if (serverResponse.isSuccess()) {
						LogUtil.d(TAG, "onSuccess + " + response);
						// Local teardown ends the analytics profile, stops the heartbeat timer and
						// clears the stored session before the UI is told.
						MobclickAgent.onProfileSignOff();
					    WawaApplication.stopHeartBeatTimer();
						AppInfoUtil.clearSession();
						// UI work is posted to the handler instead of being done in this callback.
						handler.sendEmptyMessage(SettingHandler.MSG_SIGN_OUT);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
  public void onLoginSuccess() {
    // Called after a successful login so the row switches to sign-out.
    updateLoginIcon();
  }


	public void exportLog(View view) {
		try {
			// logcat -d dumps the current buffer and exits, so the read loop ends at end of
			// stream.
			Process process = Runtime.getRuntime().exec("logcat -d");
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(process.getInputStream()));

			StringBuilder log = new StringBuilder();
			String line = "";
			try {
				while ((line = bufferedReader.readLine()) != null) {
					log.append(line + "\r\n");
				}
			} finally {
				// Nested finally destroys the process even if closing the reader throws.
				try {
					bufferedReader.close();
				} finally {
					process.destroy();
				}
			}

			File logPath = new File(FileUtils.getInst().getWawaLogPath());
			if (!logPath.exists()) {
				logPath.mkdirs();
			}
			File logs = new File(logPath, "logs.txt");
			// Each export replaces logs.txt rather than appending to it.
			if (logs.exists()) {
				logs.delete();
			}
			FileUtils.getInst().writeSimpleString(logs, log.toString());

		} catch (IOException e) {
			// An IOException from exec or reading is printed and the export stops.
			e.printStackTrace();
		}
	}

	private void deleteCache(){
		// Empties the image loader's cache directory and the GIF cache path; the toast is shown
		// whatever the deletes did.
		File imageCacheDir = StorageUtils.getCacheDirectory(this);
		DiskUtil.deleteFilesNoDirectory(imageCacheDir);
		File gifCacheDir = new File(FileUtils.getInst().getGifCachePath()); 
		DiskUtil.deleteFilesNoDirectory(gifCacheDir);
		Toast.makeText(this, "成功清理", Toast.LENGTH_SHORT).show();
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivPortfolio:
			EditInfoActivity.toEditInfoActivity(SettingActivity.this,false);
			break;
		case R.id.ivSetup:
			startActivity(new Intent(SettingActivity.this,PrivacyActivity.class));
			break;
		case R.id.ivFlush:
			deleteCache();
			break;
		case R.id.ivFeedback:
			Intent intent = new Intent(SettingActivity.this, FeedbackActivity.class);
			startActivity(intent);
			break;
		case R.id.ivQuit:
		  // The same row signs out when logged in and opens the login dialog otherwise.
		  if (AppInfoUtil.isLogin()) {
        quitLogin();
      } else {
        LoginDialog.showWithinContext(this);
      }
			break;

		case R.id.ivLeft:
			finish();
			break;

		}
	}

	private class SettingHandler extends Handler {
		protected static final int MSG_SIGN_OUT = 0x01;
		private WeakReference<SettingActivity> weakReference;

		private int currentItem = 0;

		protected SettingHandler(WeakReference<SettingActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SettingActivity activity = weakReference.get();
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_SIGN_OUT:
			  // Runs after the session is cleared: resets the row to login, then notifies
			  // listeners to reload the timeline and react to logout.
			  updateLoginIcon();
				Events.notifyEvent(Events.REFRESH_TIMELINE);
				Events.notifyEvent(Events.LOGOUT_EVENT);
				break;
			}
		}
	}

}
