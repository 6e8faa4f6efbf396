/*
 * Shows what has been shared under one label, as a grid of shared photos and a list of users with
 * follow buttons, each with pull-to-refresh and paging when scrolled to the end. UI events do not
 * call the network directly; they post messages to TagHandler, which drops a load while one of the
 * same kind is running and otherwise calls getLabelWithSharedPhotoList or
 * getLabelWithSharedUserList. Those requests fill the shared lists, dedupe maps and next-page IDs,
 * then post a redraw message that refreshes the adapter, label image and description. Follow and
 * unfollow requests also answer through the handler, which updates the tapped FriendInfo. The
 * fragment needs a serializable "label" argument and closes itself without one.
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
import com.galranex.wawa.util.LogUtil;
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
import org.lasque.tusdk.impl.activity.TuFragment;

/**
 * Lists and maps are created in viewDidLoad, so every member that touches them must run after the
 * view has loaded.
 */
public class TagBrandFragment extends TuFragment {
    public final static String TAG = "TagBrandFragment";
    public static final int layoutId = R.layout.fragment_tag_brand;

    /**
     * Values for searchMode: the radio group sets MODE_PHOTO when rb1 is checked and MODE_USER for
     * any other id.
     */
    private final static int MODE_PHOTO = 0;
    private final static int MODE_USER = 1;

    private LinearLayout llLeft;
    private ImageView ivLeft,ivTagImage;
    private RadioGroup radioGroup;
    private TextView tvTitle,tvTagDesc;
    private GridView gridViewPhoto;
    private ListView listViewUser;
    private PtrClassicFrameLayout ptrFrame_Photo,ptrFrame_User;

    private Label mLabel;

    private TagHandler handler = new TagHandler(new WeakReference<TagBrandFragment>(this));

    private int searchMode = MODE_USER;// 默认是用户所在
    private PhotoAdapter photoAdapter;

    /**
     * Holds the photo adapter's backing list, which is the same object, so items changed in place
     * here show up after a plain notifyDataSetChanged.
     */
    private List<Timeline> photoList;
    /**
     * Keyed by timeline ID; only the keys are checked, to skip photos already present when pages
     * overlap.
     */
    private Map<String,String> photoMap;
    /**
     * Next-page cursor from the last photo response; null before any response, and "0" stops
     * further scroll paging.
     */
    private String nextPhotoID;
    /**
     * True from the moment a photo load is sent until it finishes; read on the main thread by the
     * handler and the pull-to-refresh handler.
     */
    private boolean isRefreshingPhoto = false;

    private List<FriendInfo> userList;
    private UserAdapter userAdapter;
    private Map<String,String> userMap;
    private String nextUserID;
    private boolean isRefreshingUser = false;

    /**
     * The layout id must be set before the base class builds the root view, so it is set here in
     * the constructor.
     */
    public TagBrandFragment() {
        // Required empty public constructor
        setRootViewLayoutId(layoutId);
    }


    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so one page visit is counted per resume and pause.
        MobclickAgent.onPageStart(TAG); //统计页面
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    @Override
    protected void loadView(ViewGroup view) {
        // The label arrives as a Serializable under the key "label"; a missing bundle or key
        // leaves mLabel null.
        Bundle b = getArguments();
        if (b != null) {
            mLabel = (Label) b.getSerializable("label");
        }
        // Without a label there is nothing to request, so the progress hub is hidden and the
        // screen closes; viewDidLoad checks the same field and returns early.
        if (mLabel == null) {
            hubDismissRightNow();
            dismissActivityWithAnim();
            return;
        }

        // Only view lookups and static text happen here; listeners and data are wired in
        // viewDidLoad, which relies on these fields being set.
        llLeft = (LinearLayout) getViewById(R.id.titlebar_button_left);
        ivLeft = (ImageView) getViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        tvTitle = (TextView) getViewById(R.id.tvTitle);
        tvTitle.setText(mLabel.getName());

        ivTagImage = (ImageView) getViewById(R.id.tag_image);
        tvTagDesc = (TextView) getViewById(R.id.tag_desc);


        // 只做2种模式
        RadioButton rb1 = (RadioButton) getViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) getViewById(R.id.rb2);
        rb1.setText(R.string.tag_mode_photo);
        rb2.setText(R.string.tag_mode_user);


        // Its listener is attached in viewDidLoad, so the checks made before then fire no load.
        radioGroup = (RadioGroup) getViewById(R.id.radioGroup);

