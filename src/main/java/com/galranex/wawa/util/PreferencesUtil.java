/*
 * Reads and writes single values in one private preferences file. That file is looked up through
 * WawaApplication.getContext on every call, so the application context must exist before first
 * use.
 */
package com.galranex.wawa.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.galranex.wawa.WawaApplication;

/**
 * 应用私有的 SharedPreferences 读写。
 */
public class PreferencesUtil {

    private static final String PREF_NAME = "wawa_preferences";

    private static SharedPreferences getPreferences() {
        return WawaApplication.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }

    public static String getString(String key) {
        // A missing key returns the empty-string default instead of null.
        return getPreferences().getString(key, "");
    }

    public static void putString(String key, String value) {
        // commit writes synchronously on the calling thread. Its boolean result is not used.
        getPreferences().edit().putString(key, value).commit();
    }

    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).commit();
    }
}
