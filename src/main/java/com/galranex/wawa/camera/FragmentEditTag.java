/*
 * Shows a photo and lets the user place, flip, drag and delete text labels on it, then packs those
 * labels for the next screen. Labels passed in the arguments as a JSON array string are parsed
 * into Label objects in viewDidLoad. Each one becomes a draggable TagView, and that view's tag
 * holds its Label. Tapping the tag layout opens FragmentSearchTag with the tap point, and its
 * callback posts MSG_ADD_TAG to EditHandler, which adds the chosen label; a long press stores
 * currentActionLabel and slides up a delete/cancel menu. The next-step button posts MSG_NEXT_STEP,
 * which captures the image layout, rewrites each label's x and y as fractions of the tag layout's
 * size, serializes the labels back to JSON and presents FragmentPostTimeline.
 */
package com.galranex.wawa.camera;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.util.ViewUtil;
import com.galranex.wawa.view.SquaredImageView;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.umeng.analytics.MobclickAgent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.utils.sqllite.ImageSqlInfo;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.activity.TuFragment;

/*
 * 标签添加与编辑界面
 * */
@SuppressLint("HandlerLeak")
public class FragmentEditTag extends TuFragment {

	/**
	 * Used both as the log tag and as the page name in the analytics page start/end calls.
	 */
	public static final String TAG = "FragmentEditTag";

	public static final int layoutId = R.layout.fragment_addtag;

	private LinearLayout llLeft;
	private LinearLayout llRight;
	private TagViewLayout tagLayout; // 标签容器
	private RelativeLayout rlShadowLayout; // 阴影背景
	private LinearLayout llMenuLayout; // 菜单
	private LinearLayout llDelete; // 删除菜单项
	private LinearLayout llCancel; // 取消菜单项

	private FrameLayout timelineImageLayout;
	private SquaredImageView timelineImage;

	// 传过来的参数
	private boolean fromCamera;
	private Bitmap timelineBitmap;
	private Bitmap timelineCapture;
	private List<Label> initLabelList;

	// 传递的sql
	private AlbumSqlInfo albumSqlInfo;
	private ImageSqlInfo imageSqlInfo;

	/**
	 * Read by deleteListener; it is not cleared after a delete or cancel, so it keeps the last
	 * long-pressed label.
	 */
	private Label currentActionLabel; // 当前进行操作的label，长按标签时候设置值

	// 消息处理器
	private EditHandler handler = new EditHandler(new WeakReference<FragmentEditTag>(this));

	public FragmentEditTag() {
		// The root layout has to be set before the view is built, because loadView looks up every
		// widget by id in it.
		this.setRootViewLayoutId(layoutId);
	};

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so each visible period of this screen is recorded as
		// one page view.
		MobclickAgent.onPageStart(TAG);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	protected void loadView(ViewGroup viewGroup) {
		// viewDidLoad and the handler depend on timelineImage, tagLayout and timelineImageLayout
		// being found here.
		llLeft = (LinearLayout) getViewById(R.id.titlebar_button_left);
		llRight = (LinearLayout) getViewById(R.id.titlebar_button_right);
		tagLayout = (TagViewLayout) getViewById(R.id.timeline_tag_layout);
		rlShadowLayout = (RelativeLayout) getViewById(R.id.shadow_layout);
		llMenuLayout = (LinearLayout) getViewById(R.id.menu_layout);
		llDelete = (LinearLayout) getViewById(R.id.button_delete);
		llCancel = (LinearLayout) getViewById(R.id.button_cancel);
		timelineImageLayout = (FrameLayout) getViewById(R.id.timeline_image_layout);
		timelineImage = (SquaredImageView) getViewById(R.id.timeline_image);

		llLeft.setOnClickListener(backListener);
		llRight.setOnClickListener(nextStepListener);
		tagLayout.setOnClickListener(tagLayoutListener);
		rlShadowLayout.setOnClickListener(shadowListener);
		llDelete.setOnClickListener(deleteListener);
		llCancel.setOnClickListener(cancelListener);
	}

