/*
 * Shows one label's page: a cover image with a load progress bar and three switchable lists, which
 * are an action ranking grid, a photo grid and a user list with follow buttons. Every fetch goes
 * through TagHandler: radio taps, pull-to-refresh and scrolling to the end post a request message
 * carrying a next id, and an id of "0" asks for the first page. The handler sets that list's
 * refreshing flag and calls the matching getLabelWith... method. Its callback replaces or appends
 * the shared list, skips repeated ids through a map, stores the next id and may replace mLabel,
 * then posts an update message that ends the refresh, redraws the adapter and reloads the cover.
 * loadView must find the label and views before viewDidLoad creates the lists and wires the
 * listeners.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.FriendInfo;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LabelResult;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.HorizontalProgressBarWithNumber;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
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

/**
 *  TagActionFragment, 话题-动作-Fragment
 *    展示玩法, 打卡
 */
public class TagActionFragment extends TuFragment {

	/**
	 * Used both as the analytics page name and as the log tag.
	 */
	public static final String TAG = "FragmentTagAction"; 
	
	public static final int layoutId = R.layout.fragment_tag_action;

	/**
	 * Fetch requests, adapter refreshes and follow state changes are all posted to this handler,
	 * which checks and sets the refreshing flags before any request is sent.
	 */
	private TagHandler handler = new TagHandler(new WeakReference<TagActionFragment>(this));
	/**
	 * Label shown by this page: it is first read from the arguments, then replaced by the label
	 * info in any fetch response that carries one. Its id builds every request URL and its image
	 * URL feeds the cover.
	 */
	private Label mLabel;
	
	private LinearLayout llLeft;
	private ImageView ivLeft;  
	private TextView tvTitle;
	  
	private RadioGroup radioGroup;
	
	private ImageView ivTagImage;
	private HorizontalProgressBarWithNumber progressBar;
	
	private static final int MODE_ACTION = 0;
	private static final int MODE_PHOTO = 1;
	private static final int MODE_USER = 2;
	
	
	private int searchMode = MODE_USER;
	  
	/**
	 * One flag per list; while a flag is set, the handler drops further fetch messages for that
	 * list.
	 */
	private boolean isRefreshingAction 	= false;
	private boolean isRefreshingPhoto 	= false;
	private boolean isRefreshingUser 	= false;
	
	/**
	 * Page cursors returned by the server for each list; a value of null or "0" stops the scroll
	 * listeners from asking for more.
	 */
	private String nextActionID;  
	private String nextPhotoID;  
	private String nextUserID;
	
	private PtrClassicFrameLayout ptrFrame_Action;  
	private PtrClassicFrameLayout ptrFrame_Photo; 
	private PtrClassicFrameLayout ptrFrame_User; 
	
	/**
	 * These lists are handed to the adapters by reference, so the fetch callbacks change them in
	 * place and a notifyDataSetChanged is then enough to redraw.
	 */
	private List<Timeline> actionList;
	private List<Timeline> photoList;
	private List<FriendInfo> userList; 
	
	/**
	 * Keyed by timeline id (user id for userMap), so an item seen on an earlier page is skipped
	 * when a later page repeats it; each map is cleared together with its list on a first-page
	 * load.
	 */
	private Map<String, String> actionMap;
	private Map<String, String> photoMap;
	private Map<String, String> userMap;
	
	private ListView listView; 
	private GridView gridView; 
	private GridView gridViewUser;  
	 
	private PhotoAdapter photoAdapter; 
	private ActionAdapter actionAdapter;
	private UserAdapter userAdapter; 
	
    /**
     * Passes the layout resource to the base class as the root view layout.
     */
    public TagActionFragment() {
    	setRootViewLayoutId(layoutId);
    }
	
    /**
     * Paired with onPause so the analytics agent records this page's start and end under TAG.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
      }
      
      @Override
      public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
      }
 
	/**
	 * Reads the label from the arguments and looks up the views. With no label it closes the
	 * activity and returns before any view is found, so viewDidLoad must not touch views in that
	 * case.
	 */
	@Override
	protected void loadView(ViewGroup view) {

		// 1.Get Label, 从Arguments中接收要进行展示内容的Label对象
	    Bundle b = getArguments();
	    // Without arguments mLabel stays null and the page closes below.
	    if (b != null) {
	    	mLabel = (Label) b.getSerializable("label");
	    }
	    
	    // 接收label null, 直接退出Activity. 
	    if ( mLabel == null) { 
	    	// Hides the hub at once, then closes the activity with its animation.
	    	hubDismissRightNow(); 
	    	dismissActivityWithAnim();
	    	return;
	    }
	    
	    // 2.左上角, 返回键.
	    llLeft = (LinearLayout) getViewById(R.id.titlebar_button_left);
		ivLeft = (ImageView) getViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);
		
