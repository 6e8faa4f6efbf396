/*
 * Holds unrelated static helpers that share no state.
 */
package com.galranex.wawa.util;

import android.graphics.Bitmap;
import android.view.View;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class BaseUtil {

    /**
     * 非 null 的可序列化标记，例如表示"系统配置加载失败"。
     */
    public enum EMPTY {
        /**
         * As an enum constant, this is a single instance that keeps its identity through Java
         * serialization, so == comparisons still hold after a round trip.
         */
        INSTANCE
    }

    /**
     * UTF-8 字节的 MD5，32 位小写十六进制。
     */
    public static String getMD5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // The mask gives a value from 0 to 255, and %02x pads it to two digits. Byte -1
                // becomes ff and 10 becomes 0a, so 16 digest bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException | UnsupportedEncodingException e) {
            // A null text throws NullPointerException, which is not caught here.
            throw new IllegalStateException(e);
        }
    }

    public static Bitmap viewToBitmap(View view) {
        return ViewUtil.printScreen(view);
    }
}
