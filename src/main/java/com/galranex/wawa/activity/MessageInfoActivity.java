/*
 * Shows one of several message inboxes in a single pull-to-refresh list: system notifications,
 * praise or review comments, new followers, or private conversations. The screen type comes from
 * an intent extra. That type picks the title, the row renderer plugged into one generic adapter,
 * and the loader that fetches pages from the server. Each loader clears the adapter when asked for
 * the first page (next id 0) and otherwise appends, skipping duplicates. It then stores the
 * server's next id, which the scroll listener uses to request the following page. Follow, unfollow
 * and conversation deletion post to the server and update the shared adapter data only after
 * success.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.listener.SysNotifyJumpListener;
import com.galranex.wawa.model.Comment;
import com.galranex.wawa.model.DirectMessageUserList;
import com.galranex.wawa.model.DirectMessageUserList.DirectMessageUser;
import com.galranex.wawa.model.Follow;
import com.galranex.wawa.model.Follow.FollowUser;
import com.galranex.wawa.model.NormalMessage;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.SysNotify;
import com.galranex.wawa.model.SysNotifyList;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.CommonBottomDialog;
import com.galranex.wawa.view.GifViewLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class MessageInfoActivity extends Activity{

	/**
	 * Log tag used when each loaded entry is logged.
	 */
	private static final String TAG = "MessageInfoActivity";
	
	private PtrClassicFrameLayout ptrList;

	private ListView messageList;

	/**
	 * Intent extra key for the screen type; read in onCreate and written by toMessageInfoActivity.
	 */
	private static final String MESSAGE_TYPE = "message type";

	public static final int TYPE_MESSAGE_NONE = 0;
	
	public static final int TYPE_MESSAGE_PRIVATE = 1;

	public static final int TYPE_MESSAGE_NEW_FANS = 2;
	
	public static final int TYPE_MESSAGE_LIKE = 3;
	
	public static final int TYPE_MESSAGE_COMMENTS = 4;
	
	public static final int TYPE_MESSAGE_CONMUNE = 5;
	
	public static final int COMMENT_TYPE_REVIEW = 1;
	
	public static final int COMMENT_TYPE_LIKE = 2;
	
	public static final String COMMENT_TYPE = "comment type";
	
	/**
	 * Screen type read from the intent. Every switch in the class branches on it.
	 */
	private int currentType;

	/**
	 * Adapter for the current screen type. It is built once in setMessageListByType and reused by
	 * every loader and click handler, so it must exist before the first fetch.
	 */
	private MessageListAdapter messageAdapter;

	/**
	 * Next-page cursor returned by the last successful load. A value of 0 or less stops the scroll
	 * listener from paging further.
	 */
	private int nextId;
	
	private static final String USER_ID = "user id";
	
	/**
	 * User whose new followers are listed. It stays 0 unless the intent carried a user id.
	 */
	private int currentUserId;
	
	/**
	 * Comment kind sent as comment_type when praise or review lists are fetched (COMMENT_TYPE_LIKE
	 * or COMMENT_TYPE_REVIEW).
	 */
	private int currentCommentType;
	
	/**
	 * Official and non-official conversations are kept apart across pages. Each direct-message
	 * load rebuilds the adapter from these two sorted lists.
	 */
	private List<GroupDirectMessageUser> officialUsers;
	
	private List<GroupDirectMessageUser> unofficialUsers;
	
	/**
	 * Long-click handler shared by direct-message rows and their inner item layout. It prepares a
	 * bottom dialog whose delete button removes the pressed conversation.
	 */
	private OnLongClickListener deleteConversationListner = new OnLongClickListener() {
		
		@Override
		public boolean onLongClick(View v) {
			
			final View layoutView;
			
			// deleteMessage reads the DirectMessageHolder from a row's tag. A long click on the
			// inner item layout is therefore mapped to its parent view; any other view is used as
			// it is.
			switch (v.getId()) {
			case R.id.rlDirectMessagesItem:
				layoutView = (View)v.getParent();
				break;

			default:
				layoutView = v;
				break;
			}
			
			// Only the private-message screen sets up the delete dialog. That branch returns
			// false, and every other type returns true.
			switch (currentType) {
			case TYPE_MESSAGE_PRIVATE:
				
				final CommonBottomDialog dialog = new CommonBottomDialog(MessageInfoActivity.this);
				// The first button is a non-clickable tip line. Only the second button acts.
				dialog.setFirstButton(R.string.delete_conversation_tips, R.color.me_text_color, null);
				dialog.setFirstButtonClickable(false);
				
				dialog.setSecondButton(R.string.share_delete, R.color.red_delete, new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						
						dialog.dismiss();
						
						deleteMessage(layoutView);
						
					}
				});
				
				return false;
				
			default:
				break;
			}
			
			return true;
		}
	};
	
	/**
	 * Orders conversations by last update, most recent first. Equal dates compare as 0.
	 */
	private Comparator<GroupDirectMessageUser> groupDirectMessageUserComparator = new Comparator<MessageInfoActivity.GroupDirectMessageUser>() {
		
		@Override
		public int compare(GroupDirectMessageUser lhs, GroupDirectMessageUser rhs) {
			
			// Both dates are parsed from the last-updated strings. Comparing rhs to lhs sorts
			// descending: if lhs is newer, the result is negative, so lhs comes first.
			Date lhsDate = DateUtil.stringToDate(lhs.directMessageUser.getLastUpdated());
			Date rhsDate = DateUtil.stringToDate(rhs.directMessageUser.getLastUpdated());
			
			return rhsDate.compareTo(lhsDate);

		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		// A missing extra gives TYPE_MESSAGE_NONE. Every type switch ignores it, so the screen
		// gets no adapter, no title and no data.
		currentType = intent.getIntExtra(MESSAGE_TYPE, 0);
		
		// Only one of the two extras is read, and the user id wins. toMessageInfoActivity puts at
		// most one of them.
		if (intent.hasExtra(USER_ID)) {
			currentUserId = intent.getIntExtra(USER_ID, 0);
		}else if (intent.hasExtra(COMMENT_TYPE)) {
			currentCommentType = intent.getIntExtra(COMMENT_TYPE, 0);
		}
		
		setContentView(R.layout.activity_message_info);
		ptrList = (PtrClassicFrameLayout) findViewById(R.id.message_ptr);
		ptrList.disableWhenHorizontalMove(true);
		// Pulling down reloads from next id 0, which makes each loader start fresh instead of
		// appending.
		ptrList.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getMessageInfoListByType(0);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content,
					View header) {
				// A refresh is only allowed when the list content is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		// The order matters: the adapter must be created in setMessageListByType before the first
		// fetch, because every success callback writes into messageAdapter.
		setMessageInfoTitleByType();
		setMessageListByType();
		getMessageInfoListByType(0);
	}

	private void setMessageListByType() {
		
		// Chooses the row renderer and backing list. Praise and review share one renderer, which
		// branches on each comment's own type.
		switch (currentType) {
		case TYPE_MESSAGE_NEW_FANS:
			setNewFansList();
			break;
		case TYPE_MESSAGE_LIKE:
		case TYPE_MESSAGE_COMMENTS:
			setLikeList();
			break;
		case TYPE_MESSAGE_PRIVATE:
			setDirectMessageList();
			break;
			
		case TYPE_MESSAGE_CONMUNE:
			setSysNotifyList();
			break;
			
		default:
			break;
		}
	}
	
	/**
	 * Builds the system-notification adapter. Each row shows the notifier, the description, the
	 * time and, for some notified object types, a large image with GIF overlays.
	 */
	private void setSysNotifyList() {
		
		List<SysNotify> sysNotifys = new ArrayList<SysNotify>();
		messageAdapter = new MessageListAdapter<SysNotify>(this, sysNotifys, new RenderViewDelegator<SysNotify>() {

			@Override
			public View renderView(int position, View convertView, ViewGroup parent,
					LayoutInflater inflater) {
				
				final SysNotify data = (SysNotify) messageAdapter.getItem(position);
				
				MessageHolder holder;
				
				// Standard view-holder reuse: a row is inflated and its views looked up once, then
				// later binds read them back from the tag.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_normal_message_item, null);
					holder = new MessageHolder();
					
					holder.rlMessageItem = (RelativeLayout) convertView.findViewById(R.id.rlMessageItem);
					holder.ivHeader = (CircleImageView) convertView.findViewById(R.id.ivHeader);
					holder.ivImageBig = (ImageView) convertView.findViewById(R.id.ivImageBig);
					holder.smallGifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_small_gif_layout);
					holder.bigGifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_big_gif_layout);
					holder.ivImageSmall = (ImageView) convertView.findViewById(R.id.ivImageSmall);
					holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
					holder.tvHint = (TextView) convertView.findViewById(R.id.tvHint);
					holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
					holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					
					convertView.setTag(holder);
				}else {
					holder = (MessageHolder) convertView.getTag();
				}
				
				ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, data.getNotifier().getProfileImgURL());
				
				holder.ivHeader.setIsNew(data.isNew());
				
				// Rows start disabled. Only notified object types 1 to 6 enable them; any other
				// type stays disabled.
				convertView.setEnabled(false);
				
				// All image areas are hidden first because a recycled row may still show the
				// previous item's image.
				holder.ivImageSmall.setVisibility(View.GONE);
				holder.smallGifLayout.setVisibility(View.GONE);
				holder.bigGifLayout.setVisibility(View.GONE);
				holder.ivImageBig.setVisibility(View.GONE);
				
				// the notified object type decides which image is shown
				switch (data.getNotifiedObjectType()) {
				// Types 1 and 4 enable the row but show no image. Types 2, 3, 5 and 6 show the big
				// image taken from the event, subject, timeline or label respectively.
				case 1:
					convertView.setEnabled(true);
					
					break;
					
				case 2:
					convertView.setEnabled(true);
					holder.ivImageBig.setVisibility(View.VISIBLE);
					holder.bigGifLayout.setVisibility(View.VISIBLE);
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.ivImageBig, data.getEvent().getImgURL());
					
					break;
					
				case 3:
					convertView.setEnabled(true);
					holder.ivImageBig.setVisibility(View.VISIBLE);
					holder.bigGifLayout.setVisibility(View.VISIBLE);
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.ivImageBig, data.getSubject().getImgURL());
					
					break;
					
				case 4:
					convertView.setEnabled(true);
					
					break;
					
				case 5:
					convertView.setEnabled(true);
					holder.ivImageBig.setVisibility(View.VISIBLE);
					holder.bigGifLayout.setVisibility(View.VISIBLE);
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.ivImageBig, data.getTimeline().getImgURL());
					
					break;
					
				case 6:
					convertView.setEnabled(true);
					holder.ivImageBig.setVisibility(View.VISIBLE);
					holder.bigGifLayout.setVisibility(View.VISIBLE);
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.ivImageBig, data.getLabel().getImgURL());
					
					break;

				default:
					break;
				}
				// GIF overlays are added to the big layout only when the notification carries a
				// timeline.
				if (data.getTimeline() != null)
					ImageUtils.addGifs(MessageInfoActivity.this, data.getTimeline(), holder.bigGifLayout);
				
				AppInfoUtil.setUserLevelImage(holder.ivLevel, data.getNotifier().getUserLevel(), data.getNotifier().isOfficial());
				
				holder.tvName.setText(data.getNotifier().getUserName());
				
				holder.tvTime.setText(DateUtil.readableTimeStringT(data.getCreated()));
				
				holder.tvMsg.setText(data.getNotifyDescription());
				
				holder.tvHint.setVisibility(View.GONE);
				
				// Row taps are handled by SysNotifyJumpListener, which is given the whole
				// notification.
				holder.rlMessageItem.setOnClickListener(new SysNotifyJumpListener(MessageInfoActivity.this, data));
				
				
				return convertView;
			}
		});
		
		setMessageList();
	}
	
	/**
	 * Builds the adapter shared by the praise and review screens. Each row's layout depends on the
	 * comment's own type rather than on the screen type.
	 */
	private void setLikeList() {
		
		List<NormalMessage> comments = new ArrayList<NormalMessage>();
		
		messageAdapter = new MessageListAdapter<NormalMessage>(this, comments, new RenderViewDelegator<NormalMessage>() {

			@Override
			public View renderView(int position, View convertView, ViewGroup parent,
					LayoutInflater inflater) {
				
				// Rows are read back as Comment even though the list is typed as NormalMessage.
				// getLikeList fills it with Comment objects.
				final Comment data= (Comment) messageAdapter.getItem(position);
				
				MessageHolder holder;
				
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_normal_message_item, null);
					holder = new MessageHolder();
					
					holder.rlMessageItem = (RelativeLayout) convertView.findViewById(R.id.rlMessageItem);
					holder.ivHeader = (CircleImageView) convertView.findViewById(R.id.ivHeader);
					holder.ivImageSmall = (ImageView) convertView.findViewById(R.id.ivImageSmall);
					holder.smallGifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_small_gif_layout);
					holder.ivImageBig = (ImageView) convertView.findViewById(R.id.ivImageBig);
					holder.bigGifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_big_gif_layout);
					holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
					holder.tvHint = (TextView) convertView.findViewById(R.id.tvHint);
					holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
					holder.tvMsg = (TextView) convertView.findViewById(R.id.tvMsg);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					
					convertView.setTag(holder);
				}else {
					holder = (MessageHolder) convertView.getTag();
				}
				
				ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, data.getProfileImgURL());
				holder.ivHeader.setIsNew(data.isNew());
				
				AppInfoUtil.setUserLevelImage(holder.ivLevel, data.getUserLevel());
				
				holder.tvName.setText(data.getUserName());
				
				holder.tvTime.setText(DateUtil.readableTimeString(data.getCreated()));
				
				// A review row shows the big image and the message text. A praise row shows the
				// small image and hides the text. Any other comment type leaves visibility as the
				// recycled row had it.
				if (data.getCommentType() == COMMENT_TYPE_REVIEW) {
					
					holder.ivImageSmall.setVisibility(View.GONE);
					holder.smallGifLayout.setVisibility(View.GONE);
					holder.ivImageBig.setVisibility(View.VISIBLE);
					holder.bigGifLayout.setVisibility(View.VISIBLE);
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.ivImageBig, data.getImgURL());
					
					List<PasterGifElement> pasterGifElements = data.getGifPasterList();

					// Old GIF views are removed before adding this item's, otherwise a recycled
					// row would keep the previous item's stickers.
					holder.bigGifLayout.removeAllViews();
					
					if (pasterGifElements != null && pasterGifElements.size() > 0)
						for (PasterGifElement element : pasterGifElements) {
							ImageUtils.addGif(MessageInfoActivity.this, holder.bigGifLayout, element);
						}
					
					holder.tvHint.setText(R.string.me_hint_review);
					
					holder.tvMsg.setVisibility(View.VISIBLE);
					
					// The message is built from a reply prefix naming the replied-to user, then
					// the content, then the emoji text. A newline is inserted only when both
					// content and emoji exist, e.g. content "hi" with emoji ":)" gives "hi\n:)".
					StringBuilder stringBuilder = new StringBuilder();
					
					if (!TextUtils.isEmpty(data.getReplyUserName())) {
						stringBuilder.append("回复 " + data.getReplyUserName() + ":");
					}
					
					if (!TextUtils.isEmpty(data.getContent())) {
						stringBuilder.append(data.getContent());
						
						if (!TextUtils.isEmpty(data.getContent_emoji())) {
							stringBuilder.append("\n");
						}
					}
					
					if (!TextUtils.isEmpty(data.getContent_emoji())) {
						stringBuilder.append(data.getContent_emoji());
					}
					
					holder.tvMsg.setText(stringBuilder);
					
				}	else if (data.getCommentType() == COMMENT_TYPE_LIKE) {
					
					holder.ivImageSmall.setVisibility(View.VISIBLE);
					holder.smallGifLayout.setVisibility(View.VISIBLE);
					holder.bigGifLayout.setVisibility(View.GONE);
					holder.ivImageBig.setVisibility(View.GONE);
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.ivImageSmall, data.getImgURL());
					
					List<PasterGifElement> pasterGifElements = data.getGifPasterList();

					// Same reset as the review branch, applied to the small GIF layout.
					holder.smallGifLayout.removeAllViews();
					
					if (pasterGifElements != null && pasterGifElements.size() > 0)
						for (PasterGifElement element : pasterGifElements) {
							ImageUtils.addGif(MessageInfoActivity.this, holder.smallGifLayout, element);
						}
					
					holder.tvHint.setText(R.string.me_hint_praise);

					
					holder.tvMsg.setVisibility(View.GONE);
					
				}
				
				holder.ivHeader.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Clicking clears the unread mark and rebinds the list before opening the
						// commenter's home page.
						data.setIsNew(false);
						messageAdapter.notifyDataSetChanged();
						OtherHomeActivity.toOtherHomeActivity(MessageInfoActivity.this, data.getUserID());
					}
				});
				
				holder.rlMessageItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						data.setIsNew(false);
						messageAdapter.notifyDataSetChanged();
						// The timeline screen receives a one-entry list holding only the timeline
						// id; no other timeline fields are filled.
						Timeline timeline = new Timeline();
						timeline.setTimelineID(String.valueOf(data.getTimelineID()));
						
						List<Timeline> tlList = new ArrayList<Timeline>();
						tlList.add(timeline);
						
						TimelineList timelines = new TimelineList();
						
						timelines.setTimelineList(tlList);
						
						TimelineActivity.startTimelineActivity(MessageInfoActivity.this, timelines);
						
					}
				});
				
				return convertView;
			}
		});
		
		setMessageList();
	}
	
	/**
	 * Builds the new-followers adapter. Each row has a follow toggle whose image and action both
	 * depend on the user's followed flag.
	 */
	private void setNewFansList() {
		
		List<FollowUser> newFans = new ArrayList<FollowUser>();
		
		messageAdapter = new MessageListAdapter<FollowUser>(this, newFans, new RenderViewDelegator<FollowUser>() {

			@Override
			public View renderView(final int position, View convertView, ViewGroup parent,
					LayoutInflater inflater) {
				
				final FollowUser user = (FollowUser) messageAdapter.getItem(position);

				NewFansHolder holder;
				
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.listview_new_fans_item, null);
					holder = new NewFansHolder();
					
					holder.rlFollowItem = (RelativeLayout) convertView.findViewById(R.id.rlFollowItem);
					holder.ivFollow = (ImageView) convertView.findViewById(R.id.ivFollow);
					holder.ivHeader = (CircleImageView) convertView.findViewById(R.id.ivHeader);
					holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
					holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					
					convertView.setTag(holder);
				}else {
					holder = (NewFansHolder) convertView.getTag();
				}

				holder.ivHeader.setIsNew(user.isNew());
				
				holder.tvName.setText(user.getUserName());
				ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, user.getProfileImgURL());
				
				// A followed flag of 0 shows the follow button and 1 shows the unfollow button.
				// Any other value keeps the recycled row's image.
				if (user.getFollowed() == 0) {
					holder.ivFollow.setImageResource(R.drawable.btn_follow);
				}else if (user.getFollowed() == 1) {
					holder.ivFollow.setImageResource(R.drawable.btn_unfollow);
				}
				
				AppInfoUtil.setUserLevelImage(holder.ivLevel, user.getUserLevel(), user.isOfficial());
				
				holder.tvTime.setText(DateUtil.readableMessageTimeString(user.getFollowDate()));
				
				holder.ivFollow.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {

						// The flag is read at click time, so a success handler that changed it
						// makes the next tap send the opposite request.
						if (user.getFollowed() == 0) {
							follow(user.getUserID(), position);
						}else if (user.getFollowed() == 1) {
							unfollow(user.getUserID(), position);
						}
						
					}
				});
				
				holder.rlFollowItem.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// The current user's own entry opens the home page with the flag set to
						// true. Any other user is opened for a result.
						if (AppInfoUtil.isLogin() && AppInfoUtil.isSelfUserId(user.getUserID()))
							OtherHomeActivity.toOtherHomeActivity(MessageInfoActivity.this, true, user.getUserID());
						else
							OtherHomeActivity.toOtherHomeActivityForResult(MessageInfoActivity.this, user.getUserID());
					}
				});
				
				return convertView;
			}
		});
		
		setMessageList();
	}
	
	/**
	 * Attaches the adapter and the paging listener. It is called once by whichever set...List
	 * method created the adapter.
	 */
	private void setMessageList() {
		
		messageList = (ListView) findViewById(R.id.message_list);
		
		messageList.setAdapter(messageAdapter);
		
		messageList.setOnScrollListener(new OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				
				// Paging triggers on any scroll-state change while the last row is visible. For
				// example, with 20 rows and nextId 57, seeing row 19 requests next_id=57. A nextId
				// of 0 ends paging.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && nextId > 0) {
					getMessageInfoListByType(nextId);
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
					int totalItemCount) {
			}
		});
	}
	
	// 关注
	public void follow(final int user_id, final int position) {
		// Sends {"user_id": "<id>"} as a JSON body. If the StringEntity cannot be built, the
		// exception is printed and no request is sent.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(user_id));
			String content = JSON.toJSONString(params);
			StringEntity entity = new StringEntity(content);
			RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity,
					new HttpSuccessDelegator<ServerResponse>(
							ServerResponse.class, this) {

						@Override
						public void onSuccess(ServerResponse serverResponse) {
							
							// Looks the item up again by user id, since the list may have
							// changed since the row was bound.
							setFollowedByUserId(user_id, 1);
							
							// The flag change is only visible after the adapter rebinds its rows.
							messageAdapter.notifyDataSetChanged();
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	// 取消关注
	public void unfollow(final int user_id, final int position) {
		// Mirrors follow against the unfollow endpoint, resetting the flag to 0 on success.
		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(user_id));
			String content = JSON.toJSONString(params);
			StringEntity entity = new StringEntity(content);
			RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW,
					entity, new HttpSuccessDelegator<ServerResponse>(
							ServerResponse.class, this) {

						@Override
						public void onSuccess(ServerResponse serverResponse) {

							setFollowedByUserId(user_id, 0);
							
							messageAdapter.notifyDataSetChanged();

						}
					});
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sets the flag on every item with the matching id, so duplicate entries stay consistent. It
	 * casts each item to FollowUser, so it only works on the new-followers screen.
	 */
	private void setFollowedByUserId(int userId, int followed) {
		for (int i = 0; i < messageAdapter.getCount(); i++) {
			FollowUser user = (FollowUser) messageAdapter.getItem(i);
			if (user.getUserID() == userId) {
				user.setFollowed(followed);
			}
		}
	}
	
	/**
	 * Cached views of a new-follower row.
	 */
	public static class NewFansHolder {
		private RelativeLayout rlFollowItem;
		private ImageView ivFollow;
		private CircleImageView ivHeader;
		private ImageView ivLevel;
		private TextView tvName;
		private TextView tvTime;
	}
	
	/**
	 * Cached views of a direct-message row, plus the adapter position it currently shows.
	 */
	public static class DirectMessageHolder {
		private View vDivider;
		private RelativeLayout rlDirectMessagesItem;
		private CircleImageView ivHeader;
		private ImageView ivLevel;
		private TextView tvName;
		private TextView tvTime;
		/**
		 * Rewritten on every bind so deleteMessage can map a recycled row back to its current
		 * item.
		 */
		private int position;
	}
	
	/**
	 * Cached views of a notification or comment row. The small and big image areas are toggled per
	 * item.
	 */
	public static class MessageHolder {
			private RelativeLayout rlMessageItem;
			private CircleImageView ivHeader;
			private ImageView ivLevel;
			private TextView tvName;
			private TextView tvTime;
			private ImageView ivImageBig;
			public GifViewLayout bigGifLayout;
			public GifViewLayout smallGifLayout;
			private ImageView ivImageSmall;
			private TextView tvHint;
			private TextView tvMsg;
	}
	
	/**
	 * Generic list adapter that holds the data and hands row binding to a RenderViewDelegator.
	 * Only removeItem notifies observers itself; every other mutator leaves notifyDataSetChanged
	 * to the caller.
	 */
	public class MessageListAdapter<T> extends BaseAdapter {

		private List<T> messageItems;
		
		private Context context;
		
		private LayoutInflater inflater;
		
		private RenderViewDelegator<T> renderViewDelegator;
		
		public MessageListAdapter(Context context, List<T> messageItems, RenderViewDelegator<T> delegator) {
			this.messageItems = messageItems;
			this.context = context;
			inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			renderViewDelegator = delegator;
		}
		
		@Override
		public int getCount() {
			// A null list counts as empty.
			return messageItems == null? 0: messageItems.size();
		}

		@Override
		public T getItem(int position) {
			
			// Returns null only when the list is empty or null. Otherwise the index goes straight
			// to List.get.
			return  (messageItems == null || messageItems.size() == 0)? null: messageItems.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are just positions, so they change whenever items are removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			return renderViewDelegator.renderView(position, convertView, parent, inflater);
			
		}
		
		public void clearData() {
			// No notify here. Loaders clear and refill, then notify once at the end.
			messageItems.clear();
		}
		
		public void addData(T data) {
			messageItems.add(data);
		}
		
		public void addAll(List<T> list) {
			messageItems.addAll(list);
		}
		
		public boolean contains(T data) {
			// Duplicate checks rely on the item type's equals.
			return messageItems.contains(data);
		}

		public void removeItem(T data) {
			// Removal uses equals, so any item equal to data is removed, not necessarily the same
			// instance.
			messageItems.remove(data);
			notifyDataSetChanged();
		}
	}
	
	
	/**
	 * Per-screen row binding plugged into MessageListAdapter.getView.
	 */
	private static abstract class RenderViewDelegator<T> {
		public abstract View renderView(int position, View convertView, ViewGroup parent, LayoutInflater inflater);
	}
	
	/**
	 * Lifecycle hooks only forward to the base class.
	 */
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Sets up the back button and a title matching the screen type. An unknown type keeps the
	 * layout's default title.
	 */
	private void setMessageInfoTitleByType() {
		
		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		
		ivLeft.setImageResource(R.drawable.icon_back);
		findViewById(R.id.titlebar_button_left).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		TextView title = (TextView) findViewById(R.id.tvTitle);

		switch (currentType) {
		case TYPE_MESSAGE_LIKE:
			title.setText(R.string.me_praise);
			break;
		case TYPE_MESSAGE_NEW_FANS:
			title.setText(R.string.me_new_fans);
			break;
		case TYPE_MESSAGE_COMMENTS:
			title.setText(R.string.me_review);
			break;
		case TYPE_MESSAGE_PRIVATE:
			title.setText(R.string.me_direct_messages);
			break;
		case TYPE_MESSAGE_CONMUNE:
			title.setText(R.string.me_commune);
			break;

		default:
			break;
		}
	}

	/**
	 * Passes -1 as data. For the new-followers type this stores user id -1, and getNewFansList
	 * then fetches nothing because it needs an id above 0.
	 */
	public static void toMessageInfoActivity(Context ctx, int type) {
		toMessageInfoActivity(ctx, type, -1);
	}
	
	/**
	 * Opens this screen for the given type. The extra data is a user id for new followers and is
	 * ignored otherwise.
	 */
	public static void toMessageInfoActivity(Context ctx, int type, int data) {
		Intent intent = new Intent(ctx, MessageInfoActivity.class);
		intent.putExtra(MESSAGE_TYPE, type);
		
		if (type == TYPE_MESSAGE_NEW_FANS) {
			intent.putExtra(USER_ID, data);
		}else if (type == TYPE_MESSAGE_LIKE || type == TYPE_MESSAGE_COMMENTS) {
			// The screen type is mapped to a comment kind: praise gives COMMENT_TYPE_LIKE (2) and
			// comments give COMMENT_TYPE_REVIEW (1).
			intent.putExtra(COMMENT_TYPE, type == TYPE_MESSAGE_LIKE? COMMENT_TYPE_LIKE: COMMENT_TYPE_REVIEW);
		}
		ctx.startActivity(intent);
	}

	/**
	 * Sends the fetch to the loader for the current type. A next_id of 0 means the first page and
	 * makes the loader replace old data.
	 */
	private void getMessageInfoListByType(final int next_id) {
		
		switch (currentType) {
		case TYPE_MESSAGE_LIKE:
		case TYPE_MESSAGE_COMMENTS:
			getLikeList(next_id);
			break;
		case TYPE_MESSAGE_NEW_FANS:
			getNewFansList(next_id);
			break;
		case TYPE_MESSAGE_PRIVATE:
			getDirectMessageList(next_id);
			break;
		case TYPE_MESSAGE_CONMUNE:
			getSysNotifyList(next_id);
			break;
		default:
			break;
		}
	}

	private void getSysNotifyList(final int next_id) {
		
		// The notification list is requested with a fixed response version and the paging cursor.
		String url = NetConstants.URL_SYS_NOTIFY_LIST + "?resp_version=1.1&next_id=" + next_id;
		
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<SysNotifyList>(SysNotifyList.class, this) {
			
			// The pull-to-refresh header is stopped in onFinish after the base handling, rather
			// than only on success.
			@Override
			public void onFinish() {
				super.onFinish();
				ptrList.refreshComplete();
			}
			
			@Override
			public void onSuccess(SysNotifyList sysNotifyList) {
				// The first page replaces the list; later pages append.
				if (next_id == 0) {
					messageAdapter.clearData();
				}
				for (SysNotify sn : sysNotifyList.getNotifyList()) {

					Log.i(TAG, sn.getNotifyDescription());	
					
					// Entries the adapter already holds are skipped, so overlapping pages do not
					// duplicate rows.
					if (!messageAdapter.contains(sn)) {
						messageAdapter.addData(sn);
					}
					
				}
				// The cursor is taken from the response and drives the next scroll-triggered load.
				nextId = sysNotifyList.getNextID();
				messageAdapter.notifyDataSetChanged();
			}
			
		});
		
	}
	
	private void getLikeList(final int next_id) {
		
		// comment_type comes from the intent, so praise and review screens hit the same endpoint
		// with different filters.
		String url = NetConstants.URL_PRAISE_LIST + "?comment_type=" + currentCommentType + "&next_id=" + next_id;
		
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<NormalMessage>(NormalMessage.class, this) {
			
			@Override
			public void onFinish() {
				
				super.onFinish();
				
				ptrList.refreshComplete();
				
			}
			
			@Override
			public void onSuccess(NormalMessage msg) {
				if (next_id == 0) {
					messageAdapter.clearData();
				}
				for (Comment tl : msg.getCommentsList()) {

					Log.i(TAG, tl.getUserName());
					
					if (!messageAdapter.contains(tl)) {
						messageAdapter.addData(tl);
					}
					
				}
				nextId = msg.getNextID();
				
				messageAdapter.notifyDataSetChanged();
			}
			
		});	
	}
	
	private void getNewFansList(final int next_id) {
		
		// Without a positive user id no request is made, so the refresh header is never completed
		// by this loader.
		if (currentUserId > 0) {
			
			// The user id is appended directly to the endpoint path, before the query string.
			String url = NetConstants.URL_NEW_FOLLOW_LIST + currentUserId + "?next_id=" + next_id;
			
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<Follow>(Follow.class, this) {
				
				@Override
				public void onFinish() {
					
					super.onFinish();
					
					ptrList.refreshComplete();
					
				}
				
				@Override
				public void onSuccess(Follow follow) {
					
					if (next_id == 0)
						messageAdapter.clearData();
					
					List<Follow.FollowUser> userList = follow.getUserList();
					Log.i(TAG, "the size of new fans " + userList.size());
					
					for (FollowUser followUser : follow.getUserList()) {

						Log.i(TAG, followUser.getUserName());
						
						if (!messageAdapter.contains(followUser)) {
							messageAdapter.addData(followUser);
						}
					}
					
					nextId = follow.getNextId();
					
					messageAdapter.notifyDataSetChanged();
				}
			});	
		}

	}
	
	/**
	 * Loads conversations and rebuilds the whole adapter as two sorted sections, official first
	 * and then non-official, each preceded by a header entry.
	 */
	private void getDirectMessageList(final int next_id) {
		
		String url = NetConstants.URL_DIRECT_MESSAGE_USER_LIST + "?next_id=" + next_id;
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<DirectMessageUserList>(DirectMessageUserList.class, this) {
			
			@Override
			public void onFinish() {
				
				super.onFinish();
				
				ptrList.refreshComplete();
				
			}
			
			@Override
			public void onSuccess(DirectMessageUserList userList) {
				// Only the section lists are reset on the first page. Later pages add to them so
				// earlier pages survive the rebuild below.
				if (next_id == 0) {
					officialUsers.clear();
					unofficialUsers.clear();
				}
				
				// The adapter is cleared on every page because it is rebuilt from the section
				// lists.
				messageAdapter.clearData();;
				
				for (DirectMessageUser tl : userList.getUserList()) {
					Log.i(TAG, tl.getUserName());
					GroupDirectMessageUser user = new GroupDirectMessageUser(false, tl);
					// Duplicates are detected through GroupDirectMessageUser.equals, which
					// compares the wrapped users.
					if (tl.isOfficial()) {
						if (!officialUsers.contains(user))
							officialUsers.add(new GroupDirectMessageUser(false, tl));
					}else {
						if (!unofficialUsers.contains(user))
							unofficialUsers.add(new GroupDirectMessageUser(false, tl));
					}
				}
					
				// Each section is sorted newest first before being copied into the adapter.
				Collections.sort(officialUsers, groupDirectMessageUserComparator);
				
				// A header entry (isGroup true, no user) renders as a divider row. Both sections
				// get one even when empty.
				messageAdapter.addData(new GroupDirectMessageUser(true, null));
				
				messageAdapter.addAll(officialUsers);
				
				Collections.sort(unofficialUsers, groupDirectMessageUserComparator);
				
				messageAdapter.addData(new GroupDirectMessageUser(true, null));
				
				messageAdapter.addAll(unofficialUsers);
				
				// Stored like the other loaders so scrolling can request the next page.
				nextId = userList.getNextID();
				
				messageAdapter.notifyDataSetChanged();
			}
			
		});
	}
	
	/**
	 * Creates the section lists and an adapter with its own separate list, which
	 * getDirectMessageList refills from the sections.
	 */
	private void setDirectMessageList() {
		
		officialUsers = new ArrayList<MessageInfoActivity.GroupDirectMessageUser>();
		unofficialUsers = new ArrayList<MessageInfoActivity.GroupDirectMessageUser>();
		
		messageAdapter = new MessageListAdapter<GroupDirectMessageUser>(this, new ArrayList<GroupDirectMessageUser>(), new RenderViewDelegator<GroupDirectMessageUser>() {

			@Override
			public View renderView(final int position, View convertView, ViewGroup parent,
					LayoutInflater inflater) {
				
				final GroupDirectMessageUser groupUser = (GroupDirectMessageUser) messageAdapter.getItem(position);
				
				DirectMessageHolder holder; 
				
				if (convertView == null) {
					
					convertView = inflater.inflate(R.layout.listview_direct_message_item, null);
					holder = new DirectMessageHolder();
					
					holder.rlDirectMessagesItem = (RelativeLayout) convertView.findViewById(R.id.rlDirectMessagesItem);
					holder.vDivider = convertView.findViewById(R.id.vDivider);
					holder.ivHeader = (CircleImageView) convertView.findViewById(R.id.ivHeader);
					holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
					holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
					holder.tvTime = (TextView) convertView.findViewById(R.id.tvTime);
					convertView.setTag(holder);
				} else {
					
					holder = (DirectMessageHolder) convertView.getTag();
					
				}
				
				// recycled rows must point at the item they currently show
				holder.position = position;
				
				boolean isGroup = groupUser.isGroup;
				
				// Header entries hide the item layout and show only the divider. Real entries do
				// the reverse and get click handlers.
				if (isGroup) {
					holder.rlDirectMessagesItem.setVisibility(View.GONE);
					holder.vDivider.setVisibility(View.VISIBLE);
				}else {
					holder.rlDirectMessagesItem.setVisibility(View.VISIBLE);
					// The delete listener is set on both the row and its inner layout. The
					// listener maps either one to the tagged row.
					convertView.setOnLongClickListener(deleteConversationListner);
					holder.rlDirectMessagesItem.setOnLongClickListener(deleteConversationListner);
					holder.vDivider.setVisibility(View.GONE);
					
					final DirectMessageUser user = groupUser.directMessageUser;
					
					ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, user.getProfileImgURL());
					holder.ivHeader.setIsNew(user.isNew());
					
					AppInfoUtil.setUserLevelImage(holder.ivLevel, user.getUserLevel(), user.isOfficial());
					
					holder.tvName.setText(user.getUserName());
					
					holder.tvTime.setText(DateUtil.readableMessageTimeString(user.getLastUpdated()));
					
					holder.ivHeader.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							// Clearing the unread mark before navigating keeps the dot from
							// reappearing when the list rebinds.
							user.setIsNew(false);
							messageAdapter.notifyDataSetChanged();
							OtherHomeActivity.toOtherHomeActivity(MessageInfoActivity.this, user.getUserID());
						}
					});
					
					holder.rlDirectMessagesItem.setOnClickListener(new OnClickListener() {
						
						@Override
						public void onClick(View v) {
							user.setIsNew(false);
							messageAdapter.notifyDataSetChanged();
							DirectMessageActivity.toDirectMessageActivity(MessageInfoActivity.this, user.getUserID(), user.getUserName());
						}
					});
				}
				
				return convertView;
			}
		});
		
		setMessageList();
	}
	
	
	/**
	 * Resolves the long-pressed row to its conversation through the holder's stored position. It
	 * sends a delete request, and the local entry is removed only when the server reports success.
	 */
	private void deleteMessage(View v) {
		
		DirectMessageHolder holder = (DirectMessageHolder) v.getTag();
		
		int position = holder.position;
		
		final GroupDirectMessageUser groupUser = (GroupDirectMessageUser) messageAdapter.getItem(position);
		
		DirectMessageUser user = groupUser.directMessageUser;
		
		// Official conversations are never deleted; nothing happens for them.
		if (!user.isOfficial()) {
			
			int uid = user.getUserID();
			
			// The other user's id is appended to the delete endpoint path.
			String url = NetConstants.DELETE_DIRECT_MESSAGE + uid;
			
			RequestClient.getInstance().delete(url, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
				
				@Override
				public void onSuccess(ServerResponse serverResponse) {
					
					removeGroupUser(groupUser);

				}
			});
			
		}
		
	}
	
	/**
	 * Removes the conversation from whichever section list holds it and from the adapter, which
	 * rebinds on its own, then shows a confirmation toast.
	 */
	private void removeGroupUser(GroupDirectMessageUser groupUser) {
		
		if (officialUsers.contains(groupUser)) {
			officialUsers.remove(groupUser);
		}
		
		if (unofficialUsers.contains(groupUser)) {
			unofficialUsers.remove(groupUser);
		}
		
		messageAdapter.removeItem(groupUser);
		
		Toast.makeText(this, R.string.delete_conversation_success_tips, Toast.LENGTH_LONG).show();
		
	}
	
	/**
	 * Returns a URL only for the private-message type and null for every other type.
	 */
	private String getRelevantUrlByType() {
		String url = null;
		switch (currentType) {
		case TYPE_MESSAGE_PRIVATE:
			url = NetConstants.URL_NEW_DIRECT_MESSAGE;
			break;

		default:
			break;
		}
		
		return url;
	}

	/**
	 * Adapter item for the direct-message screen: either a section header (isGroup true, null
	 * user) or a wrapped conversation.
	 */
	private class GroupDirectMessageUser {
		
		public boolean isGroup;
		
		public DirectMessageUser directMessageUser;
		
		public GroupDirectMessageUser(boolean isGroup, DirectMessageUser directMessageUser) {
			this.isGroup = isGroup;
			this.directMessageUser = directMessageUser;
		}
		
		@Override
		public boolean equals(Object o) {
			// Equality is decided only by the wrapped users, so two wrappers around equal users
			// are the same entry for contains and remove.
			return o instanceof GroupDirectMessageUser? directMessageUser.equals(((GroupDirectMessageUser)o).directMessageUser): false;
		}

		@Override
		public int hashCode() {
			// A header entry hashes to 0 because it wraps no user.
			return directMessageUser == null ? 0 : directMessageUser.hashCode();
		}
	}
	
}
