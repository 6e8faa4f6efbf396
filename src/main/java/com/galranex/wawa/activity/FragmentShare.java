/*
 * Shows two switchable lists under a sliding tab cursor: a timeline feed with an auto-rolling
 * banner carousel as its header, and a list of recommended groups. Each list first fills from the
 * local database cache. It is then refreshed from the server, and the response is written back to
 * the cache. A pull on the feed fetches banners first, and that request's onFinish then reloads
 * the first feed page, which ends the pull. Scrolling to the bottom appends further pages using
 * nextId. Network callbacks for like, follow, delete and paging hand their view updates to
 * ShareHandler, which also drives the carousel timer.
 */
package com.galranex.wawa.activity;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.AnimationUtils;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.Events;
import com.galranex.wawa.Listeners;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.enums.BannerType;
import com.galranex.wawa.layout.IgnorableFrameLayout;
import com.galranex.wawa.model.BannerList;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LikeResult;
import com.galranex.wawa.model.PostComment;
import com.galranex.wawa.model.RecommendGroup;
import com.galranex.wawa.model.RecommendLayout;
import com.galranex.wawa.model.RecommendList;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.TopBanner;
import com.galranex.wawa.model.event.ShareInfo;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.provider.DBUtils;
import com.galranex.wawa.provider.table.TTimeLine;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.util.NetworkUtil;
import com.galranex.wawa.util.PreferencesUtil;
import com.galranex.wawa.util.ShareUtil;
import com.galranex.wawa.util.ViewUtil;
import com.galranex.wawa.view.CommonBottomDialog;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.HorizontalProgressBarWithNumber;
import com.galranex.wawa.view.LoginDialog;
import com.galranex.wawa.view.SystemItemsDialog;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.privania.app.camera.CameraManager;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Builds its whole view tree once in onCreate and returns that same tree from each onCreateView.
 * It is its own pager listener, for the carousel timer, and its own click listener, for the title
 * bar buttons and the two category tabs.
 */
