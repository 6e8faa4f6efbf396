/*
 * Shows the content shared under one label in two tabs: a grid of photos and a list of users. Each
 * tab has pull-to-refresh and loads its next page when the end is scrolled into view. The label
 * comes from the launching intent, and without it the screen finishes at once. Every load goes
 * through TagHandler: a message carrying a page ID starts a request, the request's callbacks
 * update photoList or userList and post a redraw message, and the isRefreshing flags allow one
 * request per tab at a time. Each user row also has a follow button; its new state is posted to
 * the server and then written onto that user in the list.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LabelResult;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

/**
 * 标签自定义视图
 */
public class TagCustomActivity extends Activity {

	public static final String TAG = "TagCustomActivity";
	public static final int layoutId = R.layout.fragment_tag_custom;

	/**
	 * Filled by TagCustomActivity$$ViewInjector during ButterKnife.inject in onCreate, so none of
	 * these fields may be used before that call.
	 */
	@InjectView(R.id.titlebar_button_left) LinearLayout llLeft;
	@InjectView(R.id.ivLeft) ImageView ivLeft;

	@InjectView(R.id.tvTitle) TextView tvTitle;
	@InjectView(R.id.radioGroup) RadioGroup radioGroup;

	/**
	 * The two pull-to-refresh frames are the two tabs; the radio group listener makes one visible
	 * and sets the other to GONE.
	 */
	@InjectView(R.id.user_ptrframe) PtrClassicFrameLayout ptrFrame_User;
	@InjectView(R.id.listview) ListView listViewUser;

	@InjectView(R.id.photo_ptrframe) PtrClassicFrameLayout ptrFrame_Photo;
	@InjectView(R.id.gridView) GridView gridViewPhoto;

	private PhotoAdapter photoAdapter;
	private UserAdapter<UserBasicProfile> userAdapter;
	/**
	 * photoList and userList are the same list objects the adapters read, so loads change them in
	 * place and then notify the adapter.
	 */
	private List<Timeline> photoList;
	private List<UserBasicProfile> userList;
	/**
	 * userMap and photoMap are keyed by user ID and timeline ID. They record which items are
	 * already in the lists, so a later page cannot add an item twice.
	 */
	private Map<String, String> userMap;
	private Label mLabel;
	/**
	 * Handler's no-argument constructor binds to the Looper of the constructing thread, which for
	 * an activity is the main thread. handleMessage and every list change it triggers therefore
	 * run on the UI thread.
	 */
	private TagHandler handler = new TagHandler(new WeakReference<>(this));

