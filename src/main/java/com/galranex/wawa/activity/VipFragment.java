/*
 * Shows a pull-to-refresh list of recommended users from the server, each row with an avatar, a
 * level badge, a name and a follow toggle. Loads go through VipHandler: a MSG_UPDATE_VIP_USERS
 * message carrying a next id calls getRecommendedTalentList, which fills userList and then posts
 * MSG_UPDATE_VIP_USER_LIST to redraw it. userMap keeps user ids unique within userList. Tapping
 * the follow icon sends a follow or unfollow request, and on success the handler flips that user's
 * followed flag. Tapping the avatar or name opens OtherHomeActivity for a result, and
 * onActivityResult copies the returned follow status back into the list.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.FriendInfo;
import com.galranex.wawa.model.FriendList;
import com.galranex.wawa.model.ServerResponse;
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
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.lasque.tusdk.impl.activity.TuFragment;

public class VipFragment extends TuFragment {
    public static final int layoutId = R.layout.fragment_vip;
    /**
     * Used both as the log tag and as the page name given to MobclickAgent, so the start and end
     * calls pair up.
     */
    public static final String TAG = "TagBrandFragment";

    private LinearLayout llLeft;
    private LinearLayout llRight;
    private PtrClassicFrameLayout ptrFrame_User;
    private ListView listViewUser;

    private String nextUserID;
    private UserAdapter userAdapter;

    /**
     * All list and follow-state updates reach the views through this handler. It reaches the
     * fragment only through the weak reference, and drops a message once that reference is
     * cleared.
     */
    private VipHandler handler = new VipHandler(new WeakReference<VipFragment>(this));
    private class VipHandler extends Handler {

        /**
         * Messages 17 and 18 carry the FriendInfo to change, 19 carries nothing, and 20 carries
         * the next id string for the load.
         */
        protected static final int MSG_UPDATE_FOLLOW = 17; // 关注
        protected static final int MSG_UPDATE_UNFOLLOW = 18; // 取消关注
        protected static final int MSG_UPDATE_VIP_USER_LIST = 19; // 列表加载完成
        protected static final int MSG_UPDATE_VIP_USERS = 20; // 加载用户列表

        private WeakReference<VipFragment> weakReference;

        protected VipHandler(WeakReference<VipFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            final VipFragment fragment = weakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE_VIP_USERS:
                        // The flag stops a second load from starting while one is running. It is
                        // cleared when the request finishes, whether it succeeds or fails.
                        if (!isRefreshingUser) {
                            isRefreshingUser = true;
                            getRecommendedTalentList((String)msg.obj);
                        }
                        break;
                    case MSG_UPDATE_VIP_USER_LIST:
                        // Resets the same state as the request's onFinish, then redraws rows from
                        // userList, which onSuccess has already filled.
                        isRefreshingUser = false;
                        ptrFrame_User.refreshComplete();
                        userAdapter.notifyDataSetChanged();
                        break;
                    case MSG_UPDATE_FOLLOW:
                        // The user is the one chosen when the request was sent, so a recycled row
                        // cannot receive the change. The adapter redraws the icon.
                        FriendInfo followed = (FriendInfo)msg.obj;
                        followed.setFollowed(1);
                        userAdapter.notifyDataSetChanged();
                        break;
                    case MSG_UPDATE_UNFOLLOW:
                        FriendInfo unfollowed = (FriendInfo)msg.obj;
                        unfollowed.setFollowed(0);
                        userAdapter.notifyDataSetChanged();
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Set when a load starts and cleared by the request's onFinish or the list-update message. It
     * is read by the handler and by the pull-to-refresh callback.
     */
    private boolean isRefreshingUser = false;

    private List<FriendInfo> userList;
    /**
     * Maps user id to user name, but only the keys are read: they let the load callbacks skip ids
     * already present in userList.
     */
    private Map<String, String> userMap;

    /**
     * Registers the layout for the fragment's root view; loadView then looks up the title bar
     * buttons, refresh frame and list by id inside it.
     */
    public VipFragment() {
        this.setRootViewLayoutId(layoutId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Start and end are paired in onResume and onPause, so the recorded page time covers only
        // the period the fragment is in the foreground.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void loadView(ViewGroup viewGroup) {
        llLeft = getViewById(R.id.titlebar_button_left);
        llRight = getViewById(R.id.titlebar_button_right);
        ptrFrame_User = getViewById(R.id.user_ptrframe);
        listViewUser = getViewById(R.id.listview);
    }

    @Override
    protected void viewDidLoad(ViewGroup viewGroup) {

        // The adapter is built on this same list instance and the load callbacks mutate it in
        // place, so it must stay the one list both sides share.
        this.userList = new ArrayList<>();
        this.userMap = new HashMap<>();

        this.llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                getActivity().onBackPressed();
            }
        });

        this.llRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SystemItemsDialog.showHowToBecomeVIPDialog(getActivity());
            }
        });

        this.ptrFrame_User.setPtrHandler(new PtrHandler() {
            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the list content cannot scroll further up, as decided by
                // PtrDefaultHandler.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // When a load is already running no new request starts, so nothing else would call
                // refreshComplete; the header is closed here instead of being left spinning.
                if (!isRefreshingUser) {
                    handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_VIP_USERS, "0"));
                } else {
                    LogUtil.d(TAG, "still refreshing");
                    ptrFrame_User.refreshComplete();
                }
            }
        });

        // Each row uses listview_follow_item; convert fills it from a FriendInfo and setListeners
        // attaches the follow and home-page listeners.
        this.userAdapter = new UserAdapter<FriendInfo>(getActivity(), userList, R.layout.listview_follow_item);

        this.listViewUser.setAdapter(userAdapter);
        this.listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (absListView.getLastVisiblePosition() == absListView.getCount() - 1) {
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        this.listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        // Initial load with "0", the same path that pull-to-refresh takes, which replaces the
        // whole list.
        this.handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_VIP_USERS, "0"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        //OtherHomeActivity 中返回的结果
        if (OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED == requestCode && Activity.RESULT_OK == resultCode) {
            // Both extras are read as Integer objects and unboxed; the status uses the same 1/0
            // encoding as FriendInfo.getFollowed.
            int userId = (Integer)data.getSerializableExtra("intent_user_id");
            int followStatus = (Integer)data.getSerializableExtra("intent_status");
            // If that user is no longer in the list, for example after a reload, the result is
            // dropped and nothing is redrawn.
            FriendInfo fi = this.getFriendByUserId(userId);
            if (fi != null) {
                fi.setFollowed(followStatus);
                userAdapter.notifyDataSetChanged();
            }
        }else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Linear search over userList comparing the integer id; returns the first match, or null for
     * an empty list or no match.
     */
    private FriendInfo getFriendByUserId(int userId) {
        FriendInfo ret = null;
        if (userList == null || userList.isEmpty()) {
            return ret;
        }
        for (FriendInfo info : userList) {
            if (info.getUserIntID() == userId) {
                ret = info;
                break;
            }
        }
        return ret;
    }

    /**
     * Returns null for negative or out-of-range positions instead of throwing, so click handlers
     * can simply bail out.
     */
    private FriendInfo getFriendByPosition(int position) {
        FriendInfo ret = null;
        if (position < 0 || userList == null || userList.isEmpty() || position >= userList.size()) {
            return ret;
        }
        ret = userList.get(position);
        return ret;
    }

    public View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
                // Expects the clicked view's tag to be the row's CommonViewHolder, whose position
                // is looked up at click time.
                CommonViewHolder helper = (CommonViewHolder) view.getTag();
                VipFragment.this.follow(helper);
        }
    };

    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            CommonViewHolder helper = (CommonViewHolder) view.getTag();
            int position = helper.getPosition();

            FriendInfo fi = VipFragment.this.getFriendByPosition(position);
            if (fi == null) {
                return;
            }
            // The string id is converted with Integer.valueOf, so it has to be numeric.
            OtherHomeActivity.toOtherHomeActivityForResult(VipFragment.this, Integer.valueOf(fi.getUserID()));
        }
    };


    /**
     * Chooses the request from the current flag: 1 sends unfollow, 0 sends follow, and any other
     * value, such as -1 where the icon is hidden, does nothing. The local flag changes only after
     * the server reports success, through the handler; on failure the row keeps its old state.
     */
    public void follow(CommonViewHolder helper) {
        int position = helper.getPosition();
        if (position < 0 || position >= userList.size()) {
            return;
        }
        FriendInfo fi = userList.get(position);
        if (fi == null) {
            return;
        }
        int followStatus = fi.getFollowed();
        if (followStatus == 1) { // 已经关注, 执行取消关注逻辑

            try {
                // The body is a one-field JSON object, e.g. id "42" gives {"user_id":"42"}. Errors
                // while building the entity or posting are caught and only logged, leaving the row
                // unchanged.
                Map<String, String>map = new HashMap<String, String>();
                map.put("user_id", fi.getUserID());
                String json = JSON.toJSONString(map);

                StringEntity entity = new StringEntity(json);
                RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "unfollow success");
                        // Passes the FriendInfo itself, not the row position, so a later reload or
                        // recycled view cannot redirect the update.
                        handler.sendMessage(handler.obtainMessage(VipHandler.MSG_UPDATE_UNFOLLOW, fi));
                    }
                });

            } catch (Exception e) {
                LogUtil.d(TAG, "unfollow exception:" + e.toString());
            }

        }else if (followStatus == 0) { // 还没有关注, 用户需要执行关注逻辑
            try {
                // Same body shape as the unfollow request; only the URL and the resulting flag
                // differ.
                Map<String, String>map = new HashMap<String, String>();
                map.put("user_id", fi.getUserID());
                String json = JSON.toJSONString(map);

                StringEntity entity = new StringEntity(json);
                RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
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

    @Nullable
    private void getRecommendedTalentList(String nextId) {
        // For example, nextId "0" gives "<URL_RECOMMEND_TALENTS>?next_id=0". A null nextId formats
        // as next_id=null.
        String url = String.format("%s?next_id=%s", NetConstants.URL_RECOMMEND_TALENTS, nextId);

        // "0" (or null) reloads the whole list, any other id appends to it
        if (nextId == null || nextId.equals("0")) {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class, getActivity()) {
                @Override
                public void onFinish() {
                    // Runs after the request completes, so the flag and the header are released
                    // even when onSuccess returns early.
                    super.onFinish();
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                }

                @Override
                public void onSuccess(FriendList friendList) {
                    // A response with no user list leaves the current list untouched.
                    if (friendList.getUserList() == null) return;
                    // Both collections are cleared together so the id keys stay in step with the
                    // list. Duplicates within one page are dropped: a page [A, B, A] gives the
                    // list [A, B].
                    userMap.clear();
                    userList.clear();
                    for (FriendInfo fi : friendList.getUserList()) {
                        if (!userMap.containsKey(fi.getUserID())) {
                            userMap.put(fi.getUserID(), fi.getUserName());
                            userList.add(fi);
                        }
                    }
                    // The list was changed outside the handler; the adapter is only told about it
                    // when this message is handled.
                    handler.sendEmptyMessage(VipHandler.MSG_UPDATE_VIP_USER_LIST);
                }
            });
        } else {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<FriendList>(FriendList.class, getActivity()) {

                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                }

                @Override
                public void onSuccess(FriendList friendList) {
                    if (friendList.getUserList() == null) return;
                    // Appends only ids not already shown: a list [A, B] plus a page [B, C] becomes
                    // [A, B, C].
                    for (FriendInfo fi : friendList.getUserList()) {
                        if (!userMap.containsKey(fi.getUserID())) {
                            userMap.put(fi.getUserID(), fi.getUserName());
                            userList.add(fi);
                        }
                    }
                    handler.sendEmptyMessage(VipHandler.MSG_UPDATE_VIP_USER_LIST);

                }
            });
        }
    }

    /**
     * Generic in its signature, but convert renders only FriendInfo items.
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
            // A non-FriendInfo item leaves the row's views exactly as they were.
            if (fi == null) {
                return;
            }

            helper.setImageByUrl(R.id.ivHeader, fi.getProfileImgURL(), WawaApplication.displayImageUserOptions);
            AppInfoUtil.setUserLevelImage((ImageView)helper.getView(R.id.ivLevel), fi.getUserLevel());
            helper.setText(R.id.tvName, fi.getUserName());
            // -1 hides the icon, 1 shows the unfollow image and 0 shows the follow image; any
            // other value changes neither visibility nor image.
            switch (fi.getFollowed()) {
                case -1: // no use
                    helper.setVisibility(R.id.ivFollow, View.INVISIBLE);
                    break;
                case 1: // followed
                    helper.setVisibility(R.id.ivFollow, View.VISIBLE);
                    helper.setImageResource(R.id.ivFollow, R.drawable.btn_unfollow);
                    break;
                case 0: // unfollow
                    helper.setVisibility(R.id.ivFollow, View.VISIBLE);
                    helper.setImageResource(R.id.ivFollow, R.drawable.btn_follow);
                    break;
            }
        }

        @Override
        public void setListeners(CommonViewHolder helper) {
            // The avatar and name share one listener, and all three listeners find their user
            // through the holder's position when clicked.
            helper.setOnClickListener(R.id.ivFollow, followListener);
            helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
            helper.setOnClickListener(R.id.tvName, gotoHomeListener);
        }
    }
}