        ptrFrame_User = (PtrClassicFrameLayout) getViewById(R.id.user_ptrframe);
        ptrFrame_Photo = (PtrClassicFrameLayout) getViewById(R.id.photo_ptrframe);
        listViewUser = (ListView) getViewById(R.id.listview);
        gridViewPhoto = (GridView) getViewById(R.id.gridView);
    }

    @Override
    protected void viewDidLoad(ViewGroup view) {
        if (mLabel == null) {
            return;
        }

        // Fresh, empty containers for each view load; the adapters below wrap these same list
        // objects.
        userList = new ArrayList<>();
        photoList = new ArrayList<>();
        userMap = new HashMap<>();
        photoMap = new HashMap<>();

        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back from the title bar goes through the activity's own back handling, so it
                // behaves like the system back key.
                getActivity().onBackPressed();

            }
        });

        // Each tab switch shows its panel and always asks for the first page, which replaces the
        // current list rather than adding to it.
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (checkedId == R.id.rb1) {
                    searchMode = MODE_PHOTO;
                    ptrFrame_Photo.setVisibility(View.VISIBLE);
                    ptrFrame_User.setVisibility(View.GONE);
                    // "0" as the cursor marks a first-page load; the fetch method clears the list
                    // before filling it.
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
                } else {
                    searchMode = MODE_USER;
                    ptrFrame_User.setVisibility(View.VISIBLE);
                    ptrFrame_Photo.setVisibility(View.GONE);
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));
                }
            }
        });


        ptrFrame_Photo.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // While a photo load is running, the pull is ended at once so the header does not
                // stay open waiting for a result.
                if (!isRefreshingPhoto) {
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));
                } else {
                    LogUtil.d(TAG, "still refreshing");
                    ptrFrame_Photo.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        // The adapter gets photoList itself, not a copy, so the fetch callbacks can add to it
        // directly.
        photoAdapter = new PhotoAdapter(getActivity(), photoList);
        gridViewPhoto.setAdapter(photoAdapter);
        gridViewPhoto.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Runs on every scroll state change, including settle to idle. Example: with 30
                // cells and the last visible position 29, a cursor of "57" posts a load for page
                // "57", while a cursor of "0" or null posts nothing.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && nextPhotoID != null && !nextPhotoID.equals("0")) {// 最后一个
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, nextPhotoID));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position maps straight into photoList because the grid's adapter shows that
                // list.
                Timeline tl = photoList.get(position);
                if (tl != null) {
                    List<Timeline> list = new ArrayList<Timeline>();
                    list.add(tl);
                    TimelineList timelines = new TimelineList();
                    timelines.setTimelineList(list);
                    // The tapped photo is opened on its own, as a timeline list of one item.
                    TimelineActivity.startTimelineActivity(getActivity(), timelines);
                }

            }
        });


        // Same pull rule as the photo grid, using the user flag and the user frame.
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

        // The raw UserAdapter is given the FriendInfo list; convert checks each item's type before
        // it draws the row.
        userAdapter = new UserAdapter(getActivity(), userList, R.layout.listview_follow_item);
        listViewUser.setAdapter(userAdapter);
        listViewUser.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

                // Same end-of-list paging rule as the grid, driven by nextUserID.
                if (view.getLastVisiblePosition() == view.getCount() - 1
                        && nextUserID != null && !nextUserID.equals("0")) {// 最后一个
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, nextUserID));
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


        // The first load is the photo grid's first page, whichever tab the radio group shows at
        // this point.
        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only REQUEST_CODE_FOLLOW_STATUS_UPDATED with RESULT_OK is handled here; everything else
        // goes to the superclass. Both extras must be present, since unboxing a missing Integer
        // throws NullPointerException.
        if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == Activity.RESULT_OK) {
            int userID = (Integer) data.getSerializableExtra("intent_user_id");
            int status = (Integer) data.getSerializableExtra("intent_status");

            // If the user is no longer in the list, for instance after a refresh, the result is
            // dropped without redrawing.
            FriendInfo fi = getFriendByUserId(userID);
            if (fi != null) {
                fi.setFollowed(status);
                userAdapter.notifyDataSetChanged();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Linear scan that returns the first entry with a matching numeric ID, or null when the list
     * is null, empty or has no match.
     */
    private FriendInfo getFriendByUserId(int userID) {
        if (userList != null && !userList.isEmpty()) {
            for (FriendInfo fi : userList) {
                if (fi.getUserIntID() == userID) {
                    return fi;
                }
            }
        }

        return null;
    }

    /**
     * Range-checked lookup: a negative or too large position gives null, not an exception.
     */
    private FriendInfo getFriendByPosition(int position) {
        if (position >= 0
                && userList != null && !userList.isEmpty()
                && (position < userList.size())) {
            return userList.get(position);
        }

        return null;
    }




    /**
     * Plain adapter for the photo grid; it reuses cells through ViewHolder and loads each image by
     * URL.
     */
    public class PhotoAdapter extends BaseAdapter {

        private List<Timeline> datas;
        private LayoutInflater inflater;

        public PhotoAdapter(Context ctx, List<Timeline> datas) {
            this.datas = datas;
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * Swaps in another list before redrawing; the fragment calls only the plain
         * notifyDataSetChanged, so the list given in the constructor stays in use.
         */
        public void notifyDataSetChanged(List<Timeline> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // A null list is shown as an empty grid.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a null or empty list; any other position is passed to the list
            // unchecked.
            return (datas == null || datas.size() == 0) ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Standard view recycling: a new cell gets its ImageView cached in a tag, and a reused
         * cell reads it back instead of searching again.
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                // Inflating with a null parent leaves the grid to give the cell its layout params.
                convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Set on every bind, so a recycled cell loads the image for its new position.
            ImageLoader.getInstance().displayImage(
                    datas.get(position).getImgURL(),
                    holder.iv,
                    WawaApplication.displayImageOptions);

            return convertView;
        }
    }

    /**
     * Caches the one ImageView of a grid cell so getView skips findViewById on reuse.
     */
    public static class ViewHolder {

        private ImageView iv;

    }


    /**
     * Shared by all follow buttons; the clicked view's tag is cast to the row's CommonViewHolder,
     * which gives follow the row position.
     */
    public View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            follow(helper);
        }
    };

    /**
     * Shared by the avatar and the name in each row, so a tap on either opens the same profile.
     */
    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            int position = helper.getPosition();
            FriendInfo fi = getFriendByPosition(position);
            if (fi != null) {
                // The user ID is a String parsed as an integer, so a non-numeric ID throws
                // NumberFormatException; the screen opens for a result, which onActivityResult
                // uses to update the follow state.
                OtherHomeActivity.toOtherHomeActivityForResult(TagBrandFragment.this, Integer.valueOf(fi.getUserID()));
            }
        }
    };
    /**
     * Row binder for the user list; row values are set in convert, and click listeners are
     * attached in setListeners.
     */
    public class UserAdapter<T> extends CommonAdapter<T> {


        public UserAdapter(Context context,
                           List<T> mDatas, int itemLayoutId) {
            super(context, mDatas, itemLayoutId);
        }

        /**
         * Items that are not FriendInfo leave the row unbound.
         */
        @Override
        public void convert(CommonViewHolder helper, T item) {
            // 主页的头像和名字，是可以点击的，外面可以监听

            FriendInfo fi = null;
            if (item instanceof FriendInfo) {
                fi = (FriendInfo) item;
            }

            if (fi != null) {
                helper.setImageByUrl(R.id.ivHeader, fi.getProfileImgURL(), WawaApplication.displayImageUserOptions);

                AppInfoUtil.setUserLevelImage((ImageView) helper.getView(R.id.ivLevel), fi.getUserLevel());

                helper.setText(R.id.tvName, fi.getUserName());

                int followed = fi.getFollowed();
                // 0 shows the follow button, 1 the unfollow button, and -1 hides it while keeping
                // its space; any other value leaves ivFollow as it was.
                switch (followed) {
                    case 0: // 没有关注
                        helper.setVisibility(R.id.ivFollow, View.VISIBLE);
                        helper.setImageResource(R.id.ivFollow, R.drawable.btn_follow);
                        break;
                    case 1: // 已关注
                        helper.setVisibility(R.id.ivFollow, View.VISIBLE);
                        helper.setImageResource(R.id.ivFollow, R.drawable.btn_unfollow);
                        break;
                    case -1: //自己
                        // 不可见
                        helper.setVisibility(R.id.ivFollow, View.INVISIBLE);
                        break;
                }
            }
        }

        /**
         * Avatar and name lead to the profile and the button to follow; each reads the row
         * position from the view's tag.
         */
        @Override
        public void setListeners(CommonViewHolder helper) {
            helper.setOnClickListener(R.id.ivFollow, followListener);
            helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
            helper.setOnClickListener(R.id.tvName, gotoHomeListener);
        }
    }

    /**
     * Posts a follow or unfollow request for the tapped row based on its current state; the list
     * changes only once the server reports success.
     */
    public void follow(final CommonViewHolder helper) {
        int position = helper.getPosition();
        // The holder may point past the list after a refresh, so an out-of-range position is
        // ignored.
        if (position < 0 || position >= userList.size()) {
            return;
        }

        final FriendInfo fi = userList.get(position);
        if (fi == null) {
            return;
        }

        // Only 1 and 0 send a request; -1, the current user's own row, and any other value do
        // nothing.
        int followed = fi.getFollowed();
        if (followed == 1) { // 已关注
            try {
                // The body is a JSON object with one field, for example {"user_id":"123"}.
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", fi.getUserID());
                String json = JSON.toJSONString(map);
                StringEntity se = new StringEntity(json);
                // Building the entity can throw, and any exception is only logged, so a failed
                // send leaves the button unchanged.
                RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, se, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {

                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "unfollow success");
                        // The FriendInfo itself travels in the message, so the update lands on the
                        // user that was tapped even if rows have moved since.
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_UNFOLLOW, fi));
                        // 如果成功了，那就本次列表修改过来，下次列表刷新时候再改过来
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "unfollow exception:" + e.toString());
            }
        } else if (followed == 0) { // 未关注
            try {
                Map<String, String> map = new HashMap<String, String>();
                map.put("user_id", fi.getUserID());
                String json = JSON.toJSONString(map);
                StringEntity se = new StringEntity(json);
                RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, se, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "follow success");
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_FOLLOW, fi));
                        // 如果成功了，那就本次列表修改过来，下次列表刷新时候再改过来
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "follow exception:" + e.toString());
            }
        }
    }


    @Nullable
    private void getLabelWithSharedPhotoList(String headerId) {
        // For label id 42 and cursor "0" the request is URL_LABEL + "/42?type=img&next_id=0".
        String url = String.format("%s/%s?type=img&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), headerId);

        // A real cursor appends a page to the grid; null or "0" loads the first page and replaces
        // the grid.
        if (headerId != null && !headerId.equals("0")) { // 分页
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, getActivity()) {
                // The flag and the pull animation are reset in onFinish, not just in onSuccess, so
                // a failed request does not block later loads.
                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefreshingPhoto = false;
                    ptrFrame_Photo.refreshComplete();
                }

                @Override
                public void onSuccess(LabelResult list) {
                    // The cursor is saved before the null check on the list, so an empty answer
                    // still moves or ends the paging.
                    nextPhotoID = list.getNextID();
                    if (list.getLabelInfo() != null) {
                        mLabel = list.getLabelInfo();
                    }
                    // Pages can overlap, so each photo is checked against photoMap. Example: a
                    // grid with A and B that gets B and C appends only C.
                    if (list.getShareImgList() != null) {
                        for (Timeline tl : list.getShareImgList()) {
                            if (!photoMap.containsKey(tl.getTimelineID())) {
                                photoMap.put(tl.getTimelineID(), tl.getUserName());
                                photoList.add(tl);
                            }
                        }
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
                    }
                }
            });
        } else {
            // First-page request; it uses the same callbacks except that the old contents are
            // cleared first.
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
                        // Clearing happens only when a list came back, so a response without one
                        // keeps the old photos on screen.
                        photoMap.clear();
                        photoList.clear();
                        for (Timeline tl : list.getShareImgList()) {
                            if (!photoMap.containsKey(tl.getTimelineID())) {
                                photoMap.put(tl.getTimelineID(), tl.getUserName());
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
    private void getLabelWithSharedUserList(String headerId) {
        // Same form as the photo URL with type=person, for example URL_LABEL +
        // "/42?type=person&next_id=0".
        String url = String.format("%s/%s?type=person&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), headerId);

        // Paging rule matches the photo fetch: a real cursor appends and null or "0" replaces.
        if (headerId != null && !headerId.equals("0")) { // 分页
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
                    if (list.getLabelInfo() != null) {
                        mLabel = list.getLabelInfo();
                    }
                    // Users are deduplicated by their string user ID through userMap, so a user
                    // sent on two pages appears once.
                    if (list.getSharePersonList() != null) {
                        for (FriendInfo fi : list.getSharePersonList()) {
                            if (!userMap.containsKey(fi.getUserID())) {
                                userMap.put(fi.getUserID(), fi.getUserName());
                                userList.add(fi);
                            }
                        }
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
                    }
                }
            });
        } else {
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
                    if (list.getLabelInfo() != null) {
                        mLabel = list.getLabelInfo();
                    }
                    if (list.getSharePersonList() != null) {
                        // As with photos, the old users are removed only when the response holds a
                        // list.
                        userMap.clear();
                        userList.clear();
                        for (FriendInfo fi : list.getSharePersonList()) {
                            if (!userMap.containsKey(fi.getUserID())) {
                                userMap.put(fi.getUserID(), fi.getUserName());
                                userList.add(fi);
                            }
                        }
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
                    }
                }
            });
        }


    }


    /**
     * Handles every load, redraw and follow update on the main thread; the fragment is held only
     * through a weak reference, so a message that arrives after the fragment is gone is dropped.
     */
    private class TagHandler extends Handler {

        /**
         * The message codes only need to differ from each other, and they all do.
         */
        protected static final int MSG_UPDATE_SHARE_PHOTOS = 9;
        protected static final int MSG_UPDATE_SHARE_USERS = 20;
        protected static final int MSG_UPDATE_SHARE_USER_LIST = 19; // 只是更新界面而已
        protected static final int MSG_UPDATE_SHARE_PHOTO_GRID = 16;
        protected static final int MSG_UPDATE_FOLLOW = 17;
        protected static final int MSG_UPDATE_UNFOLLOW = 18;


        /**
         * Checked at the start of each message; a null referent ends handling before any field is
         * touched.
         */
        private WeakReference<TagBrandFragment> weakReference = null;

        protected TagHandler(WeakReference<TagBrandFragment> wk) {
            weakReference = wk;
        }


        /**
         * Load messages carry the cursor String in obj, and follow messages carry the FriendInfo
         * to update.
         */
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            TagBrandFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_SHARE_PHOTOS: {
                    // A load request is dropped, not queued, while one of the same kind is in
                    // flight. isRefreshingPhoto is set here and cleared when the request
                    // finishes, so a second pull or scroll before then sends nothing.
                    if (!isRefreshingPhoto) {
                        isRefreshingPhoto = true;
                        getLabelWithSharedPhotoList((String) msg.obj);
                    }
                    break;
                }

                case MSG_UPDATE_SHARE_USERS: {
                    // Same gating for the user list. isRefreshingUser is cleared when the
                    // request finishes.
                    if (!isRefreshingUser) {
                        isRefreshingUser = true;
                        getLabelWithSharedUserList((String) msg.obj);
                    }
                    break;
                }

                // Sent after a photo response; it also refreshes the label header, since the
                // response may have replaced mLabel.
                case MSG_UPDATE_SHARE_PHOTO_GRID: {
                    isRefreshingPhoto = false;
                    ptrFrame_Photo.refreshComplete();
                    photoAdapter.notifyDataSetChanged();
                    ImageLoader.getInstance().displayImage(mLabel.getImgURL(), ivTagImage,
                            WawaApplication.displayImageOptions);
                    tvTagDesc.setText(mLabel.getDescription());
                    break;
                }

                // The user-list counterpart of the grid redraw; it refreshes the same label image
                // and description.
                case MSG_UPDATE_SHARE_USER_LIST: {
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                    userAdapter.notifyDataSetChanged();
                    ImageLoader.getInstance().displayImage(mLabel.getImgURL(), ivTagImage,
                            WawaApplication.displayImageOptions);
                    tvTagDesc.setText(mLabel.getDescription());
                    break;
                }

                case MSG_UPDATE_FOLLOW: { // 已关注
                    // The user is the one tapped when the request was sent, as the row may have
                    // been recycled since. The adapter redraws the icon.
                    ((FriendInfo) msg.obj).setFollowed(1);
                    userAdapter.notifyDataSetChanged();

                    break;
                }

                // Mirror of the follow case: after a successful unfollow the tapped user goes to
                // 0, which convert draws as the follow button.
                case MSG_UPDATE_UNFOLLOW: // 未关注
                {
                    ((FriendInfo) msg.obj).setFollowed(0);
                    userAdapter.notifyDataSetChanged();

                    break;
                }

                default:
                    break;
            }
        }
    }
}
