/*
 * Shows one topic's feed: a header with the topic text, attendee count and cover image above a
 * list of timeline posts, with pull-to-refresh, scroll paging and a database cache for offline
 * use. Every page request also refetches the topic info, merges new posts into the shared
 * timelines list, mirrors them into the cache, sorts newest first and notifies the adapter. Row
 * listeners find their post in that same list from the holder position and send like, follow or
 * delete requests, changing the model and the visible row only on success. onCreate must read the
 * banner and create the list before initViews binds the adapter to it.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.common.util.StringUtils;
import com.galranex.wawa.Events;
import com.galranex.wawa.Listeners;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LikeResult;
import com.galranex.wawa.model.PostComment;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.TopBanner;
import com.galranex.wawa.model.TopicTimeline;
import com.galranex.wawa.model.TopictimelineData;
import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.provider.DBUtils;
import com.galranex.wawa.provider.table.TTimeLine;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.BaseUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.util.NetworkUtil;
import com.galranex.wawa.util.ViewUtil;
import com.galranex.wawa.view.CommonBottomDialog;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.LoginDialog;
import com.galranex.wawa.view.ShareDialog;
import com.galranex.wawa.view.SystemItemsDialog;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.galranex.wawa.widget.CommonViewHolder;
import com.privania.app.camera.CameraManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * Must be started with a TopBanner extra under BUNDLE_TOPIC_BANNER, as showTopicBannerActivity
 * does; onCreate dereferences it without a check.
 */
public class TopicTimelineActivity extends Activity {
	private static final String TAG = "TopicTimelineActivity";
	public static final String BUNDLE_TOPIC_BANNER = "bundle topic banner";
	private TopicTimeline topicTimeline;
	private View headerView;
	private PtrClassicFrameLayout ptrTopicFrame;
	/**
	 * Backing list shared with the adapter and with every listener; it is changed in place and
	 * never reassigned after onCreate, so the adapter keeps seeing updates.
	 */
	private List<Timeline> timelines;
	private ListView topicListView;
	private TimelineAdapter<?> listViewAdapter;
	/**
	 * Cursor for the next page from the last response; an empty or null value stops scroll paging.
	 */
	private String nextId;
	/**
	 * Orders posts newest first by parsing their created strings; if either date is null the pair
	 * counts as equal, so such posts keep no defined place after sorting.
	 */
	private Comparator timelineComparator = new Comparator<Timeline>() {
		@Override
		public int compare(Timeline lhs, Timeline rhs) {
			Date date1 = DateUtil.stringToDate(lhs.getCreated());
			Date date2 = DateUtil.stringToDate(rhs.getCreated());
			if (date1 != null && date2 != null) {
				return date2.compareTo(date1);
			}
			return 0;
		}
	};

	public TagView.OnClickListener tagListener = new TagView.OnClickListener() {

		@Override
		public void onLongClick(View v) {

		}

		@Override
		public void onClick(View v) {
			Label label = (Label) v.getTag();
			if (label != null) {
				LogUtil.d(TAG, "tag click - " + label.getName());
				Bundle b = new Bundle();
				b.putSerializable("label", label);
				Intent intent = null;
				// Any type other than 0, 1 or 999 leaves intent null, so the click does nothing.
				switch (label.getType()) {
				case 0:// 动作标签
					intent = new Intent(TopicTimelineActivity.this, TagActionActivity.class);
					break;
				case 1:// 品牌标签
					intent = new Intent(TopicTimelineActivity.this, TagBrandActivity.class);
					break;
				case 999:// 自定义标签
					intent = new Intent(TopicTimelineActivity.this, TagCustomActivity.class);
					break;
				default:
					break;
				}
				if (intent != null) {
					intent.putExtras(b);
					startActivity(intent);
				}
			}
		}
	};

