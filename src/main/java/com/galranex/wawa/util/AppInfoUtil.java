/*
 * Static helpers shared across the app: manifest metadata, a cached version name and device id,
 * build details, user level icons, and the login session kept in preferences. Session state is a
 * JSON string of SignInResponse written with fastjson plus a boolean flag;
 * markLoginAndSaveUserInfo sets both, while clearSession resets both and also clears the saved
 * Weibo user info and the request client's cookies. Weibo user info is stored the same way and
 * read back by the Weibo screen to reuse a token.
 */
package com.galranex.wawa.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.serializer.SerializerFeature;
import com.common.util.StringUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.SignInResponse;
import com.galranex.wawa.model.WeiboUserInfo;
import com.galranex.wawa.net.RequestClient;

public class AppInfoUtil {

	/**
	 * Filled by getVersionName after the first successful lookup.
	 */
	private static String mVersionName;

	public static String getManifestValue(String key) {
		// Stays null when the package lookup fails.
		String str = null;
		Context ctx = WawaApplication.getContext();
		try {
			ApplicationInfo appInfo = ctx.getPackageManager().getApplicationInfo(ctx.getPackageName(),
					PackageManager.GET_META_DATA);
			str = appInfo.metaData.getString(key);
		} catch (PackageManager.NameNotFoundException e) {
			// ignored
		}
		return str;
	}
	
