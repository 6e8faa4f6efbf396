/*
 * Delegates MD5 hex hashing of a string to BaseUtil.getMD5Hex.
 */
package com.common.util;

import com.galranex.wawa.util.BaseUtil;

public class MD5Util {

    /**
     * 32 位小写十六进制 MD5，用作 GIF 缓存文件名。
     */
    public static String getMD5(String text) {
        return BaseUtil.getMD5Hex(text);
    }
}
