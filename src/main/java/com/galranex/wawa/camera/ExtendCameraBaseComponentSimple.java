/*
 * Launches a customised camera screen and forwards each captured photo to FragmentEditTag.
 * showCamera records the activity and creates componentHelper if needed. It stops early when the
 * device cannot use the camera. Otherwise it builds a camera option around
 * ExtendCameraBaseFragment and presents it with this object as the delegate. The capture callback
 * dismisses the camera and, when an image came back, passes it in a bundle with FromCamera set to
 * true.
 */
package com.galranex.wawa.camera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;

import com.galranex.wawa.R;

import java.util.Arrays;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.core.type.ActivityAnimType;
import org.lasque.tusdk.core.utils.TLog;
import org.lasque.tusdk.core.utils.hardware.CameraHelper;
import org.lasque.tusdk.core.utils.image.RatioType;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.camera.TuCameraOption;
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class ExtendCameraBaseComponentSimple extends SimpleBase
        implements TuCameraFragment.TuCameraFragmentDelegate {

    private Activity context = null;

    public ExtendCameraBaseComponentSimple() {
        super(3,R.string.camera_custom);
    }

    @Override
    public void showSimple(Activity activity) {
        showCamera(activity, TuAnimType.push, TuAnimType.pop);
    }

    /**
     * 进入相机
     *
     * @param activity 用于打开新Activity，关联生命周期
     * @param in       当前Activity动画
     * @param out      下一个Activity动画
     */
    public void showCamera(Activity activity, ActivityAnimType in,
                           ActivityAnimType out) {
        // A null activity leaves the call with no effect.
        if (activity == null)
            return;
        context = activity;
        if (componentHelper == null) {
            componentHelper = new TuSdkHelperComponent(activity);
        }

        // 判断是否支持相机，如果不支持，则显示一个 AlertDialog 说明当前设备或系统不支持相机方面的功能。
        if (CameraHelper.showAlertIfNotSupportCamera(activity)) {
            // Nothing is opened on this path; the alert from CameraHelper is the only feedback the
            // user gets.
            return;
        }

        // 生成组件配置选项
        TuCameraOption option = new TuCameraOption();
        // The layout id is taken from the same fragment class so the component class and its root
        // view stay paired.
        option.setComponentClazz(ExtendCameraBaseFragment.class);
        option.setRootViewLayoutId(ExtendCameraBaseFragment.getLayoutId());
        // 不保存到相册
        option.setSaveToAlbum(false);
        //开启滤镜支持
        option.setEnableFilters(true);
        //设置滤镜控件宽度
        option.setGroupFilterCellWidthDP(60);
        //设置滤镜栏高度
        option.setFilterBarHeightDP(60);

        // These are the same nine codes used by the album edit flow, so both entry paths offer the
        // same filters.
        String[] filters = new String[]{ "Brilliant", "SkinSugar", "SkinPowder", "Lomo", "Clear", "Morning", "Summersunshine", "Holidaysunshine", "Wintersunshine"};
        option.setFilterGroup(Arrays.asList(filters));
        //自动选择分组的默认滤镜
        option.setAutoSelectGroupDefaultFilter(true);

        //设置预览视图比例
        option.setCameraViewRatio(RatioType.ratio(2));
        option.setPreviewEffectScale(0.7f);
        //设置区域视图颜色
        option.setRegionViewColor(0xFFFFFFFF);

        // fragment 生命周期委托
        TuCameraFragment fragment = option.fragment();

        fragment.setDelegate(this);

        // 推送到 Activity
        componentHelper.presentModalNavigationActivity(fragment, in, out, true);
    }


    @Override
    public void onTuCameraFragmentCaptured(TuCameraFragment fragment,
                                           TuSdkResult result) {
        TLog.d("onTuCameraFragmentCaptured: %s", result);

        // The camera is dismissed before the result is checked, so a capture with no image ends
        // here with nothing further opened.
        fragment.hubDismissRightNow();//关闭提示指示器
        fragment.dismissActivityWithAnim(TuAnimType.push);//关闭当前流程控制器

        Bitmap bm = result.image;
        if (bm != null) {
            Bundle b = new Bundle();
            b.putParcelable("Bitmap", bm);
            // FromCamera true marks the camera path; EditAndCutComponentSimple sends false under
            // the same keys.
            b.putBoolean("FromCamera", true);

            FragmentEditTag fragmentEditTag = new FragmentEditTag();
            fragmentEditTag.setArguments(b);

            // Presented from the dismissed camera fragment rather than through componentHelper.
            fragment.presentModalNavigationActivity(fragmentEditTag, TuAnimType.push, TuAnimType.pop, false);
        }
    }

    @Override
    public boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment,
                                                   TuSdkResult result) {
        TLog.d("onTuCameraFragmentCapturedAsync: %s", result);

        // Only logs; the capture is handled in onTuCameraFragmentCaptured.
        return false;
    }

    /**
     * 控制器发生错误
     *
     * @param fragment
     *            当前控制器
     * @param result
     *            当前返回结果
     * @param error
     *            错误信息
     */
    @Override
    public void onComponentError(TuFragment fragment, TuSdkResult result,
                                 Error error) {
        // Errors are logged and nothing else happens.
        TLog.d("onComponentError: fragment - %s, result - %s, error - %s",
                fragment, result, error);

    }
}
