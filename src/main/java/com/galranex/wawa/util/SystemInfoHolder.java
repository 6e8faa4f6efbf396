/*
 * Holds the app's SystemInfo in a public static field and returns its first watermark, or the
 * default one when the info or that watermark is missing.
 */
package com.galranex.wawa.util;

import com.galranex.wawa.model.SystemInfo;
import com.galranex.wawa.model.Watermark;

public class SystemInfoHolder {
    public static SystemInfo SystemInfo = null;

    public static Watermark getWatermark() {
        Watermark watermark = null;
        if (SystemInfo != null) {
            watermark = SystemInfo.getFirstWatermark();
        }
        if (watermark == null) {
            watermark = Watermark.getDefaultWatermark();
        }
        return watermark;
    }
}
