/*
 * Shows what is shared under one label as two switchable pages, a grid of shared photos and a list
 * of users, each with pull-to-refresh and a next-page load when scrolled to the last item. Every
 * load goes through TagHandler: a load message sets that page's busy flag and starts a GET to the
 * label endpoint. The response callback merges items into the page's list, using a companion map
 * keyed by ID to skip duplicates, then posts a redraw message. A next ID of "0" means starting
 * from the first page, which clears the list before refilling; any other ID appends. The user list
 * can also follow or unfollow a user and open that user's home page, whose result updates the
 * follow state.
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
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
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
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;
import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Description
 *  标签
 */
public class TagCustomFragment extends TuFragment{

    /**
     * Used both as the analytics page name and as the log tag.
     */
    public static final String TAG = "TagCustomFragment";
    /**
     * Given to the base class in the constructor as the root view layout.
     */
    public static final int layoutId = R.layout.fragment_tag_custom;
    private LinearLayout llLeft;
    private ImageView ivLeft;
    private TextView tvTitle;

    private RadioGroup radioGroup;
    private ListView listViewUser;
    /**
     * Filled by the user-list callbacks and read by position in follow, getFriendByPosition and
     * getFriendByUserId.
     */
    private List<FriendInfo> userList;
    private UserAdapter userAdapter;
    private PtrClassicFrameLayout ptrFrame_User;
    /**
     * Paging cursor taken from the last user response. It is null before any response arrives, and
     * "0" marks the end, so the scroll listener sends no further request.
     */
    private String nextUserID;
    private Map<String,String> userMap;//behave like hashset in case duplication

    private GridView gridViewPhoto;
    /**
     * This is the same list object PhotoAdapter stores, so adding to or clearing it and then
     * calling notifyDataSetChanged redraws the grid.
     */
    private List<Timeline> photoList;
    private PhotoAdapter photoAdapter;
    private PtrClassicFrameLayout ptrFrame_Photo;
    /**
     * Paging cursor from the last photo response, with the same null and "0" rules as nextUserID.
     */
    private String nextPhotoID;
    private Map<String,String> photoMap;//behave like hashset in case duplication

    /**
     * All loads and adapter redraws are routed through this handler as messages.
     */
    private TagHandler handler = new TagHandler(new WeakReference<TagCustomFragment>(this));
    private Label mLabel;
    private static final int MODE_PHOTO = 0;
    private static final int MODE_USER  = 1;
    private int searchMode = MODE_USER;

    /**
     * Set when a photo request starts. It is cleared in that request's onFinish and by the grid
     * redraw message, and it makes repeated load requests no-ops while a request is in flight.
     */
    private boolean isRefreshingPhoto = false;
    /**
     * Same busy flag for user requests, cleared in their onFinish and by the user-list redraw
     * message.
     */
    private boolean isRefreshingUser = false;


