/*
 * Runs a two-tab search screen that looks up users or labels while the keyword is typed, with the
 * tab chosen by a radio group. Every trigger (typing, the search key, pull-to-refresh, scrolling
 * to the end, switching tabs) posts a message to SearchHandler, which starts the matching request
 * or redraws a list. Request callbacks fill userList or labelList, using userMap or labelMap to
 * drop ids already present, and store the server's next id so that scrolling can fetch the
 * following page. An empty keyword shows the invite panel on the user tab and the suggested labels
 * on the label tab. Follow taps and results returned from the profile screen change FriendInfo
 * objects in place and then redraw the user list.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.FriendInfo;
import com.galranex.wawa.model.FriendList;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LabelSearchList;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.SuggestedLabelList;
import com.galranex.wawa.model.event.Share;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.thirdparty.ThirdPartySocialEndpoint;
import com.galranex.wawa.util.AppInfoUtil;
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
import org.lasque.tusdk.modules.components.TuSdkHelperComponent;

public class FragmentShareSearch extends TuFragment{
    /**
     * Values of searchMode, which each trigger checks to choose between the user handler messages
     * and the label handler messages.
     */
    private static final int MODE_USER = 0;
    private static final int MODE_LABEL = 1;
    
	/**
	 * Passed to setRootViewLayoutId in the constructor, so the TuFragment base inflates this
	 * layout as the root view.
	 */
	public static final int layoutId = R.layout.fragment_share_search;
    /**
     * Doubles as the analytics page name and the log tag. It does not match the class name.
     */
    public static final String TAG = "FragmentAddTag";
    /**
     * Starts at MODE_USER, which matches the invite panel shown at the end of viewDidLoad and the
     * user list being the tab that is visible.
     */
    private int searchMode = 0;
    /**
     * Created in loadView from the hosting activity. Only the invite buttons use it to share text
     * or a link card.
     */
    private ThirdPartySocialEndpoint socialEndpoint = null;
    private LinearLayout llCancel;
    private ImageView ivClear;
    private EditText editTextKeyword;
    private LinearLayout inviteLayout;
    private RelativeLayout wxButton;
    private RelativeLayout wbButton;
    private RelativeLayout vipButton;
    
    private RadioGroup radioGroup; 
    
    /**
     * Pull-to-refresh containers for the two lists. The radio listener shows one and hides the
     * other, and each request's onFinish closes its header.
     */
    private PtrClassicFrameLayout ptrFrame_User;
    private PtrClassicFrameLayout ptrFrame_Label;
    
    private ListView listViewUser;
    private ListView listViewLabel;
    
    /**
     * Backing list for the user tab. A first-page response clears it and refills it; later pages
     * append to it.
     */
    private UserSearchAdapter userAdapter;
    private List<FriendInfo> userList;
    /**
     * Next-page id from the last user response. A value of 0 makes the scroll listener stop asking
     * for more pages.
     */
    private int nextUserID;
    
    
    /**
     * Maps user id to user name. Only its key set is read, to skip users already in userList, and
     * it is cleared together with userList.
     */
    private Map<String,String> userMap;
    
    private LabelSearchAdapter labelAdapter;
    private List<Label> labelList;
    /**
     * Next-page id for label search, handled the same way as nextUserID, where 0 means no further
     * page.
     */
    private int nextLabelID;
    
    /**
     * Maps label id to label type. As with userMap, only containsKey is used, to stop the same
     * label from being added twice.
     */
    private Map<String, Integer> labelMap;

    
    
    /**
     * Created when the fragment is constructed. Handler() binds to the Looper of the constructing
     * thread, so every handleMessage runs there, in the order the messages were sent.
     */
    private SearchHandler handler = new SearchHandler(new WeakReference<>(this));

	/**
	 * The layout id has to be set before the TuFragment base inflates its root view, so it is set
	 * here rather than in loadView.
	 */
	public FragmentShareSearch() {
		super();
		setRootViewLayoutId(layoutId);
	}
	
	 /**
	  * Pairs with onPause so that the analytics agent records a start and an end for the page
	  * under the same TAG.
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
	  * Only looks up views and builds the share endpoint. Listeners are attached later in
	  * viewDidLoad, after the lists have been created.
	  */
	 @Override
	 protected void loadView(ViewGroup viewGroup) {

		 ivClear = getViewById(R.id.ivClear);
		 editTextKeyword = getViewById(R.id.etSearch);
		 llCancel = getViewById(R.id.llCancel);
		 
        // The button labels are set in code, so whatever text the layout gives them is replaced.
        RadioButton rb1=(RadioButton)getViewById(R.id.rb1);
        RadioButton rb2=(RadioButton)getViewById(R.id.rb2);
        rb1.setText(R.string.search_mode_friend);
        rb2.setText(R.string.search_mode_label);
        
		 radioGroup = getViewById(R.id.radioGroup);

		 inviteLayout = getViewById(R.id.invite_layout);
		 wxButton = getViewById(R.id.invite_weixin_layout);
		 wbButton = getViewById(R.id.invite_weibo_layout);
		 vipButton = getViewById(R.id.invite_star_layout);
		 ptrFrame_User = getViewById(R.id.searchuser_ptrframe);
		 ptrFrame_Label = getViewById(R.id.searchtag_ptrframe);
		 listViewUser = getViewById(R.id.user_list);
		 listViewLabel = getViewById(R.id.tag_list);
		 
		 socialEndpoint = new ThirdPartySocialEndpoint(getActivity());
	 }


	 /**
	  * The two lists and maps must exist before the adapters wrap them and before any request
	  * callback writes to them, so they are created first.
	  */
	 @Override
	 protected void viewDidLoad(ViewGroup viewGroup) {
		 userList = new ArrayList<>();
		 labelList = new ArrayList<>();
		 
		 userMap = new HashMap<>();
		 labelMap = new HashMap<>();
			/**
			 * 返回按钮
			 */
	        llCancel.setOnClickListener(new View.OnClickListener() {
	            
	            @Override
	            public void onClick(View v) {
	            	getActivity().onBackPressed();
	            }
	        });
	        
	        ivClear.setOnClickListener(new View.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{
					editTextKeyword.setText("");
				}	        	
	        });
	        
	        
	        // Switching tabs reruns the search for the text already typed. For example, with "abc"
	        // typed, choosing the label tab sends MSG_GET_LABELLIST with page 0. With no text it
	        // shows invites or suggestions instead. The label branch also hides the invite panel,
	        // which only belongs to the user tab.
	        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() 
		    { 
		        @Override 
		        public void onCheckedChanged(RadioGroup group, int checkedId) { 
		            if(checkedId == R.id.rb1){ 
		                //处理点击第一个radiobutton的事件。
		            	searchMode=MODE_USER;
		            	ptrFrame_User.setVisibility(View.VISIBLE);
		        		ptrFrame_Label.setVisibility(View.GONE);
		        		editTextKeyword.setHint(R.string.search_user_hint);
		        		if(editTextKeyword.getText().length()==0)
		        		{
		            		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_SHOW_INVITE_UI));
		        		}
		        		else
		        		{
		        			handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
		        		}
		            }  
		            else
		            { 
		            	searchMode=MODE_LABEL;
		            	ptrFrame_Label.setVisibility(View.VISIBLE);
		        		ptrFrame_User.setVisibility(View.GONE);
		        		inviteLayout.setVisibility(View.GONE);
		        		editTextKeyword.setHint(R.string.search_tag_hint);
		        		if(editTextKeyword.getText().length()==0)
		        		{
		            		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
		        		}
		        		else
		        		{
		        			handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
		        		}
		                
		            } 
		        } 
		    }); 
	        
		 // Shares a fixed invite text from string resources through the social endpoint.
		 wbButton.setOnClickListener(new View.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{
					
					CharSequence inviteText = getText(R.string.share_invite_weibo_text);
					
					socialEndpoint.shareTextToWeibo(inviteText.toString());				
				}
	    	 
	        });
	     
	     // Builds a link card with a title, a description and a link from string resources, plus
	     // the launcher icon as its thumbnail. The bitmap is decoded again on each tap.
	     wxButton.setOnClickListener(new View.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{

					Share share = new Share();
					
					share.setTitle(getText(R.string.share_invite_wechat_title).toString());
					share.setText(getText(R.string.share_invite_wechat_desc).toString());
					share.setShareLink(getText(R.string.share_invite_wechat_link).toString());
					Bitmap bitmap=BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher);
					share.setShareBitmap(bitmap);
					socialEndpoint.shareToWechatSession(share);						
				}
	        	   
	        	 
	        });
	     
	     // Opens the VIP screen as a modal navigation activity through the TuFragment helper.
	     vipButton.setOnClickListener(new View.OnClickListener()
	        {

				@Override
				public void onClick(View v) 
				{
					VipFragment vipFragment = new VipFragment();
					
					presentModalNavigationActivity(vipFragment);
					
				}
	        	   
	        	 
	        });
	     
	     // Accepts the keyboard's Search action, IME_NULL, or an Enter key event. In each case it
	     // runs the same branch as the text watcher for the current mode.
	     editTextKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener()
	        {

				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) 
				{

					if (actionId == EditorInfo.IME_NULL
							|| actionId == EditorInfo.IME_ACTION_SEARCH
							|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
							
						if(searchMode==MODE_USER)
						{
							if(v.getText().length()==0)
							{
								handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_SHOW_INVITE_UI));
							}
							else
							{
								handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
							}
						}
						else
						{
							if(v.getText().length()==0)
							{
								handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
							}
							else
							{
								handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
								
							}
							
						}
						// Returning true marks the action as handled. Any other action returns
						// false and gets the editor's default handling.
						return true;
					}
					return false;
				}
			});
			editTextKeyword.addTextChangedListener(new TextWatcher() 
			{
				
				// Every keystroke sends a fresh first-page request for the current mode. Because a
				// first page clears the list before refilling it, whichever response arrives last
				// decides what is shown, except that results for an outdated keyword are dropped.
				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) 
				{
					if(searchMode==MODE_USER)
					{
						// With an empty keyword in user mode, the clear icon is hidden and the
						// invite panel replaces the user list.
						if (s == null || "".equals(s) || (s.length() == 0)) 
						{
							ivClear.setVisibility(View.INVISIBLE);
				        	handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_SHOW_INVITE_UI));
						}
						else
						{
							ivClear.setVisibility(View.VISIBLE);
							handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
						}
					}
					else
					{
						// In label mode an empty keyword loads the suggested labels, so the label
						// list is never left blank after the user clears the text.
						if (s == null || "".equals(s) || (s.length() == 0)) 
						{							
							ivClear.setVisibility(View.INVISIBLE);
							handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));

						}
						else
						{
							ivClear.setVisibility(View.VISIBLE);
							handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));

						}						
					}
				}
			
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {	
				}
			});
			/**
			 * 添加下拉刷新控件事件
			 */
			ptrFrame_User.setPtrHandler(new PtrHandler()     {
				
				// With text present, a pull reloads page 0, which replaces the user list.
				// refreshComplete is called from that request's onFinish, not here.
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) 
				{	
					if(editTextKeyword.getText().length()==0)
		    		{
		        		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_SHOW_INVITE_UI));
		    		}
		    		else
		    		{
		    			handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, 0));
		    		}
				}
				
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)         
				{
					// Allows the pull only when the content cannot scroll further up, which is the
					// library's default check, so pulling in the middle of the list scrolls it
					// instead.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});
			/**
			 * 添加搜索结果
			 */
			userAdapter = new UserSearchAdapter<FriendInfo>(getActivity(), userList, R.layout.listview_follow_item);
			// Rows are drawn by UserSearchAdapter.convert. The fetch callbacks edit userList and
			// then post MSG_UPDATE_USER_UI, which calls notifyDataSetChanged.
			listViewUser.setAdapter(userAdapter);	
		    
		    listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() 
		    {
		        @Override
		    	public void onScrollStateChanged(AbsListView view, int scrollState) 
		        {
        		
		            // Asks for the next page when the scroll state changes while the last row is
		            // visible. For example, with 20 rows, a last visible position of 19 equals 20
		            // minus 1. Every state change at the bottom sends the request again, and the
		            // userMap check keeps a page that is loaded twice from adding rows twice.
		            if (view.getLastVisiblePosition() == (view.getCount()-1))
		            {
		            	if(nextUserID!=0)
		            	{		            		
		            		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_USERLIST, nextUserID));
		            	}
		            }
		        }
		        
		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem,
		                int visibleItemCount, int totalItemCount) {
		        }
		        
		    });
		    
		    // Row taps do nothing here. The follow button and the row body get their own listeners
		    // in UserSearchAdapter.setListeners.
		    listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent,
		                                View view, int position, long id) {
		        }
		    });
		    
			/**
			 * 标签搜索的事件处理
			 */
			ptrFrame_Label.setPtrHandler(new PtrHandler()     {
				
				// On the label tab, a pull with an empty keyword reloads suggestions and a pull
				// with text reloads page 0 of the search.
				@Override
				public void onRefreshBegin(PtrFrameLayout frame) 
				{
					if(editTextKeyword.getText().length()==0)
		    		{
		        		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
		    		}
		    		else
		    		{
		    			handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
		    		}
					
				}
				
				@Override
				public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header)         
				{
					// Uses the same top-of-content check as the user list.
					return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
				}
			});
			/**
			 * 添加搜索结果
			 */
			labelAdapter = new LabelSearchAdapter<Label>(getActivity(), labelList, R.layout.label_search_item);
		    // LabelSearchAdapter draws each label and attaches tagListener, which opens the
		    // label's screen.
		    listViewLabel.setAdapter(labelAdapter);
		    
		    
		    
		    listViewLabel.setOnScrollListener(new AbsListView.OnScrollListener() 
		    {
		        @Override
		    	public void onScrollStateChanged(AbsListView view, int scrollState) 
		        {
            		
		            // Label paging works like user paging. It uses nextLabelID and dedups through
		            // labelMap.
		            if (view.getLastVisiblePosition() == (view.getCount()-1))
		            {
		            	if(nextLabelID!=0)
		            	{
		            	
		            		handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, nextLabelID));
		            	}
		            }
		        }
		        
		        @Override
		        public void onScroll(AbsListView view, int firstVisibleItem,
		                int visibleItemCount, int totalItemCount) {
		        }
		        
		    });
		    
		    // Label taps are handled by tagListener on the row's tag_layout, not by this listener.
		    listViewLabel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
		        public void onItemClick(AdapterView<?> parent,
		                                View view, int position, long id) 
		        {        	
		        }
		    });
		    
		    
		    
		    
		    // Initial state: user mode with an empty keyword shows the invite panel and no request
		    // is sent.
		    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_SHOW_INVITE_UI));

	 }
	 
	 
	 /**
	  * Moves every trigger and every network result onto one Looper. UI changes and list fetches
	  * happen there, and a message is ignored once the weak reference has been cleared.
	  */
	 private class SearchHandler extends Handler 
	    {
		    /**
		     * Message codes. The GET_USERLIST and GET_LABELLIST codes carry an Integer page id in
		     * obj. MSG_UPDATE_FOLLOW and MSG_UPDATE_UNFOLLOW carry the tapped FriendInfo.
		     */
		    protected static final int MSG_UPDATE_LABEL_UI = 1;
		    protected static final int MSG_GET_LABELLIST = 2;
		    protected static final int MSG_GET_SUGGEST_LABELLIST = 3;
		    protected static final int MSG_UPDATE_USER_UI = 4;
		    protected static final int MSG_GET_USERLIST = 5;
		    protected static final int MSG_SHOW_INVITE_UI = 6;
		    
		    protected static final int MSG_UPDATE_FOLLOW = 17;
		    protected static final int MSG_UPDATE_UNFOLLOW = 18;
		    
		    private WeakReference<FragmentShareSearch> weakReference;
	        protected SearchHandler(WeakReference<FragmentShareSearch> wk)
	        {
	        	weakReference = wk;
	        }
	        
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            // If the referenced fragment is gone, the whole message is skipped, including
	            // pending redraws.
	            FragmentShareSearch fragmentShareSearch = weakReference.get();
	            if (fragmentShareSearch != null) {
	                switch (msg.what) 
	                {
	                    case MSG_UPDATE_USER_UI:
	                    {
	                    	// Hides the invite panel as well as redrawing, so that results
	                    	// reaching the user tab replace the panel.
	                    	inviteLayout.setVisibility(View.GONE);
	                    	listViewUser.setVisibility(View.VISIBLE);
	                    	userAdapter.notifyDataSetChanged();
	                    	break;
	                    }
	                    
	                    case MSG_UPDATE_FOLLOW:
	                    {
	                    	// The user is the one tapped when the request was sent, as the row may
	                    	// have been recycled since. The adapter redraws the icon.
	                    	((FriendInfo)msg.obj).setFollowed(1);
	                    	userAdapter.notifyDataSetChanged();
	                    	break;
	                    }
	                    case MSG_UPDATE_UNFOLLOW:
	                    {
	                    	((FriendInfo)msg.obj).setFollowed(0);
	                    	userAdapter.notifyDataSetChanged();
	                        break;
	                    }
	                    case MSG_GET_SUGGEST_LABELLIST: 
	                    {
	                    	// Suggestions take no keyword or page, so no obj is read for this
	                    	// code.
	                    	fragmentShareSearch.getSuggestedList();		                		                    		
		                    	
	                        break;
	                    }
	                    
	                    case MSG_GET_LABELLIST: 
	                    {
	                    	// The keyword is read when the message is handled, not when it was
	                    	// sent. The request and the later stale check in its callback both use
	                    	// that text. obj must be an Integer page id, where 0 means the first
	                    	// page.
	                    	fragmentShareSearch.getLabelList(editTextKeyword.getText().toString(), (Integer)msg.obj);		                		                    		
		                    	
	                        break;
	                    }
	                    
	                    case MSG_UPDATE_LABEL_UI: 
	                    {
	                    	labelAdapter.notifyDataSetChanged();
	                        break;
	                    }
	                    
	                    case MSG_GET_USERLIST: 
	                    {
	                    	// Same as the label case. obj is unboxed as the page id, and the
	                    	// current text becomes the query.
	                    	fragmentShareSearch.getFriendList(editTextKeyword.getText().toString(), (Integer)msg.obj);		                		                    		
		                    	
	                        break;
	                    }
	                    
	                    
	                    case MSG_SHOW_INVITE_UI: 
	                    {
	                    	// INVISIBLE hides the list but keeps the space it takes in the layout,
	                    	// while the invite panel is shown in its place.
	                    	listViewUser.setVisibility(View.INVISIBLE);
	                        inviteLayout.setVisibility(View.VISIBLE);
					       	break;
	                    }		                   
                }
            }
        }
	    }
	 
	 
	 @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) 
	    {
	    	// Only results with REQUEST_CODE_FOLLOW_STATUS_UPDATED and RESULT_OK are handled here;
	    	// everything else goes to the superclass. Both extras are unboxed directly, so they must
	    	// be present as Integers.
	    	if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == Activity.RESULT_OK) 
	        {
	    		int userId = (Integer)data.getSerializableExtra("intent_user_id");
	    		int followStatus = (Integer)data.getSerializableExtra("intent_status");
	    		// Looks up the returned user by id among the current results. If a new search has
	    		// since removed that user, nothing changes.
	    		FriendInfo friendInfo = getFriendByUserId(userId);
	    		if(friendInfo!=null)
	    		{
	    			// The returned status is stored as it is, so it should use the same -1, 0 and
	    			// 1 values that UserSearchAdapter.convert draws.
	    			friendInfo.setFollowed(followStatus);
	    			userAdapter.notifyDataSetChanged();
	    		}

	        }
	        else {
	            super.onActivityResult(requestCode, resultCode, data);
	        }
	    }
	 
	 
		
	    /**
	     * 根据用户ID，获取对应的用户对象
	     * @param userId
	     * @return
	     */
	    private FriendInfo getFriendByUserId(int userId)
	    {
	    	// Linear scan that returns the first entry with a matching integer id, or null when
	    	// the list is empty or has no match.
	    	if(userList==null||userList.isEmpty())
	    	{
	    		return null;
	    	}
	    	
	        for(FriendInfo fi : userList)
	        {
	        	if(fi.getUserIntID()==userId)
	        	{
	        		return fi;
	        	}
	        }	    	
	        return null;
	    }
	    
	    
	    private FriendInfo getFriendByPosition(int postion)
	    {
	    	// Returns null for any position outside 0 to size minus 1. For example, position 5
	    	// with 5 users returns null, so a stale holder opens no profile.
	    	if(postion<0||userList==null||userList.isEmpty()||postion>=userList.size())
	    	{
	    		return null;
	    	}
	    	

	        return (userList.get(postion));
	    		        	    
	    }
	    
	    
	    public View.OnClickListener tagListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {

	        	// The clicked view's tag must be the row's CommonViewHolder. Its position indexes
	        	// labelList directly.
	        	CommonViewHolder holder= (CommonViewHolder)v.getTag();                        	
	        	int position = holder.getPosition();

	        	Label label = labelList.get(position);
	        	if(label!=null)
	        	{
		        	Bundle b;
			        // The label's type chooses the screen: 0 opens the action screen, 1 the brand
			        // screen, 999 the custom screen. Any other type leaves fragment null, so
			        // nothing opens.
			        TuFragment fragment = null;
					b = new Bundle();
					// The target screen receives the Label as a serializable argument under the
					// key "label".
					b.putSerializable("label", label);
			        
			        switch (label.getType()) {

			            case 0:
			                fragment = new TagActionFragment();
			                break;
			            case 1:
			                fragment = new TagBrandFragment();
			                break;

			            case 999:
			                fragment = new TagCustomFragment();
			                break;
			        }
			        
			        if (fragment != null) {                            	
			    		fragment.setArguments(b);
			            // A new helper component is created from the current activity on each tap
			            // to present the chosen fragment as a modal.
			            TuSdkHelperComponent sdkHelperComponent = new TuSdkHelperComponent(getActivity());
			            sdkHelperComponent.presentModalNavigationActivity(fragment, false);
			        }
	        	}
	        }
	    };
	    
	    /**
	     * 点击跳转到关注操作
	     */
	    public View.OnClickListener followListener = new View.OnClickListener() {

	        @Override
	         public void onClick(View v) {
	            
	        	 // Passes the row holder on, and follow reads the position from it.
	        	 CommonViewHolder holder= (CommonViewHolder)v.getTag();                        	
	        	 follow((CommonViewHolder)holder); 
	         }
	    };
	    
	    
	    
	   
	    /**
	     * 点击跳转到个人页的方法
	     */
	    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	
	        	// The position is checked by getFriendByPosition, so a tap on a row whose data is
	        	// gone does nothing.
	        	CommonViewHolder holder= (CommonViewHolder)v.getTag();                        	
	        	int position = holder.getPosition();
	        	FriendInfo friendInfo = getFriendByPosition(position);
	        	if(friendInfo!=null)
	        	{
		            // Opens the profile screen for a result. If that screen changes the follow
		            // state, it comes back through onActivityResult with
		            // REQUEST_CODE_FOLLOW_STATUS_UPDATED.
		            OtherHomeActivity.toOtherHomeActivityForResult(FragmentShareSearch.this,Integer.valueOf(friendInfo.getUserID()));
	        	}
	        	
	        	
	        }
	    };
	    
	    
	    
	    
	    

	    /**
	     * 关注或取消关注用户
	     */
	    public void follow(CommonViewHolder helper) {
	        // Position bounds are checked against the current userList before any lookup, so a
	        // holder left from an earlier list returns early.
	        final CommonViewHolder helperHolder = helper;
	        int position = helperHolder.getPosition();
	        if(position<0||position>=userList.size())
	        	return;

	        final FriendInfo fi = userList.get(position);
	        if(fi==null)
	        {
	        	return;
	        }
	        
	        // Status 1 sends an unfollow request and 0 sends a follow request. Any other value,
	        // such as -1 where convert hides the button, sends nothing.
	        int status = fi.getFollowed();
	        if(status==1)//已经关注，取消关注
	        {
	        	try {
		            // The request body is a JSON object with the single key "user_id", for example
		            // {"user_id":"42"} for user id "42".
		            Map<String, String> params = new HashMap<>();
		            params.put("user_id", fi.getUserID());
		            final String jsonStr = JSON.toJSONString(params);
		            StringEntity entity = new StringEntity(jsonStr);
		            RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class,getActivity()){
		            	                @Override
		            	                public void onSuccess(ServerResponse serverResponse) {
		            	                    LogUtil.d(TAG, "unfollow success");	            	                   
		            	                    // The captured fi is posted rather than a position, so
		            	                    // the change lands on the user that was tapped even if
		            	                    // the list has changed since.
		            	                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_UPDATE_UNFOLLOW,fi));
		            	                }
		            	            });
		        } catch (Exception e) {
		            // Failures while building or sending the request are only logged. The icon
		            // stays unchanged because no update message is sent.
		            LogUtil.d(TAG, "unfollow exception:" + e.toString());
		        }
	        }
	        else if(status==0)
	        {
	        	// The follow branch mirrors the unfollow branch and differs only in the URL and
	        	// the message code posted on success.
	        	try {
		            Map<String, String> params = new HashMap<>();
		            params.put("user_id", fi.getUserID());

		            final String jsonStr = JSON.toJSONString(params);
		            StringEntity entity = new StringEntity(jsonStr);
		            RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class,getActivity()) {
		                @Override
		                public void onSuccess(ServerResponse serverResponse) {
		                    LogUtil.d(TAG, "follow success");
		                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_UPDATE_FOLLOW,fi));
		                }
		            });
		        } catch (Exception e) {
		            LogUtil.d(TAG, "follow exception:" + e.toString());
		        }
	        }
	        
	    }
	    
	    
	    
	    private void showInviteList()
	    {
	    }

	    
	    /**
	     * A start of 0 replaces the current results and any other start appends a page. Both paths
	     * close the pull header in onFinish and drop responses whose keyword no longer matches the
	     * text box.
	     */
	    @SuppressWarnings("resource")
		@Nullable
	    private void getFriendList(final String searchKey,int start) {

	        // For example, the key "a b" with start 0 becomes the search URL followed by
	        // "?q=a%20b&next_id=0". Uri.encode escapes the space and other reserved characters.
	        String url = String.format("%s?q=%s&next_id=%d", NetConstants.URL_SEARCH, Uri.encode(searchKey), start);
	        if(start!=0)
	        {
	        	RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class,getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // onFinish closes the header whether the request succeeded or not, so the
                        // pull spinner is not left running.
                        ptrFrame_User.refreshComplete();
                        
                    }

	                	        @Override
	                	        public void onSuccess(final FriendList list) {

	                	        	// A reply for a keyword that has since been edited is
	                	        	// discarded, so typing "ab" after "a" cannot append the
	                	        	// results for "a".
	                	        	if(!searchKey.equals(editTextKeyword.getText().toString()))
	                	        		return;
	                	        	// The next id is stored before the null check, so even a reply
	                	        	// with no user list updates or ends paging.
	                	        	nextUserID = list.getNextID();
	                	        	if(list.getUserList()!=null)
                    	        	{
	                	        		for(FriendInfo fi:list.getUserList())
	                	        		{
	                	        			// Appended users whose id is already in userMap are
	                	        			// skipped. This keeps each user once when the same
	                	        			// page is fetched twice.
	                	        			if(!userMap.containsKey(fi.getUserID()))
	                	        			{
	                	        				userMap.put(fi.getUserID(), fi.getUserName());
	                	        				userList.add(fi);
	                	        				
	                	        			}
	                	        		}	                	        		
	                	        		handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_USER_UI);	              
                    	        	}
	                	        }
	                	        });
	        }
	        
	        else
	        {
	        	RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class,getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();

                        // Same header handling as the paging branch.
                        ptrFrame_User.refreshComplete();
                        
                    }

	                	        @Override
	                	        public void onSuccess(final FriendList list) {

	                	        	if(!searchKey.equals(editTextKeyword.getText().toString()))
	                	        		return;
	                	        	// A fresh search resets the paging cursor to whatever the
	                	        	// first page returns.
	                	        	nextUserID = list.getNextID();
                    	        	if(list.getUserList()!=null)
                    	        	{
                    	        		
                    	        		// The map and the list are cleared only when the reply has
                    	        		// a user list, so a reply without one leaves the earlier
                    	        		// results on screen.
                    	        		userMap.clear();
                    	        		userList.clear();
	                	        		for(FriendInfo fi:list.getUserList())
	                	        		{
	                	        			if(!userMap.containsKey(fi.getUserID()))
	                	        			{
	                	        				userMap.put(fi.getUserID(), fi.getUserName());
	                	        				userList.add(fi);
	                	        			}
	                	        		}	                	        		
	                	        		// Asks the handler to hide the invite panel and redraw the
	                	        		// user list.
	                	        		handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_USER_UI);
                    	        	}
	                	        }
	                	        });
	        }

	    }
	    
	    
	    /**
	     * Loads the suggested labels from the base label URL with no query. The result replaces
	     * labelList and is not checked against the keyword.
	     */
	    private void getSuggestedList() {

	        String url = NetConstants.URL_LABEL_SEARCH;
	        RequestClient.getInstance().get(url, new HttpSuccessDelegator<SuggestedLabelList>(SuggestedLabelList.class,getActivity()) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // Always closes the label pull header, including when suggestions were loaded
                    // by a pull with an empty keyword.
                    ptrFrame_Label.refreshComplete();
                   
                }

                @Override
                public void onSuccess(final SuggestedLabelList list) {
                                    		
                	if(list.getSuggestedLabelList()!=null)
                	{
                		// Clears the label list and map before filling, and only when the reply
                		// has a list, the same way a first page of label search does.
                		labelMap.clear();
                		labelList.clear();
                		
                		for(Label lr:list.getSuggestedLabelList())
                		{
                			// Duplicate label ids in the reply are skipped. For example, ids [3,
                			// 5, 3] add two rows.
                			if(!labelMap.containsKey(lr.getId()))
                			{
                				labelMap.put(lr.getId(), lr.getType());
                				labelList.add(lr);
                				
                			}
                		}
                		handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_LABEL_UI);                		
                	}
                }                              
            });
	        
	    }
	    
	    
	    /**
	     * Label search with the same shape as getFriendList. A start of 0 replaces the list and
	     * any other start appends, both guarded by the keyword check.
	     */
	    @Nullable
	    private void getLabelList(final String searchKey,int start) {

	        // Same query format as user search, but against the label search URL. For example,
	        // "cat" with start 7 ends in "?q=cat&next_id=7".
	        String url = String.format("%s?q=%s&next_id=%d", NetConstants.URL_LABEL_SEARCH, Uri.encode(searchKey), start);
	        if(start!=0)
	        {
	        	RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class,getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ptrFrame_Label.refreshComplete();
                       
                    }

	                                        @Override
	                                        public void onSuccess(final LabelSearchList list) {
	                                        	// Skips replies for a keyword that is no longer in
	                                        	// the text box, so older pages are not appended to a
	                                        	// newer search.
	                                        	if(!searchKey.equals(editTextKeyword.getText().toString()))
	                                        		return;
	                                                            
                    	        	nextLabelID = list.getNextID();
                    	        	if(list.getLabelList()!=null)
                    	        	{
	                	        		for(Label lr:list.getLabelList())
	                	        		{
	                	        			// Uses label id as the dedup key across pages, so an
	                	        			// id seen on an earlier page is not added again.
	                	        			if(!labelMap.containsKey(lr.getId()))
	                	        			{
	                	        				labelMap.put(lr.getId(), lr.getType());
	                	        				labelList.add(lr);
	                	        				
	                	        			}
	                	        		}
	                	        		
	                	        		handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_LABEL_UI);
                    	        	}
	                                        }
	                                        });
	        }
	        
	        else
	        {
	        	RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class,getActivity()) {
                    @Override
                    public void onFinish() {
                        super.onFinish();
                        ptrFrame_Label.refreshComplete();
                       
                    }

	                                        @Override
	                                        public void onSuccess(final LabelSearchList list) {
	                                        	if(!searchKey.equals(editTextKeyword.getText().toString()))
	                                        		return;
	                                                            
                    	        	// The first page resets nextLabelID to the server's value. A
                    	        	// value of 0 disables further paging.
                    	        	nextLabelID = list.getNextID();
                    	        	if(list.getLabelList()!=null)
                    	        	{
                    	        		// Clearing happens only after the stale check, so the
                    	        		// current list survives replies for outdated keywords.
                    	        		labelMap.clear();
                                		labelList.clear();
	                	        		for(Label lr:list.getLabelList())
	                	        		{
	                	        			if(!labelMap.containsKey(lr.getId()))
	                	        			{
	                	        				labelMap.put(lr.getId(), lr.getType());
	                	        				labelList.add(lr);
	                	        			}
	                	        		}
	                	        		
	                	        		handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_LABEL_UI);
                    	        	}
	                                        }
	                                        });
	        }

	    }
	    
	    
	    
	    /**
	     * Draws one user row. Only FriendInfo items are bound, and any other item type leaves the
	     * row's views as they were.
	     */
	    public class UserSearchAdapter<T> extends CommonAdapter<T> {

	        public UserSearchAdapter(Context context, List<T> datas, int itemLayoutId) {
	            super(context, datas, itemLayoutId);
	        }

	        @Override
	        public void convert(CommonViewHolder helper, T item) {
	            FriendInfo fi;
	            if (item instanceof FriendInfo) {
	                fi = (FriendInfo) item;
	            } else {
	                fi = null;
	            }
	            

	            if (fi != null) {
	            	
                    // Loads the avatar from its URL with the app's shared user image options, then
                    // sets the level badge and the name.
                    helper.setImageByUrl(R.id.ivHeader, fi.getProfileImgURL(), WawaApplication.displayImageUserOptions);
	            	ImageView imageView = helper.getView(R.id.ivLevel);
	            	AppInfoUtil.setUserLevelImage(imageView,fi.getUserLevel());
	                helper.setText(R.id.tvName, fi.getUserName());
	                int followStatus = fi.getFollowed();
	                // Follow status -1 hides the button, 0 shows the follow icon and 1 shows the
	                // unfollow icon. Other values leave the button as the recycled row last had
	                // it.
	                switch(followStatus)
	                {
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

	            // Both listeners cast v.getTag() to CommonViewHolder, so these views must carry
	            // their row holder as the tag.
	            helper.setOnClickListener(R.id.ivFollow, followListener);
	            helper.setOnClickListener(R.id.rlFollowItem, gotoHomeListener);


	        }
	    }
	    
	    
	    
	    
	    /**
	     * Draws one label row with its name and an icon chosen by label type.
	     */
	    public class LabelSearchAdapter<T> extends CommonAdapter<T>{

	        public LabelSearchAdapter(Context context, List<T> datas, int itemLayoutId) {
	            super(context, datas, itemLayoutId);
	        }

	        @Override
	        public void convert(CommonViewHolder helper, T item) {

	            Label lr;
	            if (item instanceof Label) {
	                lr = (Label) item;
	            } else {
	                lr = null;
	            }

	            if (lr != null) {
	            	// Type 0 uses the fixed events icon, type 1 loads its image from the label's
	            	// URL, and type 999 and any unknown type use the tags icon.
	            	switch(lr.getType()){
			            case 0:
		                	helper.setImageResource(R.id.tag_image, R.drawable.events);
			                helper.setText(R.id.tag_name, lr.getName());
		                    break;
			            case 1:
			            	helper.setImageByUrl(R.id.tag_image, lr.getImgURL());
			        		helper.setText(R.id.tag_name, lr.getName());
		                    break;
			        	case 999:
			                helper.setImageResource(R.id.tag_image, R.drawable.tags);
			                helper.setText(R.id.tag_name, lr.getName());
					       	break;
		                default:
		                	helper.setImageResource(R.id.tag_image, R.drawable.tags);
			                helper.setText(R.id.tag_name, lr.getName());
		                    break;
	            	}
	            	
	            }

	        }
	        
	        @Override
	        public void setListeners(CommonViewHolder helper) {
	        	// The whole tag_layout opens the label's screen through tagListener, which reads
	        	// the position from the view's tag.
	        	helper.setOnClickListener(R.id.tag_layout, tagListener);

	        }
	    }

	
}
