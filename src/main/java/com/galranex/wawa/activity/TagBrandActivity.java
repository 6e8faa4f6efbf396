/*
 * Shows one label's page: a header with the label's image and description, and two switchable
 * tabs, a pull-to-refresh photo grid and a pull-to-refresh user list, both paged from the label
 * endpoint. Pulls, tab switches and scrolls that reach the last row post messages to TagHandler,
 * which starts the GET for a page only when that list is not already loading. The response
 * callbacks fill photoList or userList and post an update message back, and TagHandler then
 * redraws the adapter and the header. Follow taps post to the follow or unfollow endpoint and
 * change the user's state through the same handler. Views must be injected before initView reads
 * the label, and initEvents runs only when a label was passed in.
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
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.nostra13.universalimageloader.core.ImageLoader;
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

public class TagBrandActivity extends Activity {

	public static final String TAG = "TagBrandActivity";
	public static final int layoutId = R.layout.fragment_tag_brand;
	
	private static final int MODE_PHOTO = 0;
	private static final int MODE_USER = 1;

	@InjectView(R.id.ivLeft) ImageView ivLeft;
	@InjectView(R.id.titlebar_button_left) LinearLayout llLeft;
	@InjectView(R.id.tvTitle) TextView tvTitle;
	@InjectView(R.id.tag_desc) TextView tvTagDesc;
	@InjectView(R.id.tag_image) ImageView ivTagImage;
	
	@InjectView(R.id.radioGroup) RadioGroup radioGroup;
	@InjectView(R.id.user_ptrframe) PtrClassicFrameLayout ptrFrame_User;//支持下拉刷新的第三方库
	@InjectView(R.id.listview) ListView listViewUser;
	@InjectView(R.id.photo_ptrframe) PtrClassicFrameLayout ptrFrame_Photo;
	@InjectView(R.id.gridView) GridView gridViewPhoto;

	/**
	 * Holds the activity only weakly, and handleMessage drops any message that arrives after the
	 * activity has been collected.
	 */
	private TagHandler handler = new TagHandler(
			new WeakReference<TagBrandActivity>(this));//持有弱引用;

	/**
	 * Read from the serializable extra "label". Any page response that carries label info replaces
	 * it, and its id goes into every list URL.
	 */
	private Label mLabel; // 从上界传递而来

	private int searchMode = MODE_USER;//搜索模式，用户mode;

	private UserAdapter<UserBasicProfile> userAdapter;//用户model列表里的adapter
	private PhotoAdapter photoAdapter;//相片展示的adapter
	private List<UserBasicProfile> userList;//用户模式的列表
	private List<Timeline> photoList;//相册模式的列表
	
	/**
	 * Keyed by string user ID and used only to skip users that are already in userList when pages
	 * are merged.
	 */
	private Map<String,String> userMap;//userlist的记录
	/**
	 * Cursor from the last user response: null before any response has arrived, and "0" stops the
	 * end-of-list scroll from asking for more.
	 */
	private String nextUserID;//userlist的下一条信息
	/**
	 * Cursor from the last photo response, following the same null and "0" rules as nextUserID.
	 */
	private String nextPhotoID;//photolist的下一条信息
	
	//由于刷新会导致数据加载重复，所以定义两个标示，用来控制只有当上一个操作结束以后才能接受下一次关于刷新的操作
	private boolean isRefreshingPhoto = false;
	/**
	 * Each flag is set when a request for its list is sent. It is cleared by the matching grid or
	 * list update message or when that request finishes, and while it is set, further load
	 * requests for that list are ignored.
	 */
	private boolean isRefreshingUser = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_tag_brand);

		//把自己的变量注入ButterKnife框架中，这样这个变量就和指定id建立了关联
		ButterKnife.inject(this);

		// When the intent has no label, initView finishes the activity and leaves mLabel null.
		// This check then keeps the listeners and the first request from running without a label.
		initView(getIntent().getExtras());
		if (mLabel == null) {
			return;
		}
		initEvents();
	}
	
	//这个是umeng相关的代码，用于进行应用统计分析
	public void onResume(){
		super.onResume();
		// Each onPageStart here is paired with onPageEnd in onPause under the same TAG.
		MobclickAgent.onPageStart(TAG);
	}
	public void onPause(){
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}
	
	//初始化view组建
	protected void initView(Bundle bundle) {
		// getExtras() can return null, which leaves mLabel null and leads to finish() below.
		if (bundle != null) {
			mLabel = (Label) bundle.getSerializable("label");
		}
		//如果没有收到可交互的Label，则直接退出
		if (mLabel == null) {finish(); return;}

		ivLeft.setImageResource(R.drawable.icon_back);
		tvTitle.setText(mLabel.getName());

		// The two radio buttons are not injected. rb1 is the photo tab and rb2 the user tab,
		// matching the ids that onCheckedChanged tests.
		RadioButton rb1 = (RadioButton)findViewById(R.id.rb1);
		RadioButton rb2 = (RadioButton)findViewById(R.id.rb2);
		rb1.setText(R.string.tag_mode_photo);
		rb2.setText(R.string.tag_mode_user);
	}
	//初始化监听对象
	protected void initEvents() {
		//初始化集合对象
		userList = new ArrayList<UserBasicProfile>();
		photoList = new ArrayList<Timeline>();
		userMap = new HashMap<String,String>();

		//返回键事件监听
		llLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();//返回上一个活动
			}
		});
		//顶部栏按键切换事件
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Switching tabs shows one frame, hides the other and asks for the first page
				// ("0") of the shown list. The handler drops that request if the list is still
				// loading, so switching quickly back and forth does not send duplicate GETs.
				if (checkedId == R.id.rb1) {//photo
					searchMode = MODE_PHOTO;
					ptrFrame_Photo.setVisibility(View.VISIBLE);//可视
					ptrFrame_User.setVisibility(View.GONE);//隐藏
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
				} else {//user
					searchMode = MODE_USER;
					ptrFrame_User.setVisibility(View.VISIBLE);
					ptrFrame_Photo.setVisibility(View.GONE);
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
				}
			}
		});

		//相片列表控件ptr事件监听
		ptrFrame_Photo.setPtrHandler(new PtrHandler() {
			//刷新事件
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Checked here as well as in the handler so that a pull made during a load has its
				// header closed at once instead of spinning until the pending request finishes.
				if(!isRefreshingPhoto) {
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
				}else{
					LogUtil.d(TAG, "still refreshing");
					ptrFrame_Photo.refreshComplete();//直接把刷新图片收缩起来
				}
			}
			//检查是否可以下拉刷新
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// A pull is allowed only when the grid content can be pulled down, that is, when
				// it is scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});//end photo refresh event
		
		//photo_list控件以及连带事件相关初始化
		photoAdapter = new PhotoAdapter(this,photoList);//初始化相册并绑定列表
		// The adapter holds the same photoList object that the response callbacks clear and fill,
		// so a plain notifyDataSetChanged is enough to show new data.
		gridViewPhoto.setAdapter(photoAdapter);
		
		//滑动加载查看时候的事件监听
		gridViewPhoto.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//当前屏幕最后一个可见项等于适配器中所有项
				if(view.getLastVisiblePosition() == (view.getCount() - 1)){
					// Runs whenever the scroll state changes while the last item is visible; for
					// example, with 20 items the last visible position is 19. A null or "0" cursor
					// sends nothing, because "0" would fetch the first page again and replace the
					// list. Any other cursor is sent as next_id and that page is appended.
					if(nextPhotoID != null && !nextPhotoID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS,nextPhotoID));
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});//end photo list scroll listener
		
		//GridView的点击事件
		gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// Opens TimelineActivity with a one-item TimelineList that holds only the tapped
				// photo.
				Timeline tl = photoList.get(position);
				if( tl != null ) {
					//把timeline 转化为list
					List<Timeline> list = new ArrayList<Timeline>();
					list.add(tl);						
					//把timeline list转化为 TimelineList
					TimelineList timelines = new TimelineList();
					timelines.setTimelineList(list);

					TimelineActivity.startTimelineActivity(TagBrandActivity.this, timelines);
				}
			}
		});

		//user列表视图组件下拉刷新初始化，以及ptr的事件监听
		ptrFrame_User.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Same guard as the photo frame, applied to the user list and its own flag.
				if(!isRefreshingUser) {
					handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
				}else{
					LogUtil.d(TAG, "still refreshing");
					ptrFrame_User.refreshComplete();
				}
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});		
		//user列表视图组件列表初始化
		userAdapter = new UserAdapter<UserBasicProfile>(this, userList,
				R.layout.listview_follow_item);
		listViewUser.setAdapter(userAdapter);
		
		//user列表视图组件把列表滚到最后时候的监听事件
		listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				//滚到最后时候轮询这个动作
				if(view.getLastVisiblePosition() == (view.getCount() - 1)){
					// Same end-of-list rule as the grid, but using nextUserID and appending users.
					if(nextUserID != null && !nextUserID.equals("0")) {
						handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS,nextUserID));
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}
		});//end user list scroll listener
		
		//列表项的点击监听
		listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

			}
		});//end user list item click listener
		
		//向服务器进行数据的第一次请求
		handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
	}
	//启动这个活动时候进行活动结果处理
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Handles only request code 0xFEED together with RESULT_OK. The returned user id and
		// follow status update the matching loaded user and redraw the list; if that user is not
		// loaded, nothing changes.
		if(requestCode == 0xFEED && resultCode == Activity.RESULT_OK) {
			int user_id = (Integer)data.getSerializableExtra("intent_user_id");
			int status = (Integer)data.getSerializableExtra("intent_status");
			UserBasicProfile f = getFriendByUserId(user_id);
			if(f != null) {
				f.setFollowed(status);
				userAdapter.notifyDataSetChanged();
			}
		}else{
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	//根据userid来审查是否属于现有的列表
	private UserBasicProfile getFriendByUserId(int userId) {
		// Linear scan that returns the first profile whose int id matches. It returns null for a
		// null list, an empty list or no match.
		if(userList != null && !userList.isEmpty()) {
			for(UserBasicProfile profile : userList) {
				if( profile.getUserIntID() == userId ) {
					return profile;
				}
			}
		}
		return null;
	}
	//根据列表的pos来返回列表中对应位置的user
	private UserBasicProfile getFriendByPosition(int pos) {
		// Returns null instead of throwing for a negative or out-of-range position and for a null
		// or empty list.
		if(pos >= 0 && userList != null && !userList.isEmpty() && pos < userList.size()) {
			return userList.get(pos);
		}
		return null;
	}

	/**
	 * Binds userList rows on top of CommonAdapter: convert draws one user, and setListeners
	 * attaches the shared click listeners.
	 */
	public class UserAdapter<T> extends CommonAdapter<T> {

		public UserAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}
		//列表项的填充形式
		@Override
		public void convert(CommonViewHolder helper, T item) {

			UserBasicProfile user = null;
			// Items of any other type are not drawn by this method.
			if(item instanceof UserBasicProfile) {
				user = (UserBasicProfile)item;
			}
			if(user != null) {
				helper.setImageByUrl(R.id.ivHeader, user.getProfileImgURL(),
						WawaApplication.displayImageUserOptions);
				helper.setText(R.id.tvName, user.getUserName());
				AppInfoUtil.setUserLevelImage(
						(ImageView) helper.getView(R.id.ivLevel),
						user.getUserLevel(), user.isOfficial());

				Integer followStatus = user.getFollowed();

				// Follow state -1 hides the icon but keeps its space (INVISIBLE), 0 shows the
				// follow image and 1 the unfollow image. Any other value leaves the icon as the
				// reused row last showed it.
				switch( followStatus ) {
				case -1://不显示关注按钮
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

		//给列表项添加监听事件(共享一个监听器)
		@Override
		public void setListeners(CommonViewHolder helper) {
			// The same listener objects serve every row. They find the row by casting the clicked
			// view's tag to CommonViewHolder.
			helper.setOnClickListener(R.id.ivFollow, followListener);
			helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
			helper.setOnClickListener(R.id.tvName, gotoHomeListener);
		}
		
	}//end user adapter

	/**
	 * Every change to the lists and the follow icons goes through this handler, so it happens on
	 * the thread that created the activity. The refresh flags are also cleared when a request
	 * finishes.
	 */
	private class TagHandler extends Handler {
		private WeakReference<TagBrandActivity> weakReference = null;

		protected TagHandler(WeakReference<TagBrandActivity> weakActivity) {
			this.weakReference = weakActivity;
		}

		protected static final int MSG_UPDATE_SHARE_USERS = 20;
		protected static final int MSG_UPDATE_SHARE_PHOTOS = 9;
		protected static final int MSG_UPDATE_FOLLOW = 17;
		protected static final int MSG_UPDATE_UNFOLLOW = 18;
		protected static final int MSG_UPDATE_SHARE_PHOTO_GRID = 16;
		protected static final int MSG_UPDATE_SHARE_USER_LIST = 19;


		@Override
		public void handleMessage(Message msg) {

			super.handleMessage(msg);

			// A collected activity means the page is gone, so the message is dropped.
			TagBrandActivity ta = weakReference.get();
			if( ta == null ) return;
			
			//对传过来的可操作的对信息进行switch选择，分别作处理
			switch (msg.what) {
			//由于对photo和user进行切换的时候都需要重新请求数据列表，所以进行相应数据的更新
			case MSG_UPDATE_SHARE_PHOTOS:
				// The flag is set before the GET goes out. Later PHOTOS messages, from pulls,
				// scrolls or tab switches, are ignored until a grid update or the request's
				// onFinish clears it. msg.obj is the next_id string.
				if(!isRefreshingPhoto) {
					isRefreshingPhoto = true;//开始刷新
					getLabelWithSharedPhotoList((String)msg.obj);//获取
				}
				break;
			case MSG_UPDATE_SHARE_USERS:
				if(!isRefreshingUser) {
					isRefreshingUser = true;
					getLabelWithSharedUserList((String)msg.obj);
				}
				break;
			case MSG_UPDATE_FOLLOW:
				//已经进行关注了以后将按键背景变为取消关注
				// The user is the one tapped when the request was sent, as the row may have been
				// recycled since.
				((UserBasicProfile)msg.obj).setFollowed(1);
				// The change is applied to the profile object sent with the message, so redrawing
				// picks it up wherever that user's row now is.
				userAdapter.notifyDataSetChanged();
				break;
			case MSG_UPDATE_UNFOLLOW:
				//取消关注以后则把背景改为关注的样式
				((UserBasicProfile)msg.obj).setFollowed(0);
				userAdapter.notifyDataSetChanged();
				break;
			// Also redraws the header from mLabel, which the response may have just replaced with
			// fresh label info.
			case MSG_UPDATE_SHARE_PHOTO_GRID:
				isRefreshingPhoto = false;//刷新完成
				ptrFrame_Photo.refreshComplete();
				
				photoAdapter.notifyDataSetChanged();//刷新列表

				ImageLoader.getInstance().displayImage(mLabel.getImgURL(),
						ivTagImage, WawaApplication.displayImageOptions);
				tvTagDesc.setText(mLabel.getDescription());
				break;
			// Mirror of the grid case for the user list.
			case MSG_UPDATE_SHARE_USER_LIST:
				isRefreshingUser = false;
				ptrFrame_User.refreshComplete();
				userAdapter.notifyDataSetChanged(); 

				ImageLoader.getInstance().displayImage(mLabel.getImgURL(), 
						ivTagImage, WawaApplication.displayImageOptions);
				tvTagDesc.setText(mLabel.getDescription());
				break;
			}
		}
	}//end handler

	//关注事件的监听
	public View.OnClickListener followListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			CommonViewHolder h = (CommonViewHolder)v.getTag();
			follow(h);
		}
	};

	//点击用户的头像或者是名字的动作，后续步骤是进入用户的主页
	public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(final View v) {
			CommonViewHolder h = (CommonViewHolder)v.getTag();

			// The position is read from the row holder at click time and then looked up in
			// userList.
			int pos = h.getPosition();
			UserBasicProfile user = getFriendByPosition(pos);

			if(user != null) {
				//进入用户空间的入口的方法
				OtherHomeActivity.toOtherHomeActivityForResult(
						TagBrandActivity.this, Integer.valueOf(user.getUserID()));
			}
		}
	};
	
	// [POST]关注用户
	public void follow(final CommonViewHolder v) {
		// The position is checked against userList before indexing, so a holder with an
		// out-of-range position does nothing.
		int pos = v.getPosition();
		if(pos < 0 || pos >= userList.size())
			return;

		final UserBasicProfile user = userList.get(pos);
		if(user != null) {
			// {"user_id" : "123456"}
			Integer status = user.getFollowed();
			// Status 1 sends unfollow, 0 sends follow, and -1 sends nothing. Both requests post
			// {"user_id": "<id>"} as JSON. The icon changes only when onSuccess posts
			// MSG_UPDATE_UNFOLLOW or MSG_UPDATE_FOLLOW with this same user object.
			if(status == 1) {
				// unfollow
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", user.getUserID());

					String req_string = JSON.toJSONString(map);
					// The StringEntity constructor can throw for an unsupported encoding. That
					// exception, and any other thrown while building or sending the request, is
					// only logged.
					StringEntity body = new StringEntity(req_string);
					RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, body,
							new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {

						@Override
						public void onSuccess(ServerResponse s) {
							LogUtil.d(TAG, "unfollow success");

							handler.sendMessage(handler.obtainMessage(
									TagHandler.MSG_UPDATE_UNFOLLOW, user));
						}
					});

				}catch(Exception e) {
					LogUtil.d(TAG, "unfollow exception:" + e.toString());
				}

			}else if (status == 0) {
				// follow
				try {
					Map<String, String> map = new HashMap<String, String>();
					map.put("user_id", user.getUserID());

					String req_string = JSON.toJSONString(map);
					StringEntity body = new StringEntity(req_string);
					RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, body,
							new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {

						@Override
						public void onSuccess(ServerResponse s) {
							LogUtil.d(TAG, "follow success");

							handler.sendMessage(handler.obtainMessage(
									TagHandler.MSG_UPDATE_FOLLOW, user));
						}
					});

				}catch(Exception e) {
					LogUtil.d(TAG, "follow exception:" + e.toString());
				}
			}
		}
	}

	/**
	 * Cached child views of one grid cell. The holder is stored as the cell's tag so that reused
	 * cells skip findViewById.
	 */
	public static class ViewHolder {
		public GifViewLayout gifLayout;
		private ImageView iv;
	}

	/**
	 * Grid adapter over a Timeline list. Each cell shows the thumbnail through ImageLoader, and
	 * ImageUtils.addGifs fills the cell's gif layout for that timeline.
	 */
	public class PhotoAdapter extends BaseAdapter {
		private List<Timeline> datas;
		private LayoutInflater inflater;

		public PhotoAdapter(Context ctx, List<Timeline> datas) {
			super();
			this.datas = datas;
			inflater = LayoutInflater.from(ctx);
		}

		/**
		 * Swaps in a different list for this adapter only; the activity's photoList field stays as
		 * it is.
		 */
		public void notifyDataSetChanged(List<Timeline> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when there is no data.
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
				convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.gifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_gif_layout);
				convertView.setTag(holder);
			}else{
				holder = (ViewHolder) convertView.getTag();
			}
			// Bound on every call, whether the cell is new or reused, so a reused cell always
			// shows the current position's image and gifs.
			ImageLoader.getInstance().displayImage(datas.get(position).getThumbnailURL(),
					holder.iv, WawaApplication.displayImageOptions);
			ImageUtils.addGifs(TagBrandActivity.this, datas.get(position), holder.gifLayout);

			return convertView;
		}

	}
	
	// [GET]根据label获取分享的图片列表，包含label详情
	@Nullable
	private void getLabelWithSharedPhotoList(String nextID) {

		// For label id 42 and cursor "0", this builds URL_LABEL +
		// "/42?resp_version=1.1&type=img&next_id=0".
		String url = String.format("%s/%s?resp_version=1.1&type=img&next_id=%s", 
			NetConstants.URL_LABEL, mLabel.getId(), nextID);

		// A null or "0" cursor is a fresh load that replaces photoList, and any other cursor
		// appends to it. Both branches store the returned next_id and take the label info when it
		// is present.
		if (nextID == null || nextID.equals("0")) {
			RequestClient.getInstance().get(url,
					new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {
				
				@Override
				public void onFinish() {
					super.onFinish();
					// Clears the flag and closes the pull header when the request finishes, so
					// that a later load can start.
					isRefreshingPhoto = false;
					ptrFrame_Photo.refreshComplete();//完成了网络请求后把ptr视图收起来
				}
				
				@Override
				public void onSuccess(LabelResult list) {
					
					nextPhotoID = list.getNextID();//得到photo列表的下一次请求用id
					if(list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();//得到label信息
					}
					// A response without an image list keeps the old photos and posts no grid
					// update.
					if(list.getShareImgList() != null) {
						photoList.clear();//图片列表就直接抹掉旧的东西
						for(Timeline tl : list.getShareImgList()) {
							// contains uses Timeline.equals, so after the clear only repeats
							// within this page are skipped.
							if(!photoList.contains(tl))
								photoList.add(tl); // 保存当前的时间线信息，后续和时间线的呼应
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
					}
				}
			});//end
		} 
        
		else {
			RequestClient.getInstance().get(url,
					new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {
				
				@Override
				public void onFinish() {
					super.onFinish();
					isRefreshingPhoto = false;
					ptrFrame_Photo.refreshComplete();
				}

				@Override
				public void onSuccess(LabelResult list) {
					
					nextPhotoID = list.getNextID();
					if(list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();
					}
					if(list.getShareImgList() != null) {
						// Appends only the items that are not already in photoList by equals, so
						// overlapping pages do not repeat cells.
						for(Timeline tl : list.getShareImgList()) {
							if(!photoList.contains(tl))
								photoList.add(tl); // 保存当前的时间线信息
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
					}
				}
			});//end
		}
	}//end GET
		
	// [GET]根据label获取分享的用户列表，包含label详情
	@Nullable
	private void getLabelWithSharedUserList(String nextID) {

		// Same URL shape as the photo request, but with type=person.
		String url = String.format("%s/%s?resp_version=1.1&type=person&next_id=%s", 
			NetConstants.URL_LABEL, mLabel.getId(), nextID);

		// A fresh load clears both userMap and userList so that de-duplication starts over, while
		// appending keeps both.
		if (nextID == null || nextID.equals("0")) {
			RequestClient.getInstance().get(url,
					new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {

				@Override
				public void onFinish() {
					super.onFinish();
					isRefreshingUser = false;
					ptrFrame_User.refreshComplete();
				}

				@Override
				public void onSuccess(LabelResult list) {

					nextUserID = list.getNextID();//得到下一条信息的id,用来下一次更新的时候一块儿作为请求条件
					if(list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();//获取label包含的信息
					}
					if(list.getSharePersonList() != null) {
						userMap.clear();
						userList.clear();
						for(UserBasicProfile up : list.getSharePersonList()) {
							// Users are de-duplicated by string user ID and the first occurrence
							// wins. For example, a page with ids 7, 9, 7 adds two rows.
							if(!userMap.containsKey(up.getUserID())) {
								userMap.put(up.getUserID(), up.getUserName());
								userList.add(up);
							}
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);//用户列表更新
					}
				}
			});//end
		} else {
			RequestClient.getInstance().get(url,
					new HttpSuccessDelegator<LabelResult>(LabelResult.class, this) {

				@Override
				public void onFinish() {
					super.onFinish();
					// Same release of the flag and pull header as the first-page branch.
					isRefreshingUser = false;
					ptrFrame_User.refreshComplete();
				}

				@Override
				public void onSuccess(LabelResult list) {

					nextUserID = list.getNextID();
					if(list.getLabelInfo() != null) {
						mLabel = list.getLabelInfo();
					}
					if(list.getSharePersonList() != null) {
						for(UserBasicProfile up : list.getSharePersonList()) {
							// Skips users already loaded by an earlier page or earlier in this
							// one.
							if(!userMap.containsKey(up.getUserID())) {
								userMap.put(up.getUserID(), up.getUserName());
								userList.add(up);
							}
						}
						handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
					}
				}
			});//end
		}
	}//end
}