	public View.OnClickListener gotoHomeListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			// Lookup goes through getTimelineByPosition, which gives null for a stale or
			// out-of-range position, so a recycled row cannot cause an index error.
			int position = helper.getPosition();
			Timeline tl = getTimelineByPosition(position);
			if (tl != null) {
				OtherHomeActivity.toOtherHomeActivity(TopicTimelineActivity.this, tl.getOwner().getIntUserID());
			}
		}
	};

	public View.OnClickListener showDialogListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SystemItemsDialog.showHowToGetRecommendPicDialog(TopicTimelineActivity.this);
		}
	};

	public View.OnClickListener msgListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			Timeline timeline = getTimelineByPosition(helper.getPosition());
			if (timeline != null) {
				// On the user's own timeline the message button becomes delete.
				if (AppInfoUtil.isSelfUserId(timeline.getOwner().getIntUserID())) {
					showDeleteDialog(timeline.getTimelineID());
				} else {
					DirectMessageActivity.toDirectMessageActivity(TopicTimelineActivity.this, timeline.getOwner().getIntUserID(), timeline.getOwner().getUserName());
				}
			}
		}
	};
	/**
	 * Supplies the clicked row's post and its image, GIF and tag views to the shared share
	 * listener, all read from the row's convert view through the holder stored as the view tag.
	 */
	public View.OnClickListener shareListener = new Listeners.ShareTimelineListener() {
		@Override
		protected Timeline getTimeline(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			return getTimelineByPosition(helper.getPosition());
		}

		@Override
		protected Bitmap getTimelineBitmap(View v) {

			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			View view = helper.getConvertView().findViewById(R.id.timeline_image_layout);

			// Captures the current on-screen image area as a bitmap, so what is shared is what the
			// row shows, tags included if they are drawn inside that layout.
			return ViewUtil.printScreen(view);
		}

		@Override
		protected Context getContext() {
			return TopicTimelineActivity.this;
		}

		@Override
		protected View getTimeLineImageView(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			return helper.getConvertView().findViewById(R.id.timeline_image);
		}

		@Override
		protected GifViewLayout getGifViewLayout(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			return (GifViewLayout) helper.getConvertView().findViewById(R.id.timeline_gif_layout);
		}

		@Override
		protected View getTagViewLayout(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			return helper.getConvertView().findViewById(R.id.timeline_tag_layout);
		}
	};
	public View.OnClickListener reviewListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			Timeline timeline = getTimelineByPosition(helper.getPosition());
			if (timeline != null) {
				TimelineActivity.startTimelineActivityForResult(TopicTimelineActivity.this, timeline);
			}
		}
	};
	public View.OnClickListener likeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			int position = helper.getPosition();
			if (position > -1 && position < timelines.size()) {
				Timeline timeline = timelines.get(position);
				if (timeline != null) {
					like(position, helper);
				}
			}

		}
	};



	/**
	 * Carries the server result, list position and row holder from the like response to the end of
	 * the heart animation, where they are applied.
	 */
	public class LikeResultBuf{
		CommonViewHolder helper;
		LikeResult result;
		int position;
	}
	/**
	 * Toggles the like on the post at position: a liked post sends an unlike request, any other
	 * sends a like. Errors while building or sending the request are only logged, and the model is
	 * unchanged until a success callback runs.
	 */
	public void like(final int position, final CommonViewHolder helper){
		Timeline timeline = timelines.get(position);
		if (timeline != null) {
			if (timeline.isLiked()) {
				/** 执行取消喜欢 **/
				try{
					Map<String, String> params = new HashMap<String, String>();
					params.put("timeline_id", timeline.getTimelineID());
					String s = JSON.toJSONString(params);
					StringEntity entity = new StringEntity(s);
					RequestClient.getInstance().postJson(NetConstants.URL_UNLIKE, entity, new HttpSuccessDelegator<LikeResult>(LikeResult.class, this) {
						public void onSuccess(LikeResult result) {
							LogUtil.d(TAG, "unlike success");

							// The position is checked again because the list may have been
							// refreshed or shortened while the request was in flight.
							if (position > -1 && position < timelines.size()) {
								Timeline timeline = timelines.get(position);
								if (timeline != null) {
									timeline.setLiked(false);
									timeline.setLikedCount(result.getLikedCount());
									timeline.setFormattedLikedCount(result.getFormattedLikedCount());
									helper.setImageResource(R.id.timeline_like_image, R.drawable.icon_like);
									helper.setText(R.id.timeline_like_count, timeline.getFormattedLikedCount());
									listViewAdapter.setLikeCounterColor(helper, timeline);
								}
							}
						}
					});
				}catch (Exception e){
					LogUtil.d(TAG, "unlike exception:" + e.toString());
				}
			} else {
				/** 执行点赞 **/
				try{
					Map<String, String> params = new HashMap<String, String>();
					params.put("timeline_id", timeline.getTimelineID());
					String s = JSON.toJSONString(params);
					StringEntity entity = new StringEntity(s);
					RequestClient.getInstance().postJson(NetConstants.URL_LIKE, entity, new HttpSuccessDelegator<LikeResult>(LikeResult.class, this) {
						public void onSuccess(LikeResult result) {
							LogUtil.d(TAG, "like success");
							// A like is not applied here; the model and row change only when the
							// heart animation finishes.
							LikeResultBuf buf = new LikeResultBuf();
							buf.result = result;
							buf.position = position;
							buf.helper = helper;
							likeAnimation(buf, helper);


						}
					});
				}catch (Exception e){
					LogUtil.d(TAG, "like exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Plays a heart over the row and, when it ends, marks the post liked with the server's counts.
	 * If helper is null or the row has no heart view, no animation runs and the post is not marked
	 * liked locally.
	 */
	public void likeAnimation(final LikeResultBuf buf, CommonViewHolder helper){
		if (helper != null) {
			View view = helper.getConvertView();
			final ImageView heart = (ImageView) view.findViewById(R.id.timeline_heart);
			if (heart != null) {
				heart.setVisibility(View.VISIBLE);

				// Phase one: the heart grows from half to one and a half times its size over 600
				// ms, centred on itself.
				ScaleAnimation sa1 = new ScaleAnimation(0.5F, 1.5F, 0.5F, 1.5F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				sa1.setDuration(600);

				// Phase two starts at 600 ms and shrinks it from 1.5 to 0 over 500 ms, so the
				// whole effect lasts 1100 ms.
				ScaleAnimation sa2 = new ScaleAnimation(1.5F, 0.0F, 1.5F, 0.0F, Animation.RELATIVE_TO_SELF, 0.5F, Animation.RELATIVE_TO_SELF, 0.5F);
				sa2.setDuration(500);
				sa2.setStartOffset(600);

				AlphaAnimation aa = new AlphaAnimation(1.0F, 0.5F);
				aa.setDuration(500);
				aa.setStartOffset(600);

				// During phase two the heart also moves by 40% of the parent's width to the left
				// and 45% of its height down, while fading from full to half alpha.
				TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, -0.4F, Animation.RELATIVE_TO_PARENT, 0.0F, Animation.RELATIVE_TO_PARENT, 0.45F);
				ta.setDuration(500);
				ta.setStartOffset(600);

				AnimationSet set = new AnimationSet(false);
				set.addAnimation(sa1);
				set.addAnimation(sa2);
				set.addAnimation(aa);
				set.addAnimation(ta);

				set.setInterpolator(new AccelerateInterpolator(1.0F));

				set.setAnimationListener(new Animation.AnimationListener(){

					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// The heart is hidden again so it does not linger over the row once the
						// set ends.
						heart.setVisibility(View.GONE);
						CommonViewHolder helper = buf.helper;
						int position = buf.position;
						// The position is rechecked here too, as the list may have changed during
						// both the request and the animation.
						if(position > -1 && position < timelines.size()) {
							Timeline timeline = timelines.get(position);
							if (timeline != null) {
								timeline.setLiked(true);
								timeline.setLikedCount(buf.result.getLikedCount());
								timeline.setFormattedLikedCount(buf.result.getFormattedLikedCount());
								helper.setImageResource(R.id.timeline_like_image, R.drawable.icon_liked);
								helper.setText(R.id.timeline_like_count, timeline.getFormattedLikedCount());
								listViewAdapter.setLikeCounterColor(helper, timeline);
							}
						}
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}
				});
				heart.startAnimation(set);
			}
		}
	}

	/**
	 * Follows or unfollows the owner of the clicked post, based on the owner's followed flag: 1
	 * unfollows, 0 follows, any other value sends nothing.
	 */
	public void follow(final CommonViewHolder helper) {
		int position = helper.getPosition();
		if (position >= 0 && position < timelines.size()) {
			Timeline timeline = timelines.get(position);
			if (timeline != null) {
				int followed = timeline.getOwner().getFollowed();
				final int ownerId = timeline.getOwner().getIntUserID();
				if (followed == 1) {
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id", timeline.getOwner().getUserID());
						String s = JSON.toJSONString(params);
						StringEntity entity = new StringEntity(s);
						RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity,
							new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
								public void onSuccess(ServerResponse serverResponse) {
									LogUtil.d(TAG, "unfollow success");
									// Every post by this owner gets the new flag, so other rows by
									// the same person agree once they are bound again.
									findSamePersonAndChangeFollowedValue(ownerId, 0);
									// The holder may have been recycled, so its button is changed
									// only while it still shows the same owner.
									int position = helper.getPosition();
									if (position > -1 && position < timelines.size()) {
										Timeline timeline = timelines.get(position);
										if (timeline != null && timeline.getOwner().getIntUserID() == ownerId) {
											helper.setImageResource(R.id.user_follow_button, R.drawable.btn_follow);
										}
									}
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
						RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity,
							new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
								public void onSuccess(ServerResponse serverResponse) {
									LogUtil.d(TAG, "follow success");
									findSamePersonAndChangeFollowedValue(ownerId, 1);
									// Position is read from the holder again because the row may
									// have been reused for another post while the request ran.
									int position = helper.getPosition();
									if (position > -1 && position < timelines.size()) {
										Timeline timeline = timelines.get(position);
										if (timeline != null && timeline.getOwner().getIntUserID() == ownerId) {
											helper.setImageResource(R.id.user_follow_button, R.drawable.btn_unfollow);
										}
									}
								}
							});
					} catch (Exception e) {
						LogUtil.d(TAG, "follow exception:" + e.toString());
					}
				}
			}
		}
	}

	public View.OnClickListener imageListener = new View.OnClickListener() {
		// Tracks taps on the image: 1 means one tap is waiting for a possible second, 0 means none
		// is.
		private int clickCounter;
		@Override
		public void onClick(View v) {
			// The counter only alternates between 0 and 1, e.g. tap one sets 1 and tap two sets 0.
			clickCounter++;
			clickCounter %= 2;

			final CommonViewHolder helper = (CommonViewHolder) v.getTag();
			final int position = helper.getPosition();


			// A single tap waits 500 ms before opening the preview; if a second tap comes first
			// the counter is 0 when the delayed check runs, so the preview is skipped and the
			// second tap likes instead.
			if (clickCounter == 1) {
				new Handler().postDelayed(new Runnable() {

					@Override
					public void run() {
						// Example: taps at 0 ms and 300 ms leave the counter at 0, so at 500 ms
						// this check fails and only the like from the second tap happens.
						if(clickCounter == 1){
							if (position > -1 && position < timelines.size()) {
								Timeline timeline = timelines.get(position);
								if (timeline != null) {
									/**启动播放动态页面**/
									Intent intent = new Intent(TopicTimelineActivity.this, PreviewActivity.class);
									intent.putExtra("intent timeline", timeline);
									startActivity(intent);
									// Reset so the next tap again starts a fresh single-or-double
									// decision.
									clickCounter = 0;
								}
							}
						}
					}
				}, 500);
			} else {

				// Second tap within the window: treated as a double tap and toggles the like
				// through the same path as the like button.
				if (position > -1 && position < timelines.size()) {
					like(position, helper);
				}
		}
		}
	};

	public class TopicTimelineAdapter<T> extends TimelineAdapter<T> {

		public TopicTimelineAdapter(Context context, List<T> datas, int itemLayoutId) {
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
			helper.setOnClickListener(R.id.user_info_layout,gotoHomeListener);
			helper.setOnClickListener(R.id.timeline_header, reviewListener);
			// Only direct TagView children of the tag layout get the tag listener; other children
			// and nested views are left alone.
			View view = helper.getView(R.id.timeline_tag_layout);
			if (view instanceof TagViewLayout) {
				TagViewLayout frame = (TagViewLayout) view;
				for (int i = 0; i < frame.getChildCount(); i++) {
					View child = frame.getChildAt(i);
					if (child instanceof TagView) {
						TagView tagView = (TagView) child;
						tagView.setOnClickListener(tagListener);
					}
				}
			}
		}
	}

	/**
	 * Declared after the adapter class but read only when rows are bound, which happens after all
	 * fields are initialised.
	 */
	public View.OnClickListener followListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			follow(helper);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_topic_timeline);
		// The banner's topic object gives the topic ID used for every request URL and cache query.
		topicTimeline = ((TopBanner) getIntent().getExtras().getSerializable(BUNDLE_TOPIC_BANNER)).getTopicTimelineObject();
		// Created before initViews because the adapter is built over this exact list.
		timelines = new ArrayList<Timeline>();
		initViews();

		// Online, the first page is fetched; offline, cached posts for this topic are shown
		// instead.
		if (NetworkUtil.isNetworkAvailable()) {
			requestData("0");
		} else {
			// Posting defers the database read to after onCreate returns, when the adapter and
			// list view are in place.
			new Handler().post(new Runnable() {
				@Override
				public void run() {
					List<Timeline> tls = DBUtils.loadTimelines(TopicTimelineActivity.this, TTimeLine.SOURCE_TOPIC, topicTimeline.getID());
					if (tls.size() > 0) {
						timelines.clear();
						timelines.addAll(tls);
						listViewAdapter.notifyDataSetChanged();
					}
				}
			});
		}
		// Publishing a post elsewhere triggers a reload of the first page through receiver.
		Events.registerEvent(Events.TIMELINE_PUBLISHED, receiver);
	}

	private void initViews() {
		final View left = findViewById(R.id.ivLeft);
		((ImageView)left).setImageResource(R.drawable.icon_back);
		findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		final ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
		ivRight.setImageResource(R.drawable.share_icon);
		ivRight.setVisibility(View.VISIBLE);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvTitle.setText(topicTimeline.getTitle());
		topicListView = (ListView) findViewById(R.id.message_list);

		ptrTopicFrame = (PtrClassicFrameLayout) findViewById(R.id.share_ptrframe);
		ptrTopicFrame.disableWhenHorizontalMove(true);
		// Pulling down reloads from the first page; checkContentCanBePulledDown only allows it
		// when the list is scrolled to the top.
		ptrTopicFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				requestData("0");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		// The header holds the topic description, attendee count and cover; refreshTopicInfo later
		// updates only the attendee count.
		headerView = LayoutInflater.from(this).inflate(R.layout.activity_topic_header, null);
		TextView description = (TextView) headerView.findViewById(R.id.description);
		description.setText(topicTimeline.getText());

		TextView attendee = (TextView) headerView.findViewById(R.id.attendee);
		attendee.setText(getString(R.string.topic_attend, topicTimeline.getFormattedAttendeeCount()));

		final ImageView preview = (ImageView) headerView.findViewById(R.id.preview);
		ImageLoaderHelper.displayImage(preview, topicTimeline.getCoverImgURL(), WawaApplication.displayImageOptions);

		// The adapter binds to the same list that requestData and the other callbacks change.
		listViewAdapter = new TopicTimelineAdapter<Timeline>(this, timelines, R.layout.listview_timeline_item);
		topicListView.setAdapter(listViewAdapter);
		topicListView.addHeaderView(headerView);
		topicListView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Paging is tried when the scroll state changes and the last row is visible; the
				// count includes the header view, so last visible equals count minus one at the
				// bottom.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (!TextUtils.isEmpty(nextId)) {
						requestData(nextId);
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

		findViewById(R.id.fab).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Posting into the topic needs a login; otherwise the login dialog is shown and
				// the camera is not opened.
				if (!AppInfoUtil.isLogin()) {
					LoginDialog.showWithinContext(TopicTimelineActivity.this);
				} else {
					CameraManager.getInst().openCamera(TopicTimelineActivity.this, topicTimeline.getID());

				}
			}
		});
		findViewById(R.id.titlebar_button_right).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				//Show share actionsheet
				Share wechat = topicTimeline.getShareInfo().getWechat();

				// The share image for WeChat is taken from the cover as currently drawn in the
				// header, compressed, and attached to the share info before the dialog opens.
				Bitmap bitmap = ImageUtils.compress(BaseUtil.viewToBitmap(preview), 20.0);
				wechat.setShareBitmap(bitmap);
				ShareDialog.showShareDialog(TopicTimelineActivity.this, topicTimeline.getShareInfo());
			}
		});
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from TimelineActivity is handled; the returned post replaces
		// the matching one in the list.
		if (requestCode == TimelineActivity.REQUEST_CODE && resultCode == RESULT_OK) {
			Timeline tl = (Timeline) data.getSerializableExtra("timeline");
			if (timelines != null && !timelines.isEmpty() && tl != null) {
				findTimelineAndUpdateView(tl);
			}
		}
	}

	@Override
	public void finish() {
		// The result is always OK with no data, whichever way the screen is closed.
		setResult(RESULT_OK, null);
		super.finish();
	}

	/**
	 * Matches by integer timeline ID and replaces each matching entry with the returned copy,
	 * after first copying a changed follow flag to every post by the same owner.
	 */
	private void findTimelineAndUpdateView(Timeline tl) {
		for (int i = 0; i < timelines.size(); i++) {
			if (timelines.get(i).getTimelineIntID() == tl.getTimelineIntID()) {
				Timeline origin = timelines.get(i);
				//only care about the follow state
				boolean hasFollowState = origin.getOwner().getFollowed() != tl.getOwner().getFollowed();
				if (hasFollowState) {
					findSamePersonAndChangeFollowedValue(tl.getOwner().getIntUserID(), tl.getOwner().getFollowed());
				}
				timelines.set(i, tl);
				listViewAdapter.notifyDataSetChanged();
			}
		}
	}

	/**
	 * Changes owner objects in place; rows show it on their next bind.
	 */
	private void findSamePersonAndChangeFollowedValue(int userId, int followed) {
		for (Timeline tl : timelines) {
			if (userId == tl.getOwner().getIntUserID()) {
				tl.getOwner().setFollowed(followed);
			}
		}
	}

	/**
	 * Loads one page of the topic feed: "0", empty or null means the first page and replaces the
	 * list, while any other cursor appends to it.
	 */
	public void requestData(final String next_Id) {
		// The topic info is refetched with every page request, so the attendee count is kept
		// current.
		refreshTopicInfo();
		String url = NetConstants.URL_TOPIC_TIMELINE_LIST;
		// The topic ID is substituted for the placeholder and the response version is always
		// added, so next_id is joined with an ampersand.
		url = url.replace("<int:topic_id>", topicTimeline.getID());
		url = url + "?resp_version=1.1";
		// First page when next_Id is null, empty or "0"; e.g. "0" gives isFirstPage true and still
		// adds next_id=0 to the URL.
		final boolean isFirstPage = StringUtils.isEmpty(next_Id) ? true : next_Id == "0" ? true : "0".equals(next_Id);
		if (!StringUtils.isEmpty(next_Id)) {
			url = url + "&next_id=" + next_Id;
		}
		LogUtil.d(TAG, "TimelineTask - " + url);
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<TimelineList>(TimelineList.class, this) {
			@Override
			public void onSuccess(TimelineList result) {
				if (result != null) {
					// A null or empty cursor from the server stops further paging.
					nextId = result.getNextID();
					List<Timeline> tlist = result.getTimelineList();
					// On the first page the list and this topic's cache are cleared before new
					// posts arrive, so stale posts do not survive a refresh.
					if (isFirstPage) {
						timelines.clear();
						DBUtils.clearTopicTimelines(TopicTimelineActivity.this, topicTimeline.getID());
					}
					if (tlist != null) {
						for (Timeline tl : tlist) {
							// Duplicates are skipped using Timeline.equals, so overlapping pages
							// do not repeat posts in the list or the cache.
							if (!timelines.contains(tl)) {
								timelines.add(tl);
								DBUtils.addTimeline(TopicTimelineActivity.this, tl, TTimeLine.SOURCE_TOPIC, topicTimeline.getID());
							}
						}
						// Sorting after each merge keeps the list newest first whatever order the
						// pages arrive in.
						Collections.sort(timelines, timelineComparator);
						listViewAdapter.notifyDataSetChanged();
					}
				}

			}

			@Override
			public void onFinish() {
				// Runs on success or failure, so the pull-to-refresh indicator is always stopped.
				if (ptrTopicFrame.isRefreshing()) {
					ptrTopicFrame.refreshComplete();
				}
			}
		});
	}

	/**
	 * Replaces topicTimeline with the server copy; later requests and the share button use the new
	 * object.
	 */
	private void refreshTopicInfo() {
		String url = NetConstants.URL_TOPIC_INFO;
		url = url.replace("<int:topic_id>", topicTimeline.getID());
		LogUtil.d(TAG, "refreshTopicInfo - " + url);
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<TopictimelineData>(TopictimelineData.class, this) {

			@Override
			public void onSuccess(TopictimelineData result) {
				if (result != null) {
					// Only the attendee text is refreshed; the title, description and cover set in
					// initViews stay as first shown.
					topicTimeline = result.getTopicTimelineInfo();

					TextView attendee = (TextView) headerView.findViewById(R.id.attendee);
					attendee.setText(getString(R.string.topic_attend, topicTimeline.getFormattedAttendeeCount()));
				}
			}
		});
	}

	private void showDeleteDialog(final String timelineId) {

		final CommonBottomDialog dialog = new CommonBottomDialog(this);
		dialog.setFirstButton(R.string.share_delete_tips, R.color.me_text_color, null);
		// The first button only shows the warning text; the second one deletes.
		dialog.setFirstButtonClickable(false);
		dialog.setSecondButton(R.string.share_delete, R.color.red_delete, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				postDeleteTimeline(timelineId);
			}
		});
	}

	private void postDeleteTimeline(final String timelineId) {
		// The timeline ID is appended directly to the delete URL and the request has no body.
		String url = NetConstants.URL_DELETE_TIMELINE + timelineId;
		RequestClient.getInstance().postJson(url, null, new HttpSuccessDelegator<PostComment>(PostComment.class, this) {
			@Override
			public void onSuccess(PostComment comment) {

				// The deleted timeline is found by its ID, since the list may have changed.
				for (int i = 0; i < timelines.size(); i++) {
					if (timelineId.equals(timelines.get(i).getTimelineID())) {
						timelines.remove(i);
						break;
					}
				}
				// The adapter is notified even when the post was no longer in the list.
				listViewAdapter.notifyDataSetChanged();

			}
		});
	}

	/**
	 * Entry point that packs the banner under the key onCreate reads.
	 */
	public static void showTopicBannerActivity(Context context, TopBanner topicBanner) {
		Intent intent = new Intent(context, TopicTimelineActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable(BUNDLE_TOPIC_BANNER, topicBanner);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	private Timeline getTimelineByPosition(int position) {
		// Returns null for any position outside the list or when the list is empty.
		if (position < 0 || timelines == null || timelines.isEmpty() || position >= timelines.size()) {
			return null;
		}
		return timelines.get(position);
	}

	private BroadcastReceiver receiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Either action reloads the first page.
			if (intent.getAction().equals(Events.TIMELINE_PUBLISHED) || intent.getAction().equals(Events.REFRESH_TIMELINE)) {
				requestData("0");
			}
		}
	};

}