	/**
	 * Records which tab is showing. The radio group listener sets it to MODE_PHOTO for rb1 and to
	 * MODE_USER for any other button.
	 */
	private int searchMode = MODE_USER;
	private static final int MODE_PHOTO = 0;
	private static final int MODE_USER = 1;
	private Map<String, String> photoMap;
	/**
	 * Next-page IDs from the last response of each tab. They are null before any response, and a
	 * value of "0" stops further paging, since "0" is the ID that requests the first page.
	 */
	private String nextPhotoID;
	private String nextUserID;
	/**
	 * Set when TagHandler starts a load and cleared when it ends, so a second pull or scroll on
	 * the same tab is ignored while a request is pending.
	 */
	private boolean isRefreshingPhoto = false;
	private boolean isRefreshingUser = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layoutId);
		// Must run before initView, which writes to ivLeft and tvTitle.
		ButterKnife.inject(this);

		// The intent's extras are passed as the Bundle, so the label is read from the "label"
		// extra. initView finishes the activity when the label is missing.
		initView(getIntent().getExtras());
		// Skips the listeners and the first load when there is no label, because the loaders call
		// mLabel.getId() to build their URLs.
		if (mLabel == null) {
			return;
		}
		initEvents();
	}

	@Override
	public void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause under the same page name, so the analytics page time
		// covers only the period the screen is visible.
		MobclickAgent.onPageStart("TagCustomActivity"); // 统计页面
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TagCustomActivity");
	}

	/**
	 * The parameter is the launch intent's extras, not saved instance state. A null Bundle leaves
	 * mLabel null and ends the activity.
	 */
	protected void initView(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			mLabel = (Label) savedInstanceState.getSerializable("label");
		}
		if (mLabel == null) {
			finish();
			return;
		}
		ivLeft.setImageResource(R.drawable.icon_back);
		tvTitle.setText(mLabel.getName());

		// rb1 and rb2 are looked up directly because they are not injected. rb1 is the photo tab,
		// matching the checkedId test in initEvents.
		RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.rb2);
		rb1.setText(R.string.tag_mode_photo);
		rb2.setText(R.string.tag_mode_user);
	}

	/**
	 * Must run after initView has set a non-null mLabel. Creates the lists and maps before the
	 * adapters so that both adapters read the list objects the loaders fill. Then attaches the
	 * refresh, paging and click listeners and ends by requesting the first photo page.
	 */
	protected void initEvents() {

		userList = new ArrayList<UserBasicProfile>();
		photoList = new ArrayList<Timeline>();
		userMap = new HashMap<String, String>();
		photoMap = new HashMap<String, String>();

		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		// Every tab switch reloads that tab from its first page ("0"). The old items are cleared
		// once a response arrives that carries a list.
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rb1) {
					searchMode = MODE_PHOTO;
					ptrFrame_Photo.setVisibility(View.VISIBLE);
					ptrFrame_User.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
				} else {
					searchMode = MODE_USER;
					ptrFrame_User.setVisibility(View.VISIBLE);
					ptrFrame_Photo.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
				}
			}
		});
		// A pull while a photo load is pending closes the refresh header at once instead of
		// starting a second request; TagHandler would drop that message anyway.
		ptrFrame_Photo.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (!isRefreshingPhoto) {
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
				} else {
					LogUtil.d(TAG, "still refreshing");
					ptrFrame_Photo.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		photoAdapter = new PhotoAdapter(this, photoList);
		gridViewPhoto.setAdapter(photoAdapter);
		gridViewPhoto.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires on every scroll state change while the last item is visible. Example: with
				// 20 photos, getCount() is 20, so once position 19 is on screen the current
				// nextPhotoID is requested as the next page.
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (nextPhotoID != null && !nextPhotoID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, nextPhotoID));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tapped photo on its own by passing a one-item TimelineList to
				// TimelineActivity.
				Timeline tl = photoList.get(position);
				if (tl != null) {
					List<Timeline> list = new ArrayList<>();
					list.add(tl);

					TimelineList timelines = new TimelineList();
					timelines.setTimelineList(list);

					TimelineActivity.startTimelineActivity(TagCustomActivity.this, timelines);
				}
			}
		});

		// Same guard as the photo frame, using the user tab's flag.
		ptrFrame_User.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if (!isRefreshingUser) {
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
				} else {
					LogUtil.d(TAG, "still refreshing");
					ptrFrame_User.refreshComplete();
				}
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		// Rows use listview_follow_item. UserAdapter.setListeners binds each row's follow button,
		// avatar and name to the listeners defined below.
		userAdapter = new UserAdapter<UserBasicProfile>(this, userList, R.layout.listview_follow_item);
		listViewUser.setAdapter(userAdapter);
		listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
					if (nextUserID != null && !nextUserID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, nextUserID));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});
		listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});

		// Initial load: the first page of the photo grid.
		handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
	}
	
	private static final int REQUEST_CODE = 65261;
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handled here only for this request code with RESULT_OK. The extras carry a user's int ID
        // and new follow status, which are written onto the matching entry in userList.
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            int clickUserId = (Integer) data.getSerializableExtra("intent_user_id");
            int followStatus = (Integer) data.getSerializableExtra("intent_status");
            // update follow status and view
            UserBasicProfile friend = getFriendByUserId(clickUserId);
            // Nothing changes when that user is not in the loaded list.
            if (friend != null) {
                friend.setFollowed(followStatus);
                userAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
    
    /**
     * Linear scan comparing the int user ID. Returns the first match, or null for a null or empty
     * list or when nothing matches.
     */
    private UserBasicProfile getFriendByUserId(int id) {
        if (userList != null && !userList.isEmpty()) {
            for (UserBasicProfile friend : userList) {
                if (friend.getUserIntID() == id) {
                    return friend;
                }
            }
        }
        return null;
    }

    /**
     * Bounds-checked lookup by adapter position. Returns null for a negative or too-large position
     * instead of throwing.
     */
    private UserBasicProfile getFriendByPosition(int position) {
        if (position >= 0 && (userList != null && !userList.isEmpty()) && position < userList.size()) {
            return userList.get(position);
        }
        return null;
    }
    
    // follow or unfollow other people
    public void follow(final CommonViewHolder helper) {
        // Returns without a request for an out-of-range row position, for example -1 or any
        // position at or past userList.size(), and for a null entry.
        int position = helper.getPosition();
        if (position < 0 || position > userList.size() - 1 || userList.get(position) == null) {
            return;
        }
        final int followed = userList.get(position).getFollowed();
        final UserBasicProfile friend = userList.get(position);
        // A followed value of 0 posts to the follow URL; every other value, including 1, posts to
        // the unfollow URL.
        String url = followed == 0 ? NetConstants.URL_FOLLOW : NetConstants.URL_UNFOLLOW;
        RequestClient.getInstance().postJson(url,
                getEntity(friend.getUserID()),
                new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TagCustomActivity.TAG, "unfollow success");
                        if (followed == 0) {
                            handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_FOLLOW, friend));
                        } else {
                            handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_UNFOLLOW, friend));
                        }
                    }
                });

    }
    
    /**
     * Row views carry their CommonViewHolder as the tag, which supplies the row position at click
     * time.
     */
    public View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            follow(helper);
        }
    };

    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            int position = helper.getPosition();
            UserBasicProfile friend = getFriendByPosition(position);
            if (friend != null) {
                // The user ID is stored as a String and parsed with Integer.valueOf, which throws
                // NumberFormatException for a non-numeric ID.
                OtherHomeActivity.toOtherHomeActivityForResult(TagCustomActivity.this, Integer.valueOf(friend.getUserID()).intValue());
            }
        }
    };
    
    /**
     * Caches the two views of one grid cell on the recycled convertView, so findViewById runs only
     * when a cell is first inflated.
     */
    public static class ViewHolder {
        public GifViewLayout gifLayout;
        private ImageView iv;
    }

	/**
	 * Reads datas by reference. In this activity that list is photoList, so items the loaders add
	 * appear after notifyDataSetChanged.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private List<Timeline> datas;
		private LayoutInflater inflater;

		public PhotoAdapter(Context ctx, List<Timeline> datas) {
			this.datas = datas;
			this.inflater = LayoutInflater.from(ctx);
		}

		/**
		 * Replaces the backing list before notifying. After this call the adapter reads the new
		 * list, not photoList.
		 */
		public void notifyDataSetChanged(List<Timeline> datas) {
			this.datas = datas;
			super.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null only for a null or empty list; an out-of-range position still throws
			// from get.
			return datas == null || datas.size() == 0 ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				// Inflated without a parent view. The holder is stored as the tag and reused when
				// the cell is recycled.
				convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.gifLayout = (GifViewLayout)convertView.findViewById(R.id.timeline_gif_layout);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every bind sets the thumbnail again, with icon_default as placeholder, and refills
			// the GIF layout, since a recycled cell still shows the previous photo.
			ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, datas.get(position).getThumbnailURL());
			ImageUtils.addGifs(TagCustomActivity.this,datas.get(position),holder.gifLayout);
			return convertView;
		}
	}

	/**
	 * Generic in T, but convert only renders UserBasicProfile items; for any other item type it
	 * leaves the row as it was.
	 */
	public class UserAdapter<T> extends CommonAdapter<T> {

		public UserAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T item) {
			UserBasicProfile friend = null;
			if (item instanceof UserBasicProfile) {
				friend = (UserBasicProfile) item;
			}
			if (friend != null) {
				helper.setImageByUrl(R.id.ivHeader, friend.getProfileImgURL(), WawaApplication.displayImageUserOptions);
				AppInfoUtil.setUserLevelImage((ImageView) helper.getView(R.id.ivLevel),friend.getUserLevel(), friend.isOfficial());
				helper.setText(R.id.tvName, friend.getUserName());

				// followed is expected to be -1, 0 or 1. -1 hides the button but keeps its space,
				// 0 shows the follow image and 1 shows the unfollow image; any other value leaves
				// the button as the recycled row had it.
				int followed = friend.getFollowed();
				switch (followed) {
				case -1:
					helper.setVisibility(R.id.ivFollow, View.INVISIBLE);
					break;
				case 0:
					helper.setVisibility(R.id.ivFollow, View.VISIBLE);
					helper.setImageResource(R.id.ivFollow, R.drawable.btn_follow);
					break;
				case 1:
					helper.setVisibility(R.id.ivFollow, View.VISIBLE);
					helper.setImageResource(R.id.ivFollow, R.drawable.btn_unfollow);
					break;
				default:
					break;
				}
			}
		}

		@Override
		public void setListeners(CommonViewHolder helper) {
			// The follow button triggers follow, and the avatar and the name both open that user's
			// home screen.
			helper.setOnClickListener(R.id.ivFollow, followListener);
			helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
			helper.setOnClickListener(R.id.tvName, gotoHomeListener);
		}
	}

	@Nullable
	private void getLabelWithSharedPhotoList(String nextId) {
		String url = String.format("%s/%s?resp_version=1.1&type=img&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);
		if (nextId != null && !nextId.equals("0")) {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {
				@Override
				public void onFinish() {
					super.onFinish();
					// Resets the tab's flag and header in onFinish as well as on a successful
					// redraw. This keeps the guard from staying set when onSuccess posts nothing.
					isRefreshingPhoto = false;
					ptrFrame_Photo.refreshComplete();
				}
				
				@Override
				public void onSuccess(LabelResult list) {
					nextPhotoID = list.getNextID();
					if (list.getLabelInfo() != null) {
						// Keeps the label details from the reply, when present. Later requests
						// build their URL from mLabel.getId().
						mLabel = list.getLabelInfo();
					}
					if (list.getShareImgList() != null) {
						for (Timeline tl : list.getShareImgList()) {
							if (!photoMap.containsKey(tl.getTimelineID())) {
								photoMap.put(tl.getTimelineID(), tl.getOwner().getUserName());
								photoList.add(tl);
							}
						}
						// The redraw goes through the handler, which also clears the flag and
						// closes the header.
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
					}
				}
			});
		} else {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {
				@Override
				public void onFinish() {
					super.onFinish();
					isRefreshingPhoto = false;
					ptrFrame_Photo.refreshComplete();
				}

				@Override
				public void onSuccess(LabelResult list) {
					nextPhotoID = list.getNextID();
					if (list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();
					}
					if (list.getShareImgList() != null) {
						photoMap.clear();
						photoList.clear();
						for (Timeline tl : list.getShareImgList()) {
							if (!photoMap.containsKey(tl.getTimelineID())) {
								photoMap.put(tl.getTimelineID(), tl.getOwner().getUserName());
								photoList.add(tl);
							}
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
					}
				}
			});
		}
	}

	@Nullable
	private void getLabelWithSharedUserList(String nextID) {
		String url = String.format("%s/%s?resp_version=1.1&type=person&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextID);
		if (nextID != null && !nextID.equals("0")) {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {
				@Override
				public void onFinish() {
					super.onFinish();
					isRefreshingUser = false;
					ptrFrame_User.refreshComplete();
				}

				@Override
				public void onSuccess(LabelResult list) {
					nextUserID = list.getNextID();
					if (list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();
					}
					if (list.getSharePersonList() != null) {
						for (UserBasicProfile user : list.getSharePersonList()) {
							if (!userMap.containsKey(user.getUserID())) {
								userMap.put(user.getUserID(), user.getUserName());
								userList.add(user);
							}
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
					}
				}
			});
		} else {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {
				@Override
				public void onFinish() {
					super.onFinish();
					isRefreshingUser = false;
					ptrFrame_User.refreshComplete();
				}

				@Override
				public void onSuccess(LabelResult list) {
					nextUserID = list.getNextID();
					if (list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();
					}
					if (list.getSharePersonList() != null) {
						userMap.clear();
						userList.clear();
						for (UserBasicProfile user : list.getSharePersonList()) {
							if (!userMap.containsKey(user.getUserID())) {
								userMap.put(user.getUserID(), user.getUserName());
								userList.add(user);
							}
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
					}
				}
			});
		}
	}
	
	/**
	 * Builds the follow request body as a JSON object with a single user_id field. If the
	 * StringEntity constructor throws UnsupportedEncodingException, null is returned.
	 */
	private StringEntity getEntity(String userId) {
        Map<String, String> paramsMap = new HashMap<String, String>();
        paramsMap.put("user_id", userId);

        String bodyString = JSON.toJSONString(paramsMap);
        StringEntity se = null;
        try {
            se = new StringEntity(bodyString);
        } catch (UnsupportedEncodingException e) {
            // do nothing
        }
        return se;
    }

	/**
	 * Every load and every list refresh goes through this handler. For MSG_UPDATE_SHARE_PHOTOS and
	 * MSG_UPDATE_SHARE_USERS, obj is the next-page ID as a String, where "0" means the first page.
	 * For MSG_UPDATE_FOLLOW and MSG_UPDATE_UNFOLLOW, obj is the tapped user.
	 */
	private class TagHandler extends Handler {
		/**
		 * Weak so that queued messages do not keep a finished activity alive. Once the activity is
		 * collected, handleMessage does nothing.
		 */
		private WeakReference<TagCustomActivity> weakReference;

		protected static final int MSG_UPDATE_SHARE_PHOTOS = 9;
		protected static final int MSG_UPDATE_SHARE_PHOTO_GRID = 16;
		protected static final int MSG_UPDATE_FOLLOW = 17;
        protected static final int MSG_UPDATE_UNFOLLOW = 18;
		protected static final int MSG_UPDATE_SHARE_USER_LIST = 19;
		protected static final int MSG_UPDATE_SHARE_USERS = 20;

		protected TagHandler(WeakReference<TagCustomActivity> wk) {
			this.weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			TagCustomActivity activity = weakReference.get();
			if (activity != null) {
				switch (msg.what) {
				case MSG_UPDATE_SHARE_PHOTOS:
					// While the flag is set, further photo loads are dropped. The request's
					// onFinish clears it again.
					if (!isRefreshingPhoto) {
						isRefreshingPhoto = true;
						getLabelWithSharedPhotoList((String) msg.obj);
					}
					break;
				case MSG_UPDATE_SHARE_USERS:
					// While the flag is set, further user loads are dropped. The request's
					// onFinish clears it again.
					if (!isRefreshingUser) {
						isRefreshingUser = true;
						getLabelWithSharedUserList((String) msg.obj);
					}
					break;
				// Posted by a successful load after the lists change. Clears the flag and the
				// header, then redraws the grid from photoList.
				case MSG_UPDATE_SHARE_PHOTO_GRID:
					isRefreshingPhoto = false;
					ptrFrame_Photo.refreshComplete();
					photoAdapter.notifyDataSetChanged();
					break;
				case MSG_UPDATE_SHARE_USER_LIST:
					isRefreshingUser = false;
					ptrFrame_User.refreshComplete();
					userAdapter.notifyDataSetChanged();
					break;
				// Stores the new state on the tapped user, as the row may have been recycled
				// since, and redraws the list.
				case MSG_UPDATE_FOLLOW:
				    ((UserBasicProfile) msg.obj).setFollowed(1);
				    userAdapter.notifyDataSetChanged();
				    break;
				case MSG_UPDATE_UNFOLLOW:
                    ((UserBasicProfile) msg.obj).setFollowed(0);
                    userAdapter.notifyDataSetChanged();
                    break;
				default:
					break;
				}
			}
		}
	}
}
