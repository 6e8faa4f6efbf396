/*
 * Runs Weibo sign-in or a Weibo post for the app through the Weibo SDK. onCreate reads the intent
 * to choose an AccessTokenCallback (login, or share carrying a Share), then posts LOGIN_WEIBO to
 * the handler. For a share, a token saved in preferences is used directly when one can be built;
 * otherwise SSO authorization runs, its result arrives through onActivityResult, and AuthListener
 * saves the token and passes it to the callback. Login fetches the Weibo profile and signs into
 * the app; share uploads text and picture on a ShareThread. Results come back through the handler,
 * which shows toasts and finishes the activity.
 */
package com.galranex.wawa.thirdparty;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.abs.AuthorizableActivity;
import com.galranex.wawa.model.Login;
import com.galranex.wawa.model.WeiboUserInfo;
import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.util.LoginUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.sina.weibo.sdk.auth.AuthInfo;
import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.sina.weibo.sdk.openapi.UsersAPI;
import com.sina.weibo.sdk.openapi.models.ErrorInfo;
import com.sina.weibo.sdk.openapi.models.User;

import java.io.File;
import java.io.FileNotFoundException;

import org.apache.http.Header;

public class WeiboActivity extends AuthorizableActivity {
	
	private static final String TAG = "WEIBO";
	
	private AuthInfo weiboAuthInfo;
	
	private static  final int LOGIN_WEIBO = 0xfe22;
	private static  final int FINISH = 0xfe23;
	private static  final int SHARE_SUCCESS = 0xfe24;
	private static  final int SHARE_FAIL = 0xfe25;
	
	public static final int REQUEST_RESULT = 1;
	
	private SsoHandler weiboSsoHandler;
	private Oauth2AccessToken weiboAccessToken;
	private UsersAPI weiboUsersAPI;
	
	private static String ACTIVITY_TYPE = "activity-type" ;
	private static String SHARE_OBJECT = "share-object" ;
	private static String TYPE_SHARE = "share" ;
	
	private AccessTokenCallback accessTokenCallback;
	
