/*
 * Drives a two-mode search screen: users, with a recommended-users list shown while the keyword is
 * empty, and labels, with suggested labels shown while the keyword is empty. Search events (radio
 * switches, keyboard search, each text change, pull-to-refresh and scrolling to the last row) post
 * messages to SearchHandler, which on the main thread reads the current keyword and calls
 * getFriendList, getRecommendedUsers, getLabelList or getSuggestedList. Each request's success
 * callback rewrites the shared lists and cursors, then posts an update message that refreshes an
 * adapter and swaps which pull-to-refresh frame is visible. Whether ptrFrameRecommendUser is
 * visible decides which user list is current, and follow, row clicks and follow-result handling
 * all depend on that.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.common.util.StringUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.FriendList;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LabelSearchList;
import com.galranex.wawa.model.SearchResponse;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.SuggestedLabelList;
import com.galranex.wawa.model.SuggestedUser;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.SystemItemsDialog;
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
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class ShareSearchActivity extends Activity{
	/**
	 * Used as the analytics page name in onResume and onPause and as the log tag in follow.
	 */
	public static final String TAG = "FragmentAddTag";

	public static final int layoutId = R.layout.fragment_share_search;

	/**
	 * searchMode picks which request text changes, keyboard search and pull-to-refresh lead to; it
	 * starts in user mode.
	 */
	private static final int MODE_USER = 0;
	private static final int MODE_LABEL = 1;
	
	private int searchMode = MODE_USER;
	
	@InjectView(R.id.ivClear)
	ImageView ivClear;
	
	@InjectView(R.id.tag_list)
	ListView listViewLabel;
	
	@InjectView(R.id.etSearch)
	EditText editTextKeyword;
	
	@InjectView(R.id.llCancel)
	LinearLayout llCancel;
	
	@InjectView(R.id.radioGroup)
	RadioGroup radioGroup;
	
	@InjectView(R.id.searchuser_ptrframe)
	PtrClassicFrameLayout ptrFrameUser;
	
	@InjectView(R.id.recommend_search_users)
	ListView recommendSearchUserListView;
	
	@InjectView(R.id.searchrecommend_ptrframe)
	PtrClassicFrameLayout ptrFrameRecommendUser;
	
	@InjectView(R.id.user_list)
	ListView userListView;
	
	@InjectView(R.id.searchtag_ptrframe)
	PtrClassicFrameLayout ptrFrameLabel;
	
	private List<UserBasicProfile> userList;
	private List<SuggestedUser> suggestedUserList;
	/**
	 * Holds either suggested labels or keyword search results, whichever request last succeeded;
	 * tagListener indexes it by row position.
	 */
	private List<Label> labelList;
	private Map<String, String> userMap;
	/**
	 * Maps label id to type; only getSuggestedList uses it, to drop repeated ids.
	 */
	private Map<String, Integer> labelMap;
	/**
	 * Cursor from the last keyword user search page; while it is 0, userScrollListener asks for no
	 * further page on userListView.
	 */
	private int nextUserID;
	/**
	 * Cursor returned by the last page of recommended users, which page on by their own cursor.
	 */
	private int nextRecommendID;
	/**
	 * Cursor from the last label search page; 0 stops the label list from requesting more on
	 * scroll.
	 */
	private int nextLabelID;
	/**
	 * Set when a scroll requests another page and cleared in onFinish of either user request, so
	 * one flag guards both userListView and recommendSearchUserListView; while set, further
	 * scroll-to-end events are ignored.
	 */
	private boolean loadingUsers;
	/**
	 * Set by the label list's scroll listener and cleared in getLabelList's onFinish.
	 */
	private boolean loadingLabels;
	
	private SearchHandler handler;
	private LabelSearchAdapter labelAdapter ;
	UserSearchAdapter userAdapter ;
	RecommendedUserAdapter recommendedUserAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fragment_share_search);
		// Views must be injected before loadView and initEvents touch them, and the handler must
		// exist before initEvents, whose listeners and final message use it.
		ButterKnife.inject(this);
		handler = new SearchHandler(new WeakReference<ShareSearchActivity>(this));
		loadView();
		initEvents();
		// Loads the first page of recommendations; page 0 clears suggestedUserList before adding.
		getRecommendedUsers(0);
	}

	/**
	 * Pairs with onPause so analytics records the time this screen is shown under TAG.
	 */
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(TAG);
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(TAG);
	}

	protected void loadView() {
		// The two radio buttons are looked up directly rather than injected, and only get their
		// labels here.
		RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
		RadioButton rb2 = (RadioButton) findViewById(R.id.rb2);
		rb1.setText(R.string.search_mode_friend);
		rb2.setText(R.string.search_mode_label);
		
	}

	/**
	 * Creates the backing lists before the adapters that wrap them, then wires listeners and
	 * adapters. The lists are later cleared and refilled in place and never reassigned, so each
	 * adapter keeps seeing the same list object.
	 */
	protected void initEvents() {
		userList = new ArrayList<>();
		suggestedUserList = new ArrayList<>();
		labelList = new ArrayList<>();
		userMap = new HashMap<>();
		labelMap = new HashMap<>();
		
		llCancel.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		
		ivClear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Setting empty text fires onTextChanged with an empty value, which shows
				// recommendations or suggested labels for the current mode.
				editTextKeyword.setText(""); 
			}
		});
		
		radioGroup.setOnCheckedChangeListener(new  RadioGroup.OnCheckedChangeListener (){

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				
				// rb1 is user mode and any other checked id is label mode. With an empty keyword,
				// user mode only brings the recommend frame forward without refetching, while
				// label mode reloads suggested labels; with a keyword both run a fresh page-0
				// search.
				if(checkedId == R.id.rb1) {
					searchMode = MODE_USER;
					ptrFrameUser.setVisibility(View.VISIBLE);
					ptrFrameLabel.setVisibility(View.GONE);
					editTextKeyword.setHint(R.string.search_user_hint);
					if(editTextKeyword.getText().length()==0) {
						handler.sendEmptyMessage(SearchHandler.MSG_SHOW_RECOMMEND_UI);
					} else {
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
					}
				} else {
					searchMode = MODE_LABEL;
					ptrFrameLabel.setVisibility(View.VISIBLE);
					ptrFrameUser.setVisibility(View.GONE);
					// Label mode hides both user frames so only the label frame remains visible.
					ptrFrameRecommendUser.setVisibility(View.GONE);
					editTextKeyword.setHint(R.string.search_tag_hint);
					if(editTextKeyword.getText().length()==0) {
						handler.sendEmptyMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST);
					} else {
						handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
					}
				}
			}
		});
		
		editTextKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				
				 // Accepts the IME_NULL action, the search action or an Enter key event; returning
				 // true consumes it, and any other action falls through to default handling.
				 if (actionId == EditorInfo.IME_NULL
						|| actionId == EditorInfo.IME_ACTION_SEARCH
						|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) { 
					
					boolean isEmptyString = v.getText().length() == 0;
					
					if(searchMode == MODE_USER) { //user mode
						if(isEmptyString) {
							handler.sendEmptyMessage(SearchHandler.MSG_SHOW_RECOMMEND_UI);
						} else {
							handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
							
						}
					} else {    //label mode
						if(isEmptyString) {
							handler.sendEmptyMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST);
						}else {
							handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
						}
					}
					return true;
				 }
				 return false;
			}
		});
		
		
		editTextKeyword.addTextChangedListener(new TextWatcher(){
			@Override
			public void beforeTextChanged(CharSequence s, int st, int count,
					int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Each text change posts a page-0 search, so results follow the text as typed; the
				// request reads the keyword when the handler runs, not the value passed here.
				if(TextUtils.isEmpty(s)) {
					ivClear.setVisibility(View.INVISIBLE);
					int msg = (searchMode == MODE_USER)? SearchHandler.MSG_SHOW_RECOMMEND_UI : SearchHandler.MSG_GET_SUGGEST_LABELLIST;
					handler.sendEmptyMessage(msg);
					
				} else {
					ivClear.setVisibility(View.VISIBLE);
					int msg = (searchMode == MODE_USER)? SearchHandler.MSG_GET_USERLIST : SearchHandler.MSG_GET_LABELLIST;
					handler.sendMessage(handler.obtainMessage(msg, 0));
					
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}

		});
		
		// One handler serves both user frames: it posts MSG_GET_USERLIST with 0, and getFriendList
		// sends an empty keyword to getRecommendedUsers, so pulling the recommend frame reloads
		// recommendations while pulling the user frame reruns the keyword search.
		ptrFrameUser.setPtrHandler(ptrHandler);
		ptrFrameRecommendUser.setPtrHandler(ptrHandler);
		userAdapter = new UserSearchAdapter<UserBasicProfile>(this, userList, R.layout.listview_follow_item);
		userListView.setAdapter(userAdapter);
		userListView.setOnScrollListener(userScrollListener);
		
		recommendedUserAdapter = new RecommendedUserAdapter(this, 
				suggestedUserList, R.layout.item_suggested_user_timelines);
		
		// The header row is inflated against the list without being attached, then added as a
		// header before the adapter is set; clicking it opens the VIP dialog.
		View viewVIPLayout = LayoutInflater.from(this).inflate(R.layout.fragment_recommend_search_header_vew, recommendSearchUserListView, false);
		recommendSearchUserListView.addHeaderView(viewVIPLayout);
		recommendSearchUserListView.setAdapter(recommendedUserAdapter);
		// Shares userScrollListener with userListView; the listener tells the two lists apart by
		// identity.
		recommendSearchUserListView.setOnScrollListener(userScrollListener);
		recommendSearchUserListView.setOnItemClickListener(emptyItemListener);
		
		viewVIPLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SystemItemsDialog.showHowToBecomeVIPDialog(ShareSearchActivity.this);
            }
        });
		ptrFrameLabel.setPtrHandler(new PtrHandler() {
			
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				if(editTextKeyword.getText().length() == 0) {
					handler.sendEmptyMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST);
				} else {
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
				}
			}
			
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		labelAdapter = new LabelSearchAdapter<Label>(this, labelList, R.layout.label_search_item);
		listViewLabel.setAdapter(labelAdapter);
		listViewLabel.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView absListView, int i) {
				int itemLastVisiblePosition = absListView.getLastVisiblePosition();
				// Requests the next page only when the last row is visible, a nonzero cursor
				// remains and no label page is loading; e.g. with 20 rows, position 19 visible and
				// nextLabelID 40, it posts MSG_GET_LABELLIST with 40.
				if (itemLastVisiblePosition == absListView.getCount() - 1) {
					if (nextLabelID != 0 && !loadingLabels) {
						loadingLabels = true;
						handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, nextLabelID));
					}
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}
		});
		listViewLabel.setOnItemClickListener(emptyItemListener);
		
		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_SHOW_INVITE_UI));
	}
	
	PtrHandler ptrHandler = new PtrHandler() {

		@Override
		public void onRefreshBegin(PtrFrameLayout frame) {
			handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
		}

		@Override
		public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
			// Allows a pull only when the content is scrolled to its top, using the library's
			// default check.
			return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
		}

	};
	
	AbsListView.OnScrollListener userScrollListener = new AbsListView.OnScrollListener() {
		public void onScrollStateChanged(AbsListView absListView, int i) {
			int itemLastVisiblePosition = absListView.getLastVisiblePosition();
			// Picks the cursor for the list that scrolled: recommendations page with
			// nextRecommendID, keyword results with nextUserID. Both go out as MSG_GET_USERLIST,
			// and getFriendList routes by whether the keyword is empty.
			int nextId = absListView == recommendSearchUserListView ? nextRecommendID : nextUserID;
			if (itemLastVisiblePosition == absListView.getCount() - 1) {
				if (nextId != 0 && !loadingUsers) {
					loadingUsers = true;
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, nextId));
				}
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

		}
	};

	AdapterView.OnItemClickListener emptyItemListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {

		}
	};

	/**
	 * Expects contentView to be a FrameLayout whose child 0 is the thumbnail ImageView and child 1
	 * the GifViewLayout. The timeline is stored as the image's tag for gotoTimelineListener, and
	 * the GIF layer is shown only when the timeline has at least one GIF paster.
	 */
	private void setImageView(Timeline timeline, View contentView) {
		contentView.setVisibility(View.VISIBLE);
		ImageView image = (ImageView) ((FrameLayout) contentView).getChildAt(0);
		GifViewLayout gifViewLayout = (GifViewLayout) ((FrameLayout) contentView).getChildAt(1);
		image.setTag(timeline);
		image.setOnClickListener(gotoTimelineListener);
		ImageLoaderHelper.displayImage(image, timeline.getThumbnailURL());
		List<PasterGifElement> gifElements = timeline.getGifPasterList();
		if (gifElements != null && gifElements.size() != 0) {
			gifViewLayout.setVisibility(View.VISIBLE);
			ImageUtils.addGifs(this, timeline, gifViewLayout);
		} else {
			gifViewLayout.setVisibility(View.GONE);
		}
	}

	View.OnClickListener gotoTimelineListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
            // Reads the Timeline that setImageView stored in the clicked image's tag.
            TimelineActivity.startTimelineActivityForResult(ShareSearchActivity.this, (Timeline) view.getTag());
		}
	};
	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	/**
	 * Hides the three thumbnail slots first so a recycled row shows no stale images, then fills
	 * slot i+1 for timeline i, finding its id by the name user_image_1, user_image_2 and so on;
	 * e.g. two timelines fill user_image_1 and user_image_2 and leave the third invisible. The
	 * local userList here holds timelines and shadows the field.
	 */
	private void renderUserTimelines(SuggestedUser userTimelines, View contentView) {
		List<Timeline> userList = userTimelines.getTimelineList();
		contentView.findViewById(R.id.user_image_1).setVisibility(View.INVISIBLE);
		contentView.findViewById(R.id.user_image_2).setVisibility(View.INVISIBLE);
		contentView.findViewById(R.id.user_image_3).setVisibility(View.INVISIBLE);
		for (int i = 0; i< userList.size(); i++) {
			setImageView(userList.get(i), contentView.findViewById(getResources().getIdentifier(
                    "user_image_" + (i + 1), "id",
                    getPackageName())));
		}
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Handles the result from the other user's home screen: the extras carry the user id and
		// new follow status as Integers, applied to the matching user in whichever list is
		// showing; any other result goes to default handling.
		if(requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED
				&& resultCode == Activity.RESULT_OK) {
			int userId = (Integer)data.getSerializableExtra("intent_user_id");
			int status = (Integer)data.getSerializableExtra("intent_status");
			UserBasicProfile user = getUserByUserId(userId);
			if(user != null) {
				user.setFollowed(status);
				notifyUserListUpdated();
			}
		}
		else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	
    private void notifyUserListUpdated() {
    	// The adapter to refresh must match the list the user was looked up in, in getUserByUserId.
    	boolean showingRecommend = ptrFrameRecommendUser.getVisibility() == View.VISIBLE;
		if(showingRecommend) {
			recommendedUserAdapter.notifyDataSetChanged();
		}
		else {
			userAdapter.notifyDataSetChanged();
		}
    }

	/**
	 * Searches suggestedUserList while the recommend frame is visible and userList otherwise, the
	 * same test notifyUserListUpdated uses.
	 */
	private UserBasicProfile getUserByUserId(int userId) {
		boolean showingRecommend = ptrFrameRecommendUser.getVisibility() == View.VISIBLE;
		return getUserByUidFromList(userId, showingRecommend ? suggestedUserList : userList);
	}

	/**
	 * Linear scan returning the first user with this int id, or null for a null or empty list or
	 * when none matches.
	 */
	private UserBasicProfile getUserByUidFromList(int uid, List<? extends UserBasicProfile> queryingUserList) {
		if(queryingUserList != null && !queryingUserList.isEmpty()) {
			for(UserBasicProfile user : queryingUserList) {
				if(user.getUserIntID() == uid) {
					return user;
				}
			}
		}
		return null;
	}
	
	public class LabelSearchAdapter<T> extends CommonAdapter<T> {

		public LabelSearchAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T item) {

			// Items that are not Labels leave the row as it was.
			Label label;
			if(item instanceof Label)
			{
				label = (Label)item;
			} else
			{
				label = null;
			}

			if(label != null)
			{
				// Type 1 loads the label's image from its URL, 0 uses the events drawable, and 999
				// and any other type use the tags drawable; every branch shows the label's name.
				switch (label.getType())
				{
					case 1: // brand
					{
						helper.setImageByUrl(R.id.tag_image, label.getImgURL());
						helper.setText(R.id.tag_name, label.getName());
						break;
					}
					case 0: // event
					{
						helper.setImageResource(R.id.tag_image, R.drawable.events);
						helper.setText(R.id.tag_name, label.getName());
						break;
					}
					case 999: // custom
					{
						helper.setImageResource(R.id.tag_image, R.drawable.tags);
						helper.setText(R.id.tag_name, label.getName());
						break;
					}
					default:
						helper.setImageResource(R.id.tag_image, R.drawable.tags);
						helper.setText(R.id.tag_name, label.getName());
						break;

				}
			}
		}

		@Override
		public void setListeners(CommonViewHolder helper) {
			// Row clicks go to tagListener, which finds the row through the holder it expects in
			// the clicked view's tag.
			helper.setOnClickListener(R.id.tag_layout, tagListener);
			
		}
	}

	public View.OnClickListener tagListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			// The holder's position indexes labelList directly, so it relies on the adapter rows
			// matching labelList order.
			CommonViewHolder helper = (CommonViewHolder) view.getTag();
			int position = helper.getPosition();
			Label label = labelList.get(position);
			if(label != null) {
				
				Bundle bundle = new Bundle();
				bundle.putSerializable("label", label);
				
				Intent intent = null;
				// Type 0 opens TagActionActivity, 1 TagBrandActivity and 999 TagCustomActivity,
				// each with the Label under the key label; any other type opens nothing.
				switch (label.getType())
				{
					case 0: // event
						intent = new Intent(ShareSearchActivity.this, TagActionActivity.class); break;
					case 1: // brand
						intent = new Intent(ShareSearchActivity.this, TagBrandActivity.class); break;
					case 999: // custom
						intent = new Intent(ShareSearchActivity.this, TagCustomActivity.class); break;
					default:
						break;
						
				}
				if(intent != null) {
					intent.putExtras(bundle);
					startActivity(intent);
				}
			}
		}
	};	
	
	/**
	 * Renders the shared user row fields through UserSearchAdapter, then fills up to three
	 * timeline thumbnails in the same row.
	 */
	public class RecommendedUserAdapter extends UserSearchAdapter<SuggestedUser> {
		
		public RecommendedUserAdapter(Context context, List<SuggestedUser> mDatas, int itemLayoutId) {
			super(context, mDatas, itemLayoutId);
		}
		
		@Override
		public void convert(CommonViewHolder helper, SuggestedUser item) {
			super.convert(helper, item);
			renderUserTimelines(item, helper.getConvertView());
		}
	}
	
	public class UserSearchAdapter<T extends UserBasicProfile> extends CommonAdapter<T> {
		
		public UserSearchAdapter(Context context, List<T> datas, int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(CommonViewHolder helper, T item) {
			if (item != null) {
                helper.setImageByUrl(R.id.ivHeader, item.getProfileImgURL(), WawaApplication.displayImageUserOptions);
				AppInfoUtil.setUserLevelImage((ImageView)helper.getView(R.id.ivLevel), item.getUserLevel(), item.isOfficial());
                helper.setText(R.id.tvName, item.getUserName());
				int followStatus = item.getFollowed();
				// -1 hides the follow button, 0 shows the follow image and 1 the unfollow image;
				// other values leave the button as the recycled row had it.
				switch (followStatus) {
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
			// Both listeners take the holder from the clicked view's tag and resolve the user by
			// position in whichever list is currently showing.
			helper.setOnClickListener(R.id.ivFollow, followListener);
			helper.setOnClickListener(R.id.rlFollowItem, gotoHomeListener);
		}
	}
	
	public View.OnClickListener followListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CommonViewHolder helper = (CommonViewHolder) view.getTag();
			try {
				// If the request body can't be built, the exception is caught and the click has no
				// effect.
				follow(helper);
			} catch (UnsupportedEncodingException e) {}
		}
	};
	
	public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			CommonViewHolder helper = (CommonViewHolder) view.getTag();
			int position = helper.getPosition();
			UserBasicProfile user = getUserByPosition(position);			
			if(user != null) {
				// getUserID is a String converted to Integer here; the screen is started for a
				// result that onActivityResult reads back.
				OtherHomeActivity.toOtherHomeActivityForResult(ShareSearchActivity.this, 
						Integer.valueOf(user.getUserID()));
			}
		}
	};
	
	/**
	 * Chooses the list by the same visibility test as getUserByUserId.
	 */
	private UserBasicProfile getUserByPosition(int position) {
		boolean showingRecommend = ptrFrameRecommendUser.getVisibility() == View.VISIBLE;
		return getUserByPositionFromList(position, showingRecommend ? suggestedUserList : userList);
	}
	
	private UserBasicProfile getUserByPositionFromList(int position, List<? extends UserBasicProfile> queryingUserList) {
		// Returns null for a negative position, a null or empty list or a position past the end;
		// e.g. position 5 in a five-element list gives null.
		if(position >=0 && queryingUserList != null && !queryingUserList.isEmpty() && position < queryingUserList.size()) {
			return queryingUserList.get(position);
		}
		return null;
	}	
	
	/**
	 * Sends nothing for a missing user or for the user's own profile. The body is a JSON object
	 * holding user_id, and the URL is the unfollow one when the user is already followed, the
	 * follow one otherwise.
	 */
	public void follow(final CommonViewHolder helper) throws UnsupportedEncodingException {
		final UserBasicProfile user = getUserByPosition(helper.getPosition());
		if (user == null || user.isSelf()) {
			return;
		}
		Map<String, String> map = new HashMap<>();
		map.put("user_id", user.getUserID());
		String jSonString = JSON.toJSONString(map);
		StringEntity stringEntity = new StringEntity(jSonString);

		String url = user.isFollowed() ? NetConstants.URL_UNFOLLOW : NetConstants.URL_FOLLOW;

		RequestClient.getInstance().postJson(url, stringEntity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
			
			@Override
            public void onSuccess(ServerResponse serverResponse) {

				// Decides the update from the user's current flag, which SearchHandler flips only
				// after receiving this message; e.g. a followed user was sent to URL_UNFOLLOW and
				// now yields MSG_UPDATE_UNFOLLOW.
				int MSG_CODE = user.isFollowed()?SearchHandler.MSG_UPDATE_UNFOLLOW : SearchHandler.MSG_UPDATE_FOLLOW;
				LogUtil.d(TAG, "follow/unfollow success");
				handler.sendMessage(handler.obtainMessage(MSG_CODE, user));
			}
		});
	}

	
	
	/**
	 * Runs on the thread that created it (the main thread, from onCreate), so list mutations and
	 * adapter refreshes happen there. For GET messages obj is the next_id Integer; for follow
	 * updates it is the followed UserBasicProfile.
	 */
	private static class SearchHandler extends Handler {
		/**
		 * Message codes: the MSG_GET_ codes start requests, where a cursor of 0 asks for the first
		 * page and clears the list being filled, and the MSG_UPDATE_ and MSG_SHOW_ codes refresh
		 * adapters or swap visible frames.
		 */
		protected static final int MSG_UPDATE_LABEL_UI = 1;
		protected static final int MSG_GET_LABELLIST = 2;
		protected static final int MSG_GET_SUGGEST_LABELLIST = 3;
		protected static final int MSG_UPDATE_USER_UI = 4;
		protected static final int MSG_GET_USERLIST = 5;
		protected static final int MSG_SHOW_INVITE_UI = 6;
		protected static final int MSG_UPDATE_RECOMMEND_UI = 7;
		protected static final int MSG_SHOW_RECOMMEND_UI = 8;
		protected static final int MSG_UPDATE_FOLLOW = 17;
		protected static final int MSG_UPDATE_UNFOLLOW = 18;

		
		/**
		 * Held weakly so queued messages don't keep a finished activity reachable; handleMessage
		 * drops messages once it has been collected.
		 */
		private WeakReference<ShareSearchActivity> weakReference;

		protected SearchHandler(WeakReference<ShareSearchActivity> activityRef) {
			this.weakReference = activityRef;
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			ShareSearchActivity fragmentShareSearch = weakReference.get();
			if (fragmentShareSearch == null) {
				return;
			}

			switch (msg.what) {
				case MSG_UPDATE_LABEL_UI:
					fragmentShareSearch.labelAdapter.notifyDataSetChanged();
					break;
				case MSG_GET_SUGGEST_LABELLIST:
					fragmentShareSearch.getSuggestedList();
					break;
				case MSG_UPDATE_USER_UI:
					// Keyword results bring the user frame forward and hide recommendations.
					fragmentShareSearch.ptrFrameRecommendUser.setVisibility(View.GONE);
					fragmentShareSearch.ptrFrameUser.setVisibility(View.VISIBLE);
					fragmentShareSearch.userAdapter.notifyDataSetChanged();
					break;
					
				case MSG_UPDATE_FOLLOW:
				{
					UserBasicProfile user = (UserBasicProfile)msg.obj;
					if(user != null) {
						user.follow();
						fragmentShareSearch.notifyUserListUpdated();
					}
					break;
				}
				
				case MSG_UPDATE_UNFOLLOW:
				{
					UserBasicProfile user = (UserBasicProfile)msg.obj;
					if(user != null) {
						user.unfollow();
						fragmentShareSearch.notifyUserListUpdated();
					}
					break;
				}
				// Only swaps visibility; the rows shown are whatever suggestedUserList already
				// holds.
				case MSG_SHOW_RECOMMEND_UI:
					fragmentShareSearch.ptrFrameRecommendUser.setVisibility(View.VISIBLE);
					fragmentShareSearch.ptrFrameUser.setVisibility(View.GONE);
					break;
				case MSG_UPDATE_RECOMMEND_UI:
					fragmentShareSearch.recommendedUserAdapter.notifyDataSetChanged();
					// updating the recommendations also brings the recommend list to front
					fragmentShareSearch.ptrFrameRecommendUser.setVisibility(View.VISIBLE);
					fragmentShareSearch.ptrFrameUser.setVisibility(View.GONE);
					break;
				case MSG_GET_LABELLIST:
					// The keyword is read when the message is handled, so the search uses the text
					// current at that moment; obj is unboxed as the cursor.
					fragmentShareSearch.getLabelList(fragmentShareSearch.editTextKeyword.getText().toString(),
							(Integer) msg.obj);
					break;
				case MSG_GET_USERLIST:
					fragmentShareSearch.getFriendList(fragmentShareSearch.editTextKeyword.getText().toString(),
							(Integer) msg.obj);
					break;
				default:
					break;
			}
		}
	}
	
	@Nullable
	private void getFriendList(String queryText, final int nextId) {
		// An empty keyword pages recommendations with the same cursor instead of searching.
		if(StringUtils.isEmpty(queryText)) {
			getRecommendedUsers(nextId);
		} else {
			// e.g. keyword "a b" with cursor 0 gives URL_SEARCH?q=a%20b&next_id=0, since
			// Uri.encode percent-encodes the space.
			String url = String.format("%s?q=%s&next_id=%d", NetConstants.URL_SEARCH, Uri.encode(queryText), nextId);
			RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class, this) {

				@Override
				public void onFinish() {
					super.onFinish();
					// Releases the scroll guard and ends a pull in progress once the request
					// finishes.
					loadingUsers = false;
					if (ptrFrameUser.isRefreshing()) {
						ptrFrameUser.refreshComplete();
					}
				}

				@Override
				public void onSuccess(FriendList friendList) {
					// The new cursor is stored first so the next scroll continues from it; page 0
					// replaces the results and later pages append. The no-data toast tests the
					// whole list, so it shows only when no page has produced a user.
					nextUserID = friendList.getNextID();
					if(nextId == 0) {
						userList.clear();
					}
					if (friendList.getUserList() != null) {
						userList.addAll(friendList.getUserList());
					}
					handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_USER_UI);
					if(userList.size() <=0) {
						Toast.makeText(ShareSearchActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	private void getRecommendedUsers(final int nextId) {
		// Same endpoint without q, e.g. URL_SEARCH?next_id=0 for the first page.
		String url = String.format("%s?next_id=%d", NetConstants.URL_SEARCH,  nextId);
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<SearchResponse>(SearchResponse.class, this) {

			@Override
			public void onFinish() {
				super.onFinish();
				loadingUsers = false;
				if (ptrFrameRecommendUser.isRefreshing()) {
					ptrFrameRecommendUser.refreshComplete();
				}
			}

			@Override
			public void onSuccess(SearchResponse searchResponse) {
				List<SuggestedUser> newList = searchResponse.getSuggestedUserList();
				nextRecommendID = searchResponse.getNextID();
				if(nextId == 0) {
					suggestedUserList.clear();
				}
				// Keeps only users with at least one timeline, so each recommended row has a
				// thumbnail to show.
				suggestedUserList.addAll(filterWithoutTimelines(newList));
				handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_RECOMMEND_UI);
			}
		});
	}

	/**
	 * Builds a new list of the users whose timeline list is non-empty; the input list is not
	 * modified.
	 */
	private Collection<? extends SuggestedUser> filterWithoutTimelines(
			List<SuggestedUser> list) {
		List<SuggestedUser> filteredList = new ArrayList<>();
		for(SuggestedUser user : list) {
			if(user .getTimelineList().size() >0) {
				filteredList.add(user);
			}
		}
		return filteredList;
	}
	
	private void getSuggestedList() {
		String url = NetConstants.URL_LABEL_SEARCH;
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<SuggestedLabelList>(SuggestedLabelList.class, this) {
			@Override
			public void onFinish() {
				super.onFinish();
				ptrFrameLabel.refreshComplete();
			}

			@Override
			public void onSuccess(SuggestedLabelList suggestedLabelList) {
				// Replaces the labels only when the response holds a list; repeated ids keep their
				// first occurrence, e.g. ids A, B, A produce rows A and B.
				if (suggestedLabelList.getSuggestedLabelList() != null) {
					labelMap.clear();
					labelList.clear();
					for (Label label : suggestedLabelList.getSuggestedLabelList()) {
						if (!labelMap.containsKey(label.getId())) {
							labelMap.put(label.getId(), label.getType());
							labelList.add(label);
						}
					}
					handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_LABEL_UI);
				}
			}
		});
	}
	/**
	 * Keyword label search, built in the same q and next_id form as the user search.
	 */
	@Nullable
	private void getLabelList(String label, final int nextId) {
		String url = String.format("%s?q=%s&next_id=%d", NetConstants.URL_LABEL_SEARCH, Uri.encode(label), nextId);
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class, this) {
			@Override
			public void onFinish() {
				super.onFinish();
				loadingLabels = false;
				ptrFrameLabel.refreshComplete();
			}

			@Override
			public void onSuccess(LabelSearchList labelList) {
				// The parameter shadows the field, so the field is reached through
				// ShareSearchActivity.this; page 0 clears it before appending, and the no-data
				// toast shows only when the list ends up empty.
				if (nextId == 0) {
					ShareSearchActivity.this.labelList.clear();
				}
				nextLabelID = labelList.getNextID();
				if (labelList.getLabelList() != null) {
					ShareSearchActivity.this.labelList.addAll(labelList.getLabelList());
				}
				handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_LABEL_UI);
				if(ShareSearchActivity.this.labelList.size() <= 0) {
					Toast.makeText(ShareSearchActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}
}
