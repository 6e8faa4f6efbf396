/*
 * Tracks the stickers of the photo being edited in a static list and puts each one on the overlay
 * once its image is downloaded. addStickerImage registers the sticker, and the download result is
 * posted to the overlay, where showSticker places it or removeSticker drops it. Overlay deletion,
 * a failed download and clearAllFromPhoto all end in removeSticker, which calls back only for a
 * sticker still listed. applyOnSave draws the static stickers into the saved image and writes the
 * GIF stickers' placement back into their frames.
 */
package com.privania.app.camera.util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.common.util.StringUtils;
import com.galranex.wawa.model.paster.Frame;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.obtevo.MyImageViewDrawableOverlay;
import com.obtevo.drawable.FeatherDrawable;
import com.obtevo.drawable.GifStickerDrawable;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Keeps the stickers of the photo being edited and puts them on the sticker overlay. A sticker is
 * registered at once; its image is shown when its download is done.
 */
public class EffectUtil {

	/** 当前照片上的贴纸（包括图片还在下载的） */
	private static final List<PasterBasicElement> stickers = new CopyOnWriteArrayList<PasterBasicElement>();

	public interface StickerCallback {
		/** Called on the UI thread after the sticker has been removed. */
		void onRemoveSticker(PasterBasicElement sticker);
	}

	public static void clear() {
		stickers.clear();
	}

	public static boolean hasElements() {
		return !stickers.isEmpty();
	}

	/**
	 * May be called from any thread.
	 */
	public static void addStickerImage(final MyImageViewDrawableOverlay overlay, final Context context,
			final PasterBasicElement sticker, final StickerCallback callback) {
		// Registered before the download starts, so a clear() during the download makes
		// showSticker skip this sticker.
		stickers.add(sticker);
		GifDataDownloader.getInstance().get(sticker.getImgURL(), new GifDownloadDelegator() {
			@Override
			public void onSuccess(final String filePath) {
				// Both outcomes are posted to the overlay, so placing and removing run on the UI
				// thread whatever thread the downloader calls back on.
				overlay.post(new Runnable() {
					@Override
					public void run() {
						showSticker(overlay, context.getResources(), sticker, filePath, callback);
					}
				});
			}

			@Override
			public void onFailure() {
				overlay.post(new Runnable() {
					@Override
					public void run() {
						removeSticker(sticker, callback);
					}
				});
			}
		});
	}

	private static void showSticker(MyImageViewDrawableOverlay overlay, Resources res, PasterBasicElement sticker,
			String filePath, StickerCallback callback) {
		// 图片下载期间贴纸已被清除
		if (!stickers.contains(sticker)) {
			return;
		}
		if (sticker.isGif()) {
			try {
				// A GIF file that cannot be read is handled like a failed download.
				place(overlay, new GifStickerDrawable(filePath), sticker, callback);
			} catch (IOException e) {
				removeSticker(sticker, callback);
			}
		} else {
			place(overlay, new StickerDrawable(res, BitmapFactory.decodeFile(filePath)), sticker, callback);
		}
	}

	/**
	 * Places the sticker by its frame (fractions of the overlay width, as GifView reads them), or
	 * centred at its own size when the frame gives no position or size.
	 */
	private static <D extends Drawable & FeatherDrawable> void place(MyImageViewDrawableOverlay overlay, D drawable,
			final PasterBasicElement sticker, final StickerCallback callback) {
		Frame frame = sticker.getFrame();
		// Frame values are fractions of the overlay width, and that same width scales both x and
		// y.
		int size = overlay.getWidth();
		float width = StringUtils.isEmpty(frame.getWidth()) ? drawable.getCurrentWidth()
				: Float.parseFloat(frame.getWidth()) * size;
		// Height follows the drawable's own aspect ratio; for example, frame width "0.3" on a
		// 1000-pixel overlay gives 300, and a 200×100 image then gets height 150.
		float height = width * drawable.getCurrentHeight() / drawable.getCurrentWidth();
		float centerX = size / 2f;
		float centerY = overlay.getHeight() / 2f;
		// A centre takes precedence over a top-left corner; with neither, the sticker sits in the
		// middle of the overlay.
		if (StringUtils.isNotEmpty(frame.getCenterX()) && StringUtils.isNotEmpty(frame.getCenterY())) {
			centerX = Float.parseFloat(frame.getCenterX()) * size;
			centerY = Float.parseFloat(frame.getCenterY()) * size;
		} else if (StringUtils.isNotEmpty(frame.getX()) && StringUtils.isNotEmpty(frame.getY())) {
			// The corner plus half the size gives the centre; for example, x "0.1" with width 300
			// on a 1000-pixel overlay gives 100 + 150 = 250.
			centerX = Float.parseFloat(frame.getX()) * size + width / 2;
			centerY = Float.parseFloat(frame.getY()) * size + height / 2;
		}
		// Side 1 means mirrored, which matches what applyOnSave writes back.
		overlay.addSticker(drawable, sticker, centerX, centerY, width, frame.getDirection(), frame.getSide() == 1,
				new MyImageViewDrawableOverlay.OnDeleteListener() {
					@Override
					public void onDelete(MyImageViewDrawableOverlay.Sticker deleted) {
						removeSticker(sticker, callback);
					}
				});
	}