public class FragmentShare extends Fragment implements ViewPager.OnPageChangeListener,
		OnClickListener {
	/**
	 * Renders RecommendGroup rows: a per-letter title, view and like counts, and a grid of
	 * thumbnails. The grid layout is picked by how many timelines the group holds.
	 */
	public class RecommendTimelineAdapter<T> extends CommonAdapter<T> {

		public RecommendTimelineAdapter(Context context, List<T> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		private class RecommendTimelineClickListener implements OnClickListener {

			private Timeline timeline;

			public RecommendTimelineClickListener(Timeline timeline) {
				this.timeline = timeline;
			}

			@Override
			public void onClick(View v) {
				TimelineActivity.startTimelineActivityForResult(FragmentShare.this, timeline);
			}

		}

		@Override
		public void convert(CommonViewHolder helper, T item) {
			RecommendGroup tl = null;
			// Items of any other type leave the row exactly as the recycled view last showed it.
			if (item instanceof RecommendGroup) {
				tl = (RecommendGroup) item;
			} else {
				return;
			}
			LinearLayout v = helper.getView(R.id.title_container);
			setTitle(v, tl.getTitle());
			helper.setText(R.id.format_view_count, tl.getFormattedViewCount());
			helper.setText(R.id.format_like_count, tl.getFormattedLikeCount());
			List<Timeline> timelines = tl.getTimelineList();
			RecommendLayout layout = tl.getLayout();
			// Rows are recycled, so all four grid variants are hidden first, and then exactly one
			// is made visible below.
			helper.setVisibility(R.id.recommend_size_4, View.GONE);
			helper.setVisibility(R.id.recommend_size_top_5, View.GONE);
			helper.setVisibility(R.id.recommend_size_bottom_5, View.GONE);
			helper.setVisibility(R.id.recommend_size_6, View.GONE);
			// Four timelines use the 4-grid. Five timelines with a layout use the top variant when
			// the layout type is 1 and the bottom variant otherwise. Every other case uses the
			// 6-grid container with the plain "image_size" prefix. That includes five timelines
			// with no layout, six timelines, or any other count. For example, five timelines and a
			// null layout show recommend_size_6 and look up image_size5_1 to image_size5_5.
			if (timelines.size() == 4) {
				helper.setVisibility(R.id.recommend_size_4, View.VISIBLE);
				renderRecommendTimeline(helper, layout, timelines, "image_size",
						"timeline_gif_layout");
			} else if (timelines.size() == 5 && layout != null) {
				if(layout.getType() == 1){
					helper.setVisibility(R.id.recommend_size_top_5, View.VISIBLE);
					renderRecommendTimeline(helper, layout, timelines, "image_size_top",
							"timeline_gif_layout_top");
				}else{
					helper.setVisibility(R.id.recommend_size_bottom_5, View.VISIBLE);
					renderRecommendTimeline(helper, layout, timelines, "image_size_bottom",
							"timeline_gif_layout_bottom");
				}
			} else {
				helper.setVisibility(R.id.recommend_size_6, View.VISIBLE);
				renderRecommendTimeline(helper, layout, timelines, "image_size",
						"timeline_gif_layout");
			}
		}

		/**
		 * Resolves view IDs by resource name at run time, as prefix + count + "_" + (i+1). For
		 * example, "image_size_top" with 5 timelines at i = 0 gives "image_size_top5_1", and the
		 * GIF layout ID is built the same way from gif_prefix. The layout XML must therefore
		 * define one ID per slot for every count that can reach here.
		 */
		private void renderRecommendTimeline(CommonViewHolder helper,
				RecommendLayout layout, List<Timeline> timelines,String prefix, String gif_prefix) {
			for (int i = 0; i < timelines.size(); i++) {
				Timeline timeline = timelines.get(i);
				int viewId = getResources().getIdentifier(
						prefix + timelines.size() + "_" + (i + 1), "id",
						mContext.getPackageName());
				// The layout's image replaces the thumbnail only for the one timeline whose ID
				// matches the layout's timeline ID, and only when that image URL is not empty.
				if (layout != null
						&& !TextUtils.isEmpty(layout.getImgURL())
						&& layout.getTimelineID().equals(
								timeline.getTimelineID())) {
					helper.setImageByUrl(viewId, layout.getImgURL());
				} else {
					helper.setImageByUrl(viewId, timeline.getThumbnailURL());
				}
				// Each slot gets its own listener holding its timeline, so a tap opens that exact
				// timeline, whatever the row position.
				helper.getView(viewId).setOnClickListener(
						new RecommendTimelineClickListener(timeline));
				helper.setGifLayout(getActivity(), getResources()
						.getIdentifier(
								gif_prefix + timelines.size() + "_" + (i + 1), "id",
								mContext.getPackageName()), timeline
						.getGifPasterList());
			}
		}

		/**
		 * Inflates one title_letter view per character. The last letter hides its separator line.
		 * The letter at index length/2 swaps to the white TextView. For "ABCDE" (length 5) that is
		 * 'C' at index 2; for "ABCD" (length 4) it is 'C' at index 2 as well. An empty title adds
		 * no views. Old letters are removed first because the row is recycled.
		 */
		private void setTitle(LinearLayout v, String title) {
			v.removeAllViews();
			LayoutInflater inflater = getActivity().getLayoutInflater();

			char[] t = title.toCharArray();
			for (int i = 0; i < t.length; i++) {
				View letter = inflater.inflate(R.layout.title_letter, null);
				if (i == t.length - 1) {
					View line = letter.findViewById(R.id.line);
					line.setVisibility(View.GONE);
				}
				TextView letterV = (TextView) letter.findViewById(R.id.letter);
				if (i == t.length / 2) {
					letterV.setVisibility(View.GONE);
					letterV = (TextView) letter.findViewById(R.id.letter_white);
					letterV.setVisibility(View.VISIBLE);
				}
				letterV.setText(String.valueOf(t[i]));
				v.addView(letter);
			}
		}

		/**
		 * The "more" button's listener reads the row's holder from the view tag to find which
		 * group was tapped.
		 */
		@Override
		public void setListeners(CommonViewHolder helper) {
			helper.setOnClickListener(R.id.recommend_more, recommendMoreListener);
		}

	}

	/**
	 * Adds this fragment's click handlers to the feed rows drawn by TimelineAdapter. The listeners
	 * find the row through the CommonViewHolder stored as each view's tag.
	 */
	public class ShareTimelineAdapter<T> extends TimelineAdapter<T> {
		public ShareTimelineAdapter(Context context, List<T> datas,
				int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void setListeners(CommonViewHolder helper) {
			helper.setOnClickListener(R.id.user_follow_button, followListener);
			helper.setOnClickListener(R.id.timeline_image, imageListener);
			helper.setOnClickListener(R.id.timeline_like_btn, likeListener);
			helper.setOnClickListener(R.id.timeline_review_btn, reviewListener);
			helper.setOnClickListener(R.id.timeline_share_btn, shareListener);
			helper.setOnClickListener(R.id.timeline_message_btn, msgListener);
			helper.setOnClickListener(R.id.user_pretty_button, showDialogListener);
			helper.setOnClickListener(R.id.user_image_layout, gotoHomeListener);
			helper.setOnClickListener(R.id.user_info_layout, gotoHomeListener);
			// The header reuses reviewListener, so tapping it opens the same timeline detail
			// screen as the review button.
			helper.setOnClickListener(R.id.timeline_header, reviewListener);

			// Only the TagView children present when the listeners are set receive tagListener;
			// other child types are skipped.
			View frameLayout = helper.getView(R.id.timeline_tag_layout);
			if (frameLayout instanceof TagViewLayout) {
				TagViewLayout frame = (TagViewLayout) frameLayout;
				for (int i = 0; i < frame.getChildCount(); i++) {
					View view = frame.getChildAt(i);
					if (view instanceof TagView) {
						TagView t = (TagView) view;
						t.setOnClickListener(tagListener);
					}
				}
			}
		}
	}

	/**
	 * Runs on the thread that created it, which is the thread constructing the fragment. Network
	 * callbacks post here rather than touching views directly. A message is ignored once the weak
	 * reference no longer yields the fragment.
	 */
	private class ShareHandler extends Handler {
		private static final int MSG_ROLL = 1;
		protected static final int MSG_KEEP_SILENT = 2;
		protected static final int MSG_BREAK_SILENT = 3;
		protected static final int MSG_UPDATE_LIST_NEXT = 7;
		protected static final int MSG_UPDATE_LIST_VIEW = 8;
		protected static final int MSG_UPDATE_LIKE = 9;
		protected static final int MSG_UPDATE_UNLIKE = 16;
		protected static final int MSG_UPDATE_FOLLOW = 17;
		protected static final int MSG_UPDATE_UNFOLLOW = 18;
		protected static final int MSG_REFRESH_COMPLETE = 19;
		protected static final int MSG_DELETE_TIMELINE = 20;
		protected static final int MSG_UPDATE_RECOMMEND_DATA = 21;
		/**
		 * Used both as the carousel roll interval and as the wait before rolling resumes after a
		 * drag: 4000 ms.
		 */
		protected static final long MSG_DELAY = 4000L;

		/**
		 * The next pager index MSG_ROLL will move to. It is advanced by each roll and reset by
		 * onPageSelected.
		 */
		private volatile int pageStart = 1;

		private WeakReference<FragmentShare> weakReference;

		protected ShareHandler(WeakReference<FragmentShare> wk){
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FragmentShare fragment = weakReference.get();
			if (fragment != null) {
				// Any incoming message cancels a pending roll. Only MSG_ROLL and MSG_BREAK_SILENT
				// schedule a new one, so after a like or a list update the carousel stays still
				// until the next break-silent. MSG_KEEP_SILENT has no case of its own; this
				// cancellation is its whole effect, and that is how a drag pauses the carousel.
				if(hasMessages(MSG_ROLL)){
					removeMessages(MSG_ROLL);
				}
				switch (msg.what) {
				case MSG_UPDATE_FOLLOW: {
					CommonViewHolder helper = (CommonViewHolder) msg.obj;
					int position = helper.getPosition();
					// One user can own several rows, so every timeline by the tapped owner (arg1)
					// is marked followed. The holder may have been recycled, so its button image
					// changes right away only while it still shows that owner.
					findSamePersonAndChangeFollowedValue(msg.arg1, 1);
					if (position > -1 && position < timelines.size()) {
						Timeline timeline = timelines.get(position);
						if (timeline != null && timeline.getOwner().getIntUserID() == msg.arg1) {
							helper.setImageResource(R.id.user_follow_button,
									R.drawable.btn_unfollow);
						}
					}
				}
					break;
				case MSG_UPDATE_UNFOLLOW: {
					CommonViewHolder helper = (CommonViewHolder) msg.obj;
					int position = helper.getPosition();
					findSamePersonAndChangeFollowedValue(msg.arg1, 0);
					if (position > -1 && position < timelines.size()) {
						Timeline timeline = timelines.get(position);
						if (timeline != null && timeline.getOwner().getIntUserID() == msg.arg1) {
							helper.setImageResource(R.id.user_follow_button,
									R.drawable.btn_follow);
						}
					}
				}
					break;
				case MSG_UPDATE_LIKE: {
					// The position was captured when the like was tapped, so it is checked against
					// the current list size before use. The list may have shrunk since.
					LikeResultBuf buf = (LikeResultBuf) msg.obj;
					CommonViewHolder helper = buf.helper;
					int position = buf.position;
					if (position > -1 && position < timelines.size()) {
						Timeline timeline = timelines.get(position);
						if (timeline != null) {
							timeline.setLiked(true);
							timeline.setLikedCount(buf.result
									.getLikedCount());
							timeline.setFormattedLikedCount(buf.result
									.getFormattedLikedCount());
							helper.setImageResource(R.id.timeline_like_image,
									R.drawable.icon_liked);
							helper.setText(R.id.timeline_like_count,
									timeline.getFormattedLikedCount());
							listViewAdapter.setLikeCounterColor(helper, timeline);
						}
					}
				}
					break;
				case MSG_UPDATE_UNLIKE: {
					LikeResultBuf buf = (LikeResultBuf) msg.obj;
					CommonViewHolder helper = buf.helper;
					int position = buf.position;
					if (position > -1 && position < timelines.size()) {
						Timeline timeline = timelines.get(position);
						if (timeline != null) {
							timeline.setLiked(false);
							timeline.setLikedCount(buf.result
									.getLikedCount());
							timeline.setFormattedLikedCount(buf.result
									.getFormattedLikedCount());
							helper.setImageResource(R.id.timeline_like_image,
									R.drawable.icon_like);
							helper.setText(R.id.timeline_like_count,
									timeline.getFormattedLikedCount());
							listViewAdapter.setLikeCounterColor(helper, timeline);
						}
					}
				}
					break;
				// Restarts rolling one delay later. Since the idle state itself posts this message
				// after MSG_DELAY, the first roll after a drag comes about 8 s after the pager
				// settles.
				case MSG_BREAK_SILENT:
					sendEmptyMessageDelayed(MSG_ROLL, MSG_DELAY);
					break;
				// Moves to pageStart, advances it, then schedules the next roll after MSG_DELAY (4
				// s). onPageSelected overwrites pageStart with the page after the one selected.
				case MSG_ROLL:
					viewPager.setCurrentItem(pageStart++, true);
					sendEmptyMessageDelayed(MSG_ROLL, MSG_DELAY);
					break;
				// isGettingNext is checked again here because several scroll events can queue this
				// message before the first one runs.
				case MSG_UPDATE_LIST_NEXT:
					if (!isGettingNext) {
						LogUtil.d(TAG, "getting next data");
						isGettingNext = true;
						loadTimelineNextPage();
					}
					break;
				case MSG_UPDATE_LIST_VIEW:
					// This message clears isGettingNext, as does the onFinish of loadTimelineNextPage,
					// which sends it after a response that carries a list.
					isGettingNext = false;
					listViewAdapter.notifyDataSetChanged();
					break;
				case MSG_REFRESH_COMPLETE:
					ptrShareFrame.refreshComplete();
					break;
				case MSG_DELETE_TIMELINE:
					// The deleted timeline is found by its ID, since the list may have changed.
					for (int i = 0; i < timelines.size(); i++) {
						// msg.obj is the timeline ID string sent by postDeleteTimeline. Only the
						// first matching row is removed.
						if (msg.obj.equals(timelines.get(i).getTimelineID())) {
							timelines.remove(i);
							break;
						}
					}
					listViewAdapter.notifyDataSetChanged();
					break;
				case MSG_UPDATE_RECOMMEND_DATA:
					refreshRecommendTimeline();
					break;
				default:
					break;
				}
			}
		}

		public void setPageStart(int pageStart) {
			this.pageStart = pageStart;
		}
	}

	/**
	 * getCount returns Integer.MAX_VALUE so the pager looks endless. Each position maps onto the
	 * view list by modulo; for example, with 3 views, position 7 uses view 1. destroyItem leaves
	 * views in place, and instantiateItem detaches a view from its old parent before re-adding it.
	 */
	public class BannerAdapter extends PagerAdapter {
		private ArrayList<View> viewlist;

		public BannerAdapter(ArrayList<View> viewlist) {
			this.viewlist = viewlist;
		}

		@Override
		public int getCount() {
			return Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {

		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// With the default offscreen limit the pager keeps three pages at once.
			// createBannerViews doubles a two-banner list to four views so that those three pages
			// never need the same view.
			if (viewlist.get(position % viewlist.size()).getParent() != null)
				((ViewPager) viewlist.get(position % viewlist.size())
						.getParent()).removeView(viewlist.get(position
						% viewlist.size()));
			((ViewPager) container).addView(
					viewlist.get(position % viewlist.size()), 0);
			View view = viewlist.get(position % viewlist.size());
			// The banner is picked by the same modulo as the view. createBannerViews builds one
			// view per banner, so both lists have the same size.
			final TopBanner banner = bannerList.get(position
					% bannerList.size());
			final BannerHolder holder = (BannerHolder) view.getTag();
			if (banner != null && holder != null) {
				holder.bannerLayout.setOnClickListener(pagerListener);
				ImageLoader.getInstance().displayImage(
						banner.getW1242ImgURL(),
						holder.bannerImage,
						WawaApplication.displayImageOptions,
						new ImageLoadingListener() {

							@Override
							public void onLoadingStarted(String imageUri,
									View view) {
								holder.bannerProgress.setVisibility(View.VISIBLE);
								holder.bannerImage.setVisibility(View.INVISIBLE);
							}

							@Override
							public void onLoadingFailed(String imageUri,
									View view, FailReason failReason) {
							}
							
							@Override
							public void onLoadingComplete(String imageUri,
									View view, Bitmap loadedImage) {
								holder.bannerProgress.setVisibility(View.GONE);
								holder.bannerImage.setVisibility(View.VISIBLE);
							}

							@Override
							public void onLoadingCancelled(String imageUri,
									View view) {
							}
							
						}, new ImageLoadingProgressListener() {

							@Override
							public void onProgressUpdate(String imageUri,
									View view, int current, int total) {
								// Converts bytes loaded into a percent, such as 512 of 2048 giving
								// 25.
								holder.bannerProgress.setProgress(current * 100 / total);
							}
						});
			}
			// The returned view is the holder's bannerLayout, so pagerListener can read the
			// BannerHolder back from its tag.
			view.setOnClickListener(pagerListener);
			return view;
		}
	}

	/**
	 * Stored as the tag of its banner layout, which ties each carousel page to its views and its
	 * TopBanner.
	 */
	public class BannerHolder {
		RelativeLayout bannerLayout;
		ImageView bannerImage;
		HorizontalProgressBarWithNumber bannerProgress;
		TopBanner banner;
	}

	/**
	 * Carries a like or unlike response, with the row position and holder it applies to, through a
	 * handler message.
	 */
	public class LikeResultBuf {
		int position;
		CommonViewHolder helper;
		LikeResult result;
	}

	/**
	 * Request code for the topic screen opened from a banner. A RESULT_OK reply reloads the first
	 * feed page.
	 */
	private static final int REQUEST_TOPIC = 100;
	private static final long ANIMATION_DURATION = 300;
	public static final String TAG = "FragmentShare";
	private ListView shareListView;
	private ListView recommendListView;
	private TimelineAdapter<?> listViewAdapter;
	private RecommendTimelineAdapter<?> recommendListViewAdapter;
	private boolean showBanner = false;
	private boolean bannerShowed = false;
	private List<TopBanner> bannerList;
	private ViewPager viewPager;
	private ArrayList<View> bannerViewList;
	private PagerAdapter bannerAdapter;
	private LinearLayout buttonLeft;
	private LinearLayout buttonRight;
	private ImageView ivLeft;
	private List<Timeline> timelines;
	private List<RecommendGroup> recommendGroups;
	private String nextId = "";
	private View contentView;
	private boolean dataPrepared = false;
	private boolean isGettingNext = false;
	private ShareHandler handler = new ShareHandler(new WeakReference<>(this));
	private ShareUtil shareUtil;
	private boolean viewCreated = false;
	private IgnorableFrameLayout ptrRecommendFrame;
	private IgnorableFrameLayout ptrShareFrame;
	private View beautyCategory;
	private View recommendCategory;
	private TimeInterpolator animatorInterpolator;
	private View slider;
	private View categoryContainer;
	private boolean isInitedRecommend;

	/**
	 * Orders timelines newest first by parsed creation date. If either date cannot be parsed the
	 * pair compares equal, and those rows keep their relative order in the stable
	 * Collections.sort.
	 */
	private Comparator timelineComparator = new Comparator<Timeline>() {

		@Override
		public int compare(Timeline lhs, Timeline rhs) {
			Date ld = DateUtil.stringToDate(lhs.getCreated());
			Date rd = DateUtil.stringToDate(rhs.getCreated());
			if (ld != null && rd != null) {
				return rd.compareTo(ld);
			} else {
				return 0;
			}
		}

	};
	/**
	 * Sorts banners by ascending index; for example, indexes 3, 1, 2 give pages 1, 2, 3.
	 */
	private Comparator bannerComparator = new Comparator<TopBanner>() {

		@Override
		public int compare(TopBanner lhs, TopBanner rhs) {
			if (lhs.getIndex() > rhs.getIndex()) {
				return 1;
			} else if (lhs.getIndex() < rhs.getIndex()) {
				return -1;
			} else {
				return 0;
			}
		}

	};

	/**
	 * Publishing or an explicit refresh event reloads the first feed page. A share event queues a
	 * Weibo task, a WeChat task, or both, according to the two boolean flags in the extras.
	 */
	private BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(Events.TIMELINE_PUBLISHED)
					|| intent.getAction().equals(Events.REFRESH_TIMELINE)) {
				refreshTimelineFirstPage();
			} else if (intent.getAction().equals(Events.EVENT_SHARE_TO)) {
				Bundle b = intent.getExtras();
				if (b != null) {
					ShareInfo shareInfo = (ShareInfo) b
							.getSerializable("TIMELINE");
					boolean shareToWB = b.getBoolean("SHARE_TO_WB");
					boolean shareToWX = b.getBoolean("SHARE_TO_WX");
					if (shareToWB) {
						shareUtil.addTask(shareInfo.getWeibo(),
								ShareUtil.ShareType.SHARE_TO_WB);
					}
					if (shareToWX) {
						shareUtil.addTask(shareInfo.getWechat(),
								ShareUtil.ShareType.SHARE_TO_WX);
					}
				}
			}
		}

	};

	/**
	 * NO_ACTION banners do nothing. TOPIC_PAGE banners open the topic screen for a result, and
	 * every other type opens the banner's event object in the web screen.
	 */
	public OnClickListener pagerListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			BannerHolder holder = (BannerHolder) v.getTag();
			if (holder != null) {
				TopBanner banner = holder.banner;
				if (!BannerType.NO_ACTION.equals(banner.getBannerTypeEnum())) {
					if (banner.getBannerTypeEnum() != BannerType.TOPIC_PAGE) {
						WebSharableActivity.showEvent(getActivity(),
								banner.getEventObject());
					}else{
						Intent intent = new Intent(getActivity(), TopicTimelineActivity.class);
						Bundle bundle = new Bundle();
						bundle.putSerializable("bundle topic banner", banner);
						intent.putExtras(bundle);
						startActivityForResult(intent, REQUEST_TOPIC);
					}
					Log.d(TAG, "banner index:" + banner.getIndex());
				}
			}
		}
	};

	public OnClickListener followListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final CommonViewHolder helper = (CommonViewHolder) v.getTag();
			follow(helper);
		}

	};

	public OnClickListener recommendMoreListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final CommonViewHolder helper = (CommonViewHolder) v.getTag();
			int position = helper.getPosition();
			if(position >= 0 && position < recommendGroups.size()){
				RecommendGroup recommendGroup = recommendGroups.get(position);
				if(recommendGroup != null){
					RecommendGroupActivity.toRecommendListActivity(getActivity(), recommendGroup.getRecommendID(), recommendGroup.getTitle());
				}
			}
		}

	};

	/**
	 * Tells a single tap from a double tap with a counter that flips between 0 and 1. A first tap
	 * sets 1 and schedules a preview 500 ms later. A second tap inside that window flips it back
	 * to 0 and likes at once, and the pending runnable then sees 0 and does nothing. For example,
	 * taps at 0 ms and 300 ms give a like; a lone tap opens the preview at 500 ms.
	 */
	public OnClickListener imageListener = new OnClickListener() {

		private int clickCounter = 0;

		@Override
		public void onClick(View v) {
			clickCounter++;
			clickCounter %= 2;
			final CommonViewHolder helper = (CommonViewHolder) v.getTag();
			final int position = helper.getPosition();
			if (clickCounter == 1) {
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						if (clickCounter == 1) {
							if (position > -1 && position < timelines.size()) {
								Timeline timeline = timelines.get(position);
								if (timeline != null) {
									Intent intent = new Intent(getActivity(),
											PreviewActivity.class);
									intent.putExtra("intent timeline", timeline);
									startActivity(intent);
									// The counter is reset only after the preview is opened, so
									// the next tap counts as a new first tap.
									clickCounter = 0;
								}
							}
						}
					}
				}, 500);
			} else {
				like(position, helper);
			}
		}
	};

	public OnClickListener likeListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			final CommonViewHolder helper = (CommonViewHolder) v.getTag();
			int position = helper.getPosition();
			// like() itself does no bounds check, so it is done here first. like() then chooses
			// like or unlike from the timeline's current state.
			if (position > -1 && position < timelines.size()) {
				Timeline timeline = timelines.get(position);
				if (timeline != null) {
					like(position, helper);
				}
			}
		}
	};

	public OnClickListener showDialogListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			SystemItemsDialog.showHowToGetRecommendPicDialog(getContext());
		}
	};

	public OnClickListener reviewListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Timeline timeline = getTimelineByClickedView(v);
			if (timeline != null) {
				TimelineActivity.startTimelineActivityForResult(FragmentShare.this, timeline);
			}
		}
	};

	/**
	 * Supplies the shared ShareTimelineListener with the tapped row's timeline, a screenshot of
	 * its image layout, and its image, GIF and tag views. Each is looked up through the row's
	 * holder tag.
	 */
	private OnClickListener shareListener = new Listeners.ShareTimelineListener() {

		@Override
		protected Timeline getTimeline(View v) {
			return getTimelineByClickedView(v);
		}

		@Override
		protected Bitmap getTimelineBitmap(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			View view = helper.getConvertView().findViewById(
					R.id.timeline_image_layout);
			return ViewUtil.printScreen(view);
		}

		@Override
		protected Context getContext() {
			return getActivity();
		}

		@Override
		protected View getTimeLineImageView(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			View timelineImage = helper.getConvertView().findViewById(
					R.id.timeline_image);
			return timelineImage;
		}

		@Override
		protected GifViewLayout getGifViewLayout(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			GifViewLayout gifViewLayout = (GifViewLayout) helper
					.getConvertView().findViewById(R.id.timeline_gif_layout);
			return gifViewLayout;
		}

		@Override
		protected View getTagViewLayout(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			return helper.getConvertView().findViewById(R.id.timeline_tag_layout);
		}
	};

	/**
	 * On the user's own timeline this button offers deletion; on anyone else's it opens a direct
	 * message to the owner.
	 */
	private OnClickListener msgListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			Timeline timeline = getTimelineByClickedView(v);
			if (timeline != null) {
				if(AppInfoUtil.isSelfUserId(timeline.getOwner().getIntUserID())){
					showDeleteDialog(timeline.getTimelineID());
				}else{
					DirectMessageActivity.toDirectMessageActivity(getActivity(), timeline
							.getOwner().getIntUserID(), timeline.getOwner()
							.getUserName());
				}
			}
		}
	};
	
	public OnClickListener gotoHomeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			Timeline tl = getTimelineByClickedView(v);
			if (tl != null) {
				OtherHomeActivity.toOtherHomeActivity(getContext(), tl.getOwner().getIntUserID());
			}
		}
	};

	/**
	 * Label type 0 opens the action tag screen, 1 the brand screen and 999 the custom screen. Any
	 * other type starts nothing.
	 */
	public TagView.OnClickListener tagListener = new TagView.OnClickListener() {
		@Override
		public void onClick(View v) {
			Label label = (Label)v.getTag();
			if(label != null){
				LogUtil.d(TAG, "tag click - " + label.getName());
				Bundle b = new Bundle();
				b.putSerializable("label", label);
				Intent intent = null;
				switch (label.getType()) {
					case 0:
						intent = new Intent(getActivity(), TagActionActivity.class);
						break;
					case 1:
						intent = new Intent(getActivity(), TagBrandActivity.class);
						break;
					case 999:
						intent = new Intent(getActivity(), TagCustomActivity.class);
						break;
				}
				if(intent != null) {
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}

		@Override
		public void onLongClick(View v) {
			Label label = (Label)v.getTag();
			if(label != null){
				LogUtil.d(TAG, "tag long click - " + label.getName());
			}
		}
	};

	/**
	 * The view tree is built here rather than in onCreateView, guarded by viewCreated so it
	 * happens once per instance. initData must come first because initView hands its lists to the
	 * adapters. The cache loads are posted to the handler, so they run after the views and
	 * shareUtil exist.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (!viewCreated) {
			this.animatorInterpolator = AnimationUtils.loadInterpolator(getActivity(),
					android.R.interpolator.accelerate_decelerate);
			initData(getArguments());
			initView();
			Events.registerEvent(Events.TIMELINE_PUBLISHED, receiver);
			Events.registerEvent(Events.REFRESH_TIMELINE, receiver);
			Events.registerEvent(Events.EVENT_SHARE_TO, receiver);
			shareUtil = new ShareUtil(getActivity());
			loadBannerFromDB();
			loadTimelinesFromDB();
			viewCreated = true;
		}
	}
	
	/**
	 * Posted to the handler so it runs after the current setup. An empty cache leaves the current
	 * groups untouched. The groups count as initialised only when the adapter exists to show them.
	 */
	private void loadRecommendTimelinesFromDB(){
		handler.post(new Runnable() {
			
			@Override
			public void run() {
				List<RecommendGroup> recommendGroups = DBUtils.loadRecommendGroups(getContext(), TTimeLine.SOURCE_RECOMMEND);
				if(recommendGroups.size() > 0){
					FragmentShare.this.recommendGroups.clear();
					FragmentShare.this.recommendGroups.addAll(recommendGroups);
					if(recommendListViewAdapter != null){
						recommendListViewAdapter.notifyDataSetChanged();
						isInitedRecommend = true;
					}
				}
			}
		});
	}
	
	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
		// Clears the deletion flag whenever it is found set.
		if (PreferencesUtil.getBoolean("pref_is_delete_timeline",
				false)) {
			PreferencesUtil.putBoolean(
					"pref_is_delete_timeline",
					false);
		}
	}

	/**
	 * Returns the same view on every call. A view can have only one parent, so it is first
	 * detached from the container it was given last time.
	 */
	@Override
	@Nullable
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup group = (ViewGroup) contentView.getParent();
		if (group != null) {
			group.removeView(contentView);
		}
		return contentView;
	}
	
	/**
	 * The bundle is not read. The lists are created here so initView can bind adapters to them;
	 * dataPrepared records that this ran.
	 */
	public void initData(Bundle bundle) {
		bannerList = new ArrayList<TopBanner>();
		bannerViewList = new ArrayList<View>();
		timelines = new ArrayList<Timeline>();
		recommendGroups = new ArrayList<RecommendGroup>();
		dataPrepared = true;
	}

	/**
	 * Cached rows are appended and then sorted newest first. A one-shot pre-draw listener then
	 * starts the network refresh once the pull frame is about to draw. Returning false cancels
	 * that one drawing pass, and the listener removes itself so it fires only once.
	 */
	private void loadTimelinesFromDB() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				timelines.addAll(DBUtils.loadTimelines(getContext(), TTimeLine.SOURCE_HOME));
				if (timelines.size() > 0) {
					Collections.sort(timelines, timelineComparator);
					if (listViewAdapter != null) {
						listViewAdapter.notifyDataSetChanged();
					}
				}
				ptrShareFrame.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						triggerAutoRefresh();
						ptrShareFrame.getViewTreeObserver().removeOnPreDrawListener(this);
						return false;
					}
				});
			}

		});
	}

	/**
	 * Starts the pull-to-refresh animation only when the network is up. Its onRefreshBegin then
	 * runs refreshBannerList, whose completion reloads the first feed page.
	 */
	private void triggerAutoRefresh(){
		ptrShareFrame.post(new Runnable() {
			@Override
			public void run() {
				if (NetworkUtil.isNetworkAvailable()) {
					ptrShareFrame.autoRefresh();
				}
			}
		});
	}

	/**
	 * Replaces bannerList with the cached banners. The local showBanner here shadows the field,
	 * and the cached flag decides whether the pager becomes a list header.
	 */
	private void loadBannerFromDB() {
		handler.post(new Runnable() {

			@Override
			public void run() {
				bannerList = DBUtils.loadBanners(getContext());
				if (bannerList.size() > 0) {
					boolean showBanner = DBUtils.isShowBanner(getContext());
					createBannerViews();
					if (bannerAdapter != null) {
						addBannerHeader(showBanner);
						bannerAdapter.notifyDataSetChanged();
					}
				}
			}
		});
	}

	/**
	 * Sorts banners by index and rebuilds one page view per banner, each tagged with its
	 * BannerHolder. A list of exactly two banners is doubled to four, such as A, B becoming A, B,
	 * A, B, which keeps the carousel's three live pages distinct.
	 */
	private void createBannerViews() {
		Collections.sort(bannerList, bannerComparator);
		bannerViewList.clear();
		if (bannerList.size() == 2) {
			bannerList.addAll(bannerList);
		}

		Context context = getActivity();
		LayoutInflater li = LayoutInflater.from(context);
		BannerHolder holder;
		for (TopBanner banner : bannerList) {
			holder = new BannerHolder();
			holder.banner = banner;
			holder.bannerLayout = (RelativeLayout) li.inflate(
					R.layout.listview_banner_item, null);
			holder.bannerImage = (ImageView) holder.bannerLayout
					.findViewById(R.id.banner_image);
			holder.bannerProgress = (HorizontalProgressBarWithNumber) holder.bannerLayout.findViewById(R.id.banner_progressbar);
			holder.bannerLayout.setTag(holder);
			bannerViewList.add(holder.bannerLayout);
		}
	}

	public void initView() {
		contentView = View.inflate(getActivity(), R.layout.fragment_share, null);
		beautyCategory = contentView.findViewById(R.id.share_beauty);
		slider = contentView.findViewById(R.id.slide_cursor);
		categoryContainer = contentView.findViewById(R.id.category_container);
		// The tab widths are known only after layout, so the cursor is first placed under the feed
		// tab from a one-shot pre-draw listener.
		beautyCategory.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				selectCategory(beautyCategory);
				beautyCategory.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		beautyCategory.setOnClickListener(this);
		recommendCategory = contentView.findViewById(R.id.share_recommend);
		recommendCategory.setOnClickListener(this);
		ImageView ivRight = (ImageView) contentView.findViewById(R.id.ivRight);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setImageResource(R.drawable.icon_bg_photo);
		((AnimationDrawable) ivRight.getDrawable()).start();
		buttonLeft = (LinearLayout) contentView
				.findViewById(R.id.titlebar_button_left);
		buttonRight = (LinearLayout) contentView
				.findViewById(R.id.titlebar_button_right);
		buttonLeft.setOnClickListener(this);
		buttonRight.setOnClickListener(this);
		ivLeft = (ImageView) contentView.findViewById(R.id.ivLeft);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setImageResource(R.drawable.icon_search_blue);
		ptrShareFrame = (IgnorableFrameLayout) contentView.findViewById(R.id.share_ptrframe);
		ptrShareFrame.disableWhenHorizontalMove(true);
		// A pull on the feed first reloads banners. refreshBannerList's onFinish then reloads the
		// first feed page, and that request's onFinish ends the pull.
		ptrShareFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				refreshBannerList();
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		ptrRecommendFrame = (IgnorableFrameLayout)contentView.findViewById(R.id.recommend_ptrframe);
		ptrRecommendFrame.disableWhenHorizontalMove(true);
		ptrRecommendFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// The recommend refresh is routed through the handler, which calls
				// refreshRecommendTimeline; its onFinish ends the pull.
				handler.sendMessage(handler.obtainMessage(ShareHandler.MSG_UPDATE_RECOMMEND_DATA));
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		shareListView = (ListView) contentView.findViewById(R.id.share_list);
		recommendListView = (ListView)contentView.findViewById(R.id.recommend_list);
		// Inflated with the list as parent only for layout parameters, and not attached.
		// addBannerHeader later adds it as a list header.
		viewPager = (ViewPager) LayoutInflater.from(getActivity()).inflate(
				R.layout.listview_timeline_banner, shareListView, false);
		bannerAdapter = new BannerAdapter(bannerViewList);
		viewPager.setAdapter(bannerAdapter);
		viewPager.setOnPageChangeListener(this);
		
		ptrShareFrame.setIgnorable(viewPager);
		
		listViewAdapter = new ShareTimelineAdapter<Timeline>(getActivity(),
				timelines, R.layout.listview_timeline_item);
		shareListView.setAdapter(listViewAdapter);
		// A next page is requested when the scroll state changes while the last row is visible.
		// getCount includes the banner header when present. isGettingNext blocks a second request
		// until the current one finishes.
		shareListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// getCount includes any header, so the test compares the last visible index with
				// the last adapter position. For example, a banner plus 20 rows gives getCount 21
				// and triggers when index 20 is visible.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (!isGettingNext) {
						handler.sendMessage(handler
								.obtainMessage(ShareHandler.MSG_UPDATE_LIST_NEXT));
					} else {
						LogUtil.d(TAG, "still getting next");
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
		
		recommendListViewAdapter = new RecommendTimelineAdapter<RecommendGroup>(getActivity(),
				this.recommendGroups, R.layout.listview_recommend_timeline_item);
		recommendListView.setAdapter(recommendListViewAdapter);
		// Starts the carousel after 3 s when banners are already present at this point.
		if (bannerList.size() > 0) {
			handler.sendEmptyMessageDelayed(ShareHandler.MSG_ROLL,
					3000L);
		}
	}
	
	/**
	 * Sizes the cursor to the tapped tab and slides its x to the tab's screen x minus the
	 * container's screen x. For example, a tab at 540 px in a container at 0 px moves the cursor
	 * to 540 over 300 ms.
	 */
	private void selectCategory(View category) {
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) slider.getLayoutParams();
		layoutParams.width = category.getWidth();
		int[] postionOffset = new int[2];
		category.getLocationOnScreen(postionOffset);
		int[] containerOffset = new int[2];
		categoryContainer.getLocationOnScreen(containerOffset);
		slider.animate().x(postionOffset[0] - containerOffset[0]).setDuration(ANIMATION_DURATION).setInterpolator(animatorInterpolator);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.titlebar_button_left:
				Intent intent = new Intent(getActivity(), ShareSearchActivity.class);
				startActivity(intent);
				break;
			case R.id.titlebar_button_right:
				// Logged-out users get the login dialog instead of the camera.
				if (!AppInfoUtil.isLogin()) {
					LoginDialog.showWithinContext(getActivity());
				} else {
					CameraManager.getInst().openCamera(getActivity());
				}
				break;
			case R.id.share_beauty:
				selectCategory(v);
				ptrRecommendFrame.setVisibility(View.GONE);
				ptrShareFrame.setVisibility(View.VISIBLE);
				break;
			case R.id.share_recommend:
				selectCategory(v);
				ptrRecommendFrame.setVisibility(View.VISIBLE);
				ptrShareFrame.setVisibility(View.GONE);
				// Selecting the recommend tab loads its data only the first time;
				// initRecommendData checks isInitedRecommend.
				initRecommendData();
				break;
			default:
				break;
		}
	}

	@Override
	public void onPageSelected(int position) {
		// The next automatic roll goes to the page after the one now shown. For example, a swipe
		// to page 10 makes the next roll go to 11.
		handler.setPageStart(position + 1);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		switch (state) {
		case ViewPager.SCROLL_STATE_DRAGGING:
			// This message has no case in the handler, but any message cancels a pending roll, so
			// dragging stops rolling.
			handler.sendEmptyMessage(ShareHandler.MSG_KEEP_SILENT);
			break;
		case ViewPager.SCROLL_STATE_SETTLING:
			break;
		case ViewPager.SCROLL_STATE_IDLE:
			// After the pager settles, rolling resumes in two steps of MSG_DELAY: this message
			// arrives after 4 s, and it schedules the roll 4 s later.
			handler.sendEmptyMessageDelayed(ShareHandler.MSG_BREAK_SILENT,
					ShareHandler.MSG_DELAY);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Reads the cache, then, if the network is up, refreshes. autoRefresh shows the pull header,
	 * and its onRefreshBegin sends MSG_UPDATE_RECOMMEND_DATA, which calls
	 * refreshRecommendTimeline. The call below it runs refreshRecommendTimeline directly as well.
	 * isInitedRecommend is set only once data arrives, so the next tab tap tries again if nothing
	 * has arrived.
	 */
	private void initRecommendData(){
		if(!isInitedRecommend){
			loadRecommendTimelinesFromDB();
			if (NetworkUtil.isNetworkAvailable()) {
				ptrRecommendFrame.post(new Runnable() {
					
					@Override
					public void run() {
						ptrRecommendFrame.autoRefresh();
					}
				});
				refreshRecommendTimeline();
			}
		}

	}
	
	private void refreshRecommendTimeline(){
		// Query options are fixed in the URL string.
		String urlString = NetConstants.URL_RECOMMEND_LIST + "?type=1" + "&resp_version=1.1" + "&&layout_version=1.1";
		LogUtil.d(TAG, "RecommendTimelineTask - " + urlString);
		RequestClient.getInstance().get(
				urlString,
				new HttpSuccessDelegator<RecommendList>(
						RecommendList.class, getActivity()) {
					@Override
					public void onSuccess(RecommendList result) {
						if (result != null) {
							List<RecommendGroup> tlist = result
									.getRecommendList();
							// An empty or missing list keeps the groups and cache already shown.
							// Otherwise the memory list and the cached rows are replaced, and each
							// group's index is set before storing.
							if (tlist != null && !tlist.isEmpty()) {
								recommendGroups.clear();
								DBUtils.clearRecommendGroups(getContext());
								for (RecommendGroup rg : tlist) {
									rg.initRecommendIndex();
									recommendGroups.add(rg);
								}
								// Written under the same source that loadRecommendTimelinesFromDB
								// reads.
								DBUtils.addRecommendGroups(getContext(), TTimeLine.SOURCE_RECOMMEND, recommendGroups);
								recommendListViewAdapter.notifyDataSetChanged();
								isInitedRecommend = true;
							}
						}
					}

					public void onFinish() {
						// refreshComplete is called only while the frame is refreshing, because
						// this request can also start from the tab tap without a pull.
						if (ptrRecommendFrame.isRefreshing()) {
							ptrRecommendFrame.refreshComplete();
						}
					}
				});
	}
	
	/**
	 * Programmatically taps the feed tab, which moves the cursor and shows the feed frame through
	 * onClick.
	 */
	public void checkShareList(){
		beautyCategory.callOnClick();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The detail screen returns its possibly changed timeline, which replaces the matching
		// row. A topic-screen result reloads the first page, and other codes go to the default
		// handling.
		if (requestCode == TimelineActivity.REQUEST_CODE
				&& resultCode == Activity.RESULT_OK) {
			Timeline tl = (Timeline) data
					.getSerializableExtra("timeline");
			if (timelines != null && !timelines.isEmpty() && tl != null) {
				findTimelineAndUpdateView(tl);
			}
		} else if (requestCode == REQUEST_TOPIC
				&& resultCode == Activity.RESULT_OK) {
			refreshTimelineFirstPage();
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Matches rows by integer timeline ID and replaces each match. When the follow state differs,
	 * every row by the same owner is updated first, so the new state covers all of that owner's
	 * rows and not only the returned one.
	 */
	private void findTimelineAndUpdateView(Timeline tl) {
		for (int i = 0; i < timelines.size(); i++) {
			if (timelines.get(i).getTimelineIntID() == tl.getTimelineIntID()) {
				Timeline origin = timelines.get(i);
				boolean isFollowChanged = origin.getOwner().getFollowed() != tl
						.getOwner().getFollowed();
				if (isFollowChanged) {
					findSamePersonAndChangeFollowedValue(tl.getOwner()
							.getIntUserID(), tl.getOwner().getFollowed());
				}
				timelines.set(i, tl);
				listViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Sets the followed value on every row whose owner has this user ID.
	 */
	private void findSamePersonAndChangeFollowedValue(int userId, int followed) {
		for (Timeline tl : timelines) {
			if (userId == tl.getOwner().getIntUserID()) {
				tl.getOwner().setFollowed(followed);
			}
		}
	}
	
	/**
	 * Runs only after a successful response. The row is removed through the handler, and the row
	 * is also dropped from the cached feed, so it stays gone after a reload from the database.
	 */
	private void postDeleteTimeline(final String timelineId){
		String urlString = NetConstants.URL_DELETE_TIMELINE + timelineId;
		RequestClient.getInstance().postJson(
				urlString,
				null,
				new HttpSuccessDelegator<PostComment>(
						PostComment.class, getActivity()) {
					@Override
					public void onSuccess(PostComment comment) {
						handler.sendMessage(handler.obtainMessage(ShareHandler.MSG_DELETE_TIMELINE, timelineId));
						DBUtils.deleteTimeline(getContext(), timelineId, TTimeLine.SOURCE_HOME);
					}
		});
	}

	private Timeline getTimelineByClickedView(View v) {
		CommonViewHolder helper = (CommonViewHolder) v.getTag();
		return getTimelineByPosition(helper.getPosition());
	}

	/**
	 * Returns null for a negative, out-of-range or empty-list position, so callers only
	 * null-check.
	 */
	private Timeline getTimelineByPosition(int position) {
		if (position < 0 || timelines == null || timelines.isEmpty()
				|| position >= timelines.size()) {
			return null;
		}
		return timelines.get(position);
	}

	/**
	 * A followed value of 1 sends an unfollow and 0 sends a follow; any other value sends nothing.
	 * The owner ID is captured now, so the handler can check that the recycled holder still shows
	 * this owner before it changes the button.
	 */
	public void follow(final CommonViewHolder helper) {
		int position = helper.getPosition();
		if (position < 0 || position >= timelines.size()) {
			return;
		}
		Timeline timeline = timelines.get(position);
		if (timeline == null) {
			return;
		}
		int followed = timeline.getOwner().getFollowed();
		final int ownerId = timeline.getOwner().getIntUserID();
		if (followed == 1) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", timeline.getOwner().getUserID());
				String s = JSON.toJSONString(params);
				StringEntity entity = new StringEntity(s);
				RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW,
						entity,
						new HttpSuccessDelegator<ServerResponse>(
								ServerResponse.class, getActivity()) {
							@Override
							public void onSuccess(ServerResponse serverResponse) {
								LogUtil.d(TAG, "unfollow success");
								handler.sendMessage(handler.obtainMessage(
										ShareHandler.MSG_UPDATE_UNFOLLOW,
										ownerId, 0, helper));
							}
						});
			} catch (Exception e) {
				LogUtil.d(TAG, "unfollow exception:" + e.toString());
			}
		} else if (followed == 0) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", timeline.getOwner().getUserID());
				String s = JSON.toJSONString(params);
				StringEntity entity = new StringEntity(s);
				RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW,
						entity,
						new HttpSuccessDelegator<ServerResponse>(
								ServerResponse.class, getActivity()) {
							@Override
							public void onSuccess(ServerResponse serverResponse) {
								LogUtil.d(TAG, "follow success");
								handler.sendMessage(handler.obtainMessage(
										ShareHandler.MSG_UPDATE_FOLLOW, ownerId, 0, helper));
							}
						});
			} catch (Exception e) {
				LogUtil.d(TAG, "follow exception:" + e.toString());
			}
		}
	}

	/**
	 * Plays a heart over the row before the like is shown. For 600 ms it grows from 0.5x to 1.5x.
	 * From 600 to 1100 ms it shrinks to nothing, fades to half opacity, and moves left 40% and
	 * down 45% of its parent. At the end it hides the heart and posts MSG_UPDATE_LIKE, so the icon
	 * and count change only after the animation.
	 */
	public void likeAnimation(final LikeResultBuf buf,
			final CommonViewHolder helper) {
		if (helper == null) {
			return;
		}
		View view = helper.getConvertView();
		final ImageView heart = (ImageView) view
				.findViewById(R.id.timeline_heart);
		if (heart != null) {
			heart.setVisibility(View.VISIBLE);
			ScaleAnimation sa1 = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa1.setDuration(600);
			ScaleAnimation sa2 = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f,
					Animation.RELATIVE_TO_SELF, 0.5f,
					Animation.RELATIVE_TO_SELF, 0.5f);
			sa2.setDuration(500);
			sa2.setStartOffset(600);
			AlphaAnimation aa = new AlphaAnimation(1.0f, 0.5f);
			aa.setDuration(500);
			aa.setStartOffset(600);
			TranslateAnimation ta = new TranslateAnimation(
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, -0.4f,
					Animation.RELATIVE_TO_PARENT, 0.0f,
					Animation.RELATIVE_TO_PARENT, 0.45f);
			ta.setDuration(500);
			ta.setStartOffset(600);
			// false keeps each child's own timing; the accelerate interpolator set on the group
			// then applies to all of them.
			AnimationSet set = new AnimationSet(false);
			set.addAnimation(sa1);
			set.addAnimation(sa2);
			set.addAnimation(aa);
			set.addAnimation(ta);
			set.setInterpolator(new AccelerateInterpolator(1.0f));
			set.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					heart.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(
							ShareHandler.MSG_UPDATE_LIKE, buf));
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}
			});
			heart.startAnimation(set);
		}
	}

	/**
	 * The caller must pass a valid position, since the list is indexed directly. An already liked
	 * timeline is unliked and its view updates at once through the handler. Otherwise the like
	 * goes through likeAnimation, which updates the view when the animation ends.
	 */
	public void like(final int position, final CommonViewHolder helper) {
		Timeline timeline = timelines.get(position);
		if (timeline == null) {
			return;
		}
		if (timeline.isLiked()) {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("timeline_id", timeline.getTimelineID());
				String s = JSON.toJSONString(params);
				StringEntity entity = new StringEntity(s);
				RequestClient.getInstance().postJson(NetConstants.URL_UNLIKE,
						entity,
						new HttpSuccessDelegator<LikeResult>(
								LikeResult.class, getActivity()) {
							@Override
							public void onSuccess(LikeResult result) {
								LogUtil.d(TAG, "unlike success");
								LikeResultBuf buf = new LikeResultBuf();
								buf.result = result;
								buf.position = position;
								buf.helper = helper;
								handler.sendMessage(handler.obtainMessage(
										ShareHandler.MSG_UPDATE_UNLIKE, buf));
							}
						});
			} catch (Exception e) {
				LogUtil.d(TAG, "unlike exception:" + e.toString());
			}
		} else {
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("timeline_id", timeline.getTimelineID());
				String s = JSON.toJSONString(params);
				StringEntity entity = new StringEntity(s);
				RequestClient.getInstance().postJson(NetConstants.URL_LIKE,
						entity,
						new HttpSuccessDelegator<LikeResult>(
								LikeResult.class, getActivity()) {
							@Override
							public void onSuccess(LikeResult result) {
								LogUtil.d(TAG, "like success");
								LikeResultBuf buf = new LikeResultBuf();
								buf.result = result;
								buf.position = position;
								buf.helper = helper;
								likeAnimation(buf, helper);
							}
						});
			} catch (Exception e) {
				LogUtil.d(TAG, "like exception:" + e.toString());
			}
		}
	}

	/**
	 * Banners are shown only when the server enables them and sends at least one, and that
	 * decision is cached. Duplicates are dropped using contains, and the list is stored before the
	 * views are rebuilt. onFinish reloads the first feed page on every outcome, and that reload
	 * ends the pull.
	 */
	public void refreshBannerList() {
		RequestClient.getInstance().get(NetConstants.URL_BANNER_LIST,
				new HttpSuccessDelegator<BannerList>(
						BannerList.class, getActivity()) {
					@Override
					public void onSuccess(BannerList result) {
						if (result != null) {
							BannerList.BannerInfo info = result.getBannerInfo();
							if (info != null) {
								List<TopBanner> list = info.getBanners();
								showBanner = info.isShowBanner()
										&& list != null && !list.isEmpty();
								DBUtils.addConstant(getContext(), "show banner", showBanner);
								if (showBanner) {
									bannerList.clear();
									for (TopBanner b : list) {
										if (!bannerList.contains(b)) {
											bannerList.add(b);
										}
									}
									DBUtils.addTopBanners(getContext(),
											bannerList);
									createBannerViews();
									addBannerHeader(showBanner);
									bannerAdapter.notifyDataSetChanged();
								}
							}
						}
					}

					public void onFinish() {
						refreshTimelineFirstPage();
					}
				});
	}

	/**
	 * The pager is added as a header only once, tracked by bannerShowed. Each call with show set
	 * still schedules MSG_BREAK_SILENT, which restarts the carousel timer.
	 */
	private void addBannerHeader(boolean show) {
		if (show) {
			if (!bannerShowed) {
				showBanner = true;
				shareListView.addHeaderView(viewPager);
				bannerShowed = true;
			}
			handler.sendEmptyMessageDelayed(ShareHandler.MSG_BREAK_SILENT,
					ShareHandler.MSG_DELAY);
		} else {
			shareListView.removeHeaderView(viewPager);
			bannerShowed = false;
		}
	}

	/**
	 * nextId is taken from any non-null result. The rows and the cache are replaced only when the
	 * list is non-empty, so an empty reply keeps what is shown. onFinish ends the pull on every
	 * outcome.
	 */
	public void refreshTimelineFirstPage() {
		String urlString = NetConstants.URL_TIMELINE_LIST;
		LogUtil.d(TAG, "TimelineTask - " + urlString);
		RequestClient.getInstance().get(urlString,
				new HttpSuccessDelegator<TimelineList>(
						TimelineList.class, getActivity()) {
					@Override
					public void onSuccess(TimelineList result) {
						if (result != null) {
							nextId = result.getNextID();
							List<Timeline> tlist = result.getTimelineList();
							if (tlist != null && !tlist.isEmpty()) {
								timelines.clear();
								DBUtils.clearTimelines(getContext(), TTimeLine.SOURCE_HOME);
								for (Timeline tl : tlist) {
									// contains drops repeats within one response, so each timeline
									// is stored at most once per reload.
									if (!timelines.contains(tl)) {
										timelines.add(tl);
										DBUtils.addTimeline(getContext(), tl, TTimeLine.SOURCE_HOME);
									}
								}
								Collections.sort(timelines, timelineComparator);
								listViewAdapter.notifyDataSetChanged();
							}
						}
					}

					@Override
					public void onFinish() {
						ptrShareFrame.refreshComplete();
					}
				});
	}

	private void showDeleteDialog(final String timelineId) {
		final CommonBottomDialog dialog = new CommonBottomDialog(getActivity());
		// The first button only shows the warning text and cannot be tapped; the second dismisses
		// the dialog and sends the delete.
		dialog.setFirstButton(R.string.share_delete_tips, R.color.me_text_color, null);
		dialog.setFirstButtonClickable(false);
		dialog.setSecondButton(R.string.share_delete, R.color.red_delete, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
            	dialog.dismiss();
            	postDeleteTimeline(timelineId);
            }
        });
	}

	/**
	 * Adds next_id only when nextId is non-empty; without it the request returns the first page,
	 * and contains keeps repeated rows out. New rows are appended, cached, and sorted newest
	 * first. The view updates through MSG_UPDATE_LIST_VIEW, and onFinish clears isGettingNext in
	 * every case, so the scroll listener can request again.
	 */
	public void loadTimelineNextPage() {
		String urlString = NetConstants.URL_TIMELINE_LIST;
		if (nextId != null && !nextId.isEmpty()) {
			urlString += "&next_id=" + nextId;
		}
		LogUtil.d(TAG, "TimelineTask - " + urlString);
		RequestClient.getInstance().get(urlString,
				new HttpSuccessDelegator<TimelineList>(
						TimelineList.class, getActivity()) {
					@Override
					public void onSuccess(TimelineList result) {
						if (result != null) {
							nextId = result.getNextID();
							List<Timeline> tlist = result.getTimelineList();
							if (tlist != null) {
								for (Timeline tl : tlist) {
									if (!timelines.contains(tl)) {
										timelines.add(tl);
										DBUtils.addTimeline(getContext(), tl, TTimeLine.SOURCE_HOME);
									}
								}
								Collections.sort(timelines, timelineComparator);
								handler.sendEmptyMessage(ShareHandler.MSG_UPDATE_LIST_VIEW);
							}
						}
					}

					@Override
					public void onFinish() {
						isGettingNext = false;
					}
				});
	}
}
