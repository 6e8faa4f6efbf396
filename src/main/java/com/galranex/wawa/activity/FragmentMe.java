/*
 * Shows the signed-in user's profile page: avatar, level badge, description, counters, and a list
 * of content rows for the timeline and favourite gifts. onCreate inflates the layout once and
 * wires every view. onResume, pull-to-refresh and login broadcasts fetch the user home over HTTP
 * into userHome. MeHandler messages then redraw from that data and overlay the new-message counts
 * held in newMsg, which the broadcast receiver fills. Clicks open settings, follower lists or
 * messages, using the userId stored by the last refresh.
 */
package com.galranex.wawa.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.galranex.wawa.Events;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.CheckNewMessage;
import com.galranex.wawa.model.SignInResponse;
import com.galranex.wawa.model.UserHome;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.CheckNewMessageTimer;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.GifViewLayout;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.List;

public class FragmentMe extends Fragment implements OnClickListener {

    public static final String TAG = "FragmentMe";

    /**
     * Argument key written by newInstance and read back in onCreate to decide whether the back
     * arrow is shown.
     */
    private static final String INTENT_IS_BACK = "intent_is_back";

    /**
     * Inflated once in onCreate and returned from every onCreateView call, so the same view tree
     * outlives view recreation.
     */
    private View contentView;
    private LayoutInflater inflater;
    private boolean isBack;
    private LinearLayout llParent;

    private CircleImageView ivHeader;
    private ImageView ivLevel;
    private TextView tvDesc;
    private TextView tvPraiseNum;
    private TextView tvRecommendNum;
    private TextView tvFansNum;
    private TextView tvFocusOnNum;
    private TextView tvDirectMessagesNum;

    /**
     * Latest profile from the server; null before the first response and after logout, and both
     * updateUI and updataNewMessageUI draw nothing while it is null.
     */
    private UserHome userHome;
    /**
     * Last new-message snapshot from a broadcast; it is also handed to MessageActivity, possibly
     * as null.
     */
    private CheckNewMessage newMsg;
    /**
     * Set only in refreshHome, so click handlers pass 0 until the first refresh has run.
     */
    private int userId;
    /**
     * Filled by updateUI from the profile; stays empty until a profile has been drawn.
     */
    private String userName = "";
    /**
     * Created at field initialisation, so the handler exists before onCreate and before any
     * pull-to-refresh or broadcast can post to it.
     */
    private MeHandler handler = new MeHandler(new WeakReference<FragmentMe>(this));

    private PtrClassicFrameLayout ptrFrame;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here instead of in onCreateView gives initView real views to bind, and lets
        // onCreateView reuse the tree; no parent is passed, so it is attached later.
        contentView = View.inflate(getActivity(), R.layout.fragment_me, null);
        Bundle bundle = getArguments();
        if (bundle != null) {
            isBack = bundle.getBoolean(INTENT_IS_BACK);
        }
        // Must come after the arguments are read, because initView chooses the back-arrow state
        // from isBack.
        initView();
        // Registered in onCreate and undone in onDestroy, so login, logout and message updates are
        // received even while the view is detached.
        registerBroadcast();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * 注册广播
     */
    private void registerBroadcast() {
        Events.registerEvent(Events.LOGIN_EVENT, mItemViewListClickReceiver);// 登陆广播
        Events.registerEvent(Events.LOGOUT_EVENT, mItemViewListClickReceiver);
        Events.registerEvent(CheckNewMessageTimer.ACTION_UPDATE_ME, mItemViewListClickReceiver);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The reused contentView may still sit in the container from a previous onCreateView;
        // Android throws IllegalStateException when a view that already has a parent is added
        // again, so it is detached first.
        ViewGroup vg = (ViewGroup) contentView.getParent();
        if (vg != null) {
            vg.removeView(contentView);
        }
        return contentView;
    }

