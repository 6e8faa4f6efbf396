/*
 * Routes local image display through the shared ImageLoader, turning bare paths into file URIs
 * first.
 */
package com.common.util;

import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

public class ImageLoaderUtils {

    /**
     * 显示本地图片，路径没有 scheme 时补上 file://。
     */
    public static void displayLocalImage(String uri, ImageView imageView, DisplayImageOptions options) {
        if (!uri.contains("://")) {
            uri = "file://" + uri;
        }
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }
}
