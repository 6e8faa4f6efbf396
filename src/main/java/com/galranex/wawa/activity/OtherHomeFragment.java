/*
 * Shows another user's profile page: the header details and counts, a paged grid of that user's
 * timeline posts, and actions to follow, message or block them. Listeners and pull-to-refresh post
 * messages to OtherHomeHandler, which starts the network requests. The request callbacks then post
 * result messages back, and the handler updates the views from those. The fields userHome,
 * followed, userTimelines, maps, nextId and isGettingTimeline are the state shared between the
 * listeners, the callbacks and the handler. The view tree is built once in onCreate, which also
 * queues the first profile and timeline loads, so onCreateView only reattaches it.
 */
package com.galranex.wawa.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.UserHome;
import com.galranex.wawa.model.UserTimelineList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.net.WowAppHttpResponseDelegator;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.CommonBottomDialog;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.NoScrollGridView;
import com.galranex.wawa.view.RecyclerScrollView;
import com.privania.base.util.DialogHelper;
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

/**
 * Serves as the click listener for the follow and message buttons and the three count rows; the
 * title bar buttons use their own listeners.
 */
public class OtherHomeFragment extends Fragment implements View.OnClickListener {
    public static final String TAG = "OtherHomeFragment";
    /**
     * Argument key under which newInstance stores the profile owner's id and onCreate reads it
     * back.
     */
    public static final String INTENT_USER_ID = "intent_user_id";

    /**
     * STATUS_SELF is the starting value of followed until the profile loads, and onClick ignores
     * follow taps while followed holds it; STATUS_FOLLOW and STATUS_UNFOLLOW match the server's
     * followed values 1 and 0 and are passed to the host activity.
     */
    private final static int STATUS_SELF = -1;
    private final static int STATUS_FOLLOW = 1;
    private final static int STATUS_UNFOLLOW = 0;

    private View contentView;

    private CircleImageView ivHeader;
    private ImageView ivLevel, ivFollow, ivMessage;
    private TextView tvTitle, tvDesc, tvFansNum, tvFocusOnNum, tvRecommendNum;
    private RecyclerScrollView scrollView;
    private LinearLayout llContent;
    private NoScrollGridView gridView;

    /**
     * Set by updateUI and used for the follower list screens and the block toasts; stays empty
     * until the profile has been shown.
     */
    private String userName = "";
    private UserHome userHome;
    private UserTimelineAdapter adapter;

    private PtrClassicFrameLayout ptrFrame;
    private int userId;
    /**
     * Shared by reference with the adapter, so posts appended in the timeline callback appear once
     * notifyDataSetChanged runs.
     */
    private List<Timeline> userTimelines;
    /**
     * Holds the timeline ids already in userTimelines, keyed and valued by id, so overlapping
     * pages or refreshes never add a post twice.
     */
    private Map<String, String> maps;
    /**
     * Cursor for the next timeline page as returned by the server; while it is 0 the scroll
     * listener requests nothing more.
     */
    private int nextId;

    /**
     * Loads and view updates from listeners and network callbacks all pass through this handler,
     * so they run one at a time in message order.
     */
    private OtherHomeHandler handler = new OtherHomeHandler(new WeakReference<OtherHomeFragment>(this));
    /**
     * True from the moment a timeline request is dispatched until a success or failure message
     * clears it; it keeps scroll releases from starting a second load-more.
     */
    private boolean isGettingTimeline = false;
    private int followed = STATUS_SELF;
    RelativeLayout rlHeader;

