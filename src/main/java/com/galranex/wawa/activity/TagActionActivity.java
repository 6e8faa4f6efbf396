/*
 * Shows the content of one label, passed in the launching intent, on three pages: ranked action
 * posts in a grid, shared photos in a grid and users in a list. A three-button radio group
 * switches between the pages. Each page loads from the label endpoint one page of results at a
 * time. A load starts by posting a message to TagHandler, which uses a per-page flag to drop
 * overlapping loads. The network callback fills the shared list and posts a completion message,
 * which redraws the adapter and reloads the banner image. Users can be followed or unfollowed from
 * their row, and a follow change made on a user's home screen is copied back through
 * onActivityResult.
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
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.view.GifViewLayout;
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

/**
 * user, photo, action with tag search
 */
public class TagActionActivity extends Activity {
    /**
     * Page name sent to the analytics agent in onResume and onPause; it is also the log tag.
     */
    public static final String TAG = "FragmentTagAction";

    public static final int layoutId = R.layout.fragment_tag_action;

    /**
     * Values written to searchMode by the radio group: rb1 maps to action, rb2 to photo and rb3 to
     * user.
     */
    private static final int MODE_ACTION = 0;
    private static final int MODE_PHOTO = 1;
    private static final int MODE_USER = 2;

    @InjectView(R.id.ivLeft)
    ImageView ivLeft;
    @InjectView(R.id.tvTitle)
    TextView tvTitle;
    @InjectView(R.id.titlebar_button_left)
    LinearLayout llLeft;
    @InjectView(R.id.tag_image)
    ImageView ivTagImage;
    @InjectView(R.id.tag_progressbar)
    HorizontalProgressBarWithNumber progressBar;

    @InjectView(R.id.radioGroup)
    RadioGroup radioGroup;

    @InjectView(R.id.user_ptrframe)
    PtrClassicFrameLayout ptrFrame_User;
    @InjectView(R.id.listview)
    ListView listViewUser;

    @InjectView(R.id.photo_ptrframe)
    PtrClassicFrameLayout ptrFrame_Photo;
    @InjectView(R.id.gridView)
    GridView gridViewPhoto;

    @InjectView(R.id.action_ptrframe)
    PtrClassicFrameLayout ptrFrame_Action;
    @InjectView(R.id.gv_action)
    GridView gridViewAction;

    /**
     * Backing lists shared with the three adapters. The fetch methods clear them or add to them in
     * place, then post a message so the adapter redraws.
     */
    private List<UserBasicProfile> userList;
    private List<Timeline> photoList;
    private List<Timeline> actionList;
    private UserAdapter userAdapter;
    private ActionAdapter actionAdapter;
    private PhotoAdapter photoAdapter;
    /**
     * The label being shown. It is read from the intent extra "label" and replaced by the label
     * info in any server response that carries one, so the banner can change after a load.
     */
    private Label mLabel;
    /**
     * Paging cursors from the last response for each page, sent back as next_id to get the
     * following page. "0" is also the value that restarts from the beginning, so the scroll
     * listeners never page with it.
     */
    private String nextActionID;
    private String nextPhotoID;
    private String nextUserID;

    /**
     * Keys are the timeline ids (user ids for users) already in the matching list; they drop
     * duplicates across pages. Values hold the owner's or user's name.
     */
    private Map<String, String> userMap;
    private Map<String, String> photoMap;
    private Map<String, String> actionMap;

    /**
     * The no-argument Handler constructor binds to the looper of the thread creating the activity,
     * the main thread. Every message below is therefore handled there.
     */
    private TagHandler handler = new TagHandler(new WeakReference<>(this));
    private int searchMode = MODE_USER;

    /**
     * Per-page flags, set when a load starts. While a flag is set, new load requests for that page
     * are dropped.
     */
    private boolean isRefreshingAction = false;
    private boolean isRefreshingPhoto = false;
    private boolean isRefreshingUser = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(layoutId);
        // Must follow setContentView, because the injector looks the views up in the layout just
        // set.
        ButterKnife.inject(this);

