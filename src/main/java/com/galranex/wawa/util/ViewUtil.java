/*
 * Captures a view's current rendering in a new bitmap.
 */
package com.galranex.wawa.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

public class ViewUtil {

    /**
     * 把 View 当前的内容画到一张新的 ARGB 位图上（截图）。
     */
    public static Bitmap printScreen(View v) {
        // Uses the view's laid-out size; a zero width or height makes createBitmap throw
        // IllegalArgumentException.
        Bitmap bitmap = Bitmap.createBitmap(v.getWidth(), v.getHeight(), Bitmap.Config.ARGB_8888);
        v.draw(new Canvas(bitmap));
        return bitmap;
    }
}
