/*
 * Sets up process-wide services at app start and exposes them through static members. onCreate
 * registers crash reporting and push, stores the application context, creates the Weibo share
 * client, initialises the network tool and image loader, and fills static view sizes. Other code
 * reaches this state through getContext, getApp and the static fields, so these are only usable
 * after onCreate has run. A message-check timer is created on first use by startHeartBeatTimer and
 * shared with the stop and refresh calls. Screen metrics are read once and cached for the dp/px
 * helpers.
 */
package com.galranex.wawa;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;

import cn.jpush.android.api.JPushInterface;

import com.crashlytics.android.Crashlytics;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.NetTool;
import com.galranex.wawa.util.CheckNewMessageTimer;
import com.galranex.wawa.util.DensityUtil;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.TagView;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.sina.weibo.sdk.api.share.IWeiboShareAPI;
import com.sina.weibo.sdk.api.share.WeiboShareSDK;

import io.fabric.sdk.android.Fabric;

public class WawaApplication extends Application {

    /**
     * Shared display options built in initImageLoader and null until then. The plain set uses
     * icon_default and the user set uses icon_default_header for loading, empty and failed images.
     */
    public static DisplayImageOptions displayImageOptions = null;
    public static DisplayImageOptions displayImageUserOptions = null;
    private DisplayMetrics displayMetrics = null;

    /**
     * Application context captured in onCreate; getContext returns null if it is called before
     * that.
     */
    private static Context mContext;
    public static Context getContext () {
        return mContext;
    }

    private static WawaApplication mInstance;

    public WawaApplication()  {
        mInstance = this;
    }

    public static WawaApplication getApp() {
        if (mInstance == null || (!(mInstance instanceof WawaApplication))) {
            mInstance = new WawaApplication();
            mInstance.onCreate();
        }
        return mInstance;
    }

    /**
     * Reads a string from the application's manifest meta-data. It uses the stored context, so it
     * needs onCreate to have run, and it yields null when the package lookup fails.
     */
    public static String getManifestValue(String key) {
        String value = null;
        Context context = getContext();
        try {
            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Bundle bundle = appInfo.metaData;
            value = bundle.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            value = null;
        }
        return value;
    }

    @Override
    public void onCreate() {
        // Recorded before anything else so that getApp returns this instance for the rest of
        // startup.
        mInstance = this;
        super.onCreate();
        Fabric.with(this, new Crashlytics());


        JPushInterface.setDebugMode(true);
        JPushInterface.init(this);

        // Stored here so later steps and static helpers such as getManifestValue and
        // startHeartBeatTimer can reach a context.
        mContext = getApplicationContext();

        WeiboShareAPI = WeiboShareSDK.createWeiboAPI(this, "YOUR_WEIBO_APP_KEY");
        WeiboShareAPI.registerApp();

        NetTool.getInstance().init(getApplicationContext());
        initImageLoader(getApplicationContext());



        // The custom uncaught-exception handler is installed only outside debug mode. It replaces
        // the process default handler, which is used by every thread that has no handler of its
        // own.
        if(!NetConstants.DEBUG_MODE) {
            CrashExceptionHandler crashExceptionHandler = CrashExceptionHandler.getExceptionHandler(getApplicationContext());
            Thread.setDefaultUncaughtExceptionHandler(crashExceptionHandler);
        }
        // Runs last, after the context has been set.
        initViewParams();
    }

    @Override
    public void onTerminate() {
        NetTool.getInstance().release();
        super.onTerminate();
    }

    /**
     * Created once and reused, so repeated starts restart the same instance rather than stacking
     * timers.
     */
    public static CheckNewMessageTimer timer;
    /**
     * Builds the timer on first use with Long.MAX_VALUE and 15000 and then calls start; getContext
     * must already be set.
     */
    public static void startHeartBeatTimer() {
        if (timer == null) {
            timer = new CheckNewMessageTimer(Long.MAX_VALUE, 15000, getContext());
        }
        timer.start();
    }

    /**
     * Cancels the timer but keeps the instance, so a later startHeartBeatTimer starts the same
     * timer again.
     */
    public static void stopHeartBeatTimer() {
        if (timer != null) {
            timer.cancel();
        }
    }