        // loadView may call finish(), and finish does not stop onCreate. This null check returns
        // before any lists, listeners or loads are set up.
        loadView(getIntent().getExtras());
        if (mLabel == null) {
            return;
        }
        initEvents();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, so the analytics page time covers only the period the
        // screen is visible.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Reads the label from the extras and fills the title bar and the tab texts. With no extras or
     * no "label" entry, mLabel stays null and the activity finishes.
     */
    protected void loadView(Bundle b) {
        if (b != null) {
            mLabel = (Label) b.getSerializable("label");
        }
        if (mLabel == null) {
            finish();
            return;
        }

        ivLeft.setImageResource(R.drawable.icon_back);
        tvTitle.setText(mLabel.getName());

        // The third button is forced visible because this screen uses all three pages. The texts
        // follow the order used in initEvents: action, photo, user.
        RadioButton rb1 = (RadioButton) findViewById(R.id.rb1);
        RadioButton rb2 = (RadioButton) findViewById(R.id.rb2);
        RadioButton rb3 = (RadioButton) findViewById(R.id.rb3);
        rb3.setVisibility(View.VISIBLE);
        rb1.setText(R.string.tag_mode_action);
        rb2.setText(R.string.tag_mode_photo);
        rb3.setText(R.string.tag_mode_user);
    }

    /**
     * Creates the lists and maps before the adapters that hold them. It then wires each page's
     * pull-to-refresh, paging and click handlers, and ends by requesting the first page of
     * actions.
     */
    protected void initEvents() {
        userList = new ArrayList<>();
        photoList = new ArrayList<>();
        actionList = new ArrayList<>();
        userMap = new HashMap<>();
        photoMap = new HashMap<>();
        actionMap = new HashMap<>();

        llLeft.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // Each tab shows its own refresh frame, hides the other two and reloads its page
                // from "0". If a load for that page is already running, the handler drops the
                // request.
                switch (checkedId) {
                    case R.id.rb1:
                        searchMode = MODE_ACTION;

                        ptrFrame_Action.setVisibility(View.VISIBLE);
                        ptrFrame_Photo.setVisibility(View.GONE);
                        ptrFrame_User.setVisibility(View.GONE);
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, "0"));

                        break;
                    case R.id.rb2:
                        searchMode = MODE_PHOTO;

