// Stand-in for TuSDK's camera fragment: an android.hardware.Camera preview behind its layout; a tap on the preview takes the picture.
package org.lasque.tusdk.impl.components.camera;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;

import java.io.IOException;
import java.util.List;

import org.lasque.tusdk.core.TuSdkResult;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.components.edit.TuNormalFilterView;

public class TuCameraFragment extends TuFragment implements SurfaceHolder.Callback, Camera.PictureCallback {

    public interface TuCameraFragmentDelegate extends TuFragmentDelegate {
        void onTuCameraFragmentCaptured(TuCameraFragment fragment, TuSdkResult result);

        boolean onTuCameraFragmentCapturedAsync(TuCameraFragment fragment, TuSdkResult result);
    }

    boolean saveToAlbum;
    boolean enableFilters;
    /** Width / height of the picture; 0 keeps the camera's own. */
    float cameraViewRatio;
    private TuCameraFragmentDelegate delegate;
    private Camera camera;
    private int cameraOrientation;
    private SurfaceHolder holder;
    private boolean capturing;

    public void setDelegate(TuCameraFragmentDelegate delegate) {
        this.delegate = delegate;
    }

    public boolean isEnableFilters() {
        return enableFilters;
    }

    @Override
    protected void loadView(ViewGroup rootView) {
        SurfaceView preview = new SurfaceView(getActivity());
        preview.getHolder().addCallback(this);
        preview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (camera != null && !capturing) {
                    capturing = true;
                    camera.takePicture(null, null, TuCameraFragment.this);
                }
            }
        });
        rootView.addView(preview, 0, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            camera = Camera.open(0);
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(0, info);
            cameraOrientation = info.orientation;
            startPreview();
        } catch (RuntimeException e) {
            delegate.onComponentError(this, null, new Error(e.getMessage()));
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (camera != null) {
            camera.release();
            camera = null;
        }
    }

    private void startPreview() {
        if (camera == null || holder == null) {
            return;
        }
        try {
            camera.setPreviewDisplay(holder);
        } catch (IOException e) {
            delegate.onComponentError(this, null, new Error(e.getMessage()));
            return;
        }
        camera.setDisplayOrientation(cameraOrientation);
        camera.startPreview();
        capturing = false;
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        this.holder = holder;
        startPreview();
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        this.holder = null;
    }

    /** The delegate gets the picture off the UI thread first; if it declines, again on the UI thread. */
    @Override
    public void onPictureTaken(final byte[] data, Camera camera) {
        startPreview();
        new Thread() {
            @Override
            public void run() {
                final TuSdkResult result = new TuSdkResult();
                result.image = upright(data);
                if (saveToAlbum) {
                    MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), result.image, null, null);
                }
                if (!delegate.onTuCameraFragmentCapturedAsync(TuCameraFragment.this, result)) {
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            delegate.onTuCameraFragmentCaptured(TuCameraFragment.this, result);
                        }
                    });
                }
            }
        }.start();
    }

    /** The JPEG turned as the preview shows it and cut to the view ratio. */
    private Bitmap upright(byte[] jpeg) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        options.inSampleSize = Math.max(1, Math.min(options.outWidth, options.outHeight) / 1280);
        options.inJustDecodeBounds = false;
        Bitmap picture = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length, options);
        int width = picture.getWidth();
        int height = picture.getHeight();
        if (cameraViewRatio > 0) {
            // the ratio of the turned picture, taken on the sensor's axes
            float ratio = cameraOrientation % 180 == 0 ? cameraViewRatio : 1 / cameraViewRatio;
            if (width > height * ratio) {
                width = Math.round(height * ratio);
            } else {
                height = Math.round(width / ratio);
            }
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(cameraOrientation);
        return Bitmap.createBitmap(picture, (picture.getWidth() - width) / 2, (picture.getHeight() - height) / 2, width, height, matrix, true);
    }

    /** "off", "on" or "auto". */
    protected String getDefaultFlashMode() {
        String mode = camera == null ? null : camera.getParameters().getFlashMode();
        return mode == null ? Camera.Parameters.FLASH_MODE_OFF : mode;
    }

    protected void handleFlashModel(String mode) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        List<String> modes = parameters.getSupportedFlashModes();
        if (modes != null && modes.contains(mode)) {
            parameters.setFlashMode(mode);
            camera.setParameters(parameters);
        }
    }

    protected void handleFlashButton() {
        handleFlashModel(Camera.Parameters.FLASH_MODE_OFF.equals(getDefaultFlashMode()) ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF);
    }

    public void handleCloseButton() {
        dismissActivityWithAnim();
    }

    /** TuSDK's filters are licensed assets: the stand-in has none to show or switch. */
    protected void handleFilterButton() {
    }

    protected void configGroupFilterView(TuNormalFilterView filterView) {
    }

    protected boolean handleSwitchFilter(String filterCode) {
        return true;
    }
}