		// 3.中间区域, Label名字
		tvTitle = (TextView) getViewById(R.id.tvTitle);
		// The title keeps the label passed in the arguments; later label updates from the server
		// change the cover but not this text.
		tvTitle.setText(mLabel.getName());
		
		// 4.大图, Label封面大图
		ivTagImage = (ImageView) getViewById(R.id.tag_image);
		progressBar = (HorizontalProgressBarWithNumber) getViewById(R.id.tag_progressbar);
		 
		// 5.动作排行，玩法排行.
		RadioButton rb1 = (RadioButton) getViewById(R.id.rb1);
		RadioButton rb2 = (RadioButton) getViewById(R.id.rb2);
		RadioButton rb3 = (RadioButton) getViewById(R.id.rb3);
		// The third tab is made visible here so that all three lists can be chosen.
		rb3.setVisibility(View.VISIBLE);
		rb1.setText(R.string.tag_mode_action);
		rb2.setText(R.string.tag_mode_photo);
		rb3.setText(R.string.tag_mode_user);
		radioGroup = (RadioGroup) getViewById(R.id.radioGroup);
		
		// 6.下拉刷新, 各列表
		ptrFrame_User = (PtrClassicFrameLayout) getViewById(R.id.user_ptrframe); 
		ptrFrame_Photo = (PtrClassicFrameLayout) getViewById(R.id.photo_ptrframe); 
		ptrFrame_Action = (PtrClassicFrameLayout) getViewById(R.id.action_ptrframe); 
		listView = (ListView) getViewById(R.id.listview);
		gridView = (GridView) getViewById(R.id.gridView);
		gridViewUser = (GridView) getViewById(R.id.gv_action);
	}
	
	/**
	 * Creates the lists and maps first, even when there is no label. It then wires tabs,
	 * pull-to-refresh, paging and clicks for each of the three lists, and finally asks for the
	 * first page of actions.
	 */
	@Override
	protected void viewDidLoad(ViewGroup view) {
		userList = new ArrayList<FriendInfo>();
		photoList = new ArrayList<Timeline>();
		actionList = new ArrayList<Timeline>(); 

		userMap = new HashMap<String, String>();
		photoMap = new HashMap<String, String>();
		actionMap = new HashMap<String, String>();
		// loadView returned early in this case, so the views used below were never looked up.
		if (mLabel == null) {
			return;
		}
		// 1.返回按钮, 按下后,直接退出Activity.
		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Each tab shows only its own refresh frame and asks for that list's first page,
				// which replaces the list. If a fetch for the same list is still pending, the
				// handler ignores this request.
				switch (checkedId) {
				case R.id.rb1:// 动作
					searchMode = MODE_ACTION;
					ptrFrame_Action.setVisibility(View.VISIBLE);
					ptrFrame_Photo.setVisibility(View.GONE);
					ptrFrame_User.setVisibility(View.GONE);
					// 更新共享动作列表
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, "0"));
					break;
				case R.id.rb2:// 合照
					searchMode = MODE_PHOTO;
					ptrFrame_Photo.setVisibility(View.VISIBLE);
					ptrFrame_Action.setVisibility(View.GONE);
					ptrFrame_User.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS,"0"));
					break;
				case R.id.rb3:// 达人
					searchMode = MODE_USER;
					ptrFrame_User.setVisibility(View.VISIBLE);
					ptrFrame_Action.setVisibility(View.GONE);
					ptrFrame_Photo.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
					break;
				}
			}
		});
		
		
		// 2. 创建动作列表下拉刷新Handler
		ptrFrame_Action.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A fetch is already pending and the handler would drop a new one, so the pull
				// animation is ended at once and the pending request updates the list.
				if (!isRefreshingAction) {
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, "0"));
				} else {
					LogUtil.d(TAG, "still refreshing");
					ptrFrame_Action.refreshComplete();
				}
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Lets the pull start only when the content is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		
		// The action ranking is shown in gridViewUser, while the photos use gridView.
		actionAdapter = new ActionAdapter(getActivity(), this.actionList);
		gridViewUser.setAdapter(actionAdapter);
		gridViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// This runs on every scroll state change, so one fling may send several next-page
				// messages; the refreshing flag lets only the first one through. Example: with 20
				// items, reaching position 19 sends nextActionID.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (nextActionID != null && !nextActionID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, nextActionID));
					}
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				
			}
		});
		
		gridViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position indexes actionList directly, because the adapter shows that list in
				// order.
				Timeline tl = actionList.get(position);
				if (tl != null) {
					List<Timeline> timelineList = new ArrayList<Timeline>();
					timelineList.add(tl);
					TimelineList timelines = new TimelineList();
					timelines.setTimelineList(timelineList);
					// id equals position here, because ActionAdapter.getItemId returns the
					// position.
					TimelineActivity.startTimelineActivity(getActivity(), timelines, id);	
				}
			}
		});
		
		// Refresh Handler  			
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
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
				
		// Photo GridView 
		photoAdapter = new PhotoAdapter(getActivity(), this.photoList);
		// Photos page the same way as actions, using nextPhotoID and the photo refreshing flag.
		gridView.setAdapter(photoAdapter);
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
					
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (nextPhotoID != null && !nextPhotoID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, nextPhotoID));
					}
				}
			}
					
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
						
			}
		});

		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Timeline tl = photoList.get(position);
				if (tl != null) {
					List<Timeline> timelineList = new ArrayList<Timeline>();
					timelineList.add(tl);
					TimelineList timelines = new TimelineList();
					timelines.setTimelineList(timelineList);
					// Opens the tapped photo alone, wrapped in a one-item TimelineList, with its
					// position as id.
					TimelineActivity.startTimelineActivity(getActivity(), timelines, id);	
				}
			}
		});
		
		// Refresh Handler  			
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
				return PtrDefaultHandler.checkContentCanBePulledDown(frame,
						content, header);
			}
		});
		// Adapter
		userAdapter = new UserAdapter<FriendInfo>(getActivity(), userList,R.layout.listview_follow_item);
		listView.setAdapter(userAdapter);
		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					// Same end-of-list paging for users, driven by nextUserID.
					if (nextUserID != null && !nextUserID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, nextUserID));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {

			}
		});
		
		// 1.首次进入话题, 获取共享动作列表.  （默认）
		handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, "0"));
	}
	
	/**
	 * Runs on the looper of the thread that built the fragment, since it is created during
	 * construction. Request messages carry the next id as obj, update messages carry nothing, and
	 * follow messages carry the FriendInfo to change.
	 */
	private class TagHandler extends Handler {
		/**
		 * The codes only need to differ from one another, because only this handler reads them.
		 */
		protected static final int MSG_UPDATE_SHARE_ACTIONS = 7;
		protected static final int MSG_UPDATE_SHARE_ACTION_GRID = 8;
		
		protected static final int MSG_UPDATE_SHARE_PHOTOS = 9;
		protected static final int MSG_UPDATE_SHARE_PHOTO_GRID = 16;
		
		protected static final int MSG_UPDATE_FOLLOW = 17;
        protected static final int MSG_UPDATE_UNFOLLOW = 18;
		
        protected static final int MSG_UPDATE_SHARE_USERS = 20;
        protected static final int MSG_UPDATE_SHARE_USER_LIST = 19;
        
        
		private WeakReference<TagActionFragment> weakReference;

		protected TagHandler(WeakReference<TagActionFragment> wk) {
			weakReference = wk;
		}
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Stops if the fragment has already been collected.
			TagActionFragment fragment = weakReference.get();
			if (fragment == null) {return;}
			switch (msg.what) {
			case MSG_UPDATE_SHARE_ACTIONS:
				// This flag lets only one action request run at a time. A fetch starts only when
				// none is pending. The flag is cleared when the request finishes, whatever its
				// result, and again when MSG_UPDATE_SHARE_ACTION_GRID is handled.
				if (!isRefreshingAction) {
					isRefreshingAction = true;
					getLabelWithSharedActionList((String) msg.obj);
				}
				break;
			case MSG_UPDATE_SHARE_ACTION_GRID:
				isRefreshingAction = false;
				ptrFrame_Action.refreshComplete();
				// Redraws from actionList, which the fetch callback has already filled.
				actionAdapter.notifyDataSetChanged();
				updateImage();
				break;
			
			case MSG_UPDATE_SHARE_PHOTOS:
				if (!isRefreshingPhoto) {
					isRefreshingPhoto = true;
					getLabelWithSharedPhotoList((String) msg.obj);
				}
				break;
			case MSG_UPDATE_SHARE_PHOTO_GRID:
				isRefreshingPhoto = false;
				ptrFrame_Photo.refreshComplete();
				photoAdapter.notifyDataSetChanged();
				updateImage();
				break;
			case MSG_UPDATE_FOLLOW:
				// The user is the one tapped when the request was sent, as the row may have been
				// recycled since. The adapter redraws the icon.
				((FriendInfo) msg.obj).setFollowed(1);
				userAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_UNFOLLOW:
				((FriendInfo) msg.obj).setFollowed(0);
				userAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_SHARE_USER_LIST:
				isRefreshingUser = false;
				ptrFrame_User.refreshComplete();
				userAdapter.notifyDataSetChanged();
				updateImage();
				break;
			case MSG_UPDATE_SHARE_USERS:
				if (!isRefreshingUser) {
					isRefreshingUser = true;
					getLabelWithSharedUserList((String) msg.obj);
				}
				break;
			default:
				break;
			}
		};
	}
	 
	
	/**
	 * Takes the follow status returned by OtherHomeActivity, opened from a user row, and applies
	 * it to the matching user so that row's button redraws; other results go to the base class.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == Activity.RESULT_OK) {
			// Both extras are read as Integer and unboxed, so the result must carry them.
			int userId = (Integer) data.getSerializableExtra("intent_user_id");
			int followStatus = (Integer)data.getSerializableExtra("intent_status");
			FriendInfo fi = getFriendByUserId(userId);
			if (fi != null) {
				fi.setFollowed(followStatus);
				userAdapter.notifyDataSetChanged();
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	};
	
	
	/**
	 * Linear search by numeric id; returns the first match, or null when the list is null, empty
	 * or has no such user.
	 */
	private FriendInfo getFriendByUserId(int userId) {
		FriendInfo fi = null;
		if (userList == null || userList.isEmpty()) {
			return fi;
		}
		
		for (FriendInfo tmp : userList) {
			if (tmp.getUserIntID() == userId) {
				fi = tmp;
				break;
			}
		}
		return fi;
	}
	
	/**
	 * Returns the user at a row position, or null for a negative or too large position or an empty
	 * list.
	 */
	private FriendInfo  getFriendByPosition(int position) {
		FriendInfo fi = null;
		if (position < 0 || userList == null || userList.isEmpty() || position >= userList.size()) { return fi;}
		fi = userList.get(position);
		return fi;
	}
	
	/**
	 *  映射child上tag数据到对应Adapter. 
	 */
	public View.OnClickListener followListener = new View.OnClickListener() {
        // The clicked view's tag must hold the row's CommonViewHolder, whose position picks the
        // user in follow.
        @Override
        public void onClick(View view) {
            CommonViewHolder helper = (CommonViewHolder) view.getTag();
            follow(helper);
        }
    };
    
    /**
     * 查看该用户home
     */
    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        // Opens the user's home for a result, so onActivityResult can sync the follow state; the
        // user id string is parsed to an int.
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            int position = helper.getPosition();
            FriendInfo fi = getFriendByPosition(position);
            if (fi != null) { OtherHomeActivity.toOtherHomeActivityForResult(TagActionFragment.this, Integer.valueOf(fi.getUserID())); }
         }
    };
	
    
	/**
	 * Sends a follow or unfollow request for the user in the holder's row, chosen by that user's
	 * current followed value: 1 unfollows, 0 follows, and any other value, such as -1, does
	 * nothing. The row only changes after the server reports success, through a handler message.
	 */
	public void follow(final CommonViewHolder helper) {
		int position = helper.getPosition();
		if (position < 0 || position >= userList.size()) {
			return;
		}
		final FriendInfo fi = userList.get(position);
		if (fi == null) {
			return;
		}
		int followed = fi.getFollowed();

		if (followed == 1) { // 取消关注
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", fi.getUserID());
				// The body is a JSON object holding only the user id, for example
				// {"user_id":"42"}.
				String param = JSON.toJSONString(params);
				StringEntity entity = new StringEntity(param);
				RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity,
						new HttpSuccessDelegator<ServerResponse>(
								ServerResponse.class, getActivity()) {
							@Override
							public void onSuccess(ServerResponse res) {
								LogUtil.d(TAG, "unfollow success");
								handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_UNFOLLOW, fi));
							}
						});
			} catch (Exception e) {
				// Any exception from building or sending the request is logged and the row stays
				// as it is.
				LogUtil.d(TAG, "unfollow exception:"+e.toString());
			}
		} else if (followed == 0) { // 关注
			try {
				Map<String, String> params = new HashMap<String, String>();
				params.put("user_id", fi.getUserID());
				String param = JSON.toJSONString(params);
				StringEntity entity = new StringEntity(param);
				RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW,
						entity,
						new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
							@Override
							public void onSuccess(ServerResponse res) {
								LogUtil.d(TAG, "follow success");
								handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_FOLLOW, fi));
							}
						});
			} catch (Exception e) {
				LogUtil.d(TAG, "follow exception:" + e.toString());
			}
		}
	}
	
	/**
	 * Fills follow rows from the user list; it is generic in T, but only FriendInfo items are
	 * drawn and other items are skipped.
	 */
	public class UserAdapter<T> extends CommonAdapter<T> {

		public UserAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T item) {
			FriendInfo fi = null;
			if (item instanceof FriendInfo) {
				fi = (FriendInfo) item;
			}

			if (fi != null) {
				helper.setImageByUrl(R.id.ivHeader,	fi.getProfileImgURL(),	WawaApplication.displayImageUserOptions);
				
				ImageView iv = (ImageView) helper.getView(R.id.ivLevel);
				AppInfoUtil.setUserLevelImage(iv, fi.getUserLevel());
				
				helper.setText(R.id.tvName, fi.getUserName());

				int followed = fi.getFollowed();
				// -1 hides the button but keeps its space, 0 shows the follow image and 1 shows
				// the unfollow image, matching what follow sends on a tap.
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
				}
			}
		}

		/**
		 * The follow button sends the request, while the avatar and the name both open the user's
		 * home.
		 */
		@Override
		public void setListeners(CommonViewHolder helper) {
			helper.setOnClickListener(R.id.ivFollow, followListener);
			helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
			helper.setOnClickListener(R.id.tvName, gotoHomeListener);
		}
	}
	
	
	
	/**
     * 获取话题, 共享图片列表
     */
    @Nullable
    private void getLabelWithSharedPhotoList(String nextId) {
		// Fetches one page of the label's shared images. Example: label id 12 and nextId "0" give
		// URL_LABEL + "/12?type=img&next_id=0". A null or "0" id clears photoList and photoMap
		// before adding, and any other id appends. Either way repeated timeline ids are skipped,
		// and only a response holding an image list triggers the grid update.
		String url = String.format("%s/%s?type=img&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);
		if (nextId == null  || nextId.equals("0")) {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
				// onFinish also covers a failed request or a response with no list, where no
				// update message is sent.
				@Override
				public void onFinish() { super.onFinish(); isRefreshingPhoto = false; ptrFrame_Photo.refreshComplete(); }
				
				@Override
				public void onSuccess(LabelResult list) {
					// The cursor and label are taken before the list check, so they change even
					// when the list is missing.
					nextPhotoID = list.getNextID();
					if (list.getLabelInfo() != null) { mLabel = list.getLabelInfo(); }
					
					if (list.getShareImgList() != null) {
						photoMap.clear();
						photoList.clear();
						for (Timeline tl : list.getShareImgList()) {
							// Example: after a page with A and B, a later page returning B and C
							// adds only C.
							if (photoMap.containsKey(tl.getTimelineID())) {
								continue;
							}
							photoMap.put(tl.getTimelineID(), tl.getUserName());
							photoList.add(tl);
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
					}
				}
				
			});
		} else {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
				@Override
				public void onFinish() { super.onFinish(); isRefreshingPhoto = false; ptrFrame_Photo.refreshComplete(); }
				
				@Override
				public void onSuccess(LabelResult list) {
					nextPhotoID = list.getNextID();
					if (list.getLabelInfo() != null) { mLabel = list.getLabelInfo(); }
					
					if (list.getShareImgList() != null) {
						for (Timeline tl : list.getShareImgList()) {
							if (photoMap.containsKey(tl.getTimelineID())) {
								continue;
							}
							photoMap.put(tl.getTimelineID(), tl.getUserName());
							photoList.add(tl);
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
					}
				}
				
			});
		}
    }
    
    
    /**
     * 获取话题, 共享用户列表
     */
    @Nullable
    private void getLabelWithSharedUserList(String nextId) {
		// Pages the same way as the photo fetch but with type=person, removing repeats by user id
		// as it fills userList.
		String url = String.format("%s/%s?type=person&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);
		if (nextId == null  || nextId.equals("0")) {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
				@Override
				public void onFinish() { super.onFinish(); isRefreshingUser = false; ptrFrame_User.refreshComplete(); }
				
				@Override
				public void onSuccess(LabelResult list) {
					nextUserID = list.getNextID();
					if (list.getLabelInfo() != null) { mLabel = list.getLabelInfo(); }
					
					if (list.getSharePersonList() != null) {
						userMap.clear();
						userList.clear();
						for (FriendInfo fi : list.getSharePersonList()) {
							if (userMap.containsKey(fi.getUserID())) {
								continue;
							}
							userMap.put(fi.getUserID(), fi.getUserName());
							userList.add(fi);
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
					}
				}
				
			});
		} else {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
				@Override
				public void onFinish() { super.onFinish(); isRefreshingUser = false; ptrFrame_User.refreshComplete(); }
				
				@Override
				public void onSuccess(LabelResult list) {
					nextUserID = list.getNextID();
					if (list.getLabelInfo() != null) { mLabel = list.getLabelInfo(); }
					
					if (list.getSharePersonList() != null) {
						for (FriendInfo fi : list.getSharePersonList()) {
							if (userMap.containsKey(fi.getUserID())) {
								continue;
							} 
							userMap.put(fi.getUserID(), fi.getUserName());
							userList.add(fi);
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
					} 
				}
				
			});
		}
    }
    
    
    /**
     * 获取话题, 共享场景列表
     */
    @Nullable
    private void getLabelWithSharedActionList(String nextId) {
		// Pages the same way as the photo fetch but with type=event, filling actionList from the
		// event rank list, whose order sets the rank numbers shown.
		String url = String.format("%s/%s?type=event&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);
		if (nextId == null  || nextId.equals("0")) {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
				@Override
				public void onFinish() { super.onFinish(); isRefreshingAction = false; ptrFrame_Action.refreshComplete(); }
				
				@Override
				public void onSuccess(LabelResult list) {
					nextActionID = list.getNextID();
					if (list.getLabelInfo() != null) { mLabel = list.getLabelInfo(); }
					
					if (list.getEventRankList() != null) {
						actionMap.clear();
						actionList.clear();
						for (Timeline tl : list.getEventRankList()) {
							if (actionMap.containsKey(tl.getTimelineID())) {
								continue;
							}
							actionMap.put(tl.getTimelineID(), tl.getUserName());
							actionList.add(tl);
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_ACTION_GRID);
					}
				}
				
			});
		} else {
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
				@Override
				public void onFinish() { super.onFinish(); isRefreshingAction = false; ptrFrame_Action.refreshComplete(); }
				
				@Override
				public void onSuccess(LabelResult list) {
					nextActionID = list.getNextID();
					if (list.getLabelInfo() != null) { mLabel = list.getLabelInfo(); }
					
					if (list.getEventRankList() != null) {
						for (Timeline tl : list.getEventRankList()) {
							if (actionMap.containsKey(tl.getTimelineID())) {
								continue;
							}
							actionMap.put(tl.getTimelineID(), tl.getUserName());
							actionList.add(tl);
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_ACTION_GRID);
					}
				}
				
			});
		}
    }
	
	
	/**
	 * Caches the thumbnail view on a recycled grid cell, so getView skips the lookup.
	 */
	public static class ViewHolder {
		private ImageView iv;
	}
	
	// GridViewAdatper , 合照
	public class PhotoAdapter extends BaseAdapter {
		/**
		 * Holds the fragment's photoList by reference, so fetched photos show after
		 * notifyDataSetChanged.
		 */
		private LayoutInflater inflater;
		private List<Timeline> datas;

		public PhotoAdapter(Context ctx, List<Timeline> datas) {
			this.datas = datas;
			this.inflater = LayoutInflater.from(ctx);
		}

		public void notifyDataSetChanged(List<Timeline> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null on an empty list; otherwise get throws for an out-of-range position.
			return  (datas == null || datas.size() == 0) ? null:  datas.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the item id, which the grid's click handler passes on.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// Every call, for a new or a recycled cell, rebinds the thumbnail, with icon_default
			// passed to the helper as the placeholder.
			ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, datas.get(position).getThumbnailURL());
			return convertView;
		}
	}
	
	/**
	 * Caches a rank cell's views, which are looked up once when the cell is inflated.
	 */
	public static class ActionViewHolder {
		private ImageView ivUserImage;
		private ImageView ivUserLevel;
		private TextView tvUserName;
		private TextView tvPostTime;
		private ImageView ivTimeline;  
		private TextView tvTopIndex;  
		private ImageView ivLike; 
		private TextView tvLikeCount; 
	}
	// GridViewAdatper , 动作
	public class ActionAdapter extends BaseAdapter {
		/**
		 * Draws each action cell from actionList with the poster's avatar, level, name, post time,
		 * image, rank and like state.
		 */
		private LayoutInflater inflater;
		private List<Timeline> datas;

		public ActionAdapter(Context ctx, List<Timeline> datas) {
			this.datas = datas;
			this.inflater = LayoutInflater.from(ctx);
		}

		public void notifyDataSetChanged(List<Timeline> datas) {
			this.datas = datas;
			this.notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			return  (datas == null || datas.size() == 0) ? null:  datas.get(position) ;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ActionViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.gridview_action_item, null);
				holder = new ActionViewHolder();
				holder.ivUserImage = (ImageView) convertView.findViewById(R.id.ivHeader);
				holder.ivUserLevel = (ImageView) convertView.findViewById(R.id.ivLevel);
				holder.tvUserName = (TextView) convertView.findViewById(R.id.user_name);
				holder.tvPostTime = (TextView) convertView.findViewById(R.id.post_time);
				holder.ivTimeline = (ImageView) convertView.findViewById(R.id.ivTimeline);
				holder.tvTopIndex = (TextView) convertView.findViewById(R.id.top_index_value);
				holder.ivLike = (ImageView) convertView.findViewById(R.id.like_icon);
				holder.tvLikeCount = (TextView) convertView.findViewById(R.id.like_count);
				convertView.setTag(holder);
			} else {
				holder = (ActionViewHolder) convertView.getTag();
			}
			ImageLoader.getInstance().displayImage(datas.get(position).getProfileImgURL(),  holder.ivUserImage,  WawaApplication.displayImageUserOptions);
			AppInfoUtil.setUserLevelImage(holder.ivUserLevel,  datas.get(position).getUserLevel());
			holder.tvUserName.setText(datas.get(position).getUserName());
			// DateUtil turns the creation time into readable text.
			holder.tvPostTime.setText(DateUtil.readableTimeString(datas.get(position).getCreated()));
			ImageLoader.getInstance().displayImage(datas.get(position).getImgURL(), holder.ivTimeline,  WawaApplication.displayImageOptions);
			// The rank is one-based, so position 0 shows "1".
			holder.tvTopIndex.setText("" + (position + 1));
			holder.ivLike.setImageResource(datas.get(position).isLiked() ? R.drawable.icon_liked : R.drawable.icon_like);
			holder.tvLikeCount.setText("" + datas.get(position).getLikedCount());			
			return convertView;
		}
	}
	  
	/**
     * 加载话题封面大图, 并更新加载进度条.
     */
    private void updateImage() {
    	 // The cover comes from mLabel, which a successful fetch may replace, so this runs after
    	 // every list update. The bar is shown when loading starts and hidden when it completes or fails.
    	 ImageLoader.getInstance().displayImage( mLabel.getImgURL(), ivTagImage, WawaApplication.displayImageOptions, 	new ImageLoadingListener() {
             @Override
             public void onLoadingStarted(String s, View view) {
                 progressBar.setVisibility(View.VISIBLE);
             }

             @Override
             public void onLoadingFailed(String s, View view, FailReason failReason) {
                 progressBar.setVisibility(View.GONE);

             }

             @Override
             public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                 progressBar.setVisibility(View.GONE);
             }

             // A cancelled load leaves the bar as it is.
             @Override
             public void onLoadingCancelled(String s, View view) {

             }
         }, new ImageLoadingProgressListener() {
             @Override
             public void onProgressUpdate(String s, View view, int i, int i1) {
                 // Turns current and total bytes into a percentage; for example, 512 of 2048 gives
                 // 512*100/2048 = 25.
                 int value = (int) (i * 100 / i1);
                 progressBar.setProgress(value);
             }
         });
    }
}