    public TagCustomFragment() {
        // The layout has to be set here, before the base class builds the view that loadView reads
        // ids from.
        setRootViewLayoutId(layoutId);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics time covers only the period when the
        // page is visible.
        MobclickAgent.onPageStart(TAG); //统计页面
    }


    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }


    @Override
    protected void loadView(ViewGroup view) {
        // The label to show arrives as the serializable argument "label".
        Bundle b = getArguments();
        if (b != null){
            mLabel = (Label) b.getSerializable("label");
        }
        // Without a label there is no ID to query. The progress hub is dismissed and the activity
        // closed, and viewDidLoad also returns early on a null label.
        if (mLabel == null){
            hubDismissRightNow();
            dismissActivityWithAnim();
            return;
        }

        //initialize views.
        llLeft = (LinearLayout) getViewById(R.id.titlebar_button_left);
        ivLeft = (ImageView) getViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        tvTitle = (TextView) getViewById(R.id.tvTitle);
        // The title uses the label from the arguments. Later responses may replace mLabel, but the
        // title is not updated from them.
        tvTitle.setText(mLabel.getName());


        RadioButton rb1 = (RadioButton) getViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) getViewById(R.id.rb2);

        // rb1 is the photo page and rb2 the user page. The radio listener tests only for rb1 and
        // treats anything else as the user page.
        rb1.setText(R.string.tag_mode_photo);
        rb2.setText(R.string.tag_mode_user);

        radioGroup = (RadioGroup) getViewById(R.id.radioGroup);
        ptrFrame_User = (PtrClassicFrameLayout) getViewById(R.id.user_ptrframe);
        ptrFrame_Photo = (PtrClassicFrameLayout) getViewById(R.id.photo_ptrframe);
        listViewUser = (ListView) getViewById(R.id.listview);
        gridViewPhoto = (GridView) getViewById(R.id.gridView);



    }


    @Override
    protected void viewDidLoad(ViewGroup view) {
        // Matches the early return in loadView, because the views below are only found when a
        // label exists.
        if (mLabel == null) return;
        // Lists and dedupe maps must exist before the adapters below are bound to them.
        userList = new ArrayList<>();
        photoList = new ArrayList<>();
        userMap = new HashMap<>();
        photoMap = new HashMap<>();


        //initialize actions.
        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }

        });

        // Switching tabs always reloads the newly shown page from the first page with "0", which
        // replaces its contents. If that page's request is still in flight, the handler drops the
        // message.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if(checkedId == R.id.rb1) {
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


        // Pulling down on the grid reloads photos from the first page.
        ptrFrame_Photo.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                // When a request is already running, the indicator is stopped here, because the
                // handler would drop the message and nothing else would stop it.
                if (!isRefreshingPhoto){
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
                } else{
                    LogUtil.d(TAG, "still refreshing");
                    ptrFrame_Photo.refreshComplete();
                }
            }
        });


        photoAdapter = new PhotoAdapter(getActivity(), photoList);
        gridViewPhoto.setAdapter(photoAdapter);
        // Loads the next photo page when scrolling settles at the end of the grid.
        gridViewPhoto.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Runs on every scroll state change while the last item is visible. For example,
                // with 20 items and last visible position 19, 19 == 20 - 1, so the next page is
                // requested with nextPhotoID. With an empty grid both sides are -1, but
                // nextPhotoID is still null at that point, so nothing is sent.
                if (view.getLastVisiblePosition() == (view.getCount() - 1))
                {
                    // Skips the request before the first response (null) and after the last page
                    // ("0").
                    if (nextPhotoID != null && !nextPhotoID.equals("0")) {
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, nextPhotoID));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes photoList directly because PhotoAdapter shows that list in
                // order.
                Timeline t = photoList.get(position);
                if (t != null){
                    // The tapped timeline is wrapped in a one-item TimelineList so
                    // TimelineActivity opens on just that entry.
                    List<Timeline> list = new ArrayList<Timeline>();
                    list.add(t);
                    TimelineList tl = new TimelineList();
                    tl.setTimelineList(list);
                    TimelineActivity.startTimelineActivity(getActivity(), tl);
                }
            }
        });




        //listview for user

        ptrFrame_User.setPtrHandler(new PtrHandler() {

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout ptrFrameLayout, View view, View view1) {
                return PtrDefaultHandler.checkContentCanBePulledDown(ptrFrameLayout, view, view1);
            }

            @Override
            public void onRefreshBegin(PtrFrameLayout ptrFrameLayout) {
                if (!isRefreshingUser){
                    // Same guard as the photo pull handler, applied to the user page and its flag.
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
                } else{
                    LogUtil.d(TAG, "still refreshing");
                    ptrFrame_User.refreshComplete();
                }
            }
        });

        // The row layout must contain ivHeader, ivLevel, tvName and ivFollow, which convert and
        // setListeners use.
        userAdapter = new UserAdapter(getActivity(), userList, R.layout.listview_follow_item);
        listViewUser.setAdapter(userAdapter);
        listViewUser.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState)
            {
                // Same end-of-list test as the grid, paging with nextUserID.
                if (view.getLastVisiblePosition() == (view.getCount() - 1))
                {
                    if (nextUserID != null && !nextUserID.equals("0")) {
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, nextUserID));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
            }
        });

        // Clicking a row does nothing. Navigation happens through the avatar and name listeners
        // set in UserAdapter.
        listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            }
        });


        // The first load is the photo page, from its first page, whichever tab is shown.
        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));


    }

    /**
     * Load messages carry the next ID string in obj, redraw messages carry nothing, and follow
     * messages carry the FriendInfo to change.
     */
    private class TagHandler extends Handler {
        private WeakReference<TagCustomFragment> weakReference;
        protected final static int MSG_UPDATE_SHARE_PHOTOS = 9;
        protected final static int MSG_UPDATE_SHARE_PHOTO_GRID = 16;
        protected final static int MSG_UPDATE_FOLLOW = 17;
        protected final static int MSG_UPDATE_UNFOLLOW = 18;
        protected final static int MSG_UPDATE_SHARE_USER_LIST = 19;
        protected final static int MSG_UPDATE_SHARE_USERS = 20;


        protected TagHandler(WeakReference<TagCustomFragment> wk) {
            weakReference = wk;
        }


        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the fragment has been garbage-collected, pending messages are ignored.
            TagCustomFragment fragment = weakReference.get();
            if(fragment == null) return;

            switch (msg.what){
                // obj is the FriendInfo captured when the follow icon was clicked. The adapter is
                // notified so the row showing that user redraws.
                case MSG_UPDATE_FOLLOW:
                {
                    FriendInfo fi = (FriendInfo)msg.obj;
                    if (fi != null) {
                        fi.setFollowed(1);
                        userAdapter.notifyDataSetChanged();
                    }
                }
                break;

                case MSG_UPDATE_UNFOLLOW:
                {
                    FriendInfo fi = (FriendInfo)msg.obj;
                    if (fi != null) {
                        fi.setFollowed(0);
                        userAdapter.notifyDataSetChanged();
                    }
                }
                break;
                case MSG_UPDATE_SHARE_PHOTOS:// load shared photos.
                {
                    // The flag stays true until the request finishes, on success or failure.
                    // Until then, every later load request for photos is dropped here.
                    if (!isRefreshingPhoto) {
                        isRefreshingPhoto = true;
                        getLabelWithSharedPhotoList((String) msg.obj);
                    }
                }
                break;



                // Clears the flag as well as onFinish does. Whichever runs last, the flag ends up
                // false.
                case MSG_UPDATE_SHARE_PHOTO_GRID:// refresh the photo grid.
                {
                    isRefreshingPhoto = false;
                    ptrFrame_Photo.refreshComplete();
                    photoAdapter.notifyDataSetChanged();
                }
                break;



                case MSG_UPDATE_SHARE_USERS:// load shared users.
                {
                    // Same gate for users. isRefreshingUser is cleared when the request
                    // finishes, on success or failure.
                    if (!isRefreshingUser) {
                        isRefreshingUser = true;
                        getLabelWithSharedUserList((String) msg.obj);
                    }
                }
                break;



                // User-page counterpart of the grid redraw: clears the flag, stops the indicator
                // and redraws the list.
                case MSG_UPDATE_SHARE_USER_LIST:// refresh the user listview.
                {
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                    userAdapter.notifyDataSetChanged();
                }
                break;
                default:
                    break;
            }
        }

    }