	@Override
	protected void viewDidLoad(ViewGroup viewGroup) {
		// A fresh list is made on each view load, so parsed labels are not added twice from an
		// earlier load.
		initLabelList = new ArrayList<Label>();
		Bundle b = this.getArguments();
		if (b != null) {
			fromCamera = b.getBoolean("FromCamera");

			// A missing or recycled bitmap is ignored, which leaves timelineBitmap null; that null
			// is then passed on as "Bitmap" at the next step.
			Bitmap bm = (Bitmap) b.getParcelable("Bitmap"); // 接受传递来的图片
			if (bm != null && !bm.isRecycled()) {
				timelineBitmap = bm;
				timelineImage.setImageBitmap(timelineBitmap);
			}

			// Expects an array of objects with type, x, y, direction and name, plus id unless type
			// is 999, which is the same shape MSG_NEXT_STEP writes.
			String lableStr = b.getString("label"); // 接受传递来的标签（json数组的字符串形式）
			if (lableStr != null) {
				try {
					JSONArray arry = new JSONArray(lableStr);
					if (arry != null && arry.length() > 0) {
						for (int i = 0; i < arry.length(); i++) {
							JSONObject obj = arry.getJSONObject(i);
							if (obj != null) {
								Label lab = new Label();
								lab.setType(obj.getInt("type"));
								// In the stored form, x and y are fractions of the tag layout's
								// size (0.25 means a quarter of the width), as produced at the
								// next step.
								lab.setX((float) obj.getDouble("x"));
								lab.setY((float) obj.getDouble("y"));
								lab.setDirection(obj.getInt("direction"));
								lab.setName(obj.getString("name"));
								// 类型999的标签没有id
								if (lab.getType() != 999) {
									lab.setId(obj.getString("id"));
								}
								initLabelList.add(lab);
							}
						}
					}
				} catch (JSONException e) {
					// A bad entry stops the loop at that point; labels parsed before it stay in
					// initLabelList and are still added below.
					LogUtil.d(TAG, "get arry - " + e.toString());
				}
			}
		}

		// Tags are added in array order; this can run before tagLayout has been laid out, which is
		// why addTag rechecks visibility after a delay.
		for (Label label : initLabelList) {
			addTag(label);
		}
	}

	/**
	 * 返回
	 */
	public boolean onBackPressed() {
		// Taken before the dismiss so the previous screen can still be launched from this
		// activity.
		Activity act = getActivity();
		hubDismissRightNow();

		dismissActivityWithAnim(TuAnimType.pop);
		// 如果是从拍照传递来，则返回到tuSDK的拍照界面
		if (fromCamera) {
			// Came from the camera, so the camera screen is shown again.
			new ExtendCameraBaseComponentSimple().showCamera(act, TuAnimType.pop, TuAnimType.pop);
		} else {
			// Otherwise the edit/cut screen is reopened with the album and image info, which must
			// have been set through the setters to point back at the same photo.
			new EditAndCutComponentSimple().openEditTurnAndCut(act, albumSqlInfo, imageSqlInfo, TuAnimType.pop, TuAnimType.pop);
		}
		// Returning true reports the back press as handled.
		return true;
	}

	/**
	 * 添加标签
	 */
	public void addTag(Label label) {
		// Inflated without a parent; the layout params come from tagLayout.addView.
		final TagView tag = (TagView) LayoutInflater.from(this.getActivity()).inflate(R.layout.tag_item, null);
		// The Label stored as the view tag links the view to its data for deleteListener
		// (findViewWithTag), tagClickListener and the next step.
		tag.setTag(label);
		tag.setText(label.getName());
		// Every new tag starts as type 1 whatever the label's stored direction; the click listener
		// reads this type to decide the new direction.
		tag.setTagType(1);
		tag.setDragable(true); // 是否可以拖动
		tag.setOnClickListener(tagClickListener);

		// Read now; before tagLayout has been laid out, both values are still 0.
		tag.setParentDimension(tagLayout.getWidth(), tagLayout.getHeight()); // 设置tag父容器的宽高
		tagLayout.addView(tag);

		// After 500 ms layout has normally run, so ensureTagVisible can check the tag against real
		// sizes.
		tag.postDelayed(new Runnable() {
			@Override
			public void run() {
				tag.ensureTagVisible();
			}
		}, 500);
	}

