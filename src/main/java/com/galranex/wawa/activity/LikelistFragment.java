/*
 * Shows the users who liked one timeline post in a pull-to-refresh list, each row with an avatar,
 * a name and a follow toggle. The timeline comes from the fragment arguments, and loadView seeds
 * likeList from the likes it already carries. viewDidLoad and each pull post a refresh message to
 * LikeHandler, which calls getLikeList only while isRefreshing is false, and the response refills
 * likeList in place. A follow tap posts a follow or unfollow request, and on success a handler
 * message flips that user's state and redraws the list. An avatar tap opens OtherHomeActivity for
 * a result, and onActivityResult writes the returned follow status back into the matching row.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.FriendInfo;
import com.galranex.wawa.model.LikeList;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.lasque.tusdk.impl.activity.TuFragment;

public class LikelistFragment extends TuFragment {

	public static final int layoutId = R.layout.fragment_likelist;

	private LinearLayout llLeft;
	private ImageView ivLeft;

	private TextView tvTitle;

	private ListView listView;
	/**
	 * Built over likeList itself, so any change to that list appears once notifyDataSetChanged is
	 * called.
	 */
	private LikeAdapter<?> listViewAdapter;

	/**
	 * Paging cursor from the last successful response; it is added to the request URL only when a
	 * refresh message carries true.
	 */
	private int nextID;
	private Timeline timeline;
	/**
	 * Shared by the adapter, the handler and getLikeList; after loadView it is only cleared and
	 * refilled, never reassigned, so the adapter keeps pointing at it.
	 */
	List<FriendInfo> likeList;

	private LikeHandler handler = new LikeHandler(
			new WeakReference<LikelistFragment>(this));
	/**
	 * Set when a refresh message is handled and cleared when the request finishes or cannot be
	 * sent; both the pull handler and LikeHandler check it.
	 */
	private boolean isRefreshing = false;

	private PtrClassicFrameLayout ptrFrame;

	public static final String TAG = "FragmentTimeline";

	public LikelistFragment() {
		this.setRootViewLayoutId(layoutId);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause, so the analytics page time covers only the time the
		// fragment is resumed.
		MobclickAgent.onPageStart("FragmentTimeline");
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("FragmentTimeline");
	}

	@Override
	protected void loadView(ViewGroup mainView) {
		Bundle bundle = getArguments();
		if (bundle != null) {
			timeline = (Timeline) bundle.getSerializable("timeline");
		}
		// Without a timeline there is nothing to load, so the progress hub is dismissed and the
		// screen closes before any view is bound.
		if (timeline == null) {
			hubDismissRightNow();
			dismissActivityWithAnim();
			return;
		}
		// A separate list, so a later refresh can clear and refill it without altering the
		// timeline's own list until setLikeList is called.
		likeList = new ArrayList<FriendInfo>();
		if (timeline.getLikeList() != null) {
			likeList.addAll(timeline.getLikeList());
		}
		llLeft = getViewById(R.id.titlebar_button_left);
		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
		ivLeft = getViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);

		tvTitle = getViewById(R.id.tvTitle);
		tvTitle.setText("点赞用户列表");

		ptrFrame = getViewById(R.id.like_ptrframe);
		// Pulls that start as horizontal drags are ignored, so sideways gestures do not start a
		// refresh.
		ptrFrame.disableWhenHorizontalMove(true);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// While a request runs, a pull only logs; the indicator it opened is closed by
				// that request's onFinish, which checks ptrFrame.isRefreshing().
				if (!isRefreshing) {
					handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_LIKE_LIST, false));
				} else {
					LogUtil.d(TAG, "still refreshing");
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
					View content, View header) {
				// A pull starts a refresh only when the list is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		listView = getViewById(R.id.like_list);
		listViewAdapter = new LikeAdapter(getActivity(), likeList,
				R.layout.listview_follow_item);
		listView.setAdapter(listViewAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});
	}

	@Override
	protected void viewDidLoad(ViewGroup mainView) {
		// Initial load; false asks for the first page, without next_id.
		handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_LIKE_LIST, false));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a RESULT_OK reply to the follow-status request is handled here, so a follow changed
		// on the profile page shows in this list when the user returns.
		if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED
				&& resultCode == Activity.RESULT_OK) {
			int id = (Integer) data.getSerializableExtra("intent_user_id");
			int status = (Integer) data.getSerializableExtra("intent_status");

			// Null when the user is no longer in the list, for example after a refresh, and then
			// nothing is redrawn.
			FriendInfo friend = getFriendByUserId(id);
			if (friend != null) {
				friend.setFollowed(status);
				listViewAdapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Linear scan that returns the first entry with a matching int id, or null for an empty list
	 * or no match.
	 */
	private FriendInfo getFriendByUserId(int userId) {
		FriendInfo fi = null;
		if (likeList != null && !likeList.isEmpty()) {
			for (FriendInfo f : likeList) {
				if (f.getUserIntID() == userId) {
					fi = f;
					break;
				}
			}
		}
		return fi;
	}

	/**
	 * Returns null for a position outside 0..size-1, such as -1 or size, so a stale holder
	 * position cannot throw.
	 */
	private FriendInfo getFriendByPosition(int position) {
		FriendInfo fi = null;
		if (position >= 0 && likeList != null && !likeList.isEmpty()
				&& position < likeList.size()) {
			fi = likeList.get(position);
		}
		return fi;
	}

	private class LikeHandler extends Handler {

		protected static final int MSG_UPDATE_FOLLOW = 17;
		protected static final int MSG_UPDATE_UNFOLLOW = 18;
		protected static final int MSG_UPDATE_LIKE_LAYOUT = 19;
		protected static final int MSG_UPDATE_LIKE_LIST = 20;

		private WeakReference<LikelistFragment> weakReference;

		protected LikeHandler(WeakReference<LikelistFragment> weakReference) {
			this.weakReference = weakReference;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LikelistFragment fragment = weakReference.get();
			if (fragment != null) {
				switch (msg.what) {
					case MSG_UPDATE_LIKE_LIST:
						if (!isRefreshing) {
							// The flag is set here and cleared when getLikeList's request
							// finishes or cannot be sent, so later refresh messages are dropped
							// until then.
							isRefreshing = true;
							// msg.obj must be a Boolean; true requests the page after nextID.
							boolean fromNextID = (Boolean)msg.obj;
							getLikeList(fromNextID);
						}
						break;
					case MSG_UPDATE_FOLLOW: {
						// The message carries the user whose button was tapped, so a recycled
						// row cannot receive another user's state.
						FriendInfo user = (FriendInfo) msg.obj;
						if (user != null) {
							user.setFollowed(1);
							listViewAdapter.notifyDataSetChanged();
						}
						break;
					}
					case MSG_UPDATE_UNFOLLOW: {
						FriendInfo user = (FriendInfo) msg.obj;
						if (user != null) {
							user.setFollowed(0);
							listViewAdapter.notifyDataSetChanged();
						}
						break;
					}
					// Posted by getLikeList after a successful response has been copied into
					// likeList and the timeline.
					case MSG_UPDATE_LIKE_LAYOUT: {
						timeline.getLikeList();
						break;
					}
				} // end switch
			}
		}
	};

	public void getLikeList(final boolean fromNextID) {
		try {
			String url = NetConstants.URL_LIKE_LIST + "/"
					+ timeline.getTimelineID();
			// For example, with nextID 42 the string "&next_id=42" is appended to the URL.
			if(fromNextID) {
				url += "&next_id="+nextID;
			}
			
			RequestClient.getInstance().get(url,
					new HttpSuccessDelegator<LikeList>(LikeList.class,
							getActivity()) {
						@Override
						public void onSuccess(LikeList result) {
							// The cursor is stored even when the response has no user list.
							nextID = result.getNextID();
							if (result.getUserList() != null) {
								isRefreshing = false;
								// Cleared and refilled rather than replaced, so the adapter and
								// the timeline keep sharing this same list.
								likeList.clear();
								likeList.addAll(result.getUserList());
								timeline.setLikeList(likeList);
								handler.sendEmptyMessage(LikeHandler.MSG_UPDATE_LIKE_LAYOUT);
							}
						}

						@Override
						public void onFinish() {
							// Runs after the request ends whether or not it succeeded, so the flag
							// and the pull indicator are always reset.
							isRefreshing = false;
							if (ptrFrame.isRefreshing()) {
								ptrFrame.refreshComplete();
							}
						};
					});
		} catch (Exception e) {
			e.printStackTrace();
			// The same cleanup as onFinish, for a request that fails before it is sent.
			isRefreshing = false;
			if (ptrFrame.isRefreshing()) {
				ptrFrame.refreshComplete();
			}
		}
	}

	public class LikeAdapter<T> extends CommonAdapter<T> {
		public LikeAdapter(Context context, List<T> datas,
											 int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T t) {
			// Items that are not FriendInfo are skipped, so such rows are left as they were.
			FriendInfo user = (t instanceof FriendInfo) ? (FriendInfo) t : null;
			if (user != null) {
				helper.setImageByUrl(R.id.ivHeader, user.getProfileImgURL(),
						WawaApplication.displayImageUserOptions);
				helper.setText(R.id.tvName, user.getUserName());
				// Follow state: -1 hides the button, 0 shows the follow image, 1 shows the
				// unfollow image; any other value leaves ivFollow unchanged.
				switch (user.getFollowed()) {
					case -1:
						helper.setVisibility(R.id.ivFollow, View.INVISIBLE);
						break;
					case 0:
						helper.setVisibility(R.id.ivFollow, View.VISIBLE);
						helper.setImageResource(R.id.ivFollow,
								R.drawable.btn_follow);
						break;
					case 1:
						helper.setVisibility(R.id.ivFollow, View.VISIBLE);
						helper.setImageResource(R.id.ivFollow,
								R.drawable.btn_unfollow);
						break;
				}
			}
		}

		@Override
		public void setListeners(CommonViewHolder helper) {
			// Both listeners cast the clicked view's tag to CommonViewHolder to find the row, so
			// that tag must hold the holder.
			helper.setOnClickListener(R.id.ivFollow, followListener);
			helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
		}
	}

	public View.OnClickListener followListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			follow(helper);

		}
	};

	/**
	 * Toggles the follow state of the tapped row's user: 1 sends an unfollow, 0 sends a follow,
	 * and any other value sends nothing.
	 */
	public void follow(final CommonViewHolder helper) {
		final int position = helper.getPosition();
		if (position >= 0 && position < likeList.size()) {
			final FriendInfo user = likeList.get(position);

			if (user != null) {
				int status = user.getFollowed();
				if (status == 1) { // unfollow
					try {
						Map<String, String> params = new HashMap<String, String>();
						// The request body is a JSON object holding the user's string id under the
						// key "user_id".
						params.put("user_id", user.getUserID());
						String paramString = JSON.toJSONString(params);
						StringEntity entity = new StringEntity(paramString);

						RequestClient.getInstance().postJson(
								NetConstants.URL_UNFOLLOW, entity,
								new HttpSuccessDelegator<ServerResponse>(
										ServerResponse.class, getActivity()) {
									@Override
									public void onSuccess(
											ServerResponse serverResponse) {
										LogUtil.d(TAG, "unfollow success");
										// The row changes only after the server succeeds, through
										// the handler and with this exact user object.
										handler.sendMessage(handler.obtainMessage(
														LikeHandler.MSG_UPDATE_UNFOLLOW,
														user));
									}
								});
					} catch (Exception e) {
						// If the body cannot be built or the request cannot be sent, this is only
						// logged and the state stays as it was.
						LogUtil.d(TAG, "unfollow exception:" + e.toString());
					}
				} else if (status == 0) { // follow
					try {
						Map<String, String> params = new HashMap<String, String>();
						params.put("user_id", user.getUserID());
						String paramString = JSON.toJSONString(params);
						StringEntity entity = new StringEntity(paramString);

						RequestClient.getInstance().postJson(
								NetConstants.URL_FOLLOW, entity,
								new HttpSuccessDelegator<ServerResponse>(
										ServerResponse.class, getActivity()) {
									@Override
									public void onSuccess(
											ServerResponse serverResponse) {
										LogUtil.d(TAG, "follow success");
										handler.sendMessage(handler.obtainMessage(
														LikeHandler.MSG_UPDATE_FOLLOW,
														user));
									}
								});
					} catch (Exception e) {
						LogUtil.d(TAG, "follow exception:" + e.toString());
					}
				}
			}
		}
	}

	public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonViewHolder helper = (CommonViewHolder) v.getTag();
			int position = helper.getPosition();
			FriendInfo user = getFriendByPosition(position);

			if (user != null) {
				// The string user id is parsed to an Integer; the screen that opens returns its
				// result to onActivityResult.
				OtherHomeActivity.toOtherHomeActivityForResult(
						LikelistFragment.this,
						Integer.valueOf(user.getUserID()));
			}
		}
	};
}
