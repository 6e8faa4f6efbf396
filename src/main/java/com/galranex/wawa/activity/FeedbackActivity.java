/*
 * Sends the text typed by the user to the feedback endpoint, together with device details.
 * Pressing btnUpdate builds a map of the content, the platform, the OS version, the device model,
 * the app version and the network type. postFeedback serializes that map to JSON with fastjson and
 * posts it as a UTF-8 body. On a successful reply it shows a thank-you toast and closes the
 * screen.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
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
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.NetworkUtil;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class FeedbackActivity extends Activity {

	private EditText etFeedback;
	private Button btnUpdate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		
		initView();
	}

	private void initView() {
		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);
		ivLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.setting_feedback);
		
		etFeedback = (EditText) findViewById(R.id.etFeedback);
		btnUpdate = (Button) findViewById(R.id.btnUpdate);
		btnUpdate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				postFeedback();
			}
		});
	}
	
	private void postFeedback() {
		try {
			Map<String, String> map = new HashMap<>();
			// The text is sent as typed, including when it is empty.
			map.put("content", etFeedback.getText().toString());
			map.put("platform", "Android");
			map.put("os_version", AppInfoUtil.getOsVersion());
			map.put("device_model", AppInfoUtil.getModel());
			map.put("bundle_version", AppInfoUtil.getVersionName());
			map.put("network", NetworkUtil.getNetworkType());
			String s = JSON.toJSONString(map);
			// The explicit UTF-8 charset carries non-ASCII feedback correctly; this constructor is
			// what can throw UnsupportedEncodingException.
			StringEntity entity = new StringEntity(s, "utf-8");

			RequestClient.getInstance().postJson(NetConstants.URL_USER_FEEDBACK, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
				@Override
				public void onSuccess(ServerResponse serverResponse) {
					Toast.makeText(FeedbackActivity.this, "感谢您的反馈！", Toast.LENGTH_SHORT).show();
					// The screen closes only on success, so the typed text stays in place if the
					// request does not succeed.
					finish();
				}
			});
		} catch (UnsupportedEncodingException e) {
			// If encoding fails, nothing is sent and the user sees no message.
			e.printStackTrace();
		}
	}
}
