/*
 * Lets the user place, flip, delete and carry text labels over a held picture with GIF stickers,
 * then starts PostTimelineActivity with the result. onCreate binds views, wires listeners,
 * restores labels saved as JSON, adds the GIF elements from the intent and shows
 * ImageUtils.holdBitMap. A tap on the tag layout opens SearchTagActivity; the chosen Label returns
 * through onActivityResult and EditHandler to addTag. A long press opens a slide-up menu whose
 * delete removes that TagView. Each Label lives only as the tag of its TagView child, so saving
 * and the next step both walk tagLayout's children to collect labels.
 */
package com.privania.app.camera.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.common.util.ImageUtils;
import com.obtevo.MyImageViewDrawableOverlay;
import com.galranex.wawa.R;
import com.galranex.wawa.gif.CaptureGifViewTask;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.util.BaseUtil;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.SquaredImageView;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.privania.app.camera.CameraBaseActivity;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TagActivity extends CameraBaseActivity {
    
    /**
     * Request code for SearchTagActivity, matched in onActivityResult.
     */
    private static final int ADD_TAG = 1;
    
    /**
     * Same layout resource onCreate passes to setContentView.
     */
    public static final int layoutId = R.layout.activity_addtag;

    /**
     * Assigned by TagActivity$$ViewInjector during ButterKnife.inject, so these are null until
     * onCreate has run it.
     */
    @InjectView(R.id.timeline_image_layout)FrameLayout timelineImageLayout;
    @InjectView(R.id.timeline_image)SquaredImageView timelineImage;//发布时间轴的图片
    @InjectView(R.id.timeline_tag_layout)TagViewLayout tagLayout;//标签layout
    @InjectView(R.id.shadow_layout)RelativeLayout rlShadowLayout;
    @InjectView(R.id.menu_layout)LinearLayout llMenuLayout;
    @InjectView(R.id.button_delete)LinearLayout llDelete;
    @InjectView(R.id.button_cancel)LinearLayout llCancel;
    /**
     * Hint hidden after the first tap on the tag layout, and hidden briefly while pictures are
     * captured.
     */
    @InjectView(R.id.option_tip)LinearLayout ltip;
    
    @InjectView(R.id.timeline_gif_layout)GifViewLayout gifLayout;
    
    /**
     * Used both as the log tag and as the page name given to MobclickAgent.
     */
    public static final String TAG = "FragmentEditTag";
    /**
     * Intent keys: the INTENT_PASTER string is forwarded unchanged, and INTENT_GIF holds the
     * ArrayList of PasterBasicElement read in initViews and forwarded too.
     */
    public static final String INTENT_PASTER = "intent paster";
    public static final String INTENT_GIF = "intent gif";
    
    private MyImageViewDrawableOverlay mImageView;
    
    /**
     * Filled only from saved instance state in initViews.
     */
    private List<Label> initLabelList;
    private ArrayList<PasterBasicElement> gifElements;
    
    /**
     * Taken from the static ImageUtils.holdBitMap, which must be set before this activity starts.
     */
    private Bitmap timelineBitmap;

    /**
     * Label of the last long-pressed tag; the delete button removes its view.
     */
    private Label currentActionLabel;

    /**
     * Messages go through the main looper, so clicks and results are handled after the current
     * callback returns.
     */
    private EditHandler handler = new EditHandler(new WeakReference<TagActivity>(this));

 // 下一步
    View.OnClickListener nextStepListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Deferred to EditHandler, which builds and starts the next screen.
            handler.obtainMessage(EditHandler.MSG_NEXT_STEP).sendToTarget();
        }};
    // shadow layout onclick
    View.OnClickListener shadowListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            // Tapping the dimmed shadow closes the menu like cancel does.
            showMenu(false);
        }};

	// menu - delete
	View.OnClickListener deleteListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
        	if (currentActionLabel != null) {
        		// findViewWithTag compares tags with equals, and addTag sets the Label itself as
        		// the tag, so this finds the long-pressed TagView.
        		View view = tagLayout.findViewWithTag(currentActionLabel);
        		if (view != null) {
        			tagLayout.removeView(view);
        		}
        	}
            showMenu(false);
        }};
    
    // menu - cancel
    View.OnClickListener cancelListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            showMenu(false);
        }};
        
    TagViewLayout.OnClickListener tagLayoutListener = new TagViewLayout.OnClickListener(){
        @Override
        public void onClick(float x,float y) {
        	// The tap position goes to SearchTagActivity as the "X" and "Y" extras.
        	Bundle b = new Bundle();
        	b.putFloat("X", x);
        	b.putFloat("Y", y);
        	
        	Intent intent = new Intent(TagActivity.this, SearchTagActivity.class);
        	intent.putExtras(b);
        	startActivityForResult(intent, ADD_TAG);
        	ltip.setVisibility(View.GONE);
        }};
        

    /**
     *标签 事件
     */
    TagView.OnClickListener tagClickListener = new TagView.OnClickListener(){
        @Override
        public void onClick(View v) {
    		LogUtil.d(TAG, "tag click");
			if (v instanceof TagView) {
				TagView view = (TagView) v;
				Label label = (Label) (view.getTag());
		        // Tag type 1 sets the label's direction to 1 and type 4 sets it to 0; any other
		        // type keeps the stored direction, and toJson later writes whichever value is
		        // held.
		        switch (view.getTagType()) {
				case 1:
					label.setDirection(1);
		        	break;
				case 4:
					label.setDirection(0);
					break;
				}

		        view.reverseTag();
				view.ensureTagVisible();
		        // Re-stores the same Label object as the tag after the view is flipped.
		        view.setTag(label);
			}
			
        }

		@Override
		public void onLongClick(View v) {
    		LogUtil.d(TAG, "tag long click");
			// Kept after the menu closes, so only a later long press replaces it.
			currentActionLabel = (Label) v.getTag();
			
			showMenu(true);
		}};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: inject needs the content view, and initEvent and initViews read the
        // injected fields.
        setContentView(R.layout.activity_addtag);
        ButterKnife.inject(this);
        initEvent();
        initViews(savedInstanceState);
        
        timelineBitmap = ImageUtils.holdBitMap;
        timelineImage.setImageBitmap(timelineBitmap);

        
    }
    
    
    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so each visible period is reported.
        MobclickAgent.onPageStart(TAG);
    }
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // Writes every TagView's Label as JSON under "label"; x and y are whatever the Label
        // holds, and in this class only MSG_NEXT_STEP writes them.
        super.onSaveInstanceState(outState);
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < tagLayout.getChildCount(); i++) {
                View v = tagLayout.getChildAt(i);
                if (v instanceof TagView) {
                    Label label = (Label) v.getTag();
                    if (label != null) {
                        array.put(toJson(label));
                    }
                }
            }
            outState.putString("label", array.toString());
        } catch (JSONException e) {
            // On a JSON error the "label" key is not written, so initViews restores no labels.
            LogUtil.d(TAG, "put arry - " + e.toString());
        }
    }

    /**
     * The JSON form of a label that initViews reads and MSG_NEXT_STEP passes on. Type 999 labels
     * carry no id.
     */
    private static JSONObject toJson(Label label) throws JSONException {
        // Example output: {"type":2,"x":0.25,"y":0.5,"direction":1,"name":"cat","id":"7"}; for
        // type 999 the id key is left out, and initViews skips reading it for the same type.
        JSONObject obj = new JSONObject();
        obj.put("type", label.getType());
        obj.put("x", label.getX());
        obj.put("y", label.getY());
        obj.put("direction", label.getDirection());
        obj.put("name", label.getName());
        if (label.getType() != 999) {
            obj.put("id", label.getId());
        }
        return obj;
    }

    
    protected void initEvent() {
        // titleBar comes from CameraBaseActivity; its right button triggers the next step.
        titleBar.setRightBtnOnclickListener(nextStepListener);
        tagLayout.setOnClickListener(tagLayoutListener);
        rlShadowLayout.setOnClickListener(shadowListener);
        llDelete.setOnClickListener(deleteListener);
        llCancel.setOnClickListener(cancelListener);
    }

    protected void initViews(Bundle savedInstanceState) {

        initLabelList = new ArrayList<Label>();
        
        // Non-null only when the activity is recreated after onSaveInstanceState.
        if(savedInstanceState != null){
            String labelString = savedInstanceState.getString("label");
            
            if (labelString != null) {
                try {
                    JSONArray arry = new JSONArray(labelString);
                    if (arry != null && arry.length() > 0) {
                        
                        for (int i=0; i<arry.length(); i++) {
                            JSONObject obj = arry.getJSONObject(i);
                            
                            if (obj != null) {
                                Label label = new Label();
                                // A missing key throws here, ending the loop; labels parsed before
                                // it stay in the list and are still added below.
                                label.setType(obj.getInt("type"));
                                label.setX((float)obj.getDouble("x"));
                                label.setY((float)obj.getDouble("y"));
                                label.setDirection(obj.getInt("direction"));
                                label.setName(obj.getString("name"));
                                if (label.getType() != 999) {
                                    label.setId(obj.getString("id"));
                                }
                                
                                initLabelList.add(label);
                            }
                        }
                    }
                } catch (JSONException e) {
                    LogUtil.d(TAG, "get arry - " + e.toString());
                }
            }
        }
        
        // This runs inside onCreate, before the first layout pass, so each addTag here passes the
        // parent size tagLayout reports at that point.
        for (Label label : initLabelList) {
            addTag(label);
        }

        // Each PasterBasicElement from the INTENT_GIF extra is drawn into gifLayout.
        gifElements = (ArrayList<PasterBasicElement>) getIntent().getSerializableExtra(INTENT_GIF);
        
        for (PasterBasicElement element : gifElements){
        	ImageUtils.addGif(TagActivity.this, gifLayout, element);
        }
        
    }
    

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled search returns no Intent and adds nothing.
        if(data == null){
            return;
        }
        
        switch (requestCode) {
        case ADD_TAG:
        	Label label = (Label) data.getSerializableExtra("intent label");
        	// Posted rather than added at once, so addTag runs after the result callback returns.
        	handler.obtainMessage(EditHandler.MSG_ADD_TAG, label).sendToTarget();
        	break;
        }

    }
    
    
    private class EditHandler extends Handler {
        
        /**
         * Message codes, separate from the ADD_TAG request code despite the same value.
         */
        protected static final int MSG_ADD_TAG = 1;
        protected static final int MSG_NEXT_STEP = 2;
        private WeakReference<TagActivity> weakReference;

        protected EditHandler(WeakReference<TagActivity> wk){
            weakReference = wk;
        }
        
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TagActivity fragmentEditTag = weakReference.get();
            // If the activity has been collected, the message is dropped.
            if (fragmentEditTag == null) {
                return;
            }
            switch (msg.what) {
            case MSG_ADD_TAG: {
            	Label label = (Label) msg.obj;
            	if (label != null) {
            		addTag(label);
            	}
            	break;
            }
            case MSG_NEXT_STEP:
                try {
                    JSONArray array = new JSONArray();
                    for (int i = 0 ;i < tagLayout.getChildCount(); i++) {
                        View v = tagLayout.getChildAt(i);

                        if (v instanceof TagView) {
                            TagView tagView = (TagView)v;

                            // Example: tagLayout 1080 px wide and a TagView at getX 270 gives
                            // xRate 270 / 1080 = 0.25, so positions leave as fractions of the
                            // layout.
                            int pWidth = tagLayout.getWidth();
                            int pHeight = tagLayout.getHeight();
                            float cX = tagView.getX();
                            float cY = tagView.getY();
                            
                            float xRate = cX / pWidth;
                            float yRate = cY / pHeight;

                            Label label = (Label)tagView.getTag();
                            if (label != null) {
                                label.setX(xRate);
                                label.setY(yRate);

                                // The fractions overwrite the Label's x and y before it is written
                                // out.
                                array.put(toJson(label));
                            }
                        }
                    }
                    LogUtil.d(TAG, "next:" + array.toString());
                    
                    // With no tags the extra is null rather than "[]".
                    String labelString = null;
                    if (array.length() > 0) {
                        labelString = array.toString();
                    }
                    
                    Bundle bundle = new Bundle();
                    bundle.putString("intent label", labelString);
                    bundle.putString(INTENT_PASTER, getIntent().getStringExtra(INTENT_PASTER));
                    bundle.putSerializable(INTENT_GIF, getIntent().getSerializableExtra(INTENT_GIF));
                    
                    Intent intent = new Intent(TagActivity.this, PostTimelineActivity.class);
                    
                    // The hint is hidden while the layout is rendered so it is absent from the
                    // saved bitmaps, then shown again.
                    if(ltip.getVisibility()==View.VISIBLE){
                    	ltip.setVisibility(View.GONE);
                    	storeTempPictures(bundle);
                    	ltip.setVisibility(View.VISIBLE);
                    } else {
                    	storeTempPictures(bundle);
                    }
                    
                    // The topic id is forwarded only when the incoming intent has a non-empty one.
                    if(!TextUtils.isEmpty(getIntent().getStringExtra("intent topic id"))){                    
                    	intent.putExtra("intent topic id", getIntent().getStringExtra("intent topic id"));
                    }
                    intent.putExtras(bundle);
                    startActivity(intent);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            
            
        }
    }
    
    private void storeTempPictures(Bundle bundle){
    	// Renders timeline_image_layout first without the watermark into savedBitMap, then with it
    	// into savedWaterBitMap; the order of these captures is what makes them differ.
    	View view = findViewById(R.id.timeline_image_layout);
    	ImageUtils.savedBitMap = BaseUtil.viewToBitmap(view);
        // The watermark view lives inside tagLayout and is shown only for the captures, then set
        // back to INVISIBLE at the end.
        View waterView = tagLayout.findViewById(R.id.watermark);
        waterView.setVisibility(View.VISIBLE);
        ImageUtils.savedWaterBitMap = BaseUtil.viewToBitmap(view);
        // When GIF stickers exist, a watermarked frame without them becomes the background for
        // CaptureGifViewTask, whose returned path goes into the bundle as "intent gif path".
        if(gifLayout.getChildCount() > 0){
        	gifLayout.setVisibility(View.GONE);
        	Bitmap bitmapWithWater = BaseUtil.viewToBitmap(view);
        	gifLayout.setVisibility(View.VISIBLE);
        	String gifPath = new CaptureGifViewTask(bitmapWithWater, gifLayout, "temp_timeline").capture();
        	bundle.putString("intent gif path", gifPath);
        }
        waterView.setVisibility(View.INVISIBLE);
    }
    
public void addTag(Label label) {

    // Inflated with no parent; tagLayout supplies default layout params in addView.
    TagView tagView = (TagView) LayoutInflater.from(this).inflate(R.layout.tag_item, null);
    tagView.setTag(label);
    tagView.setText(label.getName());
    // Every new tag starts as type 1, so its first click sets direction 1 and flips it.
    tagView.setTagType(1);

    tagView.setDragable(true);
    tagView.setOnClickListener(tagClickListener);
    // The parent size is taken at the moment of adding, not updated later here.
    tagView.setParentDimension(tagLayout.getWidth(), tagLayout.getHeight());

    tagLayout.addView(tagView);
    
	final TagView tag = tagView;
	// ensureTagVisible runs 500 ms later on the view's message queue, so it acts after the layout
	// pass that addView requests.
	tag.postDelayed(new Runnable() {
		@Override
		public void run() {
			tag.ensureTagVisible();
		}
	}, 500);
}


    /**
     * Showing makes the shadow visible and slides the menu up; hiding slides it down and hides
     * both when the slide ends. Showing an already visible menu, or hiding a menu that is gone,
     * starts no animation.
     */
    public void showMenu(boolean show) {
        if (show) {
            if (rlShadowLayout.getVisibility()==View.GONE) {
                rlShadowLayout.setVisibility(View.VISIBLE);
            }
            if (llMenuLayout.getVisibility() == View.GONE) {
                llMenuLayout.setVisibility(View.VISIBLE);
                // Moves from one own height below its place to its place over 300 ms.
                TranslateAnimation ta =
                        new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f
                        );
                ta.setDuration(300);
                ta.setInterpolator(new AccelerateInterpolator(0.5f));
                llMenuLayout.startAnimation(ta);
            }

        } else {
            if (llMenuLayout.getVisibility() == View.VISIBLE) {
                TranslateAnimation ta =
                        new TranslateAnimation(
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f
                        );
                ta.setDuration(300);
                ta.setInterpolator(new AccelerateInterpolator(0.5f));

                ta.setAnimationListener(new TranslateAnimation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Both views are hidden only after the slide ends, so the menu stays
                        // visible while it moves out.
                        llMenuLayout.setVisibility(View.GONE);
                        rlShadowLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                llMenuLayout.startAnimation(ta);
            }
        }

    }
    
}
