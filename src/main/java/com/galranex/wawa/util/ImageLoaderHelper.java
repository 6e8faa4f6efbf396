/*
 * Gives three ways to reach the shared ImageLoader: with explicit options, with the
 * application-wide options plus one placeholder, or with the loader's configured defaults.
 */
package com.galranex.wawa.util;

import android.widget.ImageView;

import com.galranex.wawa.WawaApplication;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

/**
 * universal-image-loader 显示网络图片的封装。
 */
public class ImageLoaderHelper {

    public static void displayImage(ImageView imageView, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }

    /**
     * 加载中、地址为空和加载失败时都显示 defaultResId。
     */
    public static void displayImage(int defaultResId, ImageView imageView, String url) {
        // cloneFrom keeps every other setting of WawaApplication.displayImageOptions. The Builder
        // produces a new object, so the shared options are left unchanged.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .cloneFrom(WawaApplication.displayImageOptions)
                .showImageOnLoading(defaultResId)
                .showImageForEmptyUri(defaultResId)
                .showImageOnFail(defaultResId)
                .build();
        displayImage(imageView, url, options);
    }

    /**
     * No options are passed here, so the loader's configured default options apply.
     */
    public static void displayImage(ImageView imageView, String url) {
        ImageLoader.getInstance().displayImage(url, imageView);
    }
}