	/**
	 * 长按标签后显示操作菜单
	 */
	public void showMenu(boolean isShow) {
		// The visibility checks make repeated calls with the same value do nothing.
		if (isShow) {
			if (rlShadowLayout.getVisibility() == View.GONE) {
				rlShadowLayout.setVisibility(View.VISIBLE); // 显示阴影层
			}
			if (llMenuLayout.getVisibility() == View.GONE) {
				// 向上进入显示
				llMenuLayout.setVisibility(View.VISIBLE);
				// Moves from one own height below (1) to its place (0), so the menu slides up into
				// view.
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1,
						Animation.RELATIVE_TO_SELF, 0);
				ta.setDuration(300);
				ta.setInterpolator(new AccelerateInterpolator(0.5f));
				llMenuLayout.startAnimation(ta);
			}
		} else {
			if (llMenuLayout.getVisibility() == View.VISIBLE) {
				// 向下推出隐藏
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
						Animation.RELATIVE_TO_SELF, 1);
				// Slides from its place (0) to one own height below (1) over 300 ms.
				ta.setDuration(300);
				ta.setInterpolator(new AccelerateInterpolator(0.5f));
				// Hiding is deferred until the slide ends so the menu stays visible while it moves
				// out; the shadow is hidden at the same time.
				ta.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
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

	/**
	 * 返回
	 */
	View.OnClickListener backListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			onBackPressed();
		}
	};

	/**
	 * 下一步
	 */
	View.OnClickListener nextStepListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Sent through the handler, so the next step runs on a later pass of the message loop,
			// not inside the click.
			handler.obtainMessage(EditHandler.MSG_NEXT_STEP).sendToTarget();
		}
	};

	/**
	 * 阴影背景点击事件
	 */
	View.OnClickListener shadowListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMenu(false);
		}
	};

	/**
	 * 删除菜单项按钮
	 */
	View.OnClickListener deleteListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Null if no tag has been long-pressed yet; in that case the menu is just closed.
			if (currentActionLabel != null) {
				// Finds the child whose tag equals the stored Label; if it has already been
				// removed, nothing happens.
				View view = tagLayout.findViewWithTag(currentActionLabel);
				if (view != null) {
					tagLayout.removeView(view);
				}
			}
			showMenu(false);
		}
	};

	/**
	 * 取消菜单项按钮
	 */
	View.OnClickListener cancelListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			showMenu(false);
		}
	};

	/**
	 * 标签容器点击事件
	 */
	TagViewLayout.OnClickListener tagLayoutListener = new TagViewLayout.OnClickListener() {

		// The tap point is passed to the search screen as "X" and "Y".
		@Override
		public void onClick(float x, float y) {
			// 传递点击坐标到搜索界面
			Bundle b = new Bundle();
			b.putFloat("X", x);
			b.putFloat("Y", y);
			FragmentSearchTag fragmentSearchTag = new FragmentSearchTag();
			fragmentSearchTag.setArguments(b);
			// The search screen hands the chosen label back through callback, which posts
			// MSG_ADD_TAG.
			fragmentSearchTag.setSearchTagCallback(callback);
			presentModalNavigationActivity(fragmentSearchTag, TuAnimType.push, TuAnimType.pop, false);
		}
	};

	/**
	 * 标签点击和长按事件监听器
	 */
	TagView.OnClickListener tagClickListener = new TagView.OnClickListener() {
		@Override
		public void onClick(View v) {
			LogUtil.d(TAG, "tag click");
			if (v != null && v instanceof TagView) {
				TagView tagv = (TagView) v;
				Label label = (Label) tagv.getTag(); // 获取Tag中存储的Label
				// The direction is set from the tag's type before it is reversed: type 1 gives
				// direction 1 and type 4 gives direction 0, and any other type leaves the
				// direction unchanged.
				switch (tagv.getTagType()) {
					case 1:
						label.setDirection(1); // 右
						break;
					case 4:
						label.setDirection(0); // 左
						break;
					default:
						break;
				}

				tagv.reverseTag();
				tagv.ensureTagVisible();
				// The same Label object was changed in place, so this puts back the object that
				// was already stored.
				tagv.setTag(label); // 更新Tag中存储的Label对象
			}
		}

		@Override
		public void onLongClick(View v) {
			LogUtil.d(TAG, "tag long click");
			// Assumes the view's tag is a Label, as set in addTag.
			currentActionLabel = (Label) v.getTag();
			showMenu(true);
		}
	};

	/**
	 * 搜索标签回调事件
	 */
	FragmentSearchTag.SearchTagCallback callback = new FragmentSearchTag.SearchTagCallback() {
		@Override
		public void onSearchResult(Label label) {
			LogUtil.d(TAG, "callback label : " + label.getName());
			// Posted instead of calling addTag directly, so the tag is added after the callback
			// returns, on the handler's thread.
			Message msg = handler.obtainMessage(EditHandler.MSG_ADD_TAG);
			msg.obj = label;
			msg.sendToTarget();
		}
	};

	/**
	 * 接收处理消息
	 */
	private class EditHandler extends Handler {
		/**
		 * Message codes: 0x01 adds msg.obj as a tag, and 0x02 builds the result and moves on.
		 */
		protected static final int MSG_ADD_TAG = 0x01;
		protected static final int MSG_NEXT_STEP = 0x02;

		private WeakReference<FragmentEditTag> weakReference;

		protected EditHandler(WeakReference<FragmentEditTag> wk) {
			this.weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Messages that arrive after the fragment has been collected are dropped.
			FragmentEditTag fragmentEditTag = weakReference.get();
			if (fragmentEditTag != null) {
				switch (msg.what) {
					case MSG_ADD_TAG: {// 添加标签
						Label label = (Label) msg.obj;
						if (label != null) {
							addTag(label);
						}
						break;
					}
					case MSG_NEXT_STEP:// 下一步
						try {
							// 截取标签布局图
							timelineCapture = ViewUtil.printScreen(timelineImageLayout);

							// These are the denominators of the position ratios; if the layout is
							// still unmeasured (0), the ratios become Infinity or NaN.
							int pWidth = tagLayout.getWidth();
							int pHeight = tagLayout.getHeight();

							JSONArray array = new JSONArray();
							// Every child is cast to TagView, so tagLayout must hold only tags
							// added by addTag.
							for (int i = 0; i < tagLayout.getChildCount(); i++) {
								TagView v = (TagView) tagLayout.getChildAt(i);

								float cX = v.getX();
								float cY = v.getY();
								// Example: a tag at x = 270 in a layout 1080 wide gives 270 / 1080
								// = 0.25.
								float xRate = cX / pWidth;
								float yRate = cY / pHeight;

								Label label = (Label) v.getTag();
								if (label != null) {
									// Writes the ratio into the shared Label in place, replacing
									// any earlier value.
									label.setX(xRate);
									label.setY(yRate);

									JSONObject obj = new JSONObject();
									obj.put("type", label.getType());
									obj.put("x", label.getX());
									obj.put("y", label.getY());
									obj.put("direction", label.getDirection());
									obj.put("name", label.getName());
									// Same rule as the parser: type 999 is written without an id.
									if (label.getType() != 999) {
										obj.put("id", label.getId());
									}
									array.put(obj);
								}
							}
							LogUtil.d(TAG, "next:" + array.toString());

							String str = null;
							// With no tags, "label" is put as null rather than an empty array
							// string.
							if (array.length() > 0) {
								str = array.toString();
							}

							Bundle b = new Bundle();
							b.putString("label", str);
							// Both the original photo and the captured photo with its tags are
							// passed on.
							b.putParcelable("Bitmap", timelineBitmap);
							b.putParcelable("CaptureBitmap", timelineCapture);
							b.putBoolean("FromCamera", fromCamera);
							hubDismissRightNow();

							// The current activity is dismissed before the post screen is
							// presented, so going back from there does not return here.
							dismissActivityWithAnim(TuAnimType.push);
							FragmentPostTimeline f = new FragmentPostTimeline();
							f.setArguments(b);
							f.setAlbumSqlInfo(albumSqlInfo);
							f.setImageSqlInfo(imageSqlInfo);
							presentModalNavigationActivity(f, TuAnimType.push, TuAnimType.pop, false);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						break;
				}
			}
		}
	}

	public AlbumSqlInfo getAlbumSqlInfo() {
		return albumSqlInfo;
	}

	/**
	 * Needed for onBackPressed and for the next step, which pass it on.
	 */
	public void setAlbumSqlInfo(AlbumSqlInfo albumSqlInfo) {
		this.albumSqlInfo = albumSqlInfo;
	}

	public ImageSqlInfo getImageSqlInfo() {
		return imageSqlInfo;
	}

	public void setImageSqlInfo(ImageSqlInfo imageSqlInfo) {
		this.imageSqlInfo = imageSqlInfo;
	}
}
