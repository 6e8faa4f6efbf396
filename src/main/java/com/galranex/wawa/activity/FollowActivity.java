/*
 * Lists the followers or the followed users of one user, chosen by intent extras, with paging,
 * pull-to-refresh and a follow button on each row. FollowHandler funnels all work: MSG_GET_DATA
 * carries the page cursor in arg2, and getData builds the URL from type and userId, replaces or
 * appends rows, stores nextId and posts MSG_UPDATE_UI. Follow and unfollow clicks POST the user
 * ID, and only on success post a message with the row position in arg1 that sets that row's
 * status. Status changes made on a profile opened for result come back through onActivityResult,
 * where the returned status value itself is used as the message code.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.abs.AuthorizableActivity;
import com.galranex.wawa.model.Follow;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.CircleImageView;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class FollowActivity extends AuthorizableActivity implements View.OnClickListener {

	public static final String INTENT_USER_ID = "intent_user_id";
	public static final String INTENT_USER_NAME = "intent_user_name";
	public static final String INTENT_TYPE = "intent_type";
	/**
	 * Values for the INTENT_TYPE extra; they select both the title and the request URL.
	 */
	public static final int TYPE_FOLLOWING = 1;
	public static final int TYPE_FOLLOWER = 2;

	/**
	 * Follow states stored on each FollowUser; 1 and 0 are also handled directly as message codes
	 * by FollowHandler.
	 */
	private static final int STATUS_FOLLOW = 1;
	private static final int STATUS_UNFOLLOW = 0;
	private static final int STATUS_SELF = -1;

	public static final String TAG = "FollowActivity";

	private ListView follow_list;
	private List<Follow.FollowUser> datas;
	private Map<Integer, Integer> maps;
	private FollowAdapter adapter;

	/**
	 * Cursor for the next page; 0 means there is none and stops scroll paging.
	 */
	private int nextId;
	/**
	 * True while a later page is being requested, so scrolling does not request it again.
	 */
	private boolean loadingMore;
	/**
	 * Read from the intent; a missing extra leaves 0, and getData then sends no request.
	 */
	private int userId;
	private int type;

	private PtrClassicFrameLayout ptrFrame;

	private FollowHandler handler = new FollowHandler(new WeakReference<FollowActivity>(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_follow);
		initView();
	}

	public static void toFollowActivity(Context ctx, int userid, String userName, int type) {
		Intent i = new Intent(ctx, FollowActivity.class);
		i.putExtra(INTENT_USER_ID, userid);
		i.putExtra(INTENT_USER_NAME, userName);
		i.putExtra(INTENT_TYPE, type);
		ctx.startActivity(i);
	}

	private void initView() {
		userId = getIntent().getIntExtra(INTENT_USER_ID, 0);
		// A missing type extra defaults to the following list.
		type = getIntent().getIntExtra(INTENT_TYPE, TYPE_FOLLOWING);
		String userName = getIntent().getStringExtra(INTENT_USER_NAME);

		TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
		// Picks one of four titles from the list type and whether the user is the logged-in one.
		if (type == TYPE_FOLLOWER) {
			if (AppInfoUtil.isSelfUserId(userId))
				tvTitle.setText(R.string.me_follower);
			else
				tvTitle.setText(R.string.other_follower);
		} else if (type == TYPE_FOLLOWING) {
			if (AppInfoUtil.isSelfUserId(userId))
				tvTitle.setText(R.string.me_following);
			else
				tvTitle.setText(R.string.other_following);
		}

		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);
		ivLeft.setOnClickListener(this);

		findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.follow_ptrframe);
		ptrFrame.disableWhenHorizontalMove(true);

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A pull-down always reloads from cursor 0 and leaves loadingMore untouched.
				handler.sendMessage(handler.obtainMessage(FollowHandler.MSG_GET_DATA, 0, 0));
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		follow_list = (ListView) findViewById(R.id.follow_list);
		datas = new ArrayList<Follow.FollowUser>();
		maps = new HashMap<Integer, Integer>();
		adapter = new FollowAdapter(this, datas);
		follow_list.setAdapter(adapter);

		follow_list.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// loadingMore blocks a second request for the same page while one is still in
				// flight.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && nextId != 0 && !loadingMore) {
					loadingMore = true;
					// The cursor goes in arg2 because arg1 holds a row position for the status
					// messages.
					handler.sendMessage(handler.obtainMessage(FollowHandler.MSG_GET_DATA, 0, nextId));
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});

		// Initial load of the first page.
		handler.sendMessage(handler.obtainMessage(FollowHandler.MSG_GET_DATA, 0, 0));

	}

	private class FollowHandler extends Handler {

		/**
		 * Codes 3 to 6 keep clear of 0 and 1, which handleMessage also receives as status values
		 * from onActivityResult.
		 */
		protected static final int MSG_FOLLOW = 3;
		protected static final int MSG_UNFOLLOW = 4;

		protected static final int MSG_GET_DATA = 5;

		protected static final int MSG_UPDATE_UI = 6;
		protected static final int MSG_GET_NEXT_DATA = 7;

		private WeakReference<FollowActivity> weakReference;

		protected FollowHandler(WeakReference<FollowActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FollowActivity activity = (FollowActivity) weakReference.get();
			if (activity == null) return;
			// Which argument matters depends on the code: arg1 is the row for status changes, arg2
			// the cursor for MSG_GET_DATA.
			int pos = msg.arg1;
			int nextid = msg.arg2;
			switch (msg.what) {
			// The message code and the follow status share value 1 here; pos is used directly as
			// an index into datas.
			case MSG_FOLLOW:
			case STATUS_FOLLOW:
				datas.get(pos).setFollowed(STATUS_FOLLOW);
				adapter.notifyDataSetChanged(datas);
				break;
			case MSG_UNFOLLOW:
			case STATUS_UNFOLLOW:
				datas.get(pos).setFollowed(STATUS_UNFOLLOW);
				adapter.notifyDataSetChanged(datas);
				break;
			case MSG_GET_DATA:
				getData(type, nextid);
				break;
			case MSG_UPDATE_UI:
				adapter.notifyDataSetChanged(datas);
				break;
			}
		}
	}

	private void getData(int type, final int next_id) {
		// Without a user ID no request is made and the list stays as it is.
		if (userId == 0)
			return;

		String url = "";
		if (type == TYPE_FOLLOWER) {
			url = NetConstants.URL_FOLLOWER_LIST + userId + "?next_id=" + next_id;
		} else if (type == TYPE_FOLLOWING) {
			url = NetConstants.URL_FOLLOWING_LIST + userId + "?next_id=" + next_id;
		} else {
			// An unknown type returns without a request.
			return;
		}

		RequestClient.getInstance().get(url, new HttpSuccessDelegator<Follow>(Follow.class, this) {

			@Override
			public void onFinish() {
				super.onFinish();
				// Only next-page loads clear the flag, matching the scroll listener, which is the
				// only place that sets it.
				if (next_id != 0)
					loadingMore = false;
				ptrFrame.refreshComplete();
			}

			@Override
			public void onSuccess(Follow follow) {
				// The first page replaces the rows; later pages are appended as returned, without
				// checking for repeated users.
				boolean isFirstPage = next_id == 0;
				if (isFirstPage)
					datas.clear();
				List<Follow.FollowUser> userList = follow.getUserList();
				// A null or empty user list adds nothing; on the first page the list is still
				// cleared.
				if (userList != null && !userList.isEmpty())
					datas.addAll(userList);
				// Stored for the scroll listener; 0 ends paging.
				nextId = follow.getNextId();
				handler.sendEmptyMessage(FollowHandler.MSG_UPDATE_UI);
			}
		});
	}

	/**
	 * Posts {"user_id": "<id>"} as JSON; position is captured so the success reply can update that
	 * row.
	 */
	public void follow(int user_id, final int position) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(user_id));
			String s = JSON.toJSONString(params);
			// The body holds only an ID in digits, so the entity's default charset encodes it
			// unchanged.
			StringEntity entity = new StringEntity(s);
			RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity,
					new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
						@Override
						public void onSuccess(ServerResponse serverResponse) {
							// The row switches to followed only after the server replies with
							// success.
							handler.sendMessage(handler.obtainMessage(FollowHandler.MSG_FOLLOW, position, 0));
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Same request shape as follow, sent to the unfollow URL; success marks the row unfollowed.
	 */
	public void unfollow(int user_id, final int position) {

		try {
			Map<String, String> params = new HashMap<String, String>();
			params.put("user_id", String.valueOf(user_id));
			String s = JSON.toJSONString(params);
			StringEntity entity = new StringEntity(s);
			RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity,
					new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
						@Override
						public void onSuccess(ServerResponse serverResponse) {
							handler.sendMessage(handler.obtainMessage(FollowHandler.MSG_UNFOLLOW, position, 0));
						}
					});

		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	public class FollowAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Follow.FollowUser> datas;

		public FollowAdapter(Context context, List<Follow.FollowUser> datas) {
			this.datas = datas;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Rebinds the backing list before asking the ListView to redraw.
		 */
		public void notifyDataSetChanged(List<Follow.FollowUser> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return datas == null || datas.size() == 0 ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			
			// position is an index into the adapter's list and is captured by the click listeners
			// below.
			final Follow.FollowUser user = datas.get(position);
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_follow_item, null);
				holder = new ViewHolder();
				holder.rlFollowItem = (RelativeLayout) convertView.findViewById(R.id.rlFollowItem);
				holder.ivFollow = (ImageView) convertView.findViewById(R.id.ivFollow);
				holder.ivHeader = (CircleImageView) convertView.findViewById(R.id.ivHeader);
				holder.ivLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
				holder.tvName = (TextView) convertView.findViewById(R.id.tvName);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			holder.tvName.setText(user.getUserName());
			ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, user.getProfileImgURL());

			// A status that is neither 0 nor 1 leaves the button image as it was in the inflated
			// or recycled row.
			if (user.getFollowed() == FollowActivity.STATUS_UNFOLLOW) {
				holder.ivFollow.setImageResource(R.drawable.btn_follow);
			} else if (user.getFollowed() == FollowActivity.STATUS_FOLLOW) {
				holder.ivFollow.setImageResource(R.drawable.btn_unfollow);
			}

			AppInfoUtil.setUserLevelImage(holder.ivLevel, user.getUserLevel(), user.isOfficial());

			// Listeners are set again on every bind, so a recycled row acts on its current user
			// and position.
			holder.ivFollow.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {

					// Chooses the request from the current status; the image changes only after
					// the handler applies the server's success.
					if (user.getFollowed() == STATUS_UNFOLLOW) {
						follow(user.getUserID(), position);
					} else if (user.getFollowed() == STATUS_FOLLOW) {
						unfollow(user.getUserID(), position);
					}
				}
			});

			holder.rlFollowItem.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// For anyone other than the logged-in user, the profile opens for a result so
					// follow changes can flow back; the user's own profile opens normally.
					if (!AppInfoUtil.isLogin() || !AppInfoUtil.isSelfUserId(user.getUserID())) {
						OtherHomeActivity.toOtherHomeActivityForResult(FollowActivity.this, user.getUserID());
					} else {
						OtherHomeActivity.toOtherHomeActivity(FollowActivity.this, true, user.getUserID());
					}
				}
			});

			return convertView;
		}
	}

	public static class ViewHolder {
		private RelativeLayout rlFollowItem;
		private ImageView ivFollow;
		private CircleImageView ivHeader;
		private ImageView ivLevel;
		private TextView tvName;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;

		default:
			break;
		}
	}

	@Override
	public void onLoginSuccess() {
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// result of OtherHomeActivity opened for result: carries the user id and the new follow status
		if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == Activity.RESULT_OK) {
			// Both extras are read as Serializable and unboxed; a missing extra would fail on
			// unboxing.
			int userId = (Integer) data.getSerializableExtra(INTENT_USER_ID);
			int followStatus = (Integer) data.getSerializableExtra("intent_status");
			int position = findPosition(userId);
			if (position != -1) {
				// Example: status 1 for the user at row 3 sends what=1 and arg1=3, so the
				// STATUS_FOLLOW case marks row 3 as followed.
				handler.sendMessage(handler.obtainMessage(followStatus, position, 0));
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Linear search by user ID that returns the first matching row, or -1 if the list is empty or
	 * has no match.
	 */
	private int findPosition(int userId) {
		if (datas == null || datas.isEmpty())
			return -1;
		for (int i = 0; i < datas.size(); i++) {
			if (datas.get(i).getUserID() == userId) {
				return i;
			}
		}
		return -1;
	}
}