	private static void removeSticker(PasterBasicElement sticker, StickerCallback callback) {
		// The callback fires only when the sticker was still listed, so the paths that remove
		// stickers never report the same sticker twice.
		if (stickers.remove(sticker)) {
			callback.onRemoveSticker(sticker);
		}
	}

	/**
	 * Removes every sticker, calling back once for each. Call on the UI thread.
	 */
	public static void clearAllFromPhoto(MyImageViewDrawableOverlay overlay, StickerCallback callback) {
		for (MyImageViewDrawableOverlay.Sticker placed : overlay.getStickers()) {
			overlay.removeSticker(placed);
		}
		// Iterating a CopyOnWriteArrayList walks a snapshot, so removing from the list inside the
		// loop is allowed.
		for (PasterBasicElement sticker : stickers) {
			removeSticker(sticker, callback);
		}
	}

	/**
	 * Draws the static stickers onto the canvas (which has the overlay's size). GIF stickers are
	 * not drawn: their current place is written back into their frame instead.
	 */
	public static void applyOnSave(Canvas canvas, MyImageViewDrawableOverlay overlay) {
		// Dividing by the width alone mirrors place, so a frame read back later puts the sticker
		// in the same spot.
		float size = overlay.getWidth();
		for (MyImageViewDrawableOverlay.Sticker placed : overlay.getStickers()) {
			PasterBasicElement sticker = (PasterBasicElement) placed.getTag();
			if (sticker.isGif()) {
				RectF rect = placed.getRect();
				Frame frame = sticker.getFrame();
				frame.setX(String.valueOf(rect.left / size));
				frame.setY(String.valueOf(rect.top / size));
				frame.setWidth(String.valueOf(rect.width() / size));
				frame.setHeight(String.valueOf(rect.height() / size));
				frame.setCenterX(String.valueOf(rect.centerX() / size));
				frame.setCenterY(String.valueOf(rect.centerY() / size));
				frame.setDirection(Math.round(placed.getRotation()));
				frame.setSide(placed.isMirrored() ? 1 : 0);
			} else {
				// Save and restore keep each sticker's matrix from carrying over to the next one.
				canvas.save();
				canvas.concat(placed.getMatrix());
				placed.getDrawable().draw(canvas);
				canvas.restore();
			}
		}
	}

	/**
	 * 静态贴纸
	 */
	private static class StickerDrawable extends BitmapDrawable implements FeatherDrawable {

		private float minWidth;
		private float minHeight;

		StickerDrawable(Resources res, Bitmap bitmap) {
			super(res, bitmap);
		}

		@Override
		public boolean validateSize(RectF rect) {
			// A rect passes only when both sides reach the minimum; before any setMinSize call
			// both minimums are 0.
			return rect.width() >= minWidth && rect.height() >= minHeight;
		}

		@Override
		public void setMinSize(float width, float height) {
			minWidth = width;
			minHeight = height;
		}

		@Override
		public float getMinWidth() {
			return minWidth;
		}

		@Override
		public float getMinHeight() {
			return minHeight;
		}

		@Override
		public float getCurrentWidth() {
			// BitmapDrawable's intrinsic size is the bitmap's size scaled for the resources'
			// density.
			return getIntrinsicWidth();
		}

		@Override
		public float getCurrentHeight() {
			return getIntrinsicHeight();
		}
	}
}
