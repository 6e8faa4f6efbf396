/*
 * Lets the user add a description to a tagged photo and post it as a timeline entry. viewDidLoad
 * reads two bitmaps, a label and a camera flag from the arguments. It shows the capture bitmap as
 * a preview and writes the main bitmap to a cache file. postTimeline uploads that file with the
 * label and description as a form post. After a successful post, a PostHandler message closes the
 * screen 500 ms later and fires publish and share events using the share toggles. Back navigation
 * reopens FragmentEditTag with the same bitmap, label, flag and sql info.
 */
package com.galranex.wawa.camera;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galranex.wawa.Events;
import com.galranex.wawa.R;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.ImageTools;
import com.loopj.android.http.RequestParams;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.ref.WeakReference;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFragment;

public class FragmentPostTimeline extends TuFragment
{

	/**
	 * Passed to setRootViewLayoutId in the constructor so the base fragment inflates this layout.
	 */
	public static final int layoutId = R.layout.fragment_posttimtine;

	LinearLayout llLeft;
	LinearLayout llRight;

	ImageView ivTimeline;
	EditText etTimeline;
	/**
	 * The bitmap that is written to the upload file and handed back to FragmentEditTag;
	 * timelineCapture is only shown as the preview and passed with the share event.
	 */
	Bitmap timelineBitmap;

	TextView tvRemain;
	ImageView ivWeixin;
	ImageView ivWeibo;

	String labelString;
	private boolean fromCamera;
	private ImageSqlInfo imageSqlInfo;
	private AlbumSqlInfo albumSqlInfo;
	/**
	 * Written once in viewDidLoad from timelineBitmap; postTimeline does nothing while this is
	 * null or the file is not on disk.
	 */
	private File mFileUpload;
	private ProgressDialog mProgressDialog;

	public static final String TAG = "FragmentPostTimeline";

	Bitmap timelineCapture;
	
	/**
	 * Set only in the success callback; the handler checks it before sending the publish and share
	 * events.
	 */
	boolean alreadyPosted = false;
	
	/**
	 * Built once per instance from the external storage root; used as the upload file's directory.
	 */
	private String CACHE_FILE_PATH = Environment.getExternalStorageDirectory().getAbsolutePath()
			+ "/Android/data/com.galranex.wawa.activity/cache";

	public FragmentPostTimeline()
	{
		super();
		setRootViewLayoutId(layoutId);
	}
	