    /**
     * onResume and onPause bracket the analytics page view under TAG, so the two calls must stay
     * paired.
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

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView keeps one view tree for the fragment's whole
        // life, so loaded posts and header data survive the view being recreated.
        contentView = View.inflate(getActivity(), R.layout.fragment_other_home, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            // Bundle.getInt returns 0 when the key is missing, and a userId of 0 makes getData and
            // getUserTimelineList send nothing.
            userId = bundle.getInt(INTENT_USER_ID);
        }
        initView();
    }

    /**
     * Puts the user id into the arguments bundle, which the system keeps and hands back when it
     * recreates the fragment.
     */
    public static OtherHomeFragment newInstance(int userId) {
        OtherHomeFragment fragment = new OtherHomeFragment();
        Bundle bundle = new Bundle();
        bundle.putInt(INTENT_USER_ID, userId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The same contentView is returned every time, so it must first be removed from any
        // earlier parent; adding a view that still has a parent throws IllegalStateException.
        ViewGroup vg = (ViewGroup) contentView.getParent();
        if (vg != null) {
            vg.removeView(contentView);
        }
        return contentView;
    }

    private void initView() {
        ImageView ivLeft = (ImageView) contentView.findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        contentView.findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back button closes the whole host activity, not just this fragment.
                getActivity().finish();
            }
        });
        ImageView ivRight = (ImageView) contentView.findViewById(R.id.ivRight);
        ivRight.setImageResource(R.drawable.icon_user_more);
        contentView.findViewById(R.id.titlebar_button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The more menu reads the block state from the loaded profile, so taps before
                // getData succeeds do nothing.
                if (userHome != null) {
                    showBlockDialog();
                }
            }
        });
        ivRight.setVisibility(View.VISIBLE);

        rlHeader = (RelativeLayout) contentView.findViewById(R.id.rlMeHeader);
        ivHeader = (CircleImageView) contentView.findViewById(R.id.ivHeader);
        ivLevel = (ImageView) contentView.findViewById(R.id.ivLevel);
        ivFollow = (ImageView) contentView.findViewById(R.id.ivFollow);
        ivFollow.setOnClickListener(this);
        ivMessage = (ImageView) contentView.findViewById(R.id.ivMessage);
        ivMessage.setOnClickListener(this);
        tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
        tvDesc = (TextView) contentView.findViewById(R.id.tvDesc);
        tvFansNum = (TextView) contentView.findViewById(R.id.tvFansNum);
        tvFocusOnNum = (TextView) contentView.findViewById(R.id.tvFocusOnNum);
        tvRecommendNum = (TextView) contentView.findViewById(R.id.tvRecommendNum);

        contentView.findViewById(R.id.rlFans).setOnClickListener(this);
        contentView.findViewById(R.id.rlFocusOn).setOnClickListener(this);
        contentView.findViewById(R.id.rlRecommend).setOnClickListener(this);

        scrollView = (RecyclerScrollView) contentView.findViewById(R.id.scrollView);
        llContent = (LinearLayout) contentView.findViewById(R.id.llContent);
        gridView = (NoScrollGridView) contentView.findViewById(R.id.gridView);

        scrollView.setOnTouchListener(new View.OnTouchListener() {
            int lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Checked only when the finger lifts. Example: with llContent 2000 px tall and
                    // the scroll view 800 px tall, the bottom threshold is 1200. A release at
                    // scrollY 1200 or more then asks for page nextId, unless a request is already
                    // running or nextId is 0.
                    lastY = scrollView.getScrollY();
                    // 判断滚动到底部了
                    if (lastY >= llContent.getHeight() - scrollView.getHeight()
                            && !isGettingTimeline && nextId != 0) {
                        // arg1 carries the page cursor and arg2 is 0, where the initial and
                        // refresh loads pass 1.
                        handler.sendMessage(handler.obtainMessage(OtherHomeHandler.MSG_GET_TIMELINE, nextId, 0));
                    }
                }
                // Returning false leaves the touch to the scroll view, so scrolling still works
                // normally.
                return false;
            }
        });

        userTimelines = new ArrayList<Timeline>();
        maps = new HashMap<String, String>();
        adapter = new UserTimelineAdapter(getActivity(), userTimelines);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list is copied, so the opened timeline screen gets a snapshot that later
                // pages do not change; id is the position, because getItemId returns the position.
                List<Timeline> list = new ArrayList<Timeline>();
                list.addAll(userTimelines);
                TimelineList timelines = new TimelineList();
                timelines.setTimelineList(list);
                TimelineActivity.startTimelineActivity(getActivity(), timelines, id);
            }
        });

        ptrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.other_ptrframe);
        // Horizontal drags do not start a pull-to-refresh.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A refresh reloads the profile and asks for the first page (cursor 0), and both
                // callbacks call refreshComplete. Posts already loaded stay in the list, and maps
                // stops the refreshed ones from being added again.
                handler.sendEmptyMessage(OtherHomeHandler.MSG_GET_DATA);
                handler.sendMessage(handler.obtainMessage(OtherHomeHandler.MSG_GET_TIMELINE, 0, 1));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Pulling is allowed only when the content can be pulled down, that is when it is
                // scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        // First load; the messages are queued, so they run after onCreate has returned.
        handler.sendEmptyMessage(OtherHomeHandler.MSG_GET_DATA);
        handler.sendMessage(handler.obtainMessage(OtherHomeHandler.MSG_GET_TIMELINE, 0, 1));
    }

    /**
     * Fetches the profile for userId. On success it stores the data and copies the follow flag,
     * then posts MSG_UPDATE_UI so the views are filled on the handler. onFinish ends any
     * pull-to-refresh in progress.
     */
    private void getData() {
        if (userId != 0) {
            try {
                RequestClient.getInstance().get(NetConstants.URL_USER_HOME + userId,
                        new HttpSuccessDelegator<UserHome>(UserHome.class, getActivity()) {
                            @Override
                            public void onSuccess(UserHome data) {
                                userHome = data;
                                // Copying the server flag here is what lets onClick act on the
                                // follow button: 1 leads to unfollow and 0 to follow.
                                followed = userHome.getBasicInfo().getFollowed();
                                handler.sendEmptyMessage(OtherHomeHandler.MSG_UPDATE_UI);
                            }

                            @Override
                            public void onFinish() {
                                super.onFinish();
                                ptrFrame.refreshComplete();
                            }
                        });
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    private void getUserTimelineList(int next_id, int force) {
        if (userId != 0) {
            // Example: userId 42 and next_id 0 give URL_USER_TIMELINE_LIST +
            // "42?resp_version=1.1&next_id=0", the first page.
            String url = NetConstants.URL_USER_TIMELINE_LIST + userId
                    + "?resp_version=1.1&next_id=" + next_id;

            // use for refresh and load more
            RequestClient.getInstance().get(url,
                    new HttpSuccessDelegator<UserTimelineList>(UserTimelineList.class, getActivity()) {
                        @Override
                        public void onSuccess(UserTimelineList data) {
                            // Example: if the grid already holds posts B and D and the page
                            // returns A, B and C, then A and C are appended in that order and
                            // recorded in maps.
                            for (Timeline tl : data.getTimelineList()) {
                                if (!maps.containsKey(tl.getTimelineID())) {
                                    maps.put(tl.getTimelineID(), tl.getTimelineID());
                                    userTimelines.add(tl);
                                }
                            }
                            // The cursor always takes the server's value, even when every post on
                            // the page was a duplicate.
                            nextId = data.getNextID();
                            handler.sendEmptyMessage(OtherHomeHandler.MSG_UPDATE_TIMELINE);
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                            super.onFailure(response);
                            // A failed timeline request hides the grid and shows the rlNotAllowed
                            // panel through the handler.
                            handler.sendEmptyMessage(OtherHomeHandler.MSG_UPDATE_TIMELINE_FAIL);
                        }

                        @Override
                        public void onFinish() {
                            super.onFinish();
                            ptrFrame.refreshComplete();
                        }
                    });
        }
    }

    /**
     * Requires userHome to be set; it runs only from MSG_UPDATE_UI, which getData posts after
     * storing the profile. The follow icon shows the action a tap would take: icon_unfollow while
     * following and icon_follow while not. Any other flag value leaves the icon unchanged.
     */
    private void updateUI() {
        UserHome.BasicInfo basicInfo = userHome.getBasicInfo();
        if (basicInfo.getFollowed() == 1) {
            // 已关注
            ivFollow.setImageResource(R.drawable.icon_unfollow);
        } else if (basicInfo.getFollowed() == 0) {
            // 未关注
            ivFollow.setImageResource(R.drawable.icon_follow);
        }
        // An empty or null description collapses its view, so it takes no space in the header.
        if (TextUtils.isEmpty(basicInfo.getDesc())) {
            tvDesc.setVisibility(View.GONE);
        } else {
            tvDesc.setVisibility(View.VISIBLE);
            tvDesc.setText(basicInfo.getDesc());
        }

        ImageLoaderHelper.displayImage(R.drawable.icon_default_header, ivHeader,
                basicInfo.getProfileImgURL());
        AppInfoUtil.setUserLevelImage(ivLevel, basicInfo.getUserLevel(),
                basicInfo.isOfficial());

        UserHome.Numbers numbers = userHome.getNumbers();
        tvFansNum.setText(numbers.getFollowerCount());
        tvFocusOnNum.setText(numbers.getFollowingCount());
        tvRecommendNum.setText(numbers.getEditorRecommendedCount());
        // Saved for the follower list screens and the block toasts.
        userName = basicInfo.getUserName();
        tvTitle.setText(userName);
    }

    private void updateTimelineList() {
        // The adapter reads userTimelines directly, so a notify is enough to show new posts;
        // showing the grid also undoes an earlier failure state.
        adapter.notifyDataSetChanged();
        gridView.setVisibility(View.VISIBLE);
        contentView.findViewById(R.id.rlNotAllowed).setVisibility(View.GONE);
    }

    /**
     * Reverse of updateTimelineList, used after a failed timeline request.
     */
    private void updateTimelineListFailure() {
        gridView.setVisibility(View.GONE);
        contentView.findViewById(R.id.rlNotAllowed).setVisibility(View.VISIBLE);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Posts a JSON body such as {"user_id":"42"}, with the id as a string because the map holds
     * strings. Success sets followed to STATUS_FOLLOW before posting MSG_FOLLOW, so the next tap
     * on the button unfollows.
     */
    public void follow(int user_id) {

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", String.valueOf(user_id));
            String s = JSON.toJSONString(params);
            // The StringEntity constructor declares UnsupportedEncodingException, which is why the
            // call sits in this try block.
            StringEntity entity = new StringEntity(s);
            RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity,
                    new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                        @Override
                        public void onSuccess(ServerResponse serverResponse) {
                            followed = STATUS_FOLLOW;
                            handler.sendEmptyMessage(OtherHomeHandler.MSG_FOLLOW);
                        }
                    });
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

    /**
     * Mirrors follow against URL_UNFOLLOW. followed changes only in onSuccess, so after a failure
     * the state and the icon stay as they were.
     */
    public void unfollow(int user_id) {

        try {
            Map<String, String> params = new HashMap<String, String>();
            params.put("user_id", String.valueOf(user_id));
            String s = JSON.toJSONString(params);
            StringEntity entity = new StringEntity(s);
            RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity,
                    new WowAppHttpResponseDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                        @Override
                        public void onSuccess(ServerResponse serverResponse) {
                            followed = STATUS_UNFOLLOW;
                            handler.sendEmptyMessage(OtherHomeHandler.MSG_UNFOLLOW);
                        }

                        @Override
                        public void onFailure(ErrorResponse response) {
                        }
                    });

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivFollow:
                // While followed is still STATUS_SELF, before the profile loads, a tap matches
                // neither branch and does nothing.
                if (followed == STATUS_FOLLOW) {
                    unfollow(userId);
                } else if (followed == STATUS_UNFOLLOW) {
                    follow(userId);
                }
                break;
            case R.id.rlFans:
                FollowActivity.toFollowActivity(getActivity(), userId, userName, FollowActivity.TYPE_FOLLOWER);
                break;
            case R.id.rlFocusOn:
                FollowActivity.toFollowActivity(getActivity(), userId, userName, FollowActivity.TYPE_FOLLOWING);
                break;
            case R.id.ivMessage:
                if (userHome != null) {
                    // The direct message screen needs the display name, so it opens only after the
                    // profile has loaded.
                    DirectMessageActivity.toDirectMessageActivity(getActivity(), userId, userHome.getBasicInfo().getUserName());
                }
                break;
            case R.id.rlRecommend:
                RecommendActivity.toRecommendActivity(getActivity(), userId);
                break;
        }
    }

    /**
     * Uses the no-argument Handler constructor, so it is bound to the looper of the thread that
     * builds the fragment and runs every message there. The loads and view updates for the
     * fragment are dispatched from here.
     */
    private class OtherHomeHandler extends Handler {
        protected static final int MSG_UPDATE_UI = 0x1;
        protected static final int MSG_GET_DATA = 0x2;
        protected static final int MSG_GET_TIMELINE = 0x3;
        protected static final int MSG_UPDATE_TIMELINE = 0x4;
        protected static final int MSG_UPDATE_TIMELINE_FAIL = 0x5;
        protected static final int MSG_UNFOLLOW = 0x6;
        protected static final int MSG_FOLLOW = 0x7;

        private WeakReference<OtherHomeFragment> weakReference;
        private int currentItem = 0;

        protected OtherHomeHandler(WeakReference<OtherHomeFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // A cleared reference means the fragment is gone, so the message is dropped.
            OtherHomeFragment fragment = weakReference.get();
            if (fragment == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_UI:
                    updateUI();
                    break;
                case MSG_GET_DATA:
                    getData();
                    break;
                case MSG_GET_TIMELINE:
                    // The flag is raised before the request goes out, so scroll releases during
                    // the request send no second one.
                    isGettingTimeline = true;
                    int next_id = msg.arg1;
                    int force = msg.arg2;
                    getUserTimelineList(next_id, force);
                    break;
                case MSG_UPDATE_TIMELINE:
                    isGettingTimeline = false;
                    updateTimelineList();
                    break;
                case MSG_UPDATE_TIMELINE_FAIL:
                    isGettingTimeline = false;
                    updateTimelineListFailure();
                    break;
                case MSG_UNFOLLOW:
                    // The host activity must be an OtherHomeActivity or the cast fails; the null
                    // check covers a detached fragment. The icon is updated in either case.
                    if (getActivity() != null) {
                        ((OtherHomeActivity) getActivity()).notifyFollowStatusUpdated(STATUS_UNFOLLOW);
                    }
                    ivFollow.setImageResource(R.drawable.icon_follow);
                    break;
                case MSG_FOLLOW:
                    if (getActivity() != null) {
                        ((OtherHomeActivity) getActivity()).notifyFollowStatusUpdated(STATUS_FOLLOW);
                    }
                    ivFollow.setImageResource(R.drawable.icon_unfollow);
                    break;
            }
        }
    }

    /**
     * The button label follows the current state: remove when blocked, add otherwise. The click
     * dismisses the menu and passes that same state to block, which asks for confirmation before
     * sending anything.
     */
    private void showBlockDialog() {
        final CommonBottomDialog dialog = new CommonBottomDialog(getActivity());
        View.OnClickListener click = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
                block(userHome.getBasicInfo().isBlocked());
            }
        };
        dialog.setFirstButton(userHome.getBasicInfo().isBlocked() ? R.string.alert_remove_blocker : R.string.alert_add_blocker, R.color.title_blue, click);
    }

    /**
     * When blocked is true this removes the block with a DELETE on URL_REMOVE_BLOCK; otherwise it
     * adds one by posting JSON to URL_ADD_BLOCK. Both ask for confirmation first, and both flip
     * the local blocked flag on success, so the next menu offers the opposite action.
     */
    private void block(boolean blocked) {
        if (blocked) {
            new DialogHelper(getActivity()).alertInCustomTheme(getString(R.string.alert_remove_blocker_title), null, R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    // The request is posted to the handler, so it starts after the dialog's click
                    // callback has returned.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            String url = NetConstants.URL_REMOVE_BLOCK;

                            // Example: a logged-in user 7 unblocking profile 42 fills the two
                            // placeholders with 7 and 42; String.replace leaves the URL as it is
                            // if a placeholder is absent.
                            url = url.replace("<int:user_id>", String.valueOf(AppInfoUtil.getUserInfoObject().getUserID()));
                            url = url.replace("<int:blocked_user_id>", String.valueOf(userId));
                            RequestClient.getInstance().delete(url, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                                @Override
                                public void onSuccess(ServerResponse model) {
                                    // The flag is set before the activity check, so the profile
                                    // records the new state even after the screen has gone; only
                                    // the toast needs a live activity.
                                    userHome.getBasicInfo().setBlocked(false);
                                    if (getActivity() == null) {
                                        return;
                                    }
                                    Toast toast = Toast.makeText(getActivity(), getString(R.string.alert_remove_blocker_toast, userName), Toast.LENGTH_SHORT);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            });
                        }
                    });
                }
            }, R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);
        } else {
            new DialogHelper(getActivity()).alertInCustomTheme(getString(R.string.alert_add_blocker_title), getString(R.string.alert_add_blocker_message), R.string.ok, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {

                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                Map<String, String> params = new HashMap<String, String>();
                                // The body names only the blocked user, while the acting user's id
                                // goes into the URL path.
                                params.put("blocked_user_id", String.valueOf(userId));
                                String s = JSON.toJSONString(params);
                                StringEntity entity = new StringEntity(s);

                                String url = NetConstants.URL_ADD_BLOCK;
                                url = url.replace("<int:user_id>", String.valueOf(AppInfoUtil.getUserInfoObject().getUserID()));
                                RequestClient.getInstance().postJson(url, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                                    @Override
                                    public void onSuccess(ServerResponse model) {
                                        userHome.getBasicInfo().setBlocked(true);
                                        if (getActivity() == null) {
                                            return;
                                        }
                                        Toast toast = Toast.makeText(getActivity(), getString(R.string.alert_add_blocker_toast, userName), Toast.LENGTH_SHORT);
                                        toast.setGravity(Gravity.CENTER, 0, 0);
                                        toast.show();
                                    }
                                });

                            } catch (UnsupportedEncodingException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, R.string.cancel, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            }, false);

        }
    }

    /**
     * Grid adapter over the fragment's shared timeline list; each cell shows one post's thumbnail
     * and its GIF overlays.
     */
    public class UserTimelineAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<Timeline> datas;

        public UserTimelineAdapter(Context ctx, List<Timeline> datas) {
            this.datas = datas;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            // A null list counts as empty, so the grid shows no cells.
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            if (datas == null || datas.size() == 0)
                return null;
            return datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, and onItemClick passes it to TimelineActivity as the
            // index of the tapped post.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Cells are recycled: a cell is inflated and its views cached in a ViewHolder tag only
            // when convertView is null, and a reused cell gets its image and GIFs bound again on
            // every call.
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
            ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv,
                    datas.get(position).getThumbnailURL());

            ImageUtils.addGifs(OtherHomeFragment.this.getContext(), datas.get(position), holder.gifLayout);
            return convertView;
        }
    }

    /**
     * Caches a cell's views so that binding a recycled cell needs no findViewById lookups.
     */
    public static class ViewHolder {
        private ImageView iv;
        public GifViewLayout gifLayout;
    }
}
