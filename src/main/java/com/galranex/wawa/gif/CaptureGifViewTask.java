/*
 * Builds a three-frame looping GIF from a timeline bitmap with the animated paster views of a
 * GifViewLayout drawn on top, and saves it under the timeline ID in the gif cache. capture() does
 * the work synchronously. run() calls it on this thread, and executeAndGet() starts the thread and
 * returns the path before the file exists. generateGifByteArray() composes each frame, mirroring
 * and rotating paster frames through translateBitmap().
 */
package com.galranex.wawa.gif;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.paster.Frame;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.view.GifView;
import com.galranex.wawa.view.GifViewLayout;

import java.io.ByteArrayOutputStream;

import pl.droidsonroids.gif.GifDrawable;

public class CaptureGifViewTask extends Thread {

	private String TAG = "CaptureGifViewTask";
    private Bitmap timelineImage;
	private GifViewLayout gifViewLayout;
	private String imageFileName;

	public CaptureGifViewTask(Bitmap timelineImage, GifViewLayout gifViewLayout, String timelineID) {
        this.timelineImage = timelineImage;
		this.gifViewLayout = gifViewLayout;
		// The path is fixed here from the timeline ID, so repeated captures for one timeline use
		// the same file.
		imageFileName = String.format("%s/%s.gif", FileUtils.getInst().getGifCachePath(), timelineID);
	}

	/**
	 * Returns null when there is no layout or it has no children; otherwise it returns the path
	 * even if saving failed, after posting an alert.
	 */
	public String capture() {
        String imageFileName = null;

        // Only capture when there are pasters
        if (gifViewLayout != null) {
            int count = gifViewLayout.getChildCount();

            if (count != 0) {

                byte[] gifBytes = generateGifByteArray(gifViewLayout, timelineImage);
                // The local imageFileName stays null until the save is attempted, while
                // this.imageFileName is the target path.
                boolean savedSuccess = ImageUtils.saveRawByteImageData(this.imageFileName, gifBytes);
                Log.d(TAG, String.format("Temp gif file (%s) saved ? %s", this.imageFileName, savedSuccess));

				if (!savedSuccess) {
					// capture() also runs on this task's own thread, which has no Looper, so the
					// alert is shown from the main thread.
					new Handler(Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(WawaApplication.getContext(), R.string.alert_temp_file_created_failed, Toast.LENGTH_LONG).show();
						}
					});
				}
                imageFileName = this.imageFileName;
            }
        }

        return imageFileName;
    }

    private byte[] generateGifByteArray(GifViewLayout gifViewLayout, Bitmap timelineBitmap) {
        int count = gifViewLayout.getChildCount();
        int columns = 3;
        int duration = 500;
        Bitmap bmp = timelineBitmap;

        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        AnimatedGifEncoder encoder = new AnimatedGifEncoder();
        encoder.start(bos);
        encoder.setRepeat(0);        // n > 0   repeat n times; n = 0   repeat forever
        // Each of the three passes draws frame j of every paster on a fresh copy of the timeline
        // bitmap.
        for (int j = 0; j < columns; j++) {
            encoder.setDelay(duration);  // 500 ms per frame
            Bitmap temp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);

            Canvas canvas = new Canvas(temp);

            Paint paint = new Paint();

            canvas.drawBitmap(bmp, 0, 0, paint);

            for (int i = 0; i < count; i++) {
                GifView gifView = (GifView) gifViewLayout.getChildAt(i);

                if (gifView == null)
                    continue;

                PasterBasicElement pasterGifElement = (PasterBasicElement) gifView.getTag();
                GifDrawable drawable = ((GifDrawable) gifView.getDrawable());

                if (drawable != null) {
                    // All pasters advance together: output frame j uses each paster's own frame j.
                    Bitmap bitmap = drawable.seekToFrameAndGet(j);

                    // Scaled to the view's displayed size so the paster matches what is on screen
                    // at its left and top offsets.
                    bitmap = Bitmap.createScaledBitmap(bitmap, gifView.getScaledWidth(), gifView.getScaledHeight(), true);

                    Frame frame = pasterGifElement.getFrame();

                    if (frame.getSide() == 1) {
                        bitmap = reverse(bitmap);
                    }

                    int offsetLeft = gifView.getLeft();
                    int offsetTop = gifView.getTop();

                    if (frame.getDirection() != 0) {
                        // Rotate and shift up to compensate for the rotated bounds
                        bitmap = rotate(bitmap, frame.getDirection());
                        double factor = Math.sin(Math.toRadians(frame.getDirection()));
                        // After rotation the bitmap is its rotated bounding box, so its width is
                        // the enlarged width. At 30 degrees with a rotated width of 120, sin is
                        // 0.5 and the paster moves up 120 × 0.5 / 2 = 30 px. abs() keeps the shift
                        // upward for negative angles too.
                        int offsetY = (int) Math.abs((bitmap.getWidth() * factor) / 2);
                        offsetTop -= offsetY;
                    }

                    canvas.drawBitmap(bitmap, offsetLeft, offsetTop, paint);
                }
            }

            temp = ImageUtils.compress(temp, 800);

            encoder.addFrame(temp);
        }
        encoder.finish();

        return bos.toByteArray();
    }

    private Bitmap scale(Bitmap bitmap, float factor) {
        Matrix matrix = new Matrix();
        matrix.setScale(factor, factor);
        return translateBitmap(bitmap, matrix);
    }

    private Bitmap reverse(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        // Scale (-1, 1) mirrors horizontally; translateBitmap re-maps the result into positive
        // coordinates.
        matrix.setScale(-1f, 1f);
        return translateBitmap(bitmap, matrix);
    }

    private Bitmap rotate(Bitmap bitmap, int direction) {
		Matrix matrix = new Matrix();
		// Rotates about the centre; the returned bitmap is sized to the rotated bounds.
		matrix.setRotate(direction, bitmap.getWidth() / 2, bitmap.getHeight() / 2);
		return translateBitmap(bitmap, matrix);
	}

    private Bitmap translateBitmap(Bitmap bitmap, Matrix matrix) {
        // createBitmap with a matrix applies the transform with filtering and sizes the result to
        // the transformed bounds.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    @Override
	public void run() {
		// The returned path is discarded here; background callers get it from executeAndGet().
		capture();
	}

    // Starts capturing in the background and returns the target file path right away
    public String executeAndGet() {
        this.start();
        return this.imageFileName;
    }
}
