/*
 * Supplies Universal Image Loader callbacks that drive a list row through a CommonViewHolder. A
 * progress bar is shown while an image loads and updated with the percentage. When loading ends,
 * the bar is hidden and an optional layout is shown again. On failure, an optional fallback loads
 * the timeline's thumbnail.
 */
package com.galranex.wawa.util;

import android.graphics.Bitmap;
import android.view.View;

import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.view.HorizontalProgressBarWithNumber;
import com.galranex.wawa.widget.CommonViewHolder;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

public class ImageLoaders {
    private CommonViewHolder helper;
    private Timeline tl;
    private int timelineImageID;
    private int progressBarId;
    private int layoutId ;
    
    /**
     * This constructor leaves tl null and layoutId and timelineImageID at 0, so no layout is
     * toggled and no thumbnail fallback happens.
     */
    public ImageLoaders(CommonViewHolder helper,int progressBar) {
		super();
		this.helper = helper;
		this.progressBarId = progressBar ;
		
	}

	public ImageLoaders(CommonViewHolder helper, Timeline tl, int timelineImageID,int layoutId , int progressbarId) {
		super();
		this.helper = helper;
		this.tl = tl;
		this.timelineImageID = timelineImageID;
		this.layoutId = layoutId ;
		this.progressBarId = progressbarId ;
	}

    
    
	public final ImageLoadingListener loadingListener = new ImageLoadingListener() {

		@Override
		public void onLoadingStarted(String imageUri, View view) {
			// A layoutId of 0 means there is no layout to hide or show.
			if (layoutId != 0 ) {
				helper.setVisibility(layoutId, View.INVISIBLE);
			}
			helper.setVisibility(progressBarId, View.VISIBLE);
		}

		@Override
		public void onLoadingFailed(String imageUri, View view,
				FailReason failReason) {
			if (layoutId != 0 ) {
				helper.setVisibility(layoutId, View.VISIBLE);				
			}
			helper.setVisibility(progressBarId, View.GONE);

			// The fallback needs both a timeline and a target view id.
			if(timelineImageID != 0 && tl !=null){				
				helper.setImageByUrl(timelineImageID, tl.getThumbnailURL());
			}
			
		}


		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (layoutId != 0 ) {
				helper.setVisibility(layoutId, View.VISIBLE);				
			}
			helper.setVisibility(progressBarId, View.GONE);
		}

		// Cancellation changes no visibility, so the views keep their loading state.
		@Override
		public void onLoadingCancelled(String imageUri, View view) {
		}
	};

	public final ImageLoadingProgressListener progressListener = new ImageLoadingProgressListener() {
		@Override
		public void onProgressUpdate(String imageUri, View view, int current, int total) {
			HorizontalProgressBarWithNumber progressBar = helper.getView(progressBarId);
			// Multiplying before dividing keeps integer precision: 512 of 2048 bytes gives 51200 /
			// 2048 = 25.
			int progress =  (current * 100) / total ;
			progressBar.setProgress(progress);
		}
	};

}