    /**
     * Keeping the flag in the arguments Bundle rather than a field lets the framework restore it
     * when it recreates the fragment.
     */
    public static FragmentMe newInstance(boolean isBackVisible) {
        FragmentMe fragment = new FragmentMe();
        Bundle bundle = new Bundle();
        bundle.putBoolean(INTENT_IS_BACK, isBackVisible);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void initView() {
        TextView tv = (TextView) contentView.findViewById(R.id.tvTitle);
        tv.setText(getText(R.string.tab_me));

        ImageView ivRight = (ImageView) contentView.findViewById(R.id.ivRight);
        ivRight.setImageResource(R.drawable.icon_setup_a);
        ivRight.setOnClickListener(this);
        ivRight.setVisibility(View.VISIBLE);

        ImageView ivLeft = (ImageView) contentView.findViewById(R.id.ivLeft);
        // With the flag set, the back arrow finishes the host activity; otherwise INVISIBLE hides
        // it while keeping its space in the title bar.
        if (isBack) {
            ivLeft.setImageResource(R.drawable.icon_back);
            ivLeft.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
            ivLeft.setVisibility(View.VISIBLE);
        } else {
            ivLeft.setVisibility(View.INVISIBLE);
        }
        // Kept for addContentInfoView, which inflates one row per content item into llParent.
        inflater = LayoutInflater.from(getActivity());
        llParent = (LinearLayout) contentView.findViewById(R.id.llParent);
        ivHeader = (CircleImageView) contentView.findViewById(R.id.ivHeader);
        ivLevel = (ImageView) contentView.findViewById(R.id.ivLevel);
        tvDesc = (TextView) contentView.findViewById(R.id.tvDesc);
        tvPraiseNum = (TextView) contentView.findViewById(R.id.tvPraiseNum);
        tvRecommendNum = (TextView) contentView.findViewById(R.id.tvRecommendNum);
        tvFocusOnNum = (TextView) contentView.findViewById(R.id.tvFocusOnNum);
        tvFansNum = (TextView) contentView.findViewById(R.id.tvFansNum);
        tvDirectMessagesNum = (TextView) contentView.findViewById(R.id.tvDirectMessagesNum);

        // These three rows and ivRight all share this fragment's onClick, which tells them apart
        // by view id.
        contentView.findViewById(R.id.rlFans).setOnClickListener(this);
        contentView.findViewById(R.id.rlFocusOn).setOnClickListener(this);
        contentView.findViewById(R.id.rlDirectMessages).setOnClickListener(this);

        ptrFrame = (PtrClassicFrameLayout) contentView.findViewById(R.id.me_ptrframe);
        // Horizontal drags do not start a pull, so sideways swipes are not taken as refresh
        // gestures.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull goes through the handler to refreshHome; the header is closed later by
                // refreshComplete in the request's onFinish.
                handler.sendEmptyMessage(MeHandler.MSG_GET_DATA);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(TAG);
        // Each return to the page refetches the profile and asks the application to refresh
        // new-message data.
        getData();
        WawaApplication.refreshNewMessage();
    }

    /**
     * 获取数据
     */
    private void getData() {
        // Logged-out users get no request. If a pull refresh is already in progress, it is only
        // closed here rather than starting a second request.
        if (AppInfoUtil.isLogin()) {
            if (ptrFrame.isRefreshing()) {
                ptrFrame.refreshComplete();
            } else {
                refreshHome();
            }
        }
    }

    /**
     * 刷新主页
     */
    private void refreshHome() {
        // A cached profile is drawn at once, so the page shows old data while the network request
        // is pending.
        if (userHome != null) {
            handler.sendEmptyMessage(MeHandler.MSG_UPDATE_UI);
        }
        // userId is refreshed from the stored sign-in info on every call and appended to the home
        // URL, e.g. user 42 gives URL_USER_HOME followed by "42".
        SignInResponse.UserInfo userinfo = AppInfoUtil.getUserInfoObject();
        userId = userinfo.getUserID();
        RequestClient.getInstance().get(NetConstants.URL_USER_HOME + userId, new HttpSuccessDelegator<UserHome>
                (UserHome.class, getActivity()) {
            @Override
            public void onSuccess(UserHome data) {
                // Both profiles are serialised with fastjson and compared as strings; if a refresh
                // returns the same content the strings match and no redraw is posted.
                if (userHome != null) {
                    String s1 = JSON.toJSONString(userHome);
                    String s2 = JSON.toJSONString(data);
                    if (!s1.equals(s2)) {
                        userHome = data;
                        handler.sendEmptyMessage(MeHandler.MSG_UPDATE_UI);
                    }
                } else {
                    userHome = data;
                    handler.sendEmptyMessage(MeHandler.MSG_UPDATE_UI);
                }
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Ends the pull-to-refresh animation once the request's finish callback fires.
                ptrFrame.refreshComplete();
            }
        });
    }

    /**
     * 广播接收器
     */
    BroadcastReceiver mItemViewListClickReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // LOGIN refetches the profile; LOGOUT and ACTION_UPDATE_ME both end by reloading
            // newMsg and posting a counter update.
            switch (intent.getAction()) {
                case Events.LOGIN_EVENT:
                    refreshHome();
                    break;
                case Events.LOGOUT_EVENT:
                    // Logout clears both fields and then falls into the next case, so newMsg is
                    // reassigned from the "intent_message" extra; with userHome now null,
                    // updataNewMessageUI leaves the counters as they are.
                    userHome = null;
                    newMsg = null;
                case CheckNewMessageTimer.ACTION_UPDATE_ME:
                    newMsg = (CheckNewMessage) intent.getSerializableExtra("intent_message");
                    handler.sendEmptyMessage(MeHandler.MSG_UPDATE_NEW_UI);
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Removes the receiver through LocalBroadcastManager; any Throwable is only printed so
            // destruction carries on.
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mItemViewListClickReceiver);
        } catch (Throwable tr) {
            tr.printStackTrace();
        }
    }

    /**
     * 更新界面
     */
    private void updateUI() {
        // Redraws the whole page from userHome; the content rows are rebuilt from scratch on each
        // call.
        if (userHome != null) {
            UserHome.BasicInfo basicInfo = userHome.getBasicInfo();
            // Without a URL the avatar is left as it was instead of being reset to the default
            // image.
            if (basicInfo.getProfileImgURL() != null) {
                ImageLoaderHelper.displayImage(R.drawable.icon_default_header, ivHeader, basicInfo.getProfileImgURL
                        ());
            }
            AppInfoUtil.setUserLevelImage(ivLevel, basicInfo.getUserLevel(), basicInfo.isOfficial());
            userName = basicInfo.getUserName();
            UserHome.Numbers nums = userHome.getNumbers();
            // A null or empty description removes the line with GONE so it takes no space.
            if (TextUtils.isEmpty(basicInfo.getDesc())) {
                tvDesc.setVisibility(View.GONE);
            } else {
                tvDesc.setVisibility(View.VISIBLE);
                tvDesc.setText(basicInfo.getDesc());
            }
            // The counts arrive as strings and are shown as given.
            tvPraiseNum.setText(nums.getLikedCount());
            tvFansNum.setText(nums.getFollowerCount());
            tvFocusOnNum.setText(nums.getFollowingCount());
            tvDirectMessagesNum.setText(nums.getDirectMessageCount());
            // The direct-message count must parse as a decimal integer, or parseInt throws
            // NumberFormatException; "0" gives the grey colour, and "3" gives blue.
            if (Integer.parseInt(nums.getDirectMessageCount()) == 0) {
                tvDirectMessagesNum.setTextColor(getActivity().getResources().getColor(R.color.login_edit_text));
            } else {
                tvDirectMessagesNum.setTextColor(getActivity().getResources().getColor(R.color.title_blue));
            }
            tvRecommendNum.setText(nums.getEditorRecommendedCount());
            // Clearing first stops rows from piling up, since updateUI runs on every refresh.
            llParent.removeAllViews();

            UserHome.ContentInfo info = userHome.getContentInfo();
            // Rows are added in a fixed order, timeline then favourite gift, and each only when
            // its item is present.
            if (info != null) {
                // 分享
                if (info.getTimeline() != null) {
                    addContentInfoView(nums.getTimelineCount(), "分享", info.getTimeline(), new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ShareListActivity.toShareListActivity(getActivity(), userId);
                        }
                    });
                }
                // 潮物
                if (info.getFavoriteGift() != null) {
                    addContentInfoView(nums.getFavoriteGiftCount(), "潮物", info.getFavoriteGift().getImgURL(), new
                            OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            FavoriteListActivity.toFavoriteListActivity(getActivity());
                        }
                    });
                }
            }
        }
    }

    /**
     * Row builder for an item with a plain image, used for the favourite gift; the row is inflated
     * against llParent but attached only by the final addView.
     */
    private void addContentInfoView(String txtNum, String txt, String imgUrl, OnClickListener listener) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.scrollview_me_item, llParent, false);
        TextView tvNum = (TextView) view.findViewById(R.id.tvMeItemNum);
        tvNum.setText(txtNum);
        TextView tvText = (TextView) view.findViewById(R.id.tvMeItemText);
        tvText.setText(txt);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        ImageLoaderHelper.displayImage(R.drawable.icon_default, iv, imgUrl);
        view.setOnClickListener(listener);
        llParent.addView(view);
    }

    /**
     * Same row layout as the other overload, but for a timeline item: it also lays GIF stickers
     * over the image.
     */
    private void addContentInfoView(String txtNum, String txt, UserHome.Timeline timeline, OnClickListener
            listener) {
        LinearLayout view = (LinearLayout) inflater.inflate(R.layout.scrollview_me_item, llParent, false);
        TextView tvNum = (TextView) view.findViewById(R.id.tvMeItemNum);
        tvNum.setText(txtNum);
        TextView tvText = (TextView) view.findViewById(R.id.tvMeItemText);
        tvText.setText(txt);
        ImageView iv = (ImageView) view.findViewById(R.id.iv);
        GifViewLayout gifViewLayout = (GifViewLayout) view.findViewById(R.id.timeline_gif_layout);
        ImageLoaderHelper.displayImage(R.drawable.icon_default, iv, timeline.getImgURL());
        view.setOnClickListener(listener);
        List<PasterGifElement> pasterGifElements = timeline.getGifPasterList();
        // The new row's sticker layout is emptied before the stickers are added.
        gifViewLayout.removeAllViews();
        // A null or empty sticker list leaves the row with just its image.
        if (pasterGifElements != null && pasterGifElements.size() > 0) {
            for (PasterGifElement pasterGifElement : pasterGifElements) {
                ImageUtils.addGif(getActivity(), gifViewLayout, pasterGifElement);
            }
        }
        llParent.addView(view);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivRight:
                startActivity(new Intent(getActivity(), SettingActivity.class));
                break;
            case R.id.rlFans:
                FollowActivity.toFollowActivity(getActivity(), userId, userName, FollowActivity.TYPE_FOLLOWER);
                break;
            case R.id.rlFocusOn:
                FollowActivity.toFollowActivity(getActivity(), userId, userName, FollowActivity.TYPE_FOLLOWING);
                break;
            case R.id.rlDirectMessages:
                // 私信
                MessageActivity.toMessageActivity(getActivity(), userId, newMsg);
                break;
            default:
                break;
        }
    }

    /**
     * 更新最新消息数
     */
    private void updataNewMessageUI() {
        // Counter colours depend on both the profile and a message snapshot; if either is missing,
        // or either numbers block is null, nothing changes.
        if (userHome != null && newMsg != null) {
            UserHome.Numbers homeNumbers = userHome.getNumbers();
            CheckNewMessage.NewMessageNumbers newMsgNumbers = newMsg.getNumbers();
            if (homeNumbers == null || newMsgNumbers == null) {
                return;
            } else {
                if (newMsg.isFollowerUpdated()) {
                    // The follower count is parsed and printed again, so a value such as "0012" is
                    // shown as "12"; a non-numeric value throws NumberFormatException.
                    int num = Integer.parseInt(homeNumbers.getFollowerCount());
                    tvFansNum.setText(String.valueOf(num));
                    tvFansNum.setTextColor(getActivity().getResources().getColor(R.color.title_blue));
                } else {
                    tvFansNum.setTextColor(getActivity().getResources().getColor(R.color.login_edit_text));
                }

                if (newMsg.isMessageUpdated()) {
                    // The badge sums five kinds of new item, e.g. 2 direct messages, 1 follower, 0
                    // likes, 3 comments and 0 notices show 6 in blue.
                    int num = newMsgNumbers.getNewDirectMessageCount() + newMsgNumbers.getNewFollowerCount() +
                            newMsgNumbers.getNewLikesCount() + newMsgNumbers.getNewCommentsCount()
                            + newMsgNumbers.getNewSysNotifyCount();
                    tvDirectMessagesNum.setText(String.valueOf(num));
                    if (num == 0) {
                        tvDirectMessagesNum.setTextColor(getActivity().getResources().getColor(R.color.login_edit_text));
                    } else {
                        tvDirectMessagesNum.setTextColor(getActivity().getResources().getColor(R.color.title_blue));
                    }
                } else {
                    // When no message update is flagged, the colour goes grey but the text keeps
                    // its last value.
                    tvDirectMessagesNum.setTextColor(getActivity().getResources().getColor(R.color.login_edit_text));
                }
            }
        }
    }

    /**
     * Uses the Handler default constructor, so it is bound to the Looper of the thread that
     * constructs the fragment; messages run there one at a time.
     */
    private class MeHandler extends Handler {

        protected static final int MSG_UPDATE_UI = 0x001;
        protected static final int MSG_GET_DATA = 0x002;
        protected static final int MSG_UPDATE_NEW_UI = 0x003;

        private WeakReference<FragmentMe> weakReference;
        private int currentItem = 0;

        protected MeHandler(WeakReference<FragmentMe> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            FragmentMe fragment = weakReference.get();
            // When the referenced fragment has been garbage-collected, the message is dropped.
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE_UI:
                        // No break follows, so a full redraw is always followed by the new-message
                        // overlay; otherwise the plain counts set by updateUI would replace the
                        // highlighted ones.
                        updateUI();
                    case MSG_UPDATE_NEW_UI:
                        updataNewMessageUI();
                        break;
                    case MSG_GET_DATA:
                        refreshHome();
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
