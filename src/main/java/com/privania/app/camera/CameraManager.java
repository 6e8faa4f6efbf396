/*
 * Singleton that opens the camera screen, prepares a picked photo for PhotoProcessActivity and
 * keeps a stack of camera activities that close() finishes together. processPhotoItem turns the
 * item's path into a file Uri. A square image is handed over at once. Any other image goes to
 * processImage on a new thread, which decodes it, rescales it into a fresh RGB_565 bitmap and has
 * saveImageToCache write it to one fixed cache file. The progress dialog shown before that thread
 * is dismissed by saveImageToCache on success, or by the thread when a null Uri comes back.
 */
package com.privania.app.camera;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.galranex.wawa.WawaApplication;
import com.privania.app.camera.ui.CameraActivity;
import com.privania.app.camera.ui.PhotoProcessActivity;
import com.privania.app.model.PhotoItem;
import com.privania.base.BaseActivity;

import java.util.Stack;

public class CameraManager {
	/** 处理图片的最大边长=2048 像素 */
	private static final int MAX_WRAP_SIZE = 2048;
	private static CameraManager mInstance = null;
	/**
	 * Activities registered through addActivity; close() finishes each one and empties the stack.
	 */
	private Stack<Activity> cameras = new Stack<Activity>();

	/**
	 * Creates the instance lazily; the second null check inside the lock stops two threads that
	 * both saw null from each creating an instance.
	 */
	public static CameraManager getInst() {
		if (mInstance == null) {
			synchronized (CameraManager.class) {
				if (mInstance == null) {
					mInstance = new CameraManager();
				}
			}
		}
		return mInstance;
	}

	/**
	 * 给外部提供打开拍照页面的方法
	 * 
	 * @param context
	 */
	public void openCamera(Context context) {
		Intent i = new Intent(context, CameraActivity.class);
		context.startActivity(i);
	}


	/**
	 * If the image is already square, jump directly into PhotoProcessActivity,
	 * otherwise process it on a background thread first
	 * 
	 * @param activity
	 * @param photoItem
	 */
	public void processPhotoItem(final BaseActivity activity, PhotoItem photoItem, final String stringExtra) {
		final Uri photoUri = photoItem.getImageUri().startsWith("file:") ? Uri.parse(photoItem.getImageUri())
				: Uri.parse("file://" + photoItem.getImageUri());

		if (ImageUtils.isSquare(photoItem.getImageUri())) {
			Intent intent = new Intent(activity, PhotoProcessActivity.class);
			if (!TextUtils.isEmpty(stringExtra)) {
				// The topic id extra is attached only when it is non-empty, here and on the thread
				// below.
				intent.putExtra("intent topic id", stringExtra);
			}
			intent.setData(photoUri);
			activity.startActivity(intent);
		} else {
			// The crop and the save both run off the main thread; the dialog opened here is closed
			// inside saveImageToCache on success, or below when the result is null.
			activity.showProgressDialog("图片处理中...");
			new Thread() {
				public void run() {
					Intent intent = new Intent(activity, PhotoProcessActivity.class);
					if (!TextUtils.isEmpty(stringExtra)) {
						intent.putExtra("intent topic id", stringExtra);
					}
					// If the crop or the save fails, processImage returns null; the dialog is
					// dismissed and PhotoProcessActivity is not started.
					Uri processedUri = processImage(activity, photoUri);
					if (processedUri == null) {
						activity.dismissProgressDialog();
						return;
					}
					intent.setData(processedUri);
					activity.startActivity(intent);
				}
			}.start();
		}
	}

	/**
	 * 将图片绘制到新位图中，保存到缓冲文件中，并返回新图片的Uri地址
	 * 
	 * @param baseActivity
	 * @param photoUri
	 * @return 新图片的Uri地址
	 */
	private Uri processImage(final BaseActivity baseActivity, final Uri photoUri) {
		// The screen width and height are passed as the decode bounds; initWidth and initHeight
		// below are read from the decoded bitmap.
		Bitmap PhotoImage = ImageUtils.decodeBitmapWithOrientationMax(photoUri.getPath(), WawaApplication.getApp()
				.getScreenWidth(), WawaApplication.getApp().getScreenHeight());
		int initWidth = PhotoImage.getWidth();
		int initHeight = PhotoImage.getHeight();
		int height;
		int width;

		// Landscape keys on height, while portrait and square key on width. Example: 3000x2500
		// gives height 2048 and width 3000*2048/2500 = 2457 after integer division; 1080x1920
		// keeps width 1080 and height 1920.
		if (initWidth > initHeight) {
			if (initHeight < MAX_WRAP_SIZE)
				height = initHeight;
			else
				height = MAX_WRAP_SIZE;
			width = initWidth * height / initHeight;
		} else {
			if (initWidth < MAX_WRAP_SIZE)
				width = initWidth;
			else
				width = MAX_WRAP_SIZE;
			height = initHeight * width / initWidth;
		}

		// Stays null if allocation or drawing throws OutOfMemoryError, in which case
		// saveImageToCache returns null without a toast.
		Bitmap croppedImage = null;
		try {
			croppedImage = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
			Canvas canvas = new Canvas(croppedImage);
			Paint paint = new Paint();
			// A default Paint fills with opaque black, so the canvas starts black before the photo
			// is drawn over it.
			canvas.drawRect(0.0F, 0.0F, width, height, paint);
			Matrix matrix = new Matrix();
			// The matrix scales the photo to width x height; below the cap it is the identity.
			matrix.setScale((float) width / initWidth, (float) height / initHeight);
			canvas.drawBitmap(PhotoImage, matrix, null);
		} catch (OutOfMemoryError e) {
			Log.e("OOM cropping image: " + e.getMessage(), e.toString());
			System.gc();
		}
		return saveImageToCache(baseActivity, croppedImage);
	}

	/**
	 * 保存图片到缓冲地址中并返回新图片的Uri地址
	 * 
	 * @param croppedImage
	 * @return Uri
	 */
	private Uri saveImageToCache(final BaseActivity baseActivity, Bitmap croppedImage) {
		// Every call writes to the same croppedcache path, so each result overwrites the previous
		// one. On a failed save a toast is shown and null is returned, and the dialog is left for
		// the caller to dismiss.
		if (croppedImage != null) {
			try {
				ImageUtils.saveToFile(FileUtils.getInst().getCacheDir() + "/croppedcache", false, croppedImage);
				Uri uri = Uri.parse("file://" + FileUtils.getInst().getCacheDir() + "/croppedcache");
				baseActivity.dismissProgressDialog();
				return uri;
			} catch (Exception e) {
				e.printStackTrace();
				baseActivity.toast("裁剪图片异常，请稍后重试", Toast.LENGTH_LONG);
			}
		}
		return null;
	}

	public void close() {
		// Exceptions from finish are swallowed so one failing activity does not stop the rest; the
		// stack is cleared afterwards.
		for (Activity act : cameras) {
			try {
				act.finish();
			} catch (Exception e) {

			}
		}
		cameras.clear();
	}

	public void addActivity(Activity act) {
		cameras.add(act);
	}

	public void removeActivity(Activity act) {
		cameras.remove(act);
	}

	/**
	 * 给外部提供打开拍照页面的方法
	 * 
	 * @param context
	 */
	public void openCamera(Context context, String stringExtra) {
		// Unlike processPhotoItem, this overload sets the topic id extra even when it is null or
		// empty.
		Intent i = new Intent(context, CameraActivity.class);
		i.putExtra("intent topic id", stringExtra);
		context.startActivity(i);
	}

}
