/*
 * Runs a back-camera capture screen. The camera is opened in onResume and released in onPause,
 * while the preview surface arrives through SurfaceHolder callbacks, and the preview starts from
 * whichever of the two comes last. A shot is decoded and cropped on a worker thread, saved to a
 * temp file, and handed to CameraManager as a PhotoItem on the UI thread. The shutter stays
 * disabled from the tap until a failure re-enables it or onResume runs again.
 */
package com.privania.app.camera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.hardware.Camera;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Toast;

import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.privania.app.camera.CameraBaseActivity;
import com.privania.app.camera.CameraManager;
import com.privania.app.model.PhotoItem;

import java.io.IOException;
import java.util.List;

/**
 * 拍照页面：后置摄像头预览、拍照（裁剪为正方形）、闪光灯开关、相册入口
 */
public class CameraActivity extends CameraBaseActivity implements SurfaceHolder.Callback {

	private static final String TAG = "CameraActivity";

	/**
	 * The same index goes to both getCameraInfo and open, so the orientation that is read always
	 * belongs to the camera in use.
	 */
	private static final int CAMERA_ID = 0;

	private Camera camera;
	private SurfaceHolder surfaceHolder;
	/** 拍照时相对设备自然方向需要旋转的角度 */
	private int pictureRotation;
	private boolean flashOn;
	private View takePictureBtn;
	private View flashBtn;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// With no camera there is nothing to open, so the screen closes before its views are set
		// up.
		if (Camera.getNumberOfCameras() == 0) {
			toast("没有可用的相机", Toast.LENGTH_SHORT);
			finish();
			return;
		}
		setContentView(R.layout.activity_camera);
		((SurfaceView) findViewById(R.id.surface_view)).getHolder().addCallback(this);
		takePictureBtn = findViewById(R.id.take_picture);
		flashBtn = findViewById(R.id.flash_btn);
		takePictureBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				takePicture();
			}
		});
		flashBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				flashOn = !flashOn;
				applyFlashMode();
			}
		});
		findViewById(R.id.gallery_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CameraActivity.this, AlbumActivity.class);
				String topicId = getIntent().getStringExtra("intent topic id");
				if (!TextUtils.isEmpty(topicId)) {
					intent.putExtra("intent topic id", topicId);
				}
				startActivity(intent);
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(CAMERA_ID, info);
		// getRotation gives 0 to 3 quarter turns, so this is the display rotation in degrees.
		int degrees = getWindowManager().getDefaultDisplay().getRotation() * 90;
		camera = Camera.open(CAMERA_ID);
		// Example: a sensor mounted at 90 on an upright display gives (90 - 0 + 360) % 360 = 90,
		// and with the display turned once (90) it gives 0; the + 360 keeps the result
		// non-negative.
		camera.setDisplayOrientation((info.orientation - degrees + 360) % 360);
		pictureRotation = info.orientation;
		applyFlashMode();
		takePictureBtn.setEnabled(true);
		// If the surface already exists, as when coming back from a pause, the preview starts
		// here; otherwise surfaceCreated starts it.
		if (surfaceHolder != null) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			// Nulling the field lets surfaceCreated and enableTakePicture tell that no camera is
			// open.
			camera = null;
		}
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(surfaceHolder);
			camera.startPreview();
		} catch (IOException e) {
			Log.e(TAG, "preview failed", e);
		}
	}

	private void applyFlashMode() {
		flashBtn.setSelected(flashOn);
		Camera.Parameters parameters = camera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		String mode = flashOn ? Camera.Parameters.FLASH_MODE_ON : Camera.Parameters.FLASH_MODE_OFF;
		if (modes != null && modes.contains(mode)) {
			parameters.setFlashMode(mode);
			camera.setParameters(parameters);
		}
	}

	private void takePicture() {
		// Disabled at once so that a second tap cannot start another capture while this one is
		// processed.
		takePictureBtn.setEnabled(false);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(final byte[] data, Camera c) {
				showProgressDialog("图片处理中...");
				// Decoding and saving run on this thread; the final hand-off to CameraManager is
				// posted back to the UI thread.
				new Thread() {
					public void run() {
						savePicture(data);
					}
				}.start();
			}
		});
	}

	/**
	 * 解码照片，旋转到拍摄方向并裁剪中间的正方形，保存后交给 CameraManager 处理
	 */
	private void savePicture(byte[] data) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeByteArray(data, 0, data.length, options);
		// The first decode reads only the size; the shorter side sets how far the image can be
		// shrunk.
		int side = Math.min(options.outWidth, options.outHeight);
		int screenWidth = getResources().getDisplayMetrics().widthPixels;
		options.inJustDecodeBounds = false;
		options.inSampleSize = 1;
		// Doubles while the square would still be at least a screen wide after one more halving;
		// for example, side 3000 on a 1080 screen: 3000/2 = 1500 ≥ 1080 gives 2, then 3000/4 = 750
		// stops, so the square decodes at 1500.
		while (side / (options.inSampleSize * 2) >= screenWidth) {
			options.inSampleSize *= 2;
		}
		Bitmap picture = BitmapFactory.decodeByteArray(data, 0, data.length, options);
		if (picture == null) {
			dismissProgressDialog();
			toast("拍照失败，请重试", Toast.LENGTH_LONG);
			enableTakePicture();
			return;
		}
		int size = Math.min(picture.getWidth(), picture.getHeight());
		Matrix matrix = new Matrix();
		matrix.postRotate(pictureRotation);
		// Takes the centred square of the shorter side and rotates it in the same call; for
		// example, 1500×2000 gives size 1500 and a top offset of 250.
		Bitmap square = Bitmap.createBitmap(picture, (picture.getWidth() - size) / 2,
				(picture.getHeight() - size) / 2, size, size, matrix, true);
		try {
			final String path = ImageUtils.saveToFile(FileUtils.getInst().getPhotoTempPath(), true, square);
			dismissProgressDialog();
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					CameraManager.getInst().processPhotoItem(CameraActivity.this,
							new PhotoItem(path, System.currentTimeMillis()),
							getIntent().getStringExtra("intent topic id"));
				}
			});
		} catch (IOException e) {
			Log.e(TAG, "save picture failed", e);
			dismissProgressDialog();
			toast("保存照片失败，请重试", Toast.LENGTH_LONG);
			enableTakePicture();
		}
	}

	private void enableTakePicture() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				takePictureBtn.setEnabled(true);
				if (camera != null) {
					camera.startPreview();
				}
			}
		});
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		surfaceHolder = holder;
		if (camera != null) {
			startPreview();
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		surfaceHolder = null;
	}
}