                        ptrFrame_Photo.setVisibility(View.VISIBLE);
                        ptrFrame_Action.setVisibility(View.GONE);
                        ptrFrame_User.setVisibility(View.GONE);
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_PHOTOS, "0"));

                        break;
                    case R.id.rb3:
                        searchMode = MODE_USER;

                        ptrFrame_User.setVisibility(View.VISIBLE);
                        ptrFrame_Action.setVisibility(View.GONE);
                        ptrFrame_Photo.setVisibility(View.GONE);
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_USERS, "0"));

                        break;
                    default:
                        break;
                }
            }
        });

        // A pull that starts while a load is running is ended at once and no new request is sent;
        // the running request's callbacks end the animation as well.
        ptrFrame_Action.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                if (!isRefreshingAction) {
                    handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, "0"));
                } else {
                    LogUtil.d(TAG, "still refreshing");
                    ptrFrame_Action.refreshComplete();
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the grid is scrolled to its top, using the library's
                // default test.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        actionAdapter = new ActionAdapter(this, actionList);
        gridViewAction.setAdapter(actionAdapter);
        // onScrollStateChanged fires when scrolling starts or stops. When the last cell is
        // visible, the next page is requested. For example, with 20 items a last visible position
        // of 19 sends nextActionID.
        gridViewAction.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (view.getLastVisiblePosition() == (view.getCount() - 1)) {
                    // A null cursor means no page has loaded yet. "0" would make the fetch start
                    // over instead of paging, so neither value triggers a request.
                    if (nextActionID != null && !nextActionID.equals("0")) {
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, nextActionID));
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        // getItemId returns the position, so id equals position here. The tapped post is wrapped
        // alone in a TimelineList for the timeline screen.
        gridViewAction.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Timeline tl = actionList.get(position);
                if (tl != null) {
                    List<Timeline> list = new ArrayList<>();
                    list.add(tl);
                    TimelineList timelines = new TimelineList();
                    timelines.setTimelineList(list);
                    TimelineActivity.startTimelineActivity(TagActionActivity.this, timelines, id);
                }
            }
        });

        // Same pull rule as the action page, guarded by isRefreshingPhoto.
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
        // Pages photos with nextPhotoID under the same end-of-grid and cursor rules as the action
        // grid.
        gridViewPhoto.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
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
        // Opens the tapped photo's post alone in the timeline screen, as the action grid does.
        gridViewPhoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Timeline tl = photoList.get(position);
                if (tl != null) {
                    List<Timeline> list = new ArrayList<>();
                    list.add(tl);
                    TimelineList timelines = new TimelineList();
                    timelines.setTimelineList(list);
                    TimelineActivity.startTimelineActivity(TagActionActivity.this, timelines, id);
                }
            }
        });

        // Same pull rule for the user list, guarded by isRefreshingUser.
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
        // Uses the generic CommonAdapter with the follow row layout. Its rows call back into
        // followListener and gotoHomeListener.
        userAdapter = new UserAdapter<>(this, userList, R.layout.listview_follow_item);
        listViewUser.setAdapter(userAdapter);
        // Pages users with nextUserID when the last row becomes visible and the cursor is neither
        // null nor "0".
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
        // Row taps do nothing. The avatar, name and follow icon have their own click listeners,
        // set in UserAdapter.
        listViewUser.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            }
        });

        // Only the action page loads at start. The photo and user pages load when their tab is
        // picked or pulled.
        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_SHARE_ACTIONS, "0"));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result from a user's home screen opened by gotoHomeListener. The extras
        // carry the user id and the new follow value, which are copied into the matching row. A
        // user no longer in the list is ignored.
        if (requestCode == OtherHomeActivity.REQUEST_CODE_FOLLOW_STATUS_UPDATED && resultCode == RESULT_OK) {
            int userId = (Integer) data.getSerializableExtra("intent_user_id");
            int followStatus = (Integer) data.getSerializableExtra("intent_status");

            UserBasicProfile friend = getFriendByUserId(userId);
            if (friend != null) {
                friend.setFollowed(followStatus);
                userAdapter.notifyDataSetChanged();
            }
        } else {
            // Any other request code or result goes to the default handling.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Linear scan by numeric id. It returns the first match, or null when the list is empty or has
     * no such user.
     */
    private UserBasicProfile getFriendByUserId(int userId) {
        if (userList == null || userList.isEmpty())
            return null;
        for (UserBasicProfile friend : userList) {
            if (friend.getUserIntID() == userId) {
                return friend;
            }
        }
        return null;
    }

    /**
     * Returns null instead of throwing for any position outside the current list, such as -1 or
     * the list size.
     */
    private UserBasicProfile getFriendByPosition(int position) {
        if (position < 0 || userList == null || userList.isEmpty() || position >= userList.size()) {
            return null;
        }

        return userList.get(position);
    }

    /**
     * Handles page loads and adapter updates on the main thread. Request messages (7, 9, 20) carry
     * the next id string in obj. Completion messages (8, 16, 19) clear the flag, end the pull
     * animation, redraw the adapter and reload the banner. Messages 17 and 18 carry the
     * UserBasicProfile whose follow value is set.
     */
    private class TagHandler extends Handler {
        protected static final int MSG_UPDATE_SHARE_PHOTOS = 9;
        protected static final int MSG_UPDATE_SHARE_USERS = 20;
        protected static final int MSG_UPDATE_SHARE_USER_LIST = 19;
        protected static final int MSG_UPDATE_SHARE_PHOTO_GRID = 16;
        protected static final int MSG_UPDATE_SHARE_ACTIONS = 7;
        protected static final int MSG_UPDATE_SHARE_ACTION_GRID = 8;
        protected static final int MSG_UPDATE_FOLLOW = 17;
        protected static final int MSG_UPDATE_UNFOLLOW = 18;
        private WeakReference<TagActionActivity> weakReference;

        protected TagHandler(WeakReference<TagActionActivity> wk) {
            this.weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Once the activity behind the weak reference is gone, the message is ignored.
            TagActionActivity activity = weakReference.get();
            if (activity == null)
                return;

            switch (msg.what) {
                case MSG_UPDATE_SHARE_PHOTOS:
                    // While the flag is set, the request is dropped. This keeps a pull, a tab
                    // switch and a scroll to the end from starting two loads of the same list at
                    // once. The flag is cleared when the request finishes and by the matching
                    // completion message.
                    if (!isRefreshingPhoto) {
                        isRefreshingPhoto = true;
                        getLabelWithSharedPhotoList((String) msg.obj);
                    }
                    break;

                case MSG_UPDATE_SHARE_PHOTO_GRID:
                    isRefreshingPhoto = false;

                    // The adapter reads photoList directly, so a notify is enough to show the
                    // entries the callback added.
                    ptrFrame_Photo.refreshComplete();
                    photoAdapter.notifyDataSetChanged();

                    // update banner image
                    updateImage();

                    break;

                // Action loads come from tab rb1, a pull, reaching the end of the grid and the
                // first request in initEvents; all of them pass through this case.
                case MSG_UPDATE_SHARE_ACTIONS:
                    if (!isRefreshingAction) {
                        isRefreshingAction = true;
                        getLabelWithSharedActionList((String) msg.obj);
                    }
                    break;

                case MSG_UPDATE_SHARE_ACTION_GRID:
                    isRefreshingAction = false;

                    ptrFrame_Action.refreshComplete();
                    actionAdapter.notifyDataSetChanged();

                    // update banner image
                    updateImage();

                    break;

                case MSG_UPDATE_SHARE_USER_LIST:
                    isRefreshingUser = false;

                    ptrFrame_User.refreshComplete();
                    userAdapter.notifyDataSetChanged();

                    // update banner image
                    updateImage();

                    break;

                case MSG_UPDATE_SHARE_USERS:
                    if (!isRefreshingUser) {
                        isRefreshingUser = true;
                        getLabelWithSharedUserList((String) msg.obj);
                    }
                    break;
                case MSG_UPDATE_FOLLOW:
                    // The user is the one tapped when the request was sent, as the row may have
                    // been recycled since. The adapter redraws the icon.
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

    /**
     * Shared by every user row's follow icon. The view's tag is expected to hold the row's
     * CommonViewHolder, from which follow reads the position.
     */
    public View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            follow(helper);
        }
    };

    /**
     * Opens the tapped user's home screen for a result, so a follow change made there returns
     * through onActivityResult. Integer.valueOf throws NumberFormatException if the string user id
     * is not numeric.
     */
    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder helper = (CommonViewHolder) v.getTag();
            int position = helper.getPosition();
            UserBasicProfile friend = getFriendByPosition(position);
            if (friend != null) {
                OtherHomeActivity.toOtherHomeActivityForResult(TagActionActivity.this, Integer.valueOf(friend.getUserID()));
            }
        }
    };

    /**
     * Toggles the follow state of the user at the row's position by posting {"user_id": id} to the
     * unfollow or follow endpoint. Any value other than 0 or 1, such as -1 (hidden icon), sends
     * nothing. The local value changes only after the server answers with success, through
     * MSG_UPDATE_FOLLOW or MSG_UPDATE_UNFOLLOW.
     */
    public void follow(CommonViewHolder helper) {
        int position = helper.getPosition();
        // The row can still be on screen after the list changed, so positions outside the current
        // list are ignored.
        if (position < 0 || position >= userList.size()) {
            return;
        }
        UserBasicProfile friend = userList.get(position);
        if (friend == null) {
            return;
        }
        int status = friend.getFollowed();
        if (status == 1) {
            try {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("user_id", friend.getUserID());
                String jsonStr = JSON.toJSONString(requestParams);
                // The StringEntity constructor can throw on an unsupported encoding. The catch
                // logs it and leaves the follow state as it was.
                StringEntity s = new StringEntity(jsonStr);
                RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, s, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, TagActionActivity.this) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "unfollow success");
                        // Posting the update through the handler makes the value change and the
                        // redraw happen on the main thread.
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_UNFOLLOW, friend));
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "unfollow exception:" + e.toString());
            }
        } else if (status == 0) {
            try {
                Map<String, String> requestParams = new HashMap<>();
                requestParams.put("user_id", friend.getUserID());
                String jsonStr = JSON.toJSONString(requestParams);
                StringEntity s = new StringEntity(jsonStr);
                RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, s, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, TagActionActivity.this) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "follow success");
                        handler.sendMessage(handler.obtainMessage(TagHandler.MSG_UPDATE_FOLLOW, friend));
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "follow exception:" + e.toString());
            }
        }
    }

    /**
     * Loads the current label's image into the banner and shows the progress bar while it loads.
     * Failure, completion and cancellation all hide the bar again.
     */
    private void updateImage() {
        ImageLoader.getInstance().displayImage(mLabel.getImgURL(), ivTagImage, WawaApplication.displayImageOptions, new ImageLoadingListener() {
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

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressBar.setVisibility(View.GONE);
            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int current, int total) {
                // Integer percent of bytes read: 512 of 2048 gives 51200 / 2048 = 25. Multiplying
                // before dividing keeps the precision that dividing first would lose (512 / 2048
                // alone is 0).
                int percent = current * 100 / total;
                progressBar.setProgress(percent);
            }
        });
    }

    /**
     * Binds user rows. Items of any other type leave the recycled row as it was.
     */
    public class UserAdapter<T> extends CommonAdapter<T> {
        public UserAdapter(Context context, List<T> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        @Override
        public void convert(CommonViewHolder helper, T item) {
            // T is inferred as UserBasicProfile from userList in initEvents, so this check passes
            // for every item the activity adds.
            UserBasicProfile user = (item instanceof UserBasicProfile) ? (UserBasicProfile)item : null;
            if(user != null) {
                //头像
                helper.setImageByUrl(R.id.ivHeader, user.getProfileImgURL(), WawaApplication.displayImageUserOptions);
                AppInfoUtil.setUserLevelImage((ImageView)helper.getView(R.id.ivLevel), user.getUserLevel(), user.isOfficial());
                //姓名
                helper.setText(R.id.tvName, user.getUserName());
                //设置关注状态
                int state = user.getFollowed();
                // -1 hides the icon but keeps its space (INVISIBLE). 0 shows the follow button and
                // 1 the unfollow button. Any other value keeps whatever the recycled row showed.
                switch(state) {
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
            // Both listeners read the row from the clicked view's tag, so one listener object
            // serves all rows.
            helper.setOnClickListener(R.id.ivFollow, followListener);
            helper.setOnClickListener(R.id.ivHeader, gotoHomeListener);
            helper.setOnClickListener(R.id.tvName, gotoHomeListener);
        }
    }

    /**
     * Grid adapter for ranked action posts. It keeps the list it is given rather than a copy, so
     * posts added to actionList show after notifyDataSetChanged.
     */
    public class ActionAdapter extends BaseAdapter {
        private List<Timeline> datas;
        private LayoutInflater inflater;

        public ActionAdapter(Context ctx, List<Timeline> collections) {
            datas = collections;
            inflater = LayoutInflater.from(ctx);
        }

        /**
         * Replaces the list this adapter reads. After the swap, the fetch methods, which add to
         * actionList, only affect this adapter if that same list was passed.
         */
        public void notifyDataSetChanged(List<Timeline> collections) {
            datas = collections;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null for a missing or empty list. Any other out-of-range position throws
            // from List.get.
            return datas == null || datas.size() == 0 ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The id is the position, and the item click listener passes it on to the timeline
            // screen.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ActionViewHolder holder = null;
            // Inflates a cell and caches its child views only when no cell is recycled. A recycled
            // cell reuses the holder stored in its tag.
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

                holder.gifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_gif_layout);

                convertView.setTag(holder);
            } else {
                holder = (ActionViewHolder) convertView.getTag();
            }

            // Every field is rebound on each call, because a recycled cell still shows the
            // previous post.
            ImageLoader.getInstance().displayImage(datas.get(position).getOwner().getProfileImgURL(), holder.ivUserImage, WawaApplication.displayImageUserOptions);
            AppInfoUtil.setUserLevelImage(holder.ivUserLevel, datas.get(position).getOwner().getUserLevel());
            holder.tvUserName.setText(datas.get(position).getOwner().getUserName());
            holder.tvPostTime.setText(DateUtil.readableTimeString(datas.get(position).getCreated()));

            ImageLoader.getInstance().displayImage(datas.get(position).getImgURL(), holder.ivTimeline, WawaApplication.displayImageOptions);

            // The rank is one-based: position 0 shows "1".
            holder.tvTopIndex.setText((position + 1) + "");
            holder.ivLike.setImageResource((datas.get(position).isLiked()) ? R.drawable.icon_liked : R.drawable.icon_like);
            holder.tvLikeCount.setText(datas.get(position).getLikedCount() + "");

            // The post and the cell's gif layout are passed to ImageUtils.addGifs on every bind,
            // recycled or not.
            ImageUtils.addGifs(TagActionActivity.this, datas.get(position), holder.gifLayout);

            return convertView;
        }
    }

    /**
     * Grid adapter for shared photos that shows only each post's thumbnail. It shares photoList
     * the same way ActionAdapter shares actionList.
     */
    public class PhotoAdapter extends BaseAdapter {
        private List<Timeline> datas;
        private LayoutInflater inflater;

        public PhotoAdapter(Context ctx, List<Timeline> collections) {
            datas = collections;
            inflater = LayoutInflater.from(ctx);
        }

        public void notifyDataSetChanged(List<Timeline> collections) {
            datas = collections;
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
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.gifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_gif_layout);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, datas.get(position).getThumbnailURL());

            ImageUtils.addGifs(TagActionActivity.this, datas.get(position), holder.gifLayout);

            return convertView;
        }
    }

    /**
     * Child views cached in a photo cell's tag. PhotoAdapter can reach the private field because
     * both classes are nested in this activity.
     */
    public static class ViewHolder {
        private ImageView iv;
        public GifViewLayout gifLayout;
    }

    /**
     * Child views cached in an action cell's tag, filled once when the cell is inflated.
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

        public GifViewLayout gifLayout;
    }

    /**
     *
     * @param nextId id of next action to show, "0" loads from the start.
     */
    @Nullable
    private void getLabelWithSharedActionList(String nextId) {
        // Builds the action page URL. With label id 42 and nextId "0", the query ends with
        // type=event&next_id=0. A null nextId is formatted as "null" but still takes the reset
        // branch below.
        String url = String.format("%s/%s?resp_version=1.1&type=event&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);

        // A null or "0" id is a fresh load, which clears the list and the map before adding. Any
        // other id appends the next page.
        if (nextId == null || nextId.equals("0")) {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, TagActionActivity.this) {
                @Override
                public void onFinish() {
                    // Clearing the flag here, and not only in the completion message, frees the
                    // page even when onSuccess posts nothing, for example for a response without
                    // an event list.
                    super.onFinish();
                    isRefreshingAction = false;
                    ptrFrame_Action.refreshComplete();
                }

                @Override
                public void onSuccess(LabelResult list) {
                    // The cursor is stored before the null check, so a response without a list
                    // still moves the paging on.
                    nextActionID = list.getNextID();

                    if (list.getLabelInfo() != null) {
                        mLabel = list.getLabelInfo();
                    }

                    if (list.getEventRankList() != null) {
                        // The map and list are cleared only once a list has arrived, so a response
                        // without one keeps the old entries on screen.
                        actionMap.clear();
                        actionList.clear();

                        for (Timeline tl : list.getEventRankList()) {
                            // Posts whose timeline id is already present are skipped. For example,
                            // page one A, B followed by page two B, C gives A, B, C.
                            if (!actionMap.containsKey(tl.getTimelineID())) {
                                // tl.getOwner() is dereferenced for every new post, so each post
                                // must have an owner.
                                actionMap.put(tl.getTimelineID(), tl.getOwner().getUserName());
                                actionList.add(tl);
                            }
                        }

                        // update adapter
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_ACTION_GRID);
                    }
                }
            });
        } else {
            // Next-page branch. It uses the same callbacks but does not clear, so new posts go
            // after the existing ones.
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, TagActionActivity.this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefreshingAction = false;
                    ptrFrame_Action.refreshComplete();
                }

                @Override
                public void onSuccess(LabelResult list) {
                    nextActionID = list.getNextID();

                    if (list.getLabelInfo() != null) {
                        mLabel = list.getLabelInfo();
                    }

                    if (list.getEventRankList() != null) {
                        for (Timeline tl : list.getEventRankList()) {
                            if (!actionMap.containsKey(tl.getTimelineID())) {
                                actionMap.put(tl.getTimelineID(), tl.getOwner().getUserName());
                                actionList.add(tl);
                            }
                        }

                        // update adapter
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_ACTION_GRID);
                    }
                }
            });
        }
    }

    /**
     *
     * @param nextId id of next photo to show, "0" loads from the start.
     */
    @Nullable
    private void getLabelWithSharedPhotoList(String nextId) {
        // Same scheme as the action loader with type=img, reading getShareImgList into photoList
        // and photoMap.
        String url = String.format("%s/%s?resp_version=1.1&type=img&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);

        if (nextId == null || nextId.equals("0")) {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, TagActionActivity.this) {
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

                    // As in the action loader, the reset happens only when the response carries a
                    // photo list.
                    if (list.getShareImgList() != null) {
                        photoMap.clear();
                        photoList.clear();

                        for (Timeline tl :list.getShareImgList()) {
                            if (!photoMap.containsKey(tl.getTimelineID())) {
                                photoMap.put(tl.getTimelineID(), tl.getOwner().getUserName());
                                photoList.add(tl);
                            }
                        }

                        // update adapter
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
                    }
                }
            });
        } else {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, TagActionActivity.this) {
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

                        // Appends only photos whose timeline id is not yet in photoMap, so an
                        // overlapping page adds no duplicates.
                        for (Timeline tl :list.getShareImgList()) {
                            if (!photoMap.containsKey(tl.getTimelineID())) {
                                photoMap.put(tl.getTimelineID(), tl.getOwner().getUserName());
                                photoList.add(tl);
                            }
                        }

                        // update adapter
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_PHOTO_GRID);
                    }
                }
            });
        }
    }

    /**
     *
     * @param nextId id of next user to show, "0" loads from the start.
     */
    @Nullable
    private void getLabelWithSharedUserList(final String nextId) {
        // Same scheme with type=person. Users are deduplicated by their string user id rather than
        // a timeline id.
        String url = String.format("%s/%s?resp_version=1.1&type=person&next_id=%s", NetConstants.URL_LABEL, mLabel.getId(), nextId);

        if (nextId == null || nextId.equals("0")) {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, TagActionActivity.this) {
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

                        for (UserBasicProfile u: list.getSharePersonList()) {
                            // Duplicate user ids, whether within this page or in the list already,
                            // are skipped.
                            if (!userMap.containsKey(u.getUserID())) {
                                userMap.put(u.getUserID(), u.getUserName());
                                userList.add(u);
                            }
                        }

                        // update adapter
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
                    }
                }
            });
        } else {
            // Next-page branch. It appends after the current users without clearing userMap.
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelResult>(LabelResult.class, TagActionActivity.this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    isRefreshingUser = false;
                    ptrFrame_User.refreshComplete();
                }

                @Override
                public void onSuccess(LabelResult list) {
                    // Stores the cursor checked by the user list's scroll listener; "0" there
                    // stops further paging.
                    nextUserID = list.getNextID();

                    if (list.getLabelInfo() != null) {
                        mLabel = list.getLabelInfo();
                    }

                    if (list.getSharePersonList() != null) {
                        for (UserBasicProfile u: list.getSharePersonList()) {
                            if (!userMap.containsKey(u.getUserID())) {
                                userMap.put(u.getUserID(), u.getUserName());
                                userList.add(u);
                            }
                        }

                        // update adapter
                        handler.sendEmptyMessage(TagHandler.MSG_UPDATE_SHARE_USER_LIST);
                    }
                }
            });
        }
    }
}
