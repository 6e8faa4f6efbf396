// Stand-in for TuSDK's CameraHelper: tells whether the device has a camera.
package org.lasque.tusdk.core.utils.hardware;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.pm.PackageManager;

public class CameraHelper {

    /** True, after showing an alert, when the device has no camera. */
    public static boolean showAlertIfNotSupportCamera(Activity activity) {
        PackageManager pm = activity.getPackageManager();
        if (pm.hasSystemFeature(PackageManager.FEATURE_CAMERA) || pm.hasSystemFeature(PackageManager.FEATURE_CAMERA_FRONT)) {
            return false;
        }
        new AlertDialog.Builder(activity).setMessage("当前设备不支持相机").setPositiveButton(android.R.string.ok, null).show();
        return true;
    }
}
