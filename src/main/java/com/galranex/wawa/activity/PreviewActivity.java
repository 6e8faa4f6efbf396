/*
 * Shows one picture full-screen that the user can pan and pinch-zoom. The picture is either a
 * timeline image with its label tags and animated GIF pasters laid over it, or a single remote
 * image URL, depending on which intent extra is present. onTouchEvent turns a one-finger move into
 * translation and a two-finger spread into scale of the container view. It measures each move
 * against values captured when the gesture starts (prev, transX/transY, dist, scale). When a
 * finger lifts, triggerCenter animates the container back into bounds. Touch handling relies on
 * viewComtainer and timelineImage, which both init paths set.
 */
package com.galranex.wawa.activity;

import android.animation.TimeInterpolator;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.os.Bundle;
import android.util.FloatMath;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewPropertyAnimator;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.GifView;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.privania.base.BaseActivity;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class PreviewActivity extends BaseActivity{
	
	/* CONSTANTS */
	public static final String INTENT_TIMELINE = "intent timeline";
	/**
	 * The remote image URL is put in as a String and read back with getSerializableExtra.
	 */
	public static final String INTENT_REMOTE_IMAGE = "intent remote image";
	/**
	 * Gesture state used by onTouchEvent: NONE means no gesture, DRAG a one-finger pan, ZOOM a
	 * two-finger pinch.
	 */
	private static final int NONE = 0;
	private static final int DRAG = 1;
	private static final int ZOOM = 2;
	
	/**
	 * prev is the touch point at ACTION_DOWN and the origin for drag offsets; mid receives the
	 * midpoint of the two fingers when a zoom starts.
	 */
	private PointF prev = new PointF();
	private PointF mid = new PointF();
	
	/* VARIABLES */
	private int mode = NONE;
	/**
	 * Finger spacing when the second finger touched down; each later spacing is divided by it to
	 * get the pinch ratio.
	 */
	private float dist = 1f;
	/**
	 * Container scale and translation captured at the start of a gesture; moves are applied
	 * relative to these, not to the current values.
	 */
	private float scale;
	private float transX;
	private float transY;
	
	/* WIDGETS */
	private ImageView timelineImage;
	private View viewComtainer;
	
	private TimeInterpolator animatorInterpolator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_preview);
		
		// Shared by both reset animations in triggerCenter.
		animatorInterpolator = AnimationUtils.loadInterpolator(this, android.R.interpolator.accelerate_decelerate);
		
		// The timeline extra is checked first, so it wins if both extras are present.
		if (getIntent().hasExtra(INTENT_TIMELINE)){
			initTimelineViews();
		} else if (getIntent().hasExtra(INTENT_REMOTE_IMAGE)){
			initRemoveImageViews();
		}
	}
	
	/**
	 * Load remote image
	 */
	private void initRemoveImageViews(){
		// Same layout ids as the timeline path, so panning and zooming work the same; the tag
		// toggle is hidden because there are no labels here.
		String imgUrl = (String) getIntent().getSerializableExtra(INTENT_REMOTE_IMAGE);
		viewComtainer = findViewById(R.id.timeline_image_layout);
		timelineImage = (ImageView) findViewById(R.id.timeline_image);
		ImageLoaderHelper.displayImage(timelineImage, imgUrl, WawaApplication.displayImageOptions);
		
		TextView operateTagView = (TextView) findViewById(R.id.operate_tags);
		operateTagView.setVisibility(View.GONE);
	}
	
	private void initTimelineViews(){
		Timeline timeline = (Timeline) getIntent().getSerializableExtra(INTENT_TIMELINE);
		viewComtainer = findViewById(R.id.timeline_image_layout);
		timelineImage = (ImageView) findViewById(R.id.timeline_image);
		
		//Load timeline image
		ImageLoaderHelper.displayImage(timelineImage, timeline.getImgURL(), WawaApplication.displayImageOptions);
		
		/**
		 * Load Labels/Tags
		 */
		final TagViewLayout tagLayout = (TagViewLayout) findViewById(R.id.timeline_tag_layout);
		List<Label> labelList = timeline.getLabelList();
		
		// Cleared first so the layout holds exactly this timeline's labels.
		tagLayout.removeAllViews();
		
		if (labelList != null && !labelList.isEmpty()){
			for (Label label : labelList){
				TagView tagView = (TagView) LayoutInflater.from(this).inflate(R.layout.tag_item, null);
				tagView.setTag(label);
				tagView.setText(label.getName());
				
				// Direction 0 maps to tag type 1; any other direction maps to type 4.
				tagView.setTagType(label.getDirection() == 0 ? 1 : 4);
				tagLayout.addView(tagView);
			}
		}
		
		/**
		 * Load cover pasters.
		 */
		GifViewLayout gifViewLayout = (GifViewLayout) findViewById(R.id.timeline_gif_layout);
		List<PasterGifElement> gifPasterList = timeline.getGifPasterList();
		
		gifViewLayout.removeAllViews();
		
		if (gifPasterList != null && !gifPasterList.isEmpty()){
			for (final PasterGifElement element : gifPasterList){
				final GifView gifView = (GifView) LayoutInflater.from(this).inflate(R.layout.gif_item, null);
				gifView.setTag(element);
				
				// The download is asynchronous, so the empty GifView is added below right away and
				// gets its drawable later in onSuccess; if decoding throws, the error is only
				// logged and the view stays empty.
				GifDataDownloader.getInstance().get(element.getImgURL(), new GifDownloadDelegator(){
					@Override
					public void onSuccess(String file) {
						
						try {
							File gif = new File(file);
							GifDrawable gifDrawable = new GifDrawable(gif);
							gifView.setImageDrawable(gifDrawable);
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
				});
				
				gifViewLayout.addView(gifView);
			}
		}
		//Toggle the tags visible.
		final TextView operateTagView = (TextView) findViewById(R.id.operate_tags);
		// The toggle is wired only when labels exist; each tap flips the tag layout's visibility
		// and swaps the button text between the show and hide strings.
		if (timeline.getLabelList() != null && timeline.getLabelList().size() > 0){
			operateTagView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (tagLayout.getVisibility() == View.VISIBLE){
						tagLayout.setVisibility(View.GONE);
						operateTagView.setText(getString(R.string.preview_show_tags));
					} else {
						tagLayout.setVisibility(View.VISIBLE);
						operateTagView.setText(getString(R.string.preview_hide_tags));
					}
				}
			});
		} else {
			operateTagView.setVisibility(View.GONE);
		}
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Masking drops the pointer-index bits, so ACTION_POINTER_DOWN and ACTION_POINTER_UP match
		// for whichever finger caused them.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN:
			prev.set(event.getX(), event.getY());
			transX = viewComtainer.getTranslationX();
			transY = viewComtainer.getTranslationY();
			mode = DRAG;
			break;
		case MotionEvent.ACTION_UP:
		// Lifting any finger ends the gesture, so the finger still down does not resume dragging
		// until a new ACTION_DOWN; every lift also re-clamps the view.
		case MotionEvent.ACTION_POINTER_UP:
			mode = NONE;
			triggerCenter();
			break;
		case MotionEvent.ACTION_MOVE:
	        if (mode == PreviewActivity.DRAG) {
	        	// Drag translation is the value at touch-down plus the finger's offset from the
	        	// down point: transX 20, down x 100, now x 160 gives 80.
	        	viewComtainer.setTranslationX(transX + event.getX() - prev.x);
		        viewComtainer.setTranslationY(transY + event.getY() - prev.y);
	        } else if (mode == PreviewActivity.ZOOM) {  
		        float newDist = spacing(event);  
		        if (newDist > 10f) {  
		            // The ratio's change is added to the starting scale rather than multiplied in:
		            // scale 1.5, dist 200, newDist 300 gives 1.5 + 1.5 - 1 = 2.0. A move whose
		            // result falls outside (0.6, 4] leaves the scale as it was.
		            float tScale = newDist / dist;
		            if (scale + tScale - 1 > 0.6 && scale + tScale - 1 <= 4){
		            	viewComtainer.setScaleX(scale + tScale - 1);
			            viewComtainer.setScaleY(scale + tScale - 1);
		            }
		        }  
	        }  
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
			// dist is recorded on every second-finger touch, but ZOOM starts only when the fingers
			// are more than 10 px apart; the scale snapshot is taken either way.
			dist = spacing(event);
            // 如果连续两点距离大于10，则判定为多点模式
            if (spacing(event) > 10f) {
                midPoint(mid, event);
            	mode = PreviewActivity.ZOOM;
            }
            scale = viewComtainer.getScaleX();
			break;
		}
		return true;
	}

	private void triggerCenter() {
		// The displayed image size is the drawable's bounds times the x and y scale entries
		// (indices 0 and 4) of the ImageView's matrix.
		int dw = timelineImage.getDrawable().getBounds().width();
		int dh = timelineImage.getDrawable().getBounds().height();
		
		Matrix m = timelineImage.getImageMatrix();
		float[] values = new float[10];
		m.getValues(values);
		float sx = values[0];
		float sy = values[4];
		
		int cw = (int) (dw*sx);
		int ch = (int) (dh*sy);
		
		float scale = viewComtainer.getScaleX();
		
		// Gap between the centred image and each screen edge: screen width 1080 and cw 900 give
		// originalX 90.
		float originalY = (WawaApplication.getApp().getScreenHeight() - ch)/2;
		float originalX = (WawaApplication.getApp().getScreenWidth() - cw)/2;
		
		// At or below normal size, the container animates back to no translation and scale 1.
		if (scale <= 1f){
			viewComtainer.animate()
				.translationX(0f)
				.translationY(0f)
				.scaleX(1.0f)
				.scaleY(1.0f)
				.setDuration(200)
				.setInterpolator(animatorInterpolator);
		} else {//当缩放后的view的实际宽度/高度小于屏幕的宽度/高度，则重置view的translationX/translationY
			float offsetX = viewComtainer.getTranslationX();
			float offsetY = viewComtainer.getTranslationY();
			
			ViewPropertyAnimator animator = viewComtainer.animate();
			
			// If the scaled width still fits on screen, the image is recentred horizontally.
			// Otherwise the translation is clamped: with cw 900, scale 2 and originalX 90, half
			// the added width is 450, so translationX is held within [-360, 360]. An offset
			// already inside that range gets no x animation.
			if (cw * scale < WawaApplication.getApp().getScreenWidth()){
				animator.translationX((float)0);
			} else {
				if (offsetX + originalX > (cw * (scale - 1) / 2)){
					animator.translationX(cw * (scale - 1) / 2 - originalX);
				}
				if (offsetX - originalX < - (cw * (scale - 1) / 2)){
					animator.translationX(-cw * (scale - 1) / 2 + originalX);
				}
			}
			
			// Same rule vertically, using ch, originalY and the screen height.
			if (ch * scale < WawaApplication.getApp().getScreenHeight()){
				animator.translationY((float)0);
			} else {
				if (offsetY + originalY > (ch * (scale - 1) / 2)){
					animator.translationY(ch * (scale - 1) / 2 - originalY);
				}
				if (offsetY - originalY < - ch * (scale - 1) / 2 ){
					animator.translationY(-ch * (scale - 1) / 2 + originalY);
				}
			}
			// Only properties set above are animated; the animation starts on its own.
			animator.setDuration(200)
				.setInterpolator(animatorInterpolator);
		}
	}
	
	/** 
     * 计算两点之间的间距 
     */  
    private float spacing(MotionEvent event) {  
        // Uses only pointers 0 and 1; straight-line distance, e.g. (0,0) and (30,40) give 50.
        float x = event.getX(0) - event.getX(1);  
        float y = event.getY(0) - event.getY(1);  
        return FloatMath.sqrt(x * x + y * y);  
    }  
  
    /** 
     * 计算两点之间的中点 
     */  
    private void midPoint(PointF point, MotionEvent event) {  
        // Averages the two pointers' coordinates.
        float x = event.getX(0) + event.getX(1);  
        float y = event.getY(0) + event.getY(1);  
        point.set(x / 2, y / 2);  
    }  
}
