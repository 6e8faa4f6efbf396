/*
 * Login screen that signs a user in with phone and password, or through WeChat or Sina Weibo.
 * Phone login checks both fields for text, builds a mobile Login request and passes it to
 * LoginUtil.sigin. Registration is started for a result, and any RESULT_OK coming back closes this
 * screen. The onLoginSuccess callback also closes it.
 */
package com.galranex.wawa.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.galranex.wawa.R;
import com.galranex.wawa.abs.AuthorizableActivity;
import com.galranex.wawa.model.Login;
import com.galranex.wawa.thirdparty.ThirdPartySocialEndpoint;
import com.galranex.wawa.util.LoginUtil;

public class LoginActivity extends AuthorizableActivity implements OnClickListener {
	public final static String TAG = "LoginActivity";
	/**
	 * Request code passed when launching registration.
	 */
	public static final int WAWA_LOGIN_REQ = 2;

	private Context mContext;
	private EditText etPhone, etPsw;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		initView();
	}

	private void initView() {
		((TextView) findViewById(R.id.tvTitle)).setText(R.string.login);
		ImageView leftButton = (ImageView) findViewById(R.id.ivLeft);
		leftButton.setImageResource(R.drawable.icon_back);
		leftButton.setOnClickListener(this);

		findViewById(R.id.tvLoginRegist).setOnClickListener(this);
		findViewById(R.id.tvForgetPsw).setOnClickListener(this);
		findViewById(R.id.btnLogin).setOnClickListener(this);
		findViewById(R.id.llWeixin).setOnClickListener(this);
		findViewById(R.id.llWeibo).setOnClickListener(this);

		etPhone = (EditText) findViewById(R.id.etPhone);
		etPsw = (EditText) findViewById(R.id.etPsw);

		// The keyboard's Done action takes the same path as the login button and returns true to
		// consume the event. Other actions fall through to default handling.
		etPsw.setOnEditorActionListener(new EditText.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// 输入法点击完成时直接登录
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					getSigninByMobile();
					return true;
				}
				return false;
			}
		});
	}

	private void getSigninByMobile() {
		//判断输入合法性.
		if (TextUtils.isEmpty(etPhone.getText())) {
			Toast.makeText(this, getString(R.string.login_phone_waining), Toast.LENGTH_SHORT).show();
			return;
		} else if (TextUtils.isEmpty(etPsw.getText())) {
			Toast.makeText(this, getString(R.string.login_psw_warning), Toast.LENGTH_SHORT).show();
			return;
		}

		String mobile = etPhone.getText().toString();
		String password =  etPsw.getText().toString();
		Login loginRequest = Login.createMobileUser(mobile, password);
		LoginUtil.sigin(this, loginRequest);
	}

	@Override
	public void onClick(View v) {
		Intent intent = null;
		switch (v.getId()) {
			case R.id.tvLoginRegist:
				intent = new Intent(this, RegistActivity.class);
				// Started for a result so that a successful registration can close this screen
				// too.
				startActivityForResult(intent, WAWA_LOGIN_REQ);
				break;
			case R.id.tvForgetPsw:
				intent = new Intent(this, ForgetPswActivity.class);
				startActivity(intent);
				break;
			case R.id.btnLogin:
				getSigninByMobile();
				break;
			case R.id.llWeixin:
				// A new endpoint is created for each tap, bound to this activity.
				new ThirdPartySocialEndpoint(this).signInWithWXAPI();
				break;
			case R.id.llWeibo:
				new ThirdPartySocialEndpoint(this).signInWithSinaWeibo();
				break;
			case R.id.ivLeft:
				finish();
				break;
		}
	}

	@Override
	public void onLoginSuccess() {
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code finishes the activity on RESULT_OK, not only WAWA_LOGIN_REQ.
		if(RESULT_OK == resultCode)
			finish();
	}
}