/*
   FragmentForResult
 */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result from OtherHomeActivity after the follow state changed there. The user ID and new
        // status come back as Integer extras and are applied to the matching loaded user.
        if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == Activity.RESULT_OK) {
            int userId = (Integer) data.getSerializableExtra("intent_user_id");
            int status = (Integer) data.getSerializableExtra("intent_status");
            FriendInfo fi = getFriendByUserId(userId);

            // The user may be missing from the list, for example after a refresh, in which case
            // nothing changes.
            if (fi != null) {
                fi.setFollowed(status);
                userAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Linear scan that returns the first user with the matching numeric ID, or null when the list
     * is empty or has no match.
     */
    private FriendInfo getFriendByUserId(int userId) {
        if (userList != null && !userList.isEmpty()) {
            for (FriendInfo info : userList) {
                if (info.getUserIntID() == userId) {
                    return info;
                }
            }
        }
        return null;

    }

    private FriendInfo getFriendByPosition(int position) {
        FriendInfo fi = null;
        // Returns null for any position outside the current list, for example a position from a
        // row bound before a refresh shrank the list.
        if(position >=0 && null != this.userList && !this.userList.isEmpty() && position < this.userList.size()) {
            fi = this.userList.get(position);
        }
        return fi;
    }

    public void follow(final CommonViewHolder helper) {

        // The position comes from the clicked row's holder and is bounds-checked against the live
        // list before use.
        final int position = helper.getPosition();
        if (position >-1 && position < userList.size()) {
            final FriendInfo fi = userList.get(position);
            if (fi != null) {
                Context context = getActivity();
                // Captured before the request so the callback acts on the state at click time. A
                // state of 0 posts to the follow URL, and any other value posts to the unfollow
                // URL.
                final int followed = fi.getFollowed();
                String url = NetConstants.URL_UNFOLLOW;

                if (followed == 0) {
                    url = NetConstants.URL_FOLLOW;
                }

                // State changes only in onSuccess, through a handler message that sets followed to
                // 1 after a follow or 0 after an unfollow.
                RequestClient.getInstance().postJson(url, getEntity(fi.getUserID()), new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, context) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "unfollow success");
                        if (followed == 0) {
                            handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_FOLLOW, fi));
                        } else {
                            handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_UNFOLLOW, fi));
                        }
                    }
                });
            }
        }
    }
    /**
     * Builds the request body {"user_id": userID} as JSON with fastjson. It returns null if
     * StringEntity throws UnsupportedEncodingException.
     */
    private StringEntity getEntity(String userID) {
        Map<String, String> params = new HashMap<String, String>();
        params.put("user_id", userID);
        String jsonStr = JSON.toJSONString(params);
        StringEntity se = null;
        try {
            se = new StringEntity(jsonStr);
        } catch (UnsupportedEncodingException e) {
        }
        return se;
    }
