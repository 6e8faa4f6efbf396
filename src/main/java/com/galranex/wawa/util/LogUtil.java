/*
 * Forwards to android.util.Log, passing each message through String.valueOf so that a null message
 * is logged as the text null.
 */
package com.galranex.wawa.util;

import android.util.Log;

/**
 * android.util.Log 的简单封装，Class 参数以类名作为 tag。
 */
public final class LogUtil {

    private LogUtil() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    /**
     * Uses the class's simple name as the tag, without its package.
     */
    public static void d(Class<?> cls, String msg) {
        d(cls.getSimpleName(), msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(Class<?> cls, String msg, Throwable t) {
        Log.e(cls.getSimpleName(), String.valueOf(msg), t);
    }
}