	@Override
	public void onResume()
	{
		super.onResume();
		// Paired with onPageEnd in onPause under the same TAG so analytics counts time on this
		// page.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause()
	{
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
	}

	@Override
	protected void loadView(ViewGroup rootView)
	{
		llLeft = (LinearLayout) getViewById(R.id.titlebar_button_left);
		llRight = (LinearLayout) getViewById(R.id.titlebar_button_right);

		ivTimeline = (ImageView) getViewById(R.id.post_image);
		etTimeline = (EditText) getViewById(R.id.edit_timeline_text);
		tvRemain = (TextView) getViewById(R.id.post_count);

		ivWeixin = (ImageView) getViewById(R.id.iv_weixin);
		ivWeibo = (ImageView) getViewById(R.id.iv_weibo);
	}

	@Override
	protected void viewDidLoad(ViewGroup rootView)
	{
		llLeft.setOnClickListener(this.backListener);
		llRight.setOnClickListener(this.postListener);

		// Reads the same keys that onBackPressed writes for FragmentEditTag, so both screens can
		// pass the photo back and forth.
		Bundle bundle = getArguments();
		if (bundle != null)
		{
			fromCamera = bundle.getBoolean("FromCamera");
			labelString = bundle.getString("label");
			Bitmap bitmap = bundle.getParcelable("Bitmap");
			Bitmap captureBitmap = bundle.getParcelable("CaptureBitmap");
			if (bitmap != null)
			{
				timelineBitmap = Bitmap.createBitmap(bitmap);
			}
			if (captureBitmap != null)
			{
				timelineCapture = Bitmap.createBitmap(captureBitmap);
			}

			// The preview is set only when a capture bitmap exists and has not been recycled;
			// otherwise the image view keeps its layout default.
			if (timelineCapture != null && !timelineCapture.isRecycled())
			{
				ivTimeline.setImageBitmap(timelineCapture);
			}
			if (timelineBitmap != null)
			{
				// The file name is the current time in milliseconds, so each load writes a new
				// cache file.
				mFileUpload = ImageTools.savePhotoToSDCard(timelineBitmap, CACHE_FILE_PATH, System.currentTimeMillis() + "");
			}
		}

		ivWeixin.setOnClickListener(weixinListener);
		ivWeibo.setOnClickListener(weiboListener);

		// 编辑框回车事件
		etTimeline.setOnEditorActionListener(new TextView.OnEditorActionListener()
		{

			@Override
			public boolean onEditorAction(TextView view, int actionId, KeyEvent event)
			{
				boolean result = false;
				// IME_NULL, IME_ACTION_SEARCH or a raw Enter key event count as handled; returning
				// true consumes the action after the counter is refreshed.
				switch (actionId)
				{
				case EditorInfo.IME_NULL:
				case EditorInfo.IME_ACTION_SEARCH:
					result = true;
					break;
				}
				if (result == false)
				{
					if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)
					{
						result = true;
					}

				}
				if (result)
				{
					int len = view.getText().length();
					// With MAX_COUNT 69 and 20 characters typed, remain is 49; nothing here limits
					// length, so the value can go negative.
					int remain = MAX_COUNT - len;
					tvRemain.setText("" + remain);
				}
				return result;
			}
		});

		// 编辑框字数变化事件
		etTimeline.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence sequence, int start, int before, int count)
			{
				// Recomputes the counter on every edit, the same way as the editor-action path.
				if (sequence != null)
				{
					int len = sequence.length();
					int remain = MAX_COUNT - len;
					tvRemain.setText("" + remain);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after)
			{
			}

			@Override
			public void afterTextChanged(Editable s)
			{
			}
		});

	}

	@Override
	public boolean onBackPressed()
	{
		// Closes this screen before presenting FragmentEditTag, which receives the bitmap, label,
		// flag and both sql info objects; returning true marks the back press as handled.
		hubDismissRightNow();
		dismissActivityWithAnim(TuAnimType.pop);

		Bundle b = new Bundle();
		b.putParcelable("Bitmap", timelineBitmap);
		b.putSerializable("label", labelString);
		b.putBoolean("FromCamera", fromCamera);
		
		FragmentEditTag fragmentEditTag = new FragmentEditTag();
		fragmentEditTag.setArguments(b);
		fragmentEditTag.setAlbumSqlInfo(albumSqlInfo);
		fragmentEditTag.setImageSqlInfo(imageSqlInfo);

		presentModalNavigationActivity(fragmentEditTag, TuAnimType.pop, TuAnimType.pop, false);
		return true;
	}

	public void postTimeline()
	{
		if (mFileUpload != null && mFileUpload.exists())
		{
			// The spinner is shown before the request is built and is hidden only by the handler's
			// close message.
			showDialog(true);
			RequestParams params = new RequestParams();
			try
			{
				params.put("img", mFileUpload);
			}
			catch (FileNotFoundException e)
			{
				// If the file cannot be opened, the stack trace is printed and the request is
				// still sent with the label and description.
				e.printStackTrace();
			}

			params.put("label", labelString);
			params.put("description", etTimeline.getText().toString());

			String url = NetConstants.URL_TIMELINE;

			// Only onSuccess is overridden here; it records the post and schedules the close
			// message instead of closing directly.
			RequestClient.getInstance().postFormParams(url, params, new HttpSuccessDelegator(ServerResponse.class, getActivity())
			{
				@Override
				public void onSuccess(ServerResponse response)
				{
					alreadyPosted = true;
					// The screen closes 500 ms after a successful post.
					handler.sendEmptyMessageDelayed(PostHandler.MSG_CLOSE, 500);
				}
			});
		}
	}

	public void showDialog(boolean isShow)
	{
		if (isShow)
		{
			// The dialog is created and shown on the first request; dismissing it keeps the
			// instance in the field.
			if (mProgressDialog == null)
			{
				mProgressDialog = new ProgressDialog(getActivity(), R.style.dialog_post_timeline);
				mProgressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				mProgressDialog.setCancelable(true);
				mProgressDialog.setMessage(null);
				mProgressDialog.show();
			}

		}
		else
		{
			if (mProgressDialog != null)
			{
				mProgressDialog.dismiss();
			}
		}
	}

	/** Listeners */
	View.OnClickListener backListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			onBackPressed();
		}
	};

	/** Listeners */
	View.OnClickListener postListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			postTimeline();
		}
	};

	/** Listeners */
	View.OnClickListener weiboListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// Flips the flag and swaps between the pressed and normal icons; the flag is read only
			// when the handler fires the share event.
			shareToWeibo = !shareToWeibo;
			ivWeibo.setImageResource(shareToWeibo? R.drawable.icon_weibo_pre_180 : R.drawable.icon_weibo_180);
		}
	};

	/** Listeners */
	View.OnClickListener weixinListener = new View.OnClickListener()
	{

		@Override
		public void onClick(View view)
		{
			// Same toggle pattern as the Weibo button, for the Weixin share flag.
			shareToWeixin  = !shareToWeixin;
			ivWeixin.setImageResource(shareToWeixin? R.drawable.icon_weixin_pre_180 : R.drawable.icon_weixin_180);
		}
	};
	
	/**
	 * Both share flags start off and are changed only by the icon listeners.
	 */
	boolean shareToWeixin = false;
	boolean shareToWeibo = false;
	
	/**
	 * The handler holds the fragment through a weak reference so a pending delayed message does
	 * not keep it reachable.
	 */
	private PostHandler handler = new PostHandler(new WeakReference<FragmentPostTimeline>(this));

	@SuppressLint("HandlerLeak")
	private class PostHandler extends Handler
	{
		// 发表成功关闭
		protected static final int MSG_CLOSE = 1;

		private WeakReference<FragmentPostTimeline> weakReference;

		protected PostHandler(WeakReference<FragmentPostTimeline> wk)
		{
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg)
		{
			super.handleMessage(msg);
			// If the fragment has been collected before the delayed message arrives, the message
			// is ignored.
			FragmentPostTimeline fragment = weakReference.get();
			if (fragment == null)
			{
				return;
			}
			switch (msg.what)
			{
			case MSG_CLOSE:
				// 发布通知
				showDialog(false);
				
				hubDismissRightNow();
				dismissActivityWithAnim(TuAnimType.pop);
				
				// Events are sent only after a successful post, and the share event carries the
				// preview capture bitmap and both toggles.
				if(alreadyPosted){
					
					Events.notifyEvent(Events.TIMELINE_PUBLISHED);
					Events.notifyShareEvent(shareToWeixin, shareToWeibo, timelineCapture);
					
				}
				break;

			default:
				break;
			}
		}
	}

	/**
	 * The sql info accessors let the caller attach album and image data that onBackPressed hands
	 * on to FragmentEditTag.
	 */
	public AlbumSqlInfo getAlbumSqlInfo()
	{
		return albumSqlInfo;
	}

	public void setAlbumSqlInfo(AlbumSqlInfo albumSqlInfo)
	{
		this.albumSqlInfo = albumSqlInfo;
	}

	public ImageSqlInfo getImageSqlInfo()
	{
		return imageSqlInfo;
	}

	public void setImageSqlInfo(ImageSqlInfo imageSqlInfo)
	{
		this.imageSqlInfo = imageSqlInfo;
	}
	
	/**
	 * The character budget from which both text listeners compute the remaining count.
	 */
	public static final int MAX_COUNT = 69;
}
