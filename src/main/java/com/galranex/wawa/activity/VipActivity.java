/*
 * Shows a pull-to-refresh list of recommended users, each with a follow button. Loads and follow
 * changes run through VipHandler. A MSG_UPDATE_VIP_USERS message starts a request unless
 * isRefreshingUser is already set. The network callbacks fill userList and post
 * MSG_UPDATE_VIP_USER_LIST. Follow and unfollow responses post the affected user, so the handler
 * can flip its followed state and redraw. userList is shared by the adapter and these callbacks,
 * and userMap records the ids already added. Results returned from OtherHomeActivity update a
 * user's follow state by id.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.FriendList;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.SystemItemsDialog;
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
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class VipActivity extends Activity {
    /**
     * Name under which page start and end are reported to MobclickAgent, and under which log lines
     * are tagged.
     */
    public final static String TAG = "TagBrandActivity";
    public final static int layoutId = R.layout.fragment_vip;
    @InjectView(R.id.titlebar_button_left)
    LinearLayout llLeft;
    @InjectView(R.id.titlebar_button_right)
    LinearLayout llRight;
    @InjectView(R.id.user_ptrframe)
    PtrClassicFrameLayout ptrFrame_User;
    @InjectView(R.id.listview)
    ListView listViewUser;
    /**
     * The handler is built during construction, so it runs on the thread that creates the
     * activity. It drops messages once the weak reference is cleared.
     */
    private VipHandler handler = new VipHandler(new WeakReference<>(this));
    /**
     * Set when a MSG_UPDATE_VIP_USERS message starts a request. Cleared by
     * MSG_UPDATE_VIP_USER_LIST or when the first-page request finishes.
     */
    private boolean isRefreshingUser = false;
    /**
     * Backing list shared with userAdapter. It is assigned once in initEvents and afterwards only
     * changed in place, so the adapter always sees the current rows.
     */
    private List<UserBasicProfile> userList;
    private UserAdapter userAdapter;
    /**
     * Keyed by user id, this map is checked before each add so that a user appears only once
     * across loaded pages.
     */
    private Map<String, String> userMap; // user基本信息的key.val
    private String nextUserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_vip);
        // ButterKnife.inject must come after setContentView and before initEvents, because
        // initEvents attaches listeners to the injected views.
        ButterKnife.inject(this);
        initEvents();
    }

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
     * Creates the list and map before the adapter is built over userList. It then wires the
     * listeners and sends the first load with next id "0", which takes the first-page path that
     * replaces the list.
     */
    protected void initEvents() {
        userList = new ArrayList<>();
        userMap = new HashMap<>();
        // event listeners
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        llRight.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SystemItemsDialog.showHowToBecomeVIPDialog(VipActivity.this);
            }
        });
        ptrFrame_User.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull while a load is still running sends no second request. The indicator is
                // stopped at once instead.
                if (!isRefreshingUser) {
                    handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_VIP_USERS, "0"));
                } else {
                    LogUtil.d(TAG, "still refreshing");
                    // updating
                    ptrFrame_User.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pull-to-refresh is allowed only when the list is scrolled to its top, according
                // to the library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        userAdapter = new UserAdapter<>(this, userList, R.layout.listview_follow_item);
        listViewUser.setAdapter(userAdapter);
        listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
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
        // download users first
        handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_VIP_USERS, "0"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Follow changes made on another user's page come back here with that user's id and new
        // status. The matching row is updated in place and redrawn. Any other result goes to the
        // base class.
        if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == Activity.RESULT_OK) {
            int userId = (Integer) data.getSerializableExtra("intent_user_id");
            int followStatus = (Integer) data.getSerializableExtra("intent_status");
            UserBasicProfile fi = getFriendByUserId(userId);
            if (fi != null) {
                fi.setFollowed(followStatus);
                userAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Linear search by integer id. It returns the first match, or null when the list is empty or
     * no user matches.
     */
    private UserBasicProfile getFriendByUserId(int userId) {
        if (userList != null && !userList.isEmpty()) {
            for (UserBasicProfile fi : userList) {
                if (fi.getUserIntID() == userId) {
                    return fi;
                }
            }
        }
        return null;
    }

    /**
     * Bounds-checked lookup: a position outside 0..size-1, as from a stale holder, gives null
     * instead of an exception.
     */
    private UserBasicProfile getFriendByPosition(int position) {
        if (position >= 0 && userList != null && !userList.isEmpty() && position < userList.size()) {
            return userList.get(position);
        } else
            return null;
    }

    /**
     * Reads the row's position from the holder and acts on the user's current state. State 1 posts
     * to URL_UNFOLLOW, state 0 posts to URL_FOLLOW, and -1 or any other value sends nothing. The
     * body is the JSON object {"user_id": id}. The local state changes only after the server
     * reports success, through a handler message.
     */
    public void follow(CommonViewHolder helper) {
        final int position = helper.getPosition();
        // Returns when the holder's position no longer fits the list, for example after a
        // first-page reload made it shorter.
        if (position < 0 || position >= userList.size())
            return;
        final UserBasicProfile fi = userList.get(position);
        if (fi == null)
            return;
        // follow = 1, 取消关注
        if (fi.getFollowed() == 1) {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", fi.getUserID());
                String json = JSON.toJSONString(params);
                StringEntity req = new StringEntity(json);
                RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, req, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "unfollow success");
                        // The user is sent, not the holder, because the holder may be reused for
                        // another row before the message runs.
                        handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_UNFOLLOW, fi));
                    }
                });
            } catch (Exception e) {
                // Building the entity or starting the post failed. This is only logged, and the
                // user's follow state stays as it was.
                LogUtil.d(TAG, "unfollow exception:" + e.toString());
            }
        } else if (fi.getFollowed() == 0) {
            // follow, =0关注
            try {
                Map<String, String> params = new HashMap<>();
                params.put("user_id", fi.getUserID());
                String json = JSON.toJSONString(params);
                StringEntity req = new StringEntity(json);
                RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, req, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "follow success");
                        handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_FOLLOW, fi));
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "follow exception:" + e.toString());
            }
        }
    }

    /**
     * Depends on every clicked view carrying its CommonViewHolder as its tag; the holder gives the
     * row position.
     */
    public View.OnClickListener followListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            follow(helper);
        }
    };

    /**
     * Handles the list and follow updates for the activity. Follow and unfollow messages carry the
     * UserBasicProfile in obj. The list message carries nothing. The load message carries the next
     * id as a String.
     */
    private class VipHandler extends Handler {
        protected final static int MSG_UPDATE_FOLLOW = 0x0011;
        protected static final int MSG_UPDATE_UNFOLLOW = 0x0012;
        protected static final int MSG_UPDATE_VIP_USER_LIST = 0x0013;
        protected static final int MSG_UPDATE_VIP_USERS = 0x0014;
        private WeakReference<VipActivity> weakReference;

        protected VipHandler(WeakReference<VipActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            VipActivity fragment = weakReference.get();
            // Once the activity has been collected, any message still pending is dropped here.
            if (fragment == null) {
                return;
            }
            switch (msg.what) {
                case MSG_UPDATE_FOLLOW: {
                    UserBasicProfile fi = (UserBasicProfile) msg.obj;
                    if (fi != null) {
                        // The model is updated and the list redrawn, so the icon is shown on
                        // whichever row currently displays this user.
                        fi.setFollowed(1);
                        userAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MSG_UPDATE_UNFOLLOW: {
                    UserBasicProfile fi = (UserBasicProfile) msg.obj;
                    if (fi != null) {
                        fi.setFollowed(0);
                        userAdapter.notifyDataSetChanged();
                    }
                    break;
                }
                case MSG_UPDATE_VIP_USER_LIST: {
                    // Clears the flag and stops the pull indicator, in addition to whatever the
                    // request's own onFinish does.
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                    userAdapter.notifyDataSetChanged();
                    break;
                }
                case MSG_UPDATE_VIP_USERS: {
                    // A load message that arrives while one is running is ignored, not queued.
                    if (!isRefreshingUser) {
                        isRefreshingUser = true;
                        getRecommendedTalentList((String) msg.obj);
                    }
                    break;
                }
                default:
                    break;
            }
        }
    }

    @Nullable
    private void getRecommendedTalentList(String nextId) {
        // next_id is put into the query string as given. A null id is formatted as the text "null"
        // but still takes the first-page branch.
        String url = String.format("%s?next_id=%s", NetConstants.URL_RECOMMEND_TALENTS, nextId);
        // A null id or "0" means the first page: on success the map and list are cleared and
        // refilled. Any other id appends to the list, skipping users already in userMap.
        if ((nextId == null) || (nextId.equals("0"))) {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class, this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // onFinish stops the pull indicator and clears the flag after both success
                    // and failure.
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                }

                @Override
                public void onSuccess(FriendList list) {
                    // A response without a user list leaves the current rows unchanged and sends
                    // no update message.
                    if (list.getUserList() != null) {
                        userMap.clear();
                        userList.clear();
                        // Duplicate ids within one response keep only their first occurrence; for
                        // example, ids A, B, A add two rows.
                        for (UserBasicProfile fi : list.getUserList()) {
                            if (!userMap.containsKey(fi.getUserID())) {
                                userMap.put(fi.getUserID(), fi.getUserName());
                                userList.add(fi);
                            }
                        }
                        handler.sendEmptyMessage(VipHandler.MSG_UPDATE_VIP_USER_LIST);
                    }
                }
            });
        } else {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class, this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    ptrFrame_User.refreshComplete();
                }

                @Override
                public void onSuccess(FriendList list) {
                    if (list.getUserList() != null) {
                        // Only users not yet in userMap are appended, so pages that overlap add no
                        // repeated rows.
                        for (UserBasicProfile fi : list.getUserList()) {
                            if (!userMap.containsKey(fi.getUserID())) {
                                userMap.put(fi.getUserID(), fi.getUserName());
                                userList.add(fi);
                            }
                        }
                        handler.sendEmptyMessage(VipHandler.MSG_UPDATE_VIP_USER_LIST);
                    }
                }
            });
        }
    }

    /**
     * Row adapter for the user list. setListeners attaches the activity's shared listeners to the
     * follow icon, the avatar and the name, and convert fills those views.
     */
    public class UserAdapter<T> extends CommonAdapter<T> {
        public UserAdapter(Context context, List<T> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void setListeners(CommonViewHolder helper) {
            helper.setOnClickListener(R.id.ivFollow, followListener);
            helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
            helper.setOnClickListener(R.id.tvName, gotoHomeListener);
        }

        @SuppressWarnings("unchecked")
        @Override
        public void convert(CommonViewHolder helper, T item) {
            UserBasicProfile fi = null;
            if (item instanceof UserBasicProfile) {
                fi = (UserBasicProfile) item;
            }
            if (fi != null) {
                helper.setImageByUrl(R.id.ivHeader, fi.getProfileImgURL(), WawaApplication.displayImageUserOptions);
                // Unlike the timeline rows, the level image here also takes the user's official
                // flag.
                AppInfoUtil.setUserLevelImage((ImageView) helper.getView(R.id.ivLevel), fi.getUserLevel(), fi.isOfficial());
                helper.setText(R.id.tvName, fi.getUserName());
                int follow = fi.getFollowed();
                // Same mapping as the timeline follow button: -1 hides the button but keeps its
                // space, 0 shows the follow image and 1 the unfollow image.
                switch (follow) {
                    case -1: {
                        helper.setVisibility(R.id.ivFollow, View.INVISIBLE);
                        break;
                    }
                    case 0: {
                        helper.setVisibility(R.id.ivFollow, View.VISIBLE);
                        helper.setImageResource(R.id.ivFollow, R.drawable.btn_follow);
                        break;
                    }
                    case 1: {
                        helper.setVisibility(R.id.ivFollow, View.VISIBLE);
                        helper.setImageResource(R.id.ivFollow, R.drawable.btn_unfollow);
                        break;
                    }
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Opens the tapped user's home page for a result, so follow changes made there return through
     * onActivityResult. The string user id is parsed into an Integer. A position outside the list
     * does nothing.
     */
    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            int position = helper.getPosition();
            UserBasicProfile fi = getFriendByPosition(position);
            if (fi != null) {
                OtherHomeActivity.toOtherHomeActivityForResult(VipActivity.this, Integer.valueOf(fi.getUserID()));
            }
        }
    };
}