	public static String getVersionName(Context ctx){
		if(mVersionName == null){
			try {
				// 版本名称
				PackageInfo pInfo = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), PackageManager.GET_CONFIGURATIONS);
				mVersionName = pInfo.versionName;
			} catch (Exception e) {
				e.printStackTrace();
				// A failed lookup returns this default without caching it, so the next call looks
				// up again.
				return "1.0";
			}
		}
		return mVersionName;
	}
	
	public static String getVersionName(){
		return getVersionName(WawaApplication.getContext());
	}
	
	
	
	public static final int MAX_DEVICEID_LENGTH = 16;
	/**
	 * Holds the final prefixed value, so later calls return it unchanged rather than prefixing
	 * again.
	 */
	private static String deviceID;
	public static String getDeviceId() {
		if (deviceID != null) {
			return deviceID;
		}

		TelephonyManager tm = (TelephonyManager) WawaApplication.getContext().getSystemService(
				Context.TELEPHONY_SERVICE);
		try {
			deviceID = tm.getDeviceId();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Falls back from the telephony id to ANDROID_ID, then to an empty string, so the result
		// is never null.
		if (deviceID == null || deviceID.equals("")) {
			deviceID = Settings.Secure.getString(WawaApplication.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
			if (deviceID == null || deviceID.equals("")) {
				deviceID = "";
			}
		}
		// The prefix counts toward the limit: an empty id becomes "i", and a 20-character id
		// becomes "i" plus its first 15 characters.
		deviceID = "i" + deviceID;
		if (deviceID.length() > MAX_DEVICEID_LENGTH)
			deviceID = deviceID.substring(0, MAX_DEVICEID_LENGTH);
		 LogUtil.d(AppInfoUtil.class, "deviceID----"+deviceID );
		return deviceID;
	}

	public static void putUserInfo(String userinfoJson) {
		PreferencesUtil.putString("pref_user_info_json", userinfoJson);
	}
	
	public static void putUserInfo(SignInResponse sir) {
		String json = com.alibaba.fastjson.JSON.toJSONString(sir, SerializerFeature.DisableCircularReferenceDetect);
		putUserInfo(json);
	}

	/**
	 * Returns whatever putUserInfo last wrote; clearSession writes an empty string.
	 */
	public static String getUserInfoString() {
		return PreferencesUtil.getString("pref_user_info_json");
	}

	public static SignInResponse.UserInfo getUserInfoObject() {
		SignInResponse.UserInfo result = null;
		String userInfoString = getUserInfoString();
		// An empty stored string means no session and yields null.
		if (!StringUtils.isEmpty(userInfoString)) {
			SignInResponse sir = com.alibaba.fastjson.JSON.parseObject(userInfoString, SignInResponse.class);
			result = sir.getUserInfo();
		}
		return result;
	}
	
	/**
	 * 登出，清除会话信息
	 */
	public static void clearSession(){
		// Resets the state written by markLoginAndSaveUserInfo and by the Weibo sign-in, then
		// drops cookies so later requests carry none of the old ones.
		AppInfoUtil.putIsLogin(false);
		AppInfoUtil.putUserInfo("");
		AppInfoUtil.clearWeiboUserInfo() ;
		RequestClient.getInstance().clearCookie();
	}
	
	
	public static void clearWeiboUserInfo() {
		PreferencesUtil.putString("pref_weibo_userinfo", "");
	}
	
	public static void saveWeiboUserInfo(WeiboUserInfo weiboUserInfo) {
		String json = com.alibaba.fastjson.JSON.toJSONString(weiboUserInfo, SerializerFeature.DisableCircularReferenceDetect);
		PreferencesUtil.putString("pref_weibo_userinfo", json);
	}
	
	public static WeiboUserInfo getWeiboUserInfo() {
		WeiboUserInfo result = null;
		// Any read or parse error is swallowed and gives null, which WeiboActivity treats as
		// having no saved token.
		try {
			String weiboUserInfoString = PreferencesUtil.getString("pref_weibo_userinfo");
			result = com.alibaba.fastjson.JSON.parseObject(weiboUserInfoString, WeiboUserInfo.class);
		} catch (Throwable e) {
		}
		return result;
	}

	public static void putIsLogin(boolean isLogin) {
		PreferencesUtil.putBoolean("pref_is_login", isLogin);
	}

	public static void markLoginAndSaveUserInfo(SignInResponse info) {
		String json = com.alibaba.fastjson.JSON.toJSONString(info, SerializerFeature.DisableCircularReferenceDetect);
		putUserInfo(json);
		putIsLogin(true);
	}

	public static boolean isLogin() {
		return PreferencesUtil.getBoolean("pref_is_login", false);
	}

	public static boolean isSelfUserId(int userId) {
		boolean result = false;
		// False when logged out or for a negative id; a missing or unparsable stored user is
		// caught and also gives false.
		if ( isLogin() && userId >= 0) {
			String userInfo = getUserInfoString();
			if (userInfo !=null) {
				SignInResponse response;
				try {
					response = com.alibaba.fastjson.JSON.parseObject(userInfo, SignInResponse.class);
					result = (response.getUserInfo().getUserID() == userId) ;
				} catch (Throwable e) {
				}
			}
		}
		return result;
	}

	public static String getModel() {
		return Build.MODEL;
	}


	public static String getManufacturer() {
		return Build.MANUFACTURER;
	}

	public static String getOsVersion() {
		return Build.VERSION.RELEASE;
	}
	
	

	public static void setUserLevelImage(ImageView iv, int level,boolean official) {
		// The official flag takes precedence over any level.
		if(official){
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.user_level_official);
		}else{
			setUserLevelImage(iv, level);
		}
	}
	
	/**
	 * Levels 1 to 3 each show their own icon; any other level hides the view with GONE so it takes
	 * no space.
	 */
	public static void setUserLevelImage(ImageView iv, int level) {
		if (level == 1) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.user_level_flower);
		} else if (level == 2) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.user_level_stater);
		} else if (level == 3) {
			iv.setVisibility(View.VISIBLE);
			iv.setImageResource(R.drawable.user_level_crown);
		} else {
			iv.setVisibility(View.GONE);
		}
	}
	
	public static boolean isDebugable(Context context) {
		boolean isDebug = false;
		try {
			ApplicationInfo appinfo = context.getApplicationInfo();
			// Tests the FLAG_DEBUGGABLE bit of the application flags.
			isDebug= ((appinfo.flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return isDebug;
	}
}