	/**
	 * Built with the activity, so its messages run on the thread that created it; the network
	 * callbacks below post here instead of showing toasts or finishing directly.
	 */
	Handler hanlder = new Handler(){
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOGIN_WEIBO:
				// A share with a usable saved token skips interactive authorization; login always
				// goes through SSO.
				if (!triggeredShareViaSavedToken()) {
					signInWithSinaWeibo();
				}
				break;
			case FINISH:
				finish();
				break;
			// Falls through into SHARE_FAIL so both outcomes end by posting FINISH; the check
			// below keeps the failure toast off the success path.
			case SHARE_SUCCESS:
				Toast.makeText(WawaApplication.getContext(), R.string.share_weibo_success, Toast.LENGTH_LONG).show();
				/* no break */
			case SHARE_FAIL:
				if (msg.what == SHARE_FAIL)
					Toast.makeText(WawaApplication.getContext(), R.string.share_weibo_fail, Toast.LENGTH_LONG).show();
				sendEmptyMessage(FINISH);
				break;
			}
		};
	};
	
	/*
	 * Sign in with sina wei bo.
	 */
	
	public void signInWithSinaWeibo() {
		// A fresh AuthInfo and SsoHandler are built per attempt, and the handler is kept in
		// weiboSsoHandler because onActivityResult must forward the SDK result to that same
		// instance.
		weiboAuthInfo = new AuthInfo(this, "YOUR_WEIBO_APP_KEY", "https://api.weibo.com/oauth2/default.html", "all");
		getSinaWeiboSsoHandler(weiboAuthInfo).authorize(new AuthListener());
	}
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.show_from_wx);
		
		// The callback must exist before LOGIN_WEIBO is handled, since that case tests its type
		// and may invoke it at once.
		initData(getIntent());
		hanlder.sendEmptyMessage(LOGIN_WEIBO);
		
	}
	
	private void initData(Intent intent) {
		String actType = intent.getStringExtra(ACTIVITY_TYPE);
		// Any other value, including a missing extra, falls to login; calling equalsIgnoreCase on
		// the constant tolerates a null extra.
		if (TYPE_SHARE.equalsIgnoreCase(actType)) {
			Share share = (Share) intent.getSerializableExtra(SHARE_OBJECT);
			accessTokenCallback = new ShareCallback(share);
		} else {
			accessTokenCallback = new LoginCallback();
		}
	}
	
	private boolean triggeredShareViaSavedToken() {
		boolean triggered = false;
		// Login mode never reuses the stored token, so LoginCallback only runs after AuthListener
		// has set weiboAccessToken.
		if (!(accessTokenCallback instanceof LoginCallback)) {
			WeiboUserInfo userInfo = AppInfoUtil.getWeiboUserInfo();
			if (userInfo != null) {
				Oauth2AccessToken oauth2AccessToken = userInfo.createOauth2AccessToken();
				if (oauth2AccessToken != null){
					accessTokenCallback.onAccessToken(oauth2AccessToken);
					triggered = true ;
				}
			}
		}
		return triggered;
	}
	
	
	public SsoHandler getSinaWeiboSsoHandler(AuthInfo authInfo){
		weiboSsoHandler = new SsoHandler(this, authInfo);
		return weiboSsoHandler;
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Hands the result to the SsoHandler first so the SDK can finish authorization and call
		// AuthListener; if authorization never started the handler is null and this is skipped.
		callWeiBoSDK(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	public void callWeiBoSDK(int requestCode, int resultCode, Intent data) {
		if (weiboSsoHandler != null){
			weiboSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}
	


	
	@Override
	public void onLoginSuccess() {
		// Closes through the handler so finish runs on the handler's thread.
		hanlder.sendEmptyMessage(FINISH);
	}
	
	
	public static void startWeiboForLogin(Context context) {
		Intent intent = new Intent();
		intent.setClass(context, WeiboActivity.class);
		context.startActivity(intent);
	}
	
	public static void startWeiboForShare(Context context,Share share) {
		Intent intent = new Intent();
		intent.setClass(context, WeiboActivity.class);
		intent.putExtra(ACTIVITY_TYPE, TYPE_SHARE);
		intent.putExtra(SHARE_OBJECT, share) ;
		// Only an Activity can receive a result for REQUEST_RESULT; other contexts start the
		// screen plainly.
		if (context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, REQUEST_RESULT);
		} else {
			context.startActivity(intent);
		}
	}
	
	
	/* ************************************************************************************
	 * Auth listener.
	 */
	
	class AuthListener implements WeiboAuthListener{
		@Override
		public void onComplete(Bundle values) {
			weiboAccessToken = Oauth2AccessToken.parseAccessToken(values);
			// An invalid session is ignored: nothing is saved, the callback is not called and the
			// activity stays open.
			if (weiboAccessToken.isSessionValid()){
				Log.d(TAG, "Access uid ......  " + weiboAccessToken.getUid());

				//Save Weibo user info.
				WeiboUserInfo weiboUserInfo = WeiboUserInfo.createFromAccessToken(weiboAccessToken);
				// Persisting here is what lets a later share take the saved-token path in
				// triggeredShareViaSavedToken.
				AppInfoUtil.saveWeiboUserInfo(weiboUserInfo);
				accessTokenCallback.onAccessToken(weiboAccessToken);
			}
		}

		@Override
		public void onCancel() {
			// Cancelling only logs; the activity is not finished.
			Log.d(TAG, "Cancelled.");
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
			Toast.makeText(WeiboActivity.this, "Auth exception : " +e.getMessage(), Toast.LENGTH_LONG).show();
		}
		
	}
	
	
	abstract class AccessTokenCallback {
		public abstract void onAccessToken(Oauth2AccessToken oauth2AccessToken);
	}
	
	class LoginCallback extends AccessTokenCallback{
		
		@Override
		public void onAccessToken(Oauth2AccessToken oauth2AccessToken) {
			weiboUsersAPI = new UsersAPI(WeiboActivity.this, "YOUR_WEIBO_APP_KEY", oauth2AccessToken);
			// The uid string is parsed as a long; the profile arrives in sinaWeiUserGetCallback.
			weiboUsersAPI.show(Long.parseLong(oauth2AccessToken.getUid()), sinaWeiUserGetCallback);
		}
			
		RequestListener sinaWeiUserGetCallback = new RequestListener() {
			@Override
			public void onWeiboException(WeiboException e) {
				LogUtil.e(TAG, e.getMessage());
				ErrorInfo info = ErrorInfo.parse(e.getMessage());
				Toast.makeText(WeiboActivity.this, info.toString(), Toast.LENGTH_LONG).show();
			}
			
			@Override
			public void onComplete(String response) {
				if (!TextUtils.isEmpty(response)) {
					LogUtil.i(TAG, response);
					User sinaUser =  User.parse(response);
					// A response that does not parse as a user is shown raw; an empty response
					// does nothing.
					if (sinaUser == null) {
						Toast.makeText(WeiboActivity.this, response, Toast.LENGTH_LONG).show();
					} else {
						Login appLoginObject = Login.createWeiboUser(sinaUser);
						// Uses the field AuthListener set, which holds the same token that was
						// passed to onAccessToken.
						appLoginObject.setSina_weibo_oauth2_token(weiboAccessToken.getToken());
						LoginUtil.sigin(WeiboActivity.this, appLoginObject);
					}
				}
			}
		};
		
	}
	
	class ShareCallback extends AccessTokenCallback{
		
		private Share share;
		
		ShareCallback(Share share) {
			this.share = share;
		}
		
		@Override
		public void onAccessToken(Oauth2AccessToken oauth2AccessToken) {
			// Uploads off the main thread; the outcome returns through hanlder.
			new ShareThread(oauth2AccessToken.getToken(), share).start();
		}
	}
	
	
	
	/**
	 * Share
	 */
	class ShareThread extends Thread{
		
		private String accessToken ;
		private Share share;
		
		ShareThread(String accessToken, Share share){
			this.accessToken = accessToken ;
			this.share = share ;
		}
		
		@Override
		public void run() {
			RequestParams params = new RequestParams();
			params.setContentEncoding("utf-8");
			params.put("status", share.getText());
			params.put("access_token", accessToken);

			try {
				// A missing picture file is only logged, and the post is still sent with the
				// status text and token.
				params.put("pic", new File(share.getShareFilePath()));
			} catch (FileNotFoundException e) {
				Log.d(TAG, "Share file not found: " + e.getMessage());
			}
			
			// Success and failure each post their own toast message, and onFinish also posts
			// FINISH.
			RequestClient.getInstance().postFormParams("https://upload.api.weibo.com/2/statuses/upload.json" , params, new AsyncHttpResponseHandler() {
				@Override
				public boolean getUseSynchronousMode() {
					return false;
				}
				
				@Override
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					hanlder.sendEmptyMessage(SHARE_SUCCESS);
				}
				
				@Override
				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					Log.d(TAG, responseBody != null ? new String(responseBody) : "No response body.") ;
					hanlder.sendEmptyMessage(SHARE_FAIL);
				}
				
				@Override
				public void onFinish() {
					Log.d(TAG, "Finish the share.");
					hanlder.sendEmptyMessage(FINISH);
				}
			});
			
			
		}
	}
}