    public static IWeiboShareAPI  WeiboShareAPI;

    /**
     * Must run before any ImageLoader display call; onCreate calls it once with the application
     * context.
     */
    public static void initImageLoader(Context mcontext) {
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(mcontext);

        // Thread.NORM_PRIORITY - 2 is 5 - 2 = 3, so the loader threads run below normal priority.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 Mb
        // LIFO serves the most recently requested image first.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);

        config.writeDebugLogs();

        // Initialize ImageLoader with configuration.
        ImageLoader.getInstance().init(config.build());

        // RGB_565 stores 2 bytes per pixel and no alpha, half of ARGB_8888. resetViewBeforeLoading
        // clears the view first, so a recycled view does not keep showing an old image.
        displayImageOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default)//加载中的图
                .showImageForEmptyUri(R.drawable.icon_default)//为空或不存在图片，用这张图
                .showImageOnFail(R.drawable.icon_default)//加载失败照样用这张图
                .cacheInMemory(true)//是否要缓存到内存中
                .cacheOnDisc(true)//是否要缓存到disk中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();

        // Uses the same settings as above except for the placeholder, which is the default header
        // image.
        displayImageUserOptions = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.icon_default_header)//加载中的图
                .showImageForEmptyUri(R.drawable.icon_default_header)//为空或不存在图片，用这张图
                .showImageOnFail(R.drawable.icon_default_header)//加载失败照样用这张图
                .cacheInMemory(true)//是否要缓存到内存中
                .cacheOnDisc(true)//是否要缓存到disk中
                .considerExifParams(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .resetViewBeforeLoading(true)
                .build();
    }

    /**
     * Converts fixed dp sizes into pixels for the current density and writes them into static
     * fields of TagView and CircleImageView. The two alpha values are on the 0–255 scale.
     */
    public void initViewParams() {
        TagView.radiusTo = DensityUtil.dip2px(getApplicationContext(), 5.0F);
        TagView.lineWidth = DensityUtil.dip2px(getApplicationContext(), 2.0F);
        TagView.alphaFrom = 51;
        TagView.alphaTo = 255;
        CircleImageView.dotRadius = DensityUtil.dip2px(getApplicationContext(), 2.0F);
    }

    /**
     * Metrics are fetched on first use and cached. setDisplayMetrics can replace them, and later
     * calls then use the replacement.
     */
    public float getScreenDensity() {
        if (displayMetrics == null) {
            setDisplayMetrics(this.getResources().getDisplayMetrics());
        }
        return displayMetrics.density;
    }

    public int getScreenHeight() {
        if (displayMetrics == null) {
            setDisplayMetrics(this.getResources().getDisplayMetrics());
        }
        return displayMetrics.heightPixels;
    }

    public int getScreenWidth() {
        if (displayMetrics == null) {
            setDisplayMetrics(this.getResources().getDisplayMetrics());
        }
        return displayMetrics.widthPixels;
    }

    public void setDisplayMetrics(DisplayMetrics DisplayMetrics) {
        displayMetrics = DisplayMetrics;
    }

    /**
     * Rounds by adding 0.5 before truncating. For example, 5 dp at density 2.75 gives 13.75 + 0.5
     * = 14.25, so 14 px.
     */
    public int dp2px(float dpValue) {
        final float scale = getScreenDensity();
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * Inverse of dp2px with the same rounding. For example, 100 px at density 3 gives 33.33 + 0.5,
     * so 33 dp.
     */
    public int px2dp(float pxValue) {
        final float scale = getScreenDensity();
        return (int) (pxValue / scale + 0.5f);
    }

    public String getFilesDirPath () {
        return getFilesDir().getAbsolutePath();
    }
    public String getCacheDirPath () { return getCacheDir().getAbsolutePath(); }

    /**
     * Asks the shared timer to check now; does nothing if startHeartBeatTimer has never run.
     */
    public static void refreshNewMessage() {
        if (timer != null) {
            timer.triggerNow();
        }
    }
}
