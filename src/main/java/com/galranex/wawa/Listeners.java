/*
 * Turns a click on a timeline view into share content and opens ShareDialog. It captures the view
 * as a bitmap with the watermark shown, then fills the wechat, wechat-friend and weibo shares from
 * it, and handles a timeline with GIF stickers differently. Subclasses supply the context, the
 * timeline for a view and how that view is drawn to a bitmap. The clicked view's tag must be a
 * CommonViewHolder, which toggles the watermark.
 */
package com.galranex.wawa;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;

import com.common.util.ImageUtils;
import com.galranex.wawa.gif.CaptureGifViewTask;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.model.event.ShareInfo;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.ShareDialog;
import com.galranex.wawa.widget.CommonViewHolder;

import java.util.List;

public class Listeners {
	static public abstract class ShareTimelineListener implements
			View.OnClickListener {
		@Override
		public void onClick(View v) {
			Timeline timeline = getTimeline(v);
			ShareInfo shareInfo = timeline.getShareInfo();
			boolean hasGif = hasGif(timeline);
			// Captured once, before branching; if the timeline has GIFs, the GIF layer is hidden
			// during this capture.
			Bitmap bmp = captureTimelineWithoutGifBitmap(v, hasGif);

			if (shareInfo == null) {
				// Without ShareInfo the dialog gets only the raw bitmap.
				ShareDialog.showShareDialog(getContext(), bmp);
			} else {
				Share wechatShare = shareInfo.getWechat();
				if (wechatShare != null) {
					// Compressed with 100.0 from the static capture; when GIFs exist it is
					// replaced below by a capture that includes the GIF layer.
					Bitmap newBitMap = ImageUtils.compress(bmp, 100.0);
					if (!hasGif) {
						wechatShare.setShareBitmap(newBitMap);
						wechatShare.setIsBigImage(true);
					} else {
						newBitMap = captureTimelineWithGifBitmap(v);
						// With GIFs, the wechat share gets this capture compressed with 20.0,
						// while the friend share below gets the uncompressed one.
						Bitmap icon = ImageUtils.compress(newBitMap, 20.0);
						wechatShare.setShareBitmap(icon);
					}
					// Friend share reuses the wechat link and is always marked as a big image.
					Share wechatCircleShare = new Share();
					wechatCircleShare.setShareBitmap(newBitMap);
					wechatCircleShare.setShareLink(wechatShare.getShareLink());
					wechatCircleShare.setIsBigImage(true);
					shareInfo.setWechatFriend(wechatCircleShare);
				}

				Share weiboShare = shareInfo.getWeibo();
				if (!hasGif) {
					weiboShare.setShareBitmap(bmp);
				} else {
					// With GIFs, weibo gets a file path from CaptureGifViewTask built from the
					// static capture and the GIF layout, not a bitmap.
					String filePath = shareGifIfHas(timeline, bmp, v);
					weiboShare.setShareFilePath(filePath);
				}

				ShareDialog.showShareDialog(getContext(), shareInfo);
			}
		}

		/**
		 * The finally block shows the watermark only during capture and sets the GIF view back to
		 * VISIBLE even if capture throws, so the list item is not left altered.
		 */
		private Bitmap captureTimelineWithoutGifBitmap(View v, boolean hasGif) {
			View gifView = getGifViewLayout(v);
			try {
				showWatermark(v);
				if (hasGif && gifView != null) {
					gifView.setVisibility(View.INVISIBLE);
				}
				return getTimelineBitmap(v);
			} finally {
				if (gifView != null) {
					gifView.setVisibility(View.VISIBLE);
				}
				hideWatermark(v);
			}
		}

		private String shareGifIfHas(Timeline timeline, Bitmap bmp, View v) {
			if (!hasGif(timeline)) {
				return null;
			}
			// executeAndGet blocks this click until the task returns its file path.
			CaptureGifViewTask captureGifViewTask = new CaptureGifViewTask(bmp,
					getGifViewLayout(v), timeline.getTimelineID());
			return captureGifViewTask.executeAndGet();
		}

		/**
		 * A null or empty GIF list counts as no GIF.
		 */
		private boolean hasGif(Timeline timeline) {
			List<PasterGifElement> gifElements = timeline.getGifPasterList();
			return gifElements != null && gifElements.size() != 0;
		}

		protected void showWatermark(View v) {
			// Throws ClassCastException if the tag is not a CommonViewHolder.
			CommonViewHolder holder = (CommonViewHolder) v.getTag();
			holder.setVisibility(R.id.watermark, View.VISIBLE);
		}

		protected void hideWatermark(View v) {
			CommonViewHolder holder = (CommonViewHolder) v.getTag();
			holder.setVisibility(R.id.watermark, View.INVISIBLE);
		}

		/**
		 * Unlike the static capture, the GIF view stays visible here.
		 */
		public Bitmap captureTimelineWithGifBitmap(final View v) {
			try {
				showWatermark(v);
				return getTimelineBitmap(v);
			} finally {
				hideWatermark(v);
			}
		}

		protected abstract Context getContext();

		/**
		 * Called while the watermark is shown; it must draw the view's current visibility state.
		 */
		protected abstract Bitmap getTimelineBitmap(View v);

		protected abstract Timeline getTimeline(View v);

		protected abstract View getTagViewLayout(View v);

		protected abstract View getTimeLineImageView(View v);

		protected abstract GifViewLayout getGifViewLayout(View v);

	}
}