/*
    HttpClient
 */

    @Nullable
    private void getLabelWithSharedPhotoList(String nextID) {
        // Fetches one page of photos for the current label and merges it into photoList.
        String url;
        // Both branches build the same URL and differ only in clearing. For example, nextID "35"
        // gives URL_LABEL/<label id>?type=img&next_id=35 and appends, while "0" fetches the first
        // page and replaces the list.
        if (nextID != null && !nextID.equals("0")) {
            url = String.format("%s/%s?type=img&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextID);

            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    // This runs after success and failure alike, so the loading flag is cleared and
                    // the pull-to-refresh indicator always stops, even when no grid message is sent.
                    isRefreshingPhoto = false;
                    ptrFrame_Photo.refreshComplete();
                }
                @Override
                public void onSuccess(LabelResult list) {
                    // The cursor is updated from every successful response, even one without a
                    // photo list.
                    nextPhotoID = list.getNextID();

                    if (list.getLabelInfo() != null) {
                        // The server's label replaces the local one, and its ID is used for later
                        // page URLs.
                        mLabel = list.getLabelInfo();
                    }

                    if (list.getShareImgList() != null) {
                        for (Timeline timeline : list.getShareImgList()) {
                            // Skips timelines already shown, for example when a page overlaps the
                            // previous one. Only the map's keys are checked; the stored user name
                            // is never read.
                            if (!photoMap.containsKey(timeline.getTimelineID())) {
                                photoMap.put(timeline.getTimelineID(), timeline.getUserName());
                                photoList.add(timeline);
                            }
                        }
                        // The redraw is posted only when the response has a list. Otherwise
                        // onFinish still stops the indicator.
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
                    }
                }
            });
        } else {//刷新从 0 开始，需要清空数据
            url = String.format("%s/%s?type=img&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextID);

            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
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
                        // The list is cleared only once the response has new items, so a failed
                        // refresh leaves the old photos on screen.
                        photoMap.clear();
                        photoList.clear();
                        for (Timeline timeline : list.getShareImgList()) {
                            if (!photoMap.containsKey(timeline.getTimelineID())) {
                                photoMap.put(timeline.getTimelineID(), timeline.getUserName());
                                photoList.add(timeline);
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
        // Same paging scheme as the photo loader, for users with type=person, deduplicated by user
        // ID.
        String url;
        if (nextID != null && !nextID.equals("0")) {
            url = String.format("%s/%s?type=person&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextID);

            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                }
                @Override
                public void onSuccess(LabelResult list) {
                    nextUserID = list.getNextID();

                    // Same label replacement as the photo loader.
                    if (list.getLabelInfo() != null)
                        mLabel = list.getLabelInfo();
                    if (list.getSharePersonList() != null) {
                        for (FriendInfo user : list.getSharePersonList()) {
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
            url = String.format("%s/%s?type=person&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextID);

            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                }
                @Override
                public void onSuccess(LabelResult list) {
                    nextUserID = list.getNextID();

                    if (list.getLabelInfo() != null)
                        mLabel = list.getLabelInfo();
                    if (list.getSharePersonList() != null) {
                        // A first-page response replaces the whole user list, and follow states
                        // are reset to what the server returns.
                        userMap.clear();
                        userList.clear();
                        for (FriendInfo user : list.getSharePersonList()) {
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
     * The adapter is generic, but convert draws only FriendInfo items and leaves any other item's
     * row unchanged.
     */
    public class UserAdapter<T> extends CommonAdapter<T> {

        public UserAdapter(Context context, List<T> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder helper, T item) {
            FriendInfo fi = (item instanceof FriendInfo) ? (FriendInfo) item : null;
            if (fi != null) {
                // Avatar, level badge and name are set on every bind.
                helper.setImageByUrl(R.id.ivHeader, fi.getProfileImgURL(), WawaApplication.displayImageUserOptions);
                AppInfoUtil.setUserLevelImage((ImageView) helper.getView(R.id.ivLevel), fi.getUserLevel());
                helper.setText(R.id.tvName, fi.getUserName());
                int followed = fi.getFollowed();
                // -1 hides the follow icon, 0 shows the follow button and 1 shows the unfollow
                // button. Any other value leaves the icon untouched.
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
        @Override
        public void setListeners(CommonViewHolder helper) {
            // Both listeners read the row's CommonViewHolder from the clicked view's tag to find
            // the item's position.
            helper.setOnClickListener(R.id.ivFollow, followListener);
            helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
            helper.setOnClickListener(R.id.tvName, gotoHomeListener);
        }
    }

    /**
     * Shared by all rows. The row's holder supplies the position that follow looks up.
     */
    public View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder)v.getTag();
            follow(helper);
        }
    };

    /**
     * Opens the tapped user's home page for a result, so onActivityResult can apply a follow
     * change made there.
     */
    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder)v.getTag();
            final int position = helper.getPosition();
            FriendInfo fi = getFriendByPosition(position);
            if(fi != null) {
                // The user ID string is parsed as an int, so it must be numeric.
                OtherHomeActivity.toOtherHomeActivityForResult(TagCustomFragment.this, Integer.valueOf(fi.getUserID()).intValue());
            }
        }
    };


    /**
     * Caches the grid cell's image view so a recycled cell skips findViewById.
     */
    public static class ViewHolder {
        private ImageView iv;
    }

    /**
     * Grid adapter over the Timeline list reference it is given, so changes to that list show
     * after notifyDataSetChanged.
     */
    public class PhotoAdapter extends BaseAdapter {

        private LayoutInflater inflater;
        private List<Timeline> datas;

        public PhotoAdapter(Context ctx, List<Timeline> datas) {
            this.datas = datas;
            inflater = LayoutInflater.from(ctx);
        }
        /**
         * Swaps in a different list and redraws.
         */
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
            // Returns null for a null or empty list. Otherwise the usual List bounds apply.
            return datas == null || datas.size() == 0 ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            // Each cell view is inflated once and reused through its tag holder.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The image is set on every bind, so a recycled cell shows the thumbnail of its new
            // item.
            ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, datas.get(position).getThumbnailURL());
            return convertView;
        }
    }

}
