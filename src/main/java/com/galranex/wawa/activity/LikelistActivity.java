/*
 * Shows the users who liked one timeline entry and lets the viewer follow or unfollow each of
 * them. The entry arrives as a serialized "timeline" extra, and its cached like list seeds the
 * ListView until a first-page request replaces it. The initial load, pull-to-refresh and scrolling
 * to the last row all post MSG_UPDATE_LIKE_LIST to LikeHandler, which calls getLikeList. Network
 * success callbacks post follow changes and redraws back through the same handler. likeList is
 * shared by the adapter, the click listeners and those callbacks, and nextID carries the paging
 * cursor from one response to the next request.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.LikeList;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.UserBasicProfile;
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

import org.apache.http.entity.StringEntity;

public class LikelistActivity extends Activity{

	public static final String TAG = "FragmentTimeline";
	public static final int layoutId = R.layout.fragment_likelist;

	@InjectView(R.id.ivLeft)
	ImageView ivLeft;
	@InjectView(R.id.titlebar_button_left)
	LinearLayout llLeft;
	@InjectView(R.id.tvTitle)
	TextView tvTitle;

	@InjectView(R.id.like_ptrframe)
	PtrClassicFrameLayout ptrFrame;

	@InjectView(R.id.like_list)
	ListView listView;

	/**
	 * The adapter holds this same list instance, so every change mutates it in place and is then
	 * followed by notifyDataSetChanged.
	 */
	List<UserBasicProfile> likeList;

	private Timeline timeline;

	/**
	 * Set from each response. Only a value above zero lets scrolling to the end request another
	 * page.
	 */
	private int nextID;//下一页从该id开始

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_likelist);
		ButterKnife.inject(this);
		// initView uses the injected views, so it must run after ButterKnife.inject.
		initView(getIntent().getExtras());
		initEvents();
	}

	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}


	protected void initView(Bundle b) {

		if (b != null)
			timeline = (Timeline) b.getSerializable("timeline");

		if (timeline == null) {
			LikelistActivity.this.finish();
			return;
		}

		// A new list holding the cached entries, so the adapter does not share the timeline's own
		// list until getLikeList writes this list back.
		likeList = new ArrayList<UserBasicProfile>();
		if(timeline.getLikeList() != null)
			likeList.addAll(timeline.getLikeList());

		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				LikelistActivity.this.onBackPressed();
			}
		});
		ivLeft.setImageResource(R.drawable.icon_back);
		tvTitle.setText("点赞用户列表");

		ptrFrame.disableWhenHorizontalMove(true);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Refresh asks for page 0, which clears the list and reloads it.
				handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_LIKE_LIST, 0));
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull starts only when the list is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		listViewAdapter = new LikeAdapter<UserBasicProfile>(this, likeList, R.layout.listview_follow_item);
		listView.setAdapter(listViewAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Runs on every scroll state change while the last row is visible. A nextID of 0
				// or less means there are no more pages, so no request is sent.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (nextID > 0)
						handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_LIKE_LIST, nextID));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});

	}


	protected void initEvents() {
		// The initial load takes the same page-0 path as pull-to-refresh.
		handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_LIKE_LIST, 0));
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The other user's home screen returns the user id and the new follow status, and the
		// matching row is updated in place.
		if (OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED == requestCode && RESULT_OK == resultCode) {

			int userId = (Integer) data.getSerializableExtra("intent_user_id");
			int followStatus = (Integer) data.getSerializableExtra("intent_status");

			UserBasicProfile fi = getFriendByUserId(userId);
			if (fi != null ) {
				fi.setFollowed(followStatus);
				listViewAdapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Linear search on the numeric id. It returns the first match, or null when the list is empty
	 * or holds no match.
	 */
	private UserBasicProfile getFriendByUserId(int userId) {
		if (likeList == null || likeList.isEmpty()) {
			return null;
		}

		for (UserBasicProfile userFriend : likeList) {
			if (userFriend.getUserIntID() == userId) {
				return userFriend;
			}
		}

		return null;
	}

	private UserBasicProfile getFriendByPosition(int pos) {
		// Any position outside 0..size-1 gives null instead of throwing.
		if (pos < 0 || likeList == null || likeList.isEmpty() || pos >=likeList.size() ) {
			return null;
		}
		return likeList.get(pos);
	}

	/**
	 * As an inner class, the handler reads the activity's fields directly. The weak reference only
	 * decides whether handleMessage acts at all.
	 */
	private LikeHandler handler = new LikeHandler(new WeakReference<LikelistActivity>(this));

	private class LikeHandler extends Handler {
		private WeakReference<LikelistActivity> weakReference;
		/**
		 * Codes 17 and 18 carry a UserBasicProfile in obj, 19 carries nothing, and 20 carries the
		 * boxed page id.
		 */
		protected static final int MSG_UPDATE_FOLLOW = 17;
		protected static final int MSG_UPDATE_UNFOLLOW = 18;
		protected static final int MSG_UPDATE_LIKE_LAYOUT = 19;
		protected static final int MSG_UPDATE_LIKE_LIST = 20;
		protected LikeHandler(WeakReference<LikelistActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			LikelistActivity fragment = weakReference.get();
			if (fragment == null)
				return;

			switch(msg.what) {
				case MSG_UPDATE_FOLLOW:
					// obj is the clicked user, as the row may have been recycled since the click.
					// The local status changes only after the server accepted the follow.
					((UserBasicProfile)msg.obj).setFollowed(1);
					listViewAdapter.notifyDataSetChanged();
					break;

				case MSG_UPDATE_UNFOLLOW:
					((UserBasicProfile)msg.obj).setFollowed(0);
					listViewAdapter.notifyDataSetChanged();
					break;

				case MSG_UPDATE_LIKE_LAYOUT:
					// This local name shadows the field. It reads the timeline's list, which
					// getLikeList has just set to this activity's likeList.
					List<UserBasicProfile> likeList = timeline.getLikeList();
					if (likeList != null) {
						listViewAdapter.notifyDataSetChanged();
					}

					break;

				case MSG_UPDATE_LIKE_LIST:
					// obj is an Integer because obtainMessage boxed the int argument. A value of 0
					// means the first page.
					int next_id = (Integer)msg.obj;
					getLikeList(next_id);
					break;
			}
		}
	}

	//设置关注监听器
	public View.OnClickListener followListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The row's CommonViewHolder is stored as the clicked view's tag.
			CommonViewHolder holder = (CommonViewHolder)v.getTag();
			follow(holder);
		}
	};

	public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			CommonViewHolder holder = (CommonViewHolder)v.getTag();
			int pos = holder.getPosition();

			// The holder position indexes likeList. A stale or out-of-range position gives null,
			// and nothing opens.
			UserBasicProfile fi = getFriendByPosition(pos);
			if (fi != null)
				OtherHomeActivity.toOtherHomeActivityForResult(LikelistActivity.this, Integer.valueOf(fi.getUserID()));
		}
	};

	public class LikeAdapter<T> extends CommonAdapter<T> {

		public LikeAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T item) {
			UserBasicProfile fi = null;
			if (item instanceof UserBasicProfile)
				fi = (UserBasicProfile) item;

			if (fi != null) {
				helper.setImageByUrl(R.id.ivHeader, fi.getProfileImgURL(), WawaApplication.displayImageUserOptions);
				helper.setText(R.id.tvName, fi.getUserName());


				int followStatus = fi.getFollowed();

				// A status of -1 hides the button but keeps its space. Status 0 shows the follow
				// image and 1 the unfollow image, matching what follow() sends on a tap. Any other
				// value leaves the icon as previously set.
				switch (followStatus) {
					case -1:
						helper.setVisibility(R.id.ivFollow, View.INVISIBLE);
						break;

					case 0://未关注
						helper.setVisibility(R.id.ivFollow, View.VISIBLE);
						helper.setImageResource(R.id.ivFollow, R.drawable.btn_follow);
						break;
					case 1://已关注
						helper.setVisibility(R.id.ivFollow, View.VISIBLE);
						helper.setImageResource(R.id.ivFollow, R.drawable.btn_unfollow);
						break;
				}
			}
		}

		@Override
		public void setListeners(CommonViewHolder helper) {
			// Both listeners are shared by every row and find their row through the holder tag.
			helper.setOnClickListener(R.id.ivFollow, followListener);
			helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
		}
	}
	LikeAdapter<?> listViewAdapter;

	public void follow(CommonViewHolder holder) {
		int pos = holder.getPosition();//获取被点击的索引，也就是item在adapter里的索引
		if (pos < 0 || pos >= likeList.size())
			return;

		final UserBasicProfile fi = likeList.get(pos);
		if (fi == null)
			return;

		// Status 1 sends an unfollow and 0 sends a follow. For -1 or any other value nothing is
		// sent. Both branches post {"user_id": id} as a JSON body, and the local status is left to
		// the success callback.
		int currentStatus = fi.getFollowed();
		if (currentStatus == 1) {//已关注
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", fi.getUserID());
				String json = JSON.toJSONString(map);
				// StringEntity can throw while encoding the body, so the request is built inside
				// try. Any failure here is only logged.
				StringEntity entity = new StringEntity(json);
				RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
					@Override
					public void onSuccess(ServerResponse result) {
						LogUtil.d(TAG, "unfollow success");
						handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_UNFOLLOW, fi));
					}
				});
			} catch (Exception e) {
				LogUtil.d(TAG, "unfollow exception:" + e.toString());
			}
		} else if (currentStatus == 0) {//未关注
			try {
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("user_id", fi.getUserID());
				String json = JSON.toJSONString(map);
				StringEntity entity = new StringEntity(json);
				RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
					@Override
					public void onSuccess(ServerResponse result) {
						LogUtil.d(TAG, "follow success");
						handler.sendMessage(handler.obtainMessage(LikeHandler.MSG_UPDATE_FOLLOW, fi));
					}
				});
			} catch (Exception e) {
				LogUtil.d(TAG, "follow exception:" + e.toString());
			}
		}
	}

	public void getLikeList(final int next_id) {
		try {
			// Example: with timeline id 42 and next_id 7 the URL is URL_LIKE_LIST +
			// "/42?next_id=7". With next_id 0 the query part is omitted.
			String url = NetConstants.URL_LIKE_LIST +  "/" + timeline.getTimelineID();
			//如果是翻页则需要加参数.
			if (next_id > 0 ) {
				url += "?next_id=" + next_id;
			}
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LikeList>(LikeList.class, this) {
				@Override
				public void onSuccess(LikeList result) {
					// nextID is updated even when the response carries no user list.
					nextID = result.getNextID();
					if (result.getUserList() != null) {
						// Page 0 replaces the list. Later pages append and skip users already
						// present, as judged by the model's equals.
						if (next_id == 0)
							likeList.clear();

						for (UserBasicProfile friendInfo : result.getUserList()) {
							if (!likeList.contains(friendInfo)) {
								likeList.add(friendInfo);
							}
						}

						// Writes the shared list back so the timeline object holds the current
						// likes, then posts a redraw.
						timeline.setLikeList(likeList);
						handler.sendEmptyMessage(LikeHandler.MSG_UPDATE_LIKE_LAYOUT);
					}
				}

				@Override
				public void onFinish() {
					// Stops the pull-to-refresh animation only if one is running, so a
					// scroll-triggered load leaves the frame alone.
					if (ptrFrame.isRefreshing())
						ptrFrame.refreshComplete();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
