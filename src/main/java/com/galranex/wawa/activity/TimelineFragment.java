/*
 * Shows one timeline post in full, with its image, tags, GIF stickers, like strip and paged
 * comments, and lets the user follow the owner, like, share, comment with an emoticon, and delete
 * their own comments or post. Much of the work funnels through TimelineHandler: network callbacks
 * and view listeners post message codes, and the handler updates the shared timeline object,
 * commentsList and views on its looper. A refresh runs refreshData, whose finish queues requests
 * for the like list and the first comment page, then a full rebind through initViewData and
 * initListener. The comment box, emoticon panel and soft keyboard share the hideEmotion,
 * isKeyBoardVisible and disablePane state, kept in step by focusOnComment and a global layout
 * listener. Likes, comments and the post are written through DBUtils, and the offline path reads
 * them back.
 */
package com.galranex.wawa.activity;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.galranex.wawa.Listeners;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Comment;
import com.galranex.wawa.model.DirectMessageList;
import com.galranex.wawa.model.Emoticons;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LikeList;
import com.galranex.wawa.model.LikeResult;
import com.galranex.wawa.model.PostComment;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.SignInResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineResult;
import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.model.event.CommentsList;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.provider.DBUtils;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.DensityUtil;
import com.galranex.wawa.util.EmoticonsUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.util.NetworkUtil;
import com.galranex.wawa.util.PreferencesUtil;
import com.galranex.wawa.util.ViewUtil;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.CommonBottomDialog;
import com.galranex.wawa.view.GifView;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.HorizontalProgressBarWithNumber;
import com.galranex.wawa.view.LikeListLayout;
import com.galranex.wawa.view.RecyclerScrollView;
import com.galranex.wawa.view.SquaredImageView;
import com.galranex.wawa.view.SystemItemsDialog;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.galranex.wawa.widget.CommonViewHolder;
import com.galranex.wawa.widget.FullyLinearLayoutManager;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;
import com.umeng.analytics.MobclickAgent;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

import pl.droidsonroids.gif.GifDrawable;

/**
 * Builds its whole view once in onCreate and hands that same view back from onCreateView. It
 * expects a Bundle with a serializable "timeline" and an int "mode", and its host must be a
 * TimelineActivity because onTimelineChanged casts to it.
 */
public class TimelineFragment extends Fragment {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Inflating here rather than in onCreateView keeps one view tree, with its listeners and
        // loaded images, for the fragment's whole life; initView and initEvents need this view and
        // so must run after this line.
        contentView = View.inflate(getActivity(), R.layout.fragment_timeline, null);
        initView(contentView);
        initEvents();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The cached view may still sit in the parent from an earlier onCreateView, and a view
        // that has a parent cannot be added to another, so it is detached before being returned.
        ViewGroup vg = (ViewGroup) contentView.getParent();
        if (vg != null) {
            vg.removeView(contentView);
        }
        return contentView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so MobclickAgent records the time spent on this page
        // under TAG.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
        // Closes the soft keyboard whenever the page leaves the foreground, so it does not stay
        // open over the next screen.
        hideKeyBoard();
    }

    /**
     * Also serves as the page name reported to MobclickAgent and as the log tag.
     */
    public static final String TAG = "FragmentTimeline";
    private View contentView;
    private ImageView userImage;
    private TextView userName;
    private TextView postTime;
    private ImageView prettyImage;
    private ImageView ivLevel;
    private ImageView followButton;
    private SquaredImageView timelineImage;
    private TagViewLayout tagLayout;
    private GifViewLayout gifViewLayout;
    private TextView timelineText;
    private ImageView likedImage;
    private TextView likeCount;
    private TextView shareCount;
    private LinearLayout userImageLayout;
    private LinearLayout userInfoLayout;
    private LinearLayout likeButton;
    private LinearLayout shareButton;
    private LinearLayout messageButton;
    private ImageView messageImage;
    private ImageView heart;
    private LinearLayout parentLayout;

    private RecyclerView mRecyclerView;

    private LikeListLayout like_user_layout;
    private HorizontalProgressBarWithNumber progressBar;
    private RecyclerScrollView scrollView;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Read from the "mode" argument in initView.
     */
    private int mode;
    private View disablePane;
    private LinearLayout emoticonsCover;
    private EditText etComment;
    /**
     * True while the emoticon panel counts as hidden; the emoji button toggles it, focusOnComment
     * sets it, and the layout listener closes the comment input on keyboard hide only when it is
     * true.
     */
    private boolean hideEmotion = true;
    private ImageView ivCommentEmoji;
    /**
     * Created when the fragment object is constructed, so its messages run on that thread's
     * looper; the weak reference lets a late message find the fragment gone and do nothing.
     */
    private TimelineHandler handler = new TimelineHandler(new WeakReference<>(this));

    private FullyLinearLayoutManager mLinearLayoutManager;
    private NormalRecyclerViewAdapter mRecyclerAdapter;
    private Emoticons emoticons;// 表情包所在
    private LayoutInflater mInflater;// 用于表情栏加载view
    /**
     * Set when MSG_UPDATE_DATA starts a refresh and cleared by MSG_UPDATE_VIEW, so a pull while a
     * request is running does not start a second one.
     */
    private Boolean isRefreshing = false;
    /**
     * Replaced by refreshData's network callback and read by the handler and every listener;
     * volatile so the swapped reference written on one thread is seen by the others.
     */
    private volatile Timeline timeline;
    private boolean timelineInfoUpdated = false;
    /**
     * Backing list of the comments adapter: getComments fills it page by page, postComment
     * prepends, MSG_DELETE_COMMENT removes, and the offline path replaces it with a new list from
     * DBUtils.
     */
    private List<Comment> commentsList;
    /**
     * Cursor for the next comment page as returned by the server; the scroll listener loads more
     * only while it is positive, so 0 means no further page.
     */
    private int nextCommentsID = 0;
    /**
     * Image name of the chosen emoticon, sent as content_emoji; empty means none, and
     * showEmotionView, hideEmotionView and resetComment all set it back to empty.
     */
    private String curEmoji = "";
    private String curTimelineID = "";
    /**
     * Guards postComment so a second tap cannot send while a post is in flight; resetComment
     * clears it from the request's onFinish.
     */
    private boolean isPosting = false;
    /**
     * True from the start of getComments until its callback, so scrolling at the bottom does not
     * fire overlapping page requests.
     */
    private boolean fetchingComments;
    /**
     * Comment being replied to, set by tapping a comment row; 0 means a top-level comment and
     * leaves reply_id out of the request.
     */
    private int curReplyId;
    private int keyboardHeight;// 实际软键盘高度
    /**
     * Last keyboard state seen by the global layout listener, so focusOnComment runs once per show
     * or hide rather than on every layout pass.
     */
    private boolean isKeyBoardVisible;// 是否处于唤起状态
    /**
     * Kept so initListener can remove the previous listener before adding a new one on each
     * rebind.
     */
    private ViewTreeObserver.OnScrollChangedListener commentsScrollListener;

    /**
     * Runs each UI change that follows a network result or a queued action; callers post a message
     * code and, where needed, a payload in obj or arg1.
     */
    private class TimelineHandler extends Handler {
        /**
         * Each code maps to one branch of handleMessage; MSG_UPDATE_LIKE and MSG_UPDATE_UNLIKE
         * carry a LikeResult in obj, MSG_DELETE_COMMENT carries the comment ID in arg1.
         */
        protected static final int MSG_UPDATE_DATA = 5;
        protected static final int MSG_UPDATE_VIEW = 6;
        protected static final int MSG_UPDATE_LIKE = 9;
        protected static final int MSG_UPDATE_UNLIKE = 16;
        protected static final int MSG_UPDATE_FOLLOW = 17;
        protected static final int MSG_UPDATE_UNFOLLOW = 18;
        protected static final int MSG_UPDATE_LIKE_LAYOUT = 19;
        protected static final int MSG_UPDATE_LIKE_LIST = 20;
        protected static final int MSG_UPDATE_COMMENTS_DATA = 21;
        protected static final int MSG_UPDATE_COMMENTS_LAYOUT = 22;
        protected static final int MSG_POST_COMMENT = 23;
        protected static final int MSG_DELETE_COMMENT = 24;
        protected static final int MSG_DELETE_TIMELINE = 25;

        private int currentItem = 0;
        private WeakReference<TimelineFragment> weakReference;

        protected TimelineHandler(WeakReference<TimelineFragment> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            // Messages that arrive after the fragment has been collected are dropped here.
            TimelineFragment fragment = weakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_UPDATE_DATA:
                        // The refresh is claimed on the handler's thread; refreshData's onFinish
                        // later posts MSG_UPDATE_VIEW, which releases it.
                        if (!isRefreshing) {
                            LogUtil.d(TAG, "refreshing data");
                            isRefreshing = true;
                            refreshData();
                        }
                        break;
                    case MSG_UPDATE_VIEW:
                        // Ends the refresh: stops the pull header, then rebuilds every view and
                        // listener from the timeline object, which refreshData may have replaced.
                        isRefreshing = false;
                        ptrFrame.refreshComplete();
                        initViewData();
                        initListener();
                        break;
                    case MSG_UPDATE_LIKE:
                        // Sent by likeAnimation when the heart animation ends, carrying the
                        // server's new counts; the local object and counter are updated before the
                        // current user is added to the like strip.
                        LikeResult result = (LikeResult) msg.obj;
                        if (timeline != null) {
                            timeline.setLiked(true);
                            timeline.setLikedCount(result.getLikedCount());
                            timeline.setFormattedLikedCount(result.getFormattedLikedCount());
                            likedImage.setImageResource(R.drawable.icon_liked);
                            likeCount.setText(timeline.getFormattedLikedCount());
                        }
                        insertMeToLikeList();
                        break;
                    case MSG_UPDATE_UNLIKE:
                        // Sent straight from the unlike response with no animation; mirrors the
                        // like branch, then drops the current user from the like strip.
                        LikeResult result1 = (LikeResult) msg.obj;
                        if (timeline != null) {
                            timeline.setLiked(false);
                            timeline.setLikedCount(result1.getLikedCount());
                            timeline.setFormattedLikedCount(result1.getFormattedLikedCount());
                            likedImage.setImageResource(R.drawable.icon_like);
                            likeCount.setText(timeline.getFormattedLikedCount());
                        }
                        removeMeFromLikeList();
                        break;
                    case MSG_UPDATE_FOLLOW:
                        if (timeline != null) {
                            timeline.getOwner().setFollowed(1);
                            followButton.setImageResource(R.drawable.btn_unfollow);
                        }
                        break;
                    case MSG_UPDATE_UNFOLLOW:
                        if (timeline != null) {
                            timeline.getOwner().setFollowed(0);
                            followButton.setImageResource(R.drawable.btn_follow);
                        }
                        break;
                    case MSG_UPDATE_COMMENTS_LAYOUT:
                        // The adapter is pointed at the current commentsList each time because the
                        // offline path assigns a new list object after the adapter was built.
                        mRecyclerAdapter.notifyDataSetChanged(commentsList);
                        break;
                    case MSG_UPDATE_LIKE_LAYOUT:
                        // Fills the like strip with as many avatars as fit, keeping one slot for a
                        // count badge. Example: a measured width of 350 px and 35 dp at density 2
                        // (70 px) give limitCount 350 / 70 - 1 = 4; with 10 likes and 12 listed
                        // users, 4 avatars are drawn and the badge reads 10 - 4 = 6.
                        List<UserBasicProfile> likeList = timeline.getLikeList();
                        if (likeList == null || likeList.isEmpty()) {
                            like_user_layout.setVisibility(View.GONE);
                        } else {
                            like_user_layout.setVisibility(View.VISIBLE);
                            long realCount = timeline.getLikedCount();
                            Context context = getActivity();
                            int width = like_user_layout.getMeasuredWidth();
                            int childWidth = DensityUtil.dip2px(context, 35);
                            int childHeight = DensityUtil.dip2px(context, 30);
                            // Depends on the strip's measured width, so it reflects the last
                            // layout pass of that view.
                            int limitCount = width / childWidth - 1;
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(childWidth, childHeight);
                            like_user_layout.removeAllViews();
                            // Bounded by the server's total, the users actually listed and the
                            // slots that fit, whichever is smallest.
                            for (int i = 0; i < Math.min(realCount, Math.min(likeList.size(), limitCount)); i++) {
                                UserBasicProfile info = likeList.get(i);
                                RelativeLayout user_layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.like_user_item, null);
                                CircleImageView imageView = (CircleImageView) user_layout.findViewById(R.id.ivHeader);
                                imageView.setImageResource(R.drawable.icon_default_header);
                                ImageLoaderHelper.displayImage(imageView, info.getProfileImgURL(),
                                        WawaApplication.displayImageUserOptions);

                                ImageView ivLevel = (ImageView) user_layout.findViewById(R.id.ivLevel);
                                AppInfoUtil.setUserLevelImage(ivLevel, info.getUserLevel(), info.isOfficial());
                                like_user_layout.addView(user_layout, lp);
                                // The tag carries the user so likeUserClickListener can open that
                                // profile.
                                user_layout.setTag(info);
                                user_layout.setOnClickListener(likeUserClickListener);
                            }
                            // The badge appears only when more people liked than slots fit;
                            // tapping it opens the full like list screen with this timeline.
                            if (realCount > limitCount) {
                                RelativeLayout user_count_layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.like_user_count_item, null);
                                TextView like_user_count = (TextView) user_count_layout.findViewById(R.id.like_user_count);
                                like_user_count.setText(realCount - limitCount + "");
                                like_user_layout.addView(user_count_layout, lp);
                                user_count_layout.setOnClickListener(otherLikeClickListener);
                            }
                        }
                        break;
                    case MSG_UPDATE_LIKE_LIST:
                        getLikeList();
                        break;
                    case MSG_UPDATE_COMMENTS_DATA:
                        getComments(0);
                        break;
                    case MSG_POST_COMMENT:
                        // Reads the comment text when the message runs, together with the reply
                        // target and emoticon chosen so far.
                        postComment(curTimelineID, curReplyId, etComment.getText().toString(), curEmoji);
                        break;
                    case MSG_DELETE_COMMENT:
                        // The deleted comment is found by its ID, since the list may have changed.
                        for (int i = 0; i < commentsList.size(); i++) {
                            if (commentsList.get(i).getCommentID() == msg.arg1) {
                                commentsList.remove(i);
                                break;
                            }
                        }
                        mRecyclerAdapter.notifyDataSetChanged(commentsList);
                        break;
                    case MSG_DELETE_TIMELINE:
                        // Posted by postDeleteTimeline after the server accepts the deletion, so
                        // the hosting activity closes with the post.
                        getActivity().finish();
                        break;
                }
            }
        }
    }

    /**
     * Reads the arguments, finds the views and wires the comment box, pull-to-refresh and emoticon
     * panel. The timeline argument must be present, since initEvents and the offline runnable read
     * it right after.
     */
    protected void initView(View root) {
        Bundle b = getArguments();
        if (b != null) {
            mode = b.getInt("mode");
            timeline = (Timeline) b.getSerializable("timeline");
        }
        scrollView = (RecyclerScrollView) root.findViewById(R.id.scrollView);
        // This container is what getTimelineBitmap in shareListener captures.
        timelineLayout = root.findViewById(R.id.timeline_image_layout);

        commentsList = new ArrayList<>();
        emoticons = EmoticonsUtil.getInstance().getEmoticons();
        mInflater = LayoutInflater.from(getActivity());
        root.findViewById(R.id.send).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                focusOnComment(false);
                // The input is closed first; the post itself is queued to the handler, which reads
                // the text when it runs.
                handler.sendEmptyMessage(TimelineHandler.MSG_POST_COMMENT);
            }
        });
        ptrFrame = (PtrClassicFrameLayout) root.findViewById(R.id.share_ptrframe);
        // Horizontal drags, such as swiping the emoticon pager, do not start a pull.
        ptrFrame.disableWhenHorizontalMove(true);
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // A pull while a refresh is running is only logged, not queued.
                if (!isRefreshing) {
                    handler.sendMessage(handler.obtainMessage(TimelineHandler.MSG_UPDATE_DATA));
                } else {
                    LogUtil.d(TAG, "still refreshing");
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Allows a pull only when the content is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }

        });

        userImage = (ImageView) root.findViewById(R.id.ivHeader);
        ivLevel = (ImageView) root.findViewById(R.id.ivLevel);
        userName = (TextView) root.findViewById(R.id.user_name);
        postTime = (TextView) root.findViewById(R.id.post_time);
        prettyImage = (ImageView) root.findViewById(R.id.user_pretty_button);
        followButton = (ImageView) root.findViewById(R.id.user_follow_button);
        timelineText = (TextView) root.findViewById(R.id.timeline_text);
        likedImage = (ImageView) root.findViewById(R.id.timeline_like_image);
        likeCount = (TextView) root.findViewById(R.id.timeline_like_count);
        shareCount = (TextView) root.findViewById(R.id.timeline_share_count);
        timelineImage = (SquaredImageView) root.findViewById(R.id.timeline_image);
        tagLayout = (TagViewLayout) root.findViewById(R.id.timeline_tag_layout);
        gifViewLayout = (GifViewLayout) root.findViewById(R.id.timeline_gif_layout);
        progressBar = (HorizontalProgressBarWithNumber) root.findViewById(R.id.timeline_progressbar);
        userImageLayout = (LinearLayout) root.findViewById(R.id.user_image_layout);
        // Gives the header row the initial focus rather than the comment box.
        userImageLayout.requestFocus();
        userInfoLayout = (LinearLayout) root.findViewById(R.id.user_info_layout);
        likeButton = (LinearLayout) root.findViewById(R.id.timeline_like_btn);
        shareButton = (LinearLayout) root.findViewById(R.id.timeline_share_btn);
        messageButton = (LinearLayout) root.findViewById(R.id.timeline_message_btn);
        messageImage = (ImageView) root.findViewById(R.id.timeline_message_image);
        heart = (ImageView) root.findViewById(R.id.timeline_heart);
        like_user_layout = (LikeListLayout) root.findViewById(R.id.like_user_layout);
        disablePane = root.findViewById(R.id.diablePane);
        // The pane covers the page while commenting; tapping it discards the draft and closes the
        // keyboard and panel.
        disablePane.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                resetComment();
                focusOnComment(false);
            }
        });
        mRecyclerView = (RecyclerView) root.findViewById(R.id.recycler_view);
        parentLayout = (LinearLayout) root.findViewById(R.id.llParent);
        emoticonsCover = (LinearLayout) root.findViewById(R.id.llEmoticons);
        // Starts the emoticon panel at this dimension's height; checkKeyboardHeight later resizes
        // it to the measured keyboard height.
        float popUpheight = getResources().getDimension(R.dimen.keyboard_height);
        changeKeyboardHeight((int) popUpheight);
        initPopView();
        // Must come after emoticonsCover is found, since the listener resizes that panel.
        checkKeyboardHeight(parentLayout);

        ivCommentEmoji = (ImageView) root.findViewById(R.id.ivCommentEmoji);
        ivCommentEmoji.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Each tap flips between showing the emoticon panel and returning to the keyboard;
                // the pane stays visible either way.
                disablePane.setVisibility(View.VISIBLE);
                if (hideEmotion) {
                    showEmotionView();
                } else {
                    hideEmotionView();
                }
                hideEmotion = !hideEmotion;
            }
        });
        etComment = (EditText) root.findViewById(R.id.etComment);
        etComment.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Returning false leaves the touch to the EditText's own handling.
                return false;
            }
        });
        etComment.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // An IME_NULL action, the IME send action or an Enter key event all post the
                // comment, the same path as the send button; other actions are left to the default
                // handling.
                if (actionId == EditorInfo.IME_NULL
                        || actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    focusOnComment(false);
                    handler.sendEmptyMessage(TimelineHandler.MSG_POST_COMMENT);
                    handled = true;
                }
                return handled;
            }
        });
        // Without a network the cached likes and comments are shown. The runnable is posted before
        // initEvents queues MSG_UPDATE_DATA, so it runs first, yet after initViewData has built
        // the adapter.
        if (!NetworkUtil.isNetworkAvailable()) {
            // offline: show the cached like list and comments
            handler.post(new Runnable() {

                @Override
                public void run() {
                    List<UserBasicProfile> likedUsers = DBUtils.loadLikedUsers(getContext(),
                            timeline.getTimelineID(), timeline.getSource());
                    timeline.setLikeList(likedUsers);
                    handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_LIKE_LAYOUT);
                    commentsList = DBUtils.loadCommentsForTimeline(getContext(),
                            timeline.getTimelineID(), timeline.getSource());
                    handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_COMMENTS_LAYOUT);
                }
            });
        }

    }

    /**
     * Switches the comment input on or off. On: if the emoticon panel was open, swaps it for the
     * keyboard, then shows the pane. Off: restores resize mode, closes panel, pane and keyboard,
     * and leaves hideEmotion false.
     */
    private void focusOnComment(boolean focus) {
        if (focus) {
            if (!hideEmotion) {
                // The face icon is reset only when no emoticon is chosen, so a chosen one stays on
                // the button.
                if (TextUtils.isEmpty(curEmoji)) {
                    EmoticonsUtil.getInstance().changeImageEmojiSize(getActivity(),
                            ivCommentEmoji, R.drawable.icon_face, false);
                }
                hideEmotion = true;
                etComment.requestFocus();
                showKeyBoard();
            }
            disablePane.setVisibility(View.VISIBLE);
        } else {
            // showEmotionView switches the window to pan mode; closing the input puts it back to
            // resize mode.
            getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            if (TextUtils.isEmpty(curEmoji)) {
                EmoticonsUtil.getInstance().changeImageEmojiSize(getActivity(),
                        ivCommentEmoji, R.drawable.icon_face, false);
            }
            emoticonsCover.setVisibility(View.GONE);
            disablePane.setVisibility(View.GONE);
            hideEmotion = false;
            etComment.clearFocus();
            hideKeyBoard();
        }
    }

    /**
     * Goes from the emoticon panel to typing: resets the icon, discards any chosen emoticon and
     * opens the keyboard on the comment box, which the global layout listener then detects.
     */
    private void hideEmotionView() {
        EmoticonsUtil.getInstance().changeImageEmojiSize(getActivity(),
                ivCommentEmoji, R.drawable.icon_face, false);
        curEmoji = "";
        etComment.requestFocus();
        showKeyBoard();
    }

    private void showEmotionView() {
        // In pan mode the window is not resized for the keyboard; focusOnComment(false) restores
        // resize mode.
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        emoticonsCover.setVisibility(View.VISIBLE);
        EmoticonsUtil.getInstance().changeImageEmojiSize(getActivity(), ivCommentEmoji,
                R.drawable.icon_face_pre, false);
        curEmoji = "";
        etComment.clearFocus();
        hideKeyBoard();
    }

    private void hideKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etComment.getWindowToken(), 0);
    }

    private void showKeyBoard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        // SHOW_FORCED keeps the keyboard up until it is hidden explicitly, which hideKeyBoard
        // does.
        imm.showSoftInput(etComment, InputMethodManager.SHOW_FORCED);
    }


    /**
     * Binds the argument timeline at once so the page shows what it was given, then queues a
     * refresh from the server.
     */
    protected void initEvents() {
        initViewData();
        initListener();
        handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_DATA);
    }

    /**
     * Rebinds every view from the current timeline; it runs once at start and again after each
     * refresh, so each section clears its old children first.
     */
    public void initViewData() {
        curTimelineID = timeline.getTimelineID();
        List<Label> labelList = timeline.getLabelList();
        tagLayout.removeAllViews();
        if (labelList != null && !labelList.isEmpty()) {
            Context context = getActivity();
            for (Label label : labelList) {
                TagView tagView = (TagView) LayoutInflater.from(context).inflate(R.layout.tag_item, null);
                tagView.setTag(label);
                tagView.setText(label.getName());
                // Label direction 0 picks tag type 1; any other direction picks type 4.
                tagView.setTagType(label.getDirection() == 0 ? 1 : 4);
                tagLayout.addView(tagView);
            }
            // Tags stay hidden until the main image finishes or fails to load, so they are not
            // shown over an empty image.
            tagLayout.setVisibility(View.INVISIBLE);
        }

        List<PasterGifElement> gifPasterList = timeline.getGifPasterList();
        gifViewLayout.removeAllViews();
        if (gifPasterList != null && !gifPasterList.isEmpty()) {
            for (PasterGifElement element : gifPasterList) {
                final GifView gifView = (GifView) LayoutInflater.from(getActivity()).inflate(R.layout.gif_item, null);
                gifView.setTag(element);
                // Each GIF sticker view is added at once and filled when its file download
                // finishes; a file that cannot be decoded only logs the error and leaves that
                // sticker empty.
                GifDataDownloader.getInstance().get(element.getImgURL(), new GifDownloadDelegator() {
                    @Override
                    public void onSuccess(String file) {
                        try {
                            File gif = new File(file);
                            GifDrawable gifDrawable = new GifDrawable(gif);
                            gifView.setImageDrawable(gifDrawable);
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                });
                gifViewLayout.addView(gifView);

            }
        }

        ImageLoader.getInstance().displayImage(timeline.getImgURL(), timelineImage, WawaApplication.displayImageOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                tagLayout.setVisibility(View.INVISIBLE);
                progressBar.setVisibility(View.VISIBLE);
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                // On failure the thumbnail is shown instead and the tags are revealed anyway.
                ImageLoader.getInstance().displayImage(timeline.getThumbnailURL(), timelineImage, WawaApplication.displayImageOptions);
                tagLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                tagLayout.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new ImageLoadingProgressListener() {
            @Override
            public void onProgressUpdate(String s, View view, int i, int i1) {
                // Percent loaded from bytes done and total: 512 of 2048 gives 51200 / 2048 = 25.
                int value = (int) ((i * 100) / i1);
                progressBar.setProgress(value);
                LogUtil.d(TAG, "progress:" + value);
            }
        });
        // Own posts show a delete icon and others a message icon, matching what msgListener does
        // on tap.
        messageImage.setImageResource(AppInfoUtil.isSelfUserId(timeline.getOwner().getIntUserID()) ? R.drawable.icon_delete : R.drawable.icon_share_message);

        ImageLoader.getInstance().displayImage(timeline.getOwner().getProfileImgURL(), userImage, WawaApplication.displayImageUserOptions);
        AppInfoUtil.setUserLevelImage(ivLevel, timeline.getOwner().getUserLevel());
        userName.setText(timeline.getOwner().getUserName());
        postTime.setText(DateUtil.readableTimeString(timeline.getCreated()));
        prettyImage.setVisibility(timeline.isRecommended() ? View.VISIBLE : View.INVISIBLE);
        int followed = timeline.getOwner().getFollowed();
        // -1: own timeline, 0: not followed, 1: followed
        switch (followed) {
            case -1:
                followButton.setVisibility(View.INVISIBLE);
                break;
            case 0:
                followButton.setImageResource(R.drawable.btn_follow);
                break;
            case 1:
                followButton.setImageResource(R.drawable.btn_unfollow);
                break;
            default:
                break;
        }
        if (TextUtils.isEmpty(timeline.getDescription())) {
            ((ViewGroup) timelineText.getParent()).setVisibility(View.GONE);
        } else {
            ((ViewGroup) timelineText.getParent()).setVisibility(View.VISIBLE);
            timelineText.setText(timeline.getDescription());
        }
        likedImage.setImageResource(timeline.isLiked() ? R.drawable.icon_liked : R.drawable.icon_like);
        likeCount.setText(timeline.getFormattedLikedCount());
        // A zero count gets its own color; other counts keep the color from the layout.
        if (timeline.getLikedCount() == 0) {
            likeCount.setTextColor(getResources().getColor(R.color.zero_formatted_color));
        }

        // A new manager and adapter are made on every rebind, both bound to the current
        // commentsList.
        mLinearLayoutManager = new FullyLinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mLinearLayoutManager.setSmoothScrollbarEnabled(true);
        mRecyclerView.setLayoutManager(mLinearLayoutManager);
        mRecyclerAdapter = new NormalRecyclerViewAdapter(getActivity(), commentsList);
        mRecyclerView.setAdapter(mRecyclerAdapter);
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mRecyclerView.setScrollingTouchSlop(100);
    }

    /**
     * Attaches click handlers to the views from initViewData; it runs again after each refresh
     * because tag views are recreated then.
     */
    public void initListener() {
        followButton.setOnClickListener(followListener);
        timelineImage.setOnClickListener(imageListener);
        likeButton.setOnClickListener(likeListener);
        shareButton.setOnClickListener(shareListener);
        messageButton.setOnClickListener(msgListener);
        prettyImage.setOnClickListener(showDialogListener);
        userImageLayout.setOnClickListener(gotoHomeListener);
        userInfoLayout.setOnClickListener(gotoHomeListener);

        for (int i = 0; i < tagLayout.getChildCount(); i++) {
            View child = tagLayout.getChildAt(i);
            if (child instanceof TagView) {
                TagView tagView = (TagView) child;
                tagView.setOnClickListener(tagListener);
            }
        }
        // Without this removal each refresh would add another scroll listener, and one scroll to
        // the bottom would fire several page loads.
        if (commentsScrollListener != null) {
            scrollView.getViewTreeObserver().removeOnScrollChangedListener(commentsScrollListener);
        }
        commentsScrollListener = new ViewTreeObserver.OnScrollChangedListener() {
            @Override
            public void onScrollChanged() {
                // Example: view height 1000, scrollY 2000 and content height 3000 give 3000 >=
                // 3000, so the next page loads.
                int scrollY = scrollView.getScrollY();
                int scrollHeight = scrollView.getHeight();
                int measuredHeight = scrollView.getChildAt(0).getMeasuredHeight();
                // load the next page of comments when scrolled to the bottom
                if (!fetchingComments && nextCommentsID > 0 && (scrollHeight + scrollY) >= measuredHeight)
                    getComments(nextCommentsID);
            }
        };
        scrollView.getViewTreeObserver().addOnScrollChangedListener(commentsScrollListener);
    }

    /**
     * Toggles following the post's owner: followed 1 sends unfollow, 0 sends follow, and -1 (own
     * post) sends nothing. On success the local flag is set, the host is told, and the button is
     * updated through the handler.
     */
    public void follow() {
        int followed = timeline.getOwner().getFollowed();
        if (followed == 1) {
            try {
                Map<String, String> requestHashMap = new HashMap<String, String>();
                requestHashMap.put("user_id", timeline.getOwner().getUserID());
                String requestString;
                requestString = JSON.toJSONString(requestHashMap);
                // StringEntity's constructor can throw for an unsupported encoding; the catch logs
                // that and any other failure while building or sending the request.
                StringEntity strEntity = new StringEntity(requestString);
                RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, strEntity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "unfollow success");
                        timeline.getOwner().setFollowed(0);
                        onTimelineChanged();
                        handler.sendMessage(handler.obtainMessage(TimelineHandler.MSG_UPDATE_UNFOLLOW));
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "unfollow exception:" + e.toString());
            }
        } else if (followed == 0) {
            try {
                Map<String, String> requestHashMap = new HashMap<String, String>();
                requestHashMap.put("user_id", timeline.getOwner().getUserID());
                String requestString;
                requestString = JSON.toJSONString(requestHashMap);
                StringEntity strEntity = new StringEntity(requestString);
                RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, strEntity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, getActivity()) {
                    @Override
                    public void onSuccess(ServerResponse serverResponse) {
                        LogUtil.d(TAG, "follow success");
                        timeline.getOwner().setFollowed(1);
                        onTimelineChanged();
                        handler.sendMessage(handler.obtainMessage(TimelineHandler.MSG_UPDATE_FOLLOW));
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "follow exception:" + e.toString());
            }
        }
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            LogUtil.d(TAG, "back");
            getActivity().onBackPressed();
        }
    };

    /**
     * Every tap goes through follow(), which picks follow or unfollow from the owner's current
     * state.
     */
    public View.OnClickListener followListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CommonViewHolder tag = (CommonViewHolder) v.getTag();
            follow();
        }
    };

    /**
     * Plays the heart over the image for a new like and applies the result only when it ends. From
     * 0 to 600 ms the heart grows from half to one and a half times its size; from 600 to 1100 ms
     * it shrinks to nothing, fades to half opacity and moves 40% of the parent's width left and
     * 45% of its height down.
     */
    public void likeAnimation(final LikeResult result) {
        if (heart != null) {
            heart.setVisibility(View.VISIBLE);
            ScaleAnimation sa1 = new ScaleAnimation(0.5f, 1.5f, 0.5f, 1.5f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            sa1.setDuration(600);
            ScaleAnimation sa2 = new ScaleAnimation(1.5f, 0.0f, 1.5f, 0.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation
                    .RELATIVE_TO_SELF, 0.5f);
            sa2.setDuration(500);
            sa2.setStartOffset(600);

            AlphaAnimation aa = new AlphaAnimation(1f, 0.5f);
            aa.setDuration(500);
            aa.setStartOffset(600);

            TranslateAnimation ta = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, 0.0f, Animation.RELATIVE_TO_PARENT, -0.4f, Animation.RELATIVE_TO_PARENT, 0.0f, Animation
                    .RELATIVE_TO_PARENT, 0.45f);
            ta.setDuration(500);
            ta.setStartOffset(600);

            AnimationSet set = new AnimationSet(false);
            set.addAnimation(sa1);
            set.addAnimation(sa2);
            set.addAnimation(aa);
            set.addAnimation(ta);
            set.setInterpolator(new AccelerateInterpolator(1.0f));
            set.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    heart.setVisibility(View.GONE);
                    // Sending the like here holds back the icon, count and like strip until the
                    // animation has finished.
                    handler.sendMessage(handler.obtainMessage(TimelineHandler.MSG_UPDATE_LIKE, result));
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
            heart.startAnimation(set);
        }
    }

    public View.OnClickListener likeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            like();
        }
    };

    /**
     * Sends unlike when the post is already liked, otherwise like, both as a JSON body with
     * timeline_id. Unlike updates the page through MSG_UPDATE_UNLIKE at once; like goes through
     * likeAnimation first.
     */
    public void like() {
        if (timeline.isLiked()) {
            try {
                Map<String, String> requestHashMap = new HashMap<String, String>();
                requestHashMap.put("timeline_id", timeline.getTimelineID());
                String requestString;
                requestString = JSON.toJSONString(requestHashMap);
                StringEntity strEntity = new StringEntity(requestString);
                RequestClient.getInstance().postJson(NetConstants.URL_UNLIKE, strEntity, new HttpSuccessDelegator<LikeResult>(LikeResult.class, getActivity()) {
                    @Override
                    public void onSuccess(LikeResult result) {
                        LogUtil.d(TAG, "unlike success");

                        onTimelineChanged();
                        handler.sendMessage(handler.obtainMessage(TimelineHandler.MSG_UPDATE_UNLIKE, result));
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "unlike exception:" + e.toString());
            }
        } else {
            try {
                Map<String, String> requestHashMap = new HashMap<String, String>();
                requestHashMap.put("timeline_id", timeline.getTimelineID());
                String requestString;
                requestString = JSON.toJSONString(requestHashMap);
                StringEntity strEntity = new StringEntity(requestString);
                RequestClient.getInstance().postJson(NetConstants.URL_LIKE, strEntity, new HttpSuccessDelegator<LikeResult>(LikeResult.class, getActivity()) {
                    @Override
                    public void onSuccess(LikeResult result) {
                        LogUtil.d(TAG, "like success");
                        onTimelineChanged();
                        likeAnimation(result);
                    }
                });
            } catch (Exception e) {
                LogUtil.d(TAG, "like exception:" + e.toString());
            }
        }
    }

    public View.OnClickListener showDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            SystemItemsDialog.showHowToGetRecommendPicDialog(getContext());
        }
    };

    /**
     * Tells single from double taps with a 500 ms window. First tap: counter 1 and a check is
     * scheduled. Second tap within 500 ms: counter 0, like() runs, and the check finds 0 and opens
     * nothing. A lone tap opens PreviewActivity with the timeline and resets the counter.
     */
    public View.OnClickListener imageListener = new View.OnClickListener() {

        private int clickCounter;

        // single tap opens the preview, double tap likes
        @Override
        public void onClick(View v) {
            clickCounter++;
            clickCounter = clickCounter % 2;
            if (clickCounter == 1) {
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (clickCounter == 1) {
                            Intent intent = new Intent(getActivity(), PreviewActivity.class);
                            intent.putExtra("intent timeline", timeline);
                            startActivity(intent);
                            clickCounter = 0;
                        }
                    }
                }, 500);
            } else {
                like();
            }
        }
    };

    private View timelineLayout;

    /**
     * Supplies the common share listener with this page's timeline, image, sticker and tag views,
     * and lets it toggle the watermark view inside tagLayout.
     */
    public View.OnClickListener shareListener = new Listeners.ShareTimelineListener() {

        @Override
        protected void showWatermark(View v) {
            tagLayout.findViewById(R.id.watermark).setVisibility(View.VISIBLE);
        }

        @Override
        protected void hideWatermark(View v) {
            tagLayout.findViewById(R.id.watermark).setVisibility(View.INVISIBLE);
        }

        @Override
        protected Timeline getTimeline(View v) {
            return timeline;
        }

        @Override
        protected Bitmap getTimelineBitmap(View v) {
            // Captures timelineLayout, the container found in initView, rather than the image view
            // alone.
            return ViewUtil.printScreen(timelineLayout);
        }


        @Override
        protected Context getContext() {
            return getActivity();
        }

        @Override
        protected View getTimeLineImageView(View v) {
            return timelineImage;
        }

        @Override
        protected GifViewLayout getGifViewLayout(View v) {
            return gifViewLayout;
        }

        @Override
        protected View getTagViewLayout(View v) {
            return tagLayout;
        }

    };

    /**
     * Loads the latest copy of the post. A returned timeline keeps the current source and relative
     * ID, replaces the field and is saved. onFinish queues the like list, the first comment page
     * and a rebind, in that order, so the rebind happens even when the response holds no timeline.
     */
    public void refreshData() {
        String url = NetConstants.URL_TIMELINE + "/" + timeline.getTimelineID() + "?resp_version=1.1";
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<TimelineResult>(TimelineResult.class, getActivity()) {
            @Override
            public void onSuccess(TimelineResult result) {
                if (result.getTimeline() != null) {
                    Timeline tl = result.getTimeline();
                    // These two values are copied onto the new object before the swap so the
                    // replacement keeps them.
                    tl.setSource(timeline.getSource());
                    tl.setRelativeID(timeline.getRelativeID());
                    timeline = tl;
                    DBUtils.addTimeline(getContext(), timeline);
                }
            }

            @Override
            public void onFinish() {
                //同时更新CommentsList
                handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_LIKE_LIST);
                handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_COMMENTS_DATA);
                handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_VIEW);
            }
        });
    }

    /**
     * Opens the profile of the liked user held in the avatar's tag, parsing its ID as an integer.
     */
    public View.OnClickListener likeUserClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            UserBasicProfile info = (UserBasicProfile) v.getTag();
            if (info != null) {
                OtherHomeActivity.toOtherHomeActivity(getActivity(),
                        Integer.valueOf(info.getUserID()));
            }
        }
    };

    public View.OnClickListener otherLikeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle b = new Bundle();
            b.putSerializable("timeline", timeline);
            Intent intent = new Intent(getActivity(), LikelistActivity.class);
            intent.putExtras(b);
            startActivity(intent);
        }
    };

    /**
     * Fetches the users who liked the post, stores them on the timeline and in the database, and
     * redraws the strip; a response with no user list changes nothing.
     */
    public void getLikeList() {
        String url = NetConstants.URL_LIKE_LIST + "/" + timeline.getTimelineID();
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<LikeList>(LikeList.class, getActivity()) {
            @Override
            public void onSuccess(LikeList result) {
                if (result.getUserList() != null) {
                    // Copying into an ArrayList gives insertMeToLikeList and removeMeFromLikeList
                    // a list they can add to and remove from.
                    List<UserBasicProfile> likedList = new ArrayList<>();
                    likedList.addAll(result.getUserList());
                    timeline.setLikeList(likedList);
                    handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_LIKE_LAYOUT);
                    DBUtils.addLikedUsers(getContext(), timeline.getTimelineID(), timeline.getSource(), likedList, true);
                }
            }
        });
    }

    /**
     * Loads one page of comments: nextID 0 asks for the first page and clears the list, any other
     * value appends the page after it. Comments already in the list are skipped by equals, so an
     * overlapping page adds nothing twice, and the whole list is then saved to the database.
     */
    public void getComments(int nextID) {
        fetchingComments = true;
        String url = NetConstants.URL_COMMENTS + "?timeline_id=" + timeline.getTimelineID();
        if (nextID != 0) {
            url += "&next_id=" + nextID;
        }
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<CommentsList>(CommentsList.class, getActivity()) {
            @Override
            public void onSuccess(CommentsList result) {
                // Example: a first call with 0 returns ten comments and next ID 57; scrolling to
                // the bottom then calls getComments(57). When the server returns 0, the scroll
                // listener stops loading.
                nextCommentsID = result.getNextID();
                //first fetch
                if (nextID == 0) {
                    commentsList.clear();
                }
                List<Comment> list = result.getCommentsList();
                if (list != null && !list.isEmpty()) {
                    for (Comment comment : list) {
                        if (!commentsList.contains(comment)) {
                            commentsList.add(comment);
                        }
                    }
                    DBUtils.addCommentsFromTimeline(getContext(), timeline.getTimelineID(), timeline.getSource(), commentsList, true);
                }
                // Sent even when the page was empty, so a cleared first page still redraws as
                // empty.
                handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_COMMENTS_LAYOUT);
                fetchingComments = false;

            }

            @Override
            public void onFailure(ErrorResponse errorResponse) {
                // Clearing the flag on failure lets the next scroll to the bottom try again.
                fetchingComments = false;
            }
        });
    }


    /**
     * Puts the signed-in user at the front of the like strip after a like, creating the list if
     * the post had none.
     */
    private void insertMeToLikeList() {
        SignInResponse.UserInfo ui = AppInfoUtil.getUserInfoObject();
        UserBasicProfile fi = ui.createUserBasicProfile();
        List<UserBasicProfile> list = timeline.getLikeList();
        if (list == null) {
            list = new ArrayList<UserBasicProfile>(2);
            timeline.setLikeList(list);
        }
        list.add(0, fi);
        handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_LIKE_LAYOUT);
    }

    /**
     * Removes the first entry whose ID matches the signed-in user; the strip is redrawn only when
     * one was found.
     */
    private void removeMeFromLikeList() {
        SignInResponse.UserInfo ui = AppInfoUtil.getUserInfoObject();
        List<UserBasicProfile> list = timeline.getLikeList();
        int uid = ui.getUserID();
        if (list == null || list.isEmpty()) return;
        UserBasicProfile fi = null;
        for (UserBasicProfile f : list) {
            if (f.getUserIntID() == uid) {
                fi = f;
                break;
            }
        }
        if (fi != null) {
            list.remove(fi);
            handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_LIKE_LAYOUT);
        }
    }

    /**
     * Tells the host about changed counts or flags; the host must be a TimelineActivity, as the
     * cast requires.
     */
    private void onTimelineChanged() {
        ((TimelineActivity) getActivity()).onTimelineUpdated(timeline);
    }

    public View.OnClickListener gotoHomeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            OtherHomeActivity.toOtherHomeActivity(getContext(), timeline.getOwner().getIntUserID());
        }
    };

    /**
     * Orders direct messages by creation date, oldest first: it returns 1 when lhs is later than
     * rhs and -1 otherwise, so equal dates give -1, never 0.
     */
    private Comparator timelineComparator = new Comparator<DirectMessageList.DirectMessage>() {
        @Override
        public int compare(DirectMessageList.DirectMessage lhs, DirectMessageList.DirectMessage rhs) {
            Date date1 = DateUtil.stringToDate(lhs.getCreated());
            Date date2 = DateUtil.stringToDate(rhs.getCreated());

            if (date2.before(date1)) {
                return 1;
            } else {
                return -1;
            }
        }
    };

    /**
     * Posts one comment at a time: content and timeline_id are always sent, reply_id only when
     * nonzero and content_emoji only when not blank. On success the new comment goes to the front
     * of the list with the server's counts, and onFinish then clears the draft and the posting
     * flag.
     */
    private void postComment(String timeline_id, int reply_id, String content, String content_emoji) {
        if (!isPosting) {
            isPosting = true;
            try {
                Map<String, String> params = new HashMap<String, String>();
                params.put("content", content);
                params.put("timeline_id", timeline_id);

                if (!content.trim().equals(""))
                    params.put("content", content);
                if (reply_id != 0)
                    params.put("reply_id", String.valueOf(reply_id));
                if (!content_emoji.trim().equals(""))
                    params.put("content_emoji", content_emoji);

                String requestString = JSON.toJSONString(params);
                // StringEntity's default charset is ISO-8859-1, so UTF-8 is given for text outside
                // it.
                StringEntity strEntity = new StringEntity(requestString, "utf-8");
                String url = NetConstants.URL_POST_COMMENTS;
                RequestClient.getInstance().postJson(url, strEntity, new HttpSuccessDelegator<PostComment>(PostComment.class, getActivity()) {
                    @Override
                    public void onSuccess(PostComment comment) {
                        commentsList.add(0, comment.getComments());
                        timeline.setCommentsCount(comment.getCommentsCount());
                        timeline.setFormattedCommentsCount(comment.getFormattedCommentsCount());
                        onTimelineChanged();
                        // Called before the layout message below is sent; scrollToUp's nested post
                        // is what makes it measure after that message.
                        scrollToUp();
                        handler.sendEmptyMessage(TimelineHandler.MSG_UPDATE_COMMENTS_LAYOUT);
                    }

                    @Override
                    public void onFinish() {
                        super.onFinish();
                        resetComment();
                    }
                });
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
    }
    
    // scrolls the scroll view so that the comment list is at the top
    private void scrollToUp(){
    	// The outer runnable runs before MSG_UPDATE_COMMENTS_LAYOUT, which postComment sends after
    	// this call; the inner one is queued behind that message on the main looper, so the list
    	// holds the new row when measured. The offset is the list's screen top minus the scroll
    	// view's: list at 900 and scroll view at 150 scroll down by 750.
    	scrollView.post(new Runnable() {
            @Override
            public void run() {
               scrollView.post(new Runnable() {
            	  
                   @Override
                   public void run() {
                	   int[] recyclerPosition =new int[2]; 
                	   mRecyclerView.getLocationOnScreen(recyclerPosition);
                	   int[] scrollPostion=new int[2]; 
                	   scrollView.getLocationOnScreen(scrollPostion);
                        scrollView.smoothScrollBy(0, recyclerPosition[1]-scrollPostion[1]);
                   }
                });
            }
        });
    }


    /**
     * Clears the draft after a post finishes or the pane is tapped, and releases isPosting so the
     * next comment can be sent.
     */
    private void resetComment() {
        isPosting = false;
        etComment.setText("");
        etComment.setHint(getString(R.string.add_comment));
        curReplyId = 0;
        curEmoji = "";
        EmoticonsUtil.getInstance().changeImageEmojiSize(getActivity(),
                ivCommentEmoji, R.drawable.icon_face, false);
    }
    
    /**
     * Asks the server to delete a comment by appending its ID to the URL with no body; the counts
     * are updated and the row removed only on success.
     */
    private void postDeleteComments(int commentId){
    	String url=NetConstants.URL_DELETE_COMMENTS+commentId;
    	RequestClient.getInstance().postJson(url, null, new HttpSuccessDelegator<PostComment>(PostComment.class,getActivity()){

			@Override
			public void onSuccess(PostComment t) {
	            timeline.setCommentsCount(t.getCommentsCount());
	            timeline.setFormattedCommentsCount(t.getFormattedCommentsCount());
	            onTimelineChanged();
	            // The counts come from the server. The row itself is removed by the handler.
	            handler.sendMessage(handler.obtainMessage(TimelineHandler.MSG_DELETE_COMMENT, commentId, 0));
			}
    		
    		
    	});
    }

    /**
     * Shows the comments in list order, with postComment placing new ones at index 0. A tap
     * replies to a comment, a tap on the avatar opens that user, and a long press offers deletion.
     */
    public class NormalRecyclerViewAdapter extends
            RecyclerView.Adapter<NormalRecyclerViewAdapter.NormalTextViewHolder> {

        private final LayoutInflater mLayoutInflater;
        private final Context mContext;
        private List<Comment> commentList;

        public NormalRecyclerViewAdapter(Context context, List<Comment> list) {
            mContext = context;
            mLayoutInflater = LayoutInflater.from(context);
            commentList = list;
        }

        /**
         * Repoints the adapter before redrawing, because commentsList may be a different object
         * from the one it was built with.
         */
        public void notifyDataSetChanged(List<Comment> commentList) {
            this.commentList = commentList;
            notifyDataSetChanged();
        }

        @Override
        public NormalTextViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new NormalTextViewHolder(mLayoutInflater.inflate(R.layout.timeline_comments_item, parent, false));
        }

        @Override
        public void onBindViewHolder(NormalTextViewHolder holder, int position) {
            Comment comment = commentList.get(position);
            if (comment != null) {
                // Holders are reused, so the emoticon image starts hidden and is shown again only
                // for a matching comment.
                holder.gifImage.setVisibility(View.GONE);
                holder.commentContent.setVisibility(View.GONE);
                holder.userName.setText(comment.getUserName());
                holder.commentTime.setText(DateUtil.readableTimeString(comment.getCreated()));

                ImageLoader.getInstance().displayImage(comment.getProfileImgURL(), holder.userImage, WawaApplication.displayImageUserOptions);
                AppInfoUtil.setUserLevelImage(holder.ivLevel, comment.getUserLevel());

                String replyUserName = comment.getReplyUserName();
                holder.commentContent.setVisibility(View.VISIBLE);
                // A reply starts with a three-character prefix, then the replied user's name and a
                // colon; the span from 3 to 3 plus the name's length colors just the name.
                // Example: a name of 4 characters gives a span from 3 to 7.
                if (!TextUtils.isEmpty(replyUserName)) {
                    String txt = "回复 " + comment.getReplyUserName() + "：" + comment.getContent();
                    SpannableString sp = new SpannableString(txt);
                    sp.setSpan(new ForegroundColorSpan(getActivity().getResources().getColor(
                            R.color.dialog_login_title)), 3, comment.getReplyUserName().length() + 3, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
                    holder.commentContent.setText(sp);
                } else {
                    holder.commentContent.setText(comment.getContent());
                }
                String content_emoji = comment.getContent_emoji();
                if (!TextUtils.isEmpty(content_emoji)) {
                    // Linear search of the emoticon image names; a match gives the image resource
                    // at the same index, and no match leaves the image hidden.
                    for (int i = 0; i < emoticons.getImgName().size(); i++) {
                        if (emoticons.getImgName().get(i).equals(comment.getContent_emoji())) {
                            holder.gifImage.setVisibility(View.VISIBLE);
                            holder.gifImage.setImageResource(emoticons.getPngId().get(i));
                        }
                    }
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list counts as empty.
            return commentList == null ? 0 : commentList.size();
        }

        public class NormalTextViewHolder extends RecyclerView.ViewHolder {

            CircleImageView userImage;
            TextView userName;
            TextView commentContent;
            TextView commentTime;
            ImageView ivLevel;
            ImageView gifImage;
            RelativeLayout comment_info_layout;

            NormalTextViewHolder(View view) {
                super(view);
                userImage = (CircleImageView) view.findViewById(R.id.ivHeader);
                ivLevel = (ImageView) view.findViewById(R.id.ivLevel);
                userName = (TextView) view.findViewById(R.id.user_name);
                commentContent = (TextView) view.findViewById(R.id.comment_content);
                commentTime = (TextView) view.findViewById(R.id.comment_time);
                gifImage = (ImageView) view.findViewById(R.id.gifImage);
                comment_info_layout = (RelativeLayout) view.findViewById(R.id.comment_info_layout);
                // tap a comment to reply to it
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        LogUtil.d(TAG, "onClick--> position = "
                                + getPosition());
                        // getPosition gives the row's place in commentList; that comment's ID
                        // becomes the reply target and its user name the hint.
                        curReplyId = commentList
                                .get(getPosition()).getCommentID();
                        etComment.setHint("@"
                                + commentList.get(getPosition()).getUserName());
                        focusOnComment(true);
                    }
                });

                userImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int id = commentList.get(getPosition()).getUserID();
                        OtherHomeActivity.toOtherHomeActivity(getActivity(), id);
                    }
                });

                view.setOnLongClickListener(new View.OnLongClickListener() {

                    @Override
                    public boolean onLongClick(View v) {
                        // The long-pressed comment's ID is handed to the delete dialog.
                        showDeleteCommentDialog(commentList.get(getPosition()).getCommentID());
                        return true;
                    }
                });
            }
        }
    }

    /**
     * Last measured gap between the root view's height and the visible frame's bottom.
     */
    int previousHeightDiffrence = 0;

    /**
     * Infers the keyboard from layout changes: a gap over 100 px between the root view's height
     * and the visible frame's bottom counts as open. Example: root 1920 and bottom 1100 give 820,
     * so the panel is sized to 820 and the input opens; a gap back at 100 or less closes it if the
     * panel is hidden.
     */
    private void checkKeyboardHeight(final View parentLayout) {
        parentLayout.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {

                    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
                    @Override
                    public void onGlobalLayout() {
                        Rect r = new Rect();
                        parentLayout.getWindowVisibleDisplayFrame(r);

                        int screenHeight = parentLayout.getRootView().getHeight();
                        int heightDifference = screenHeight - r.bottom;

                        previousHeightDiffrence = heightDifference;
                        // Layout passes can arrive while the fragment has no activity;
                        // focusOnComment needs the activity, so nothing is done then.
                        if (getActivity() != null) {
                            if (heightDifference > 100) {

                                if (!isKeyBoardVisible) {
                                    isKeyBoardVisible = true;
                                    changeKeyboardHeight(heightDifference);
                                    focusOnComment(true);
                                }

                            } else {

                                if (isKeyBoardVisible) {
                                    isKeyBoardVisible = false;
                                    if (hideEmotion) {
                                        focusOnComment(false);
                                    }
                                }

                            }
                        }
                    }
                });
    }

    /**
     * Sizes the emoticon panel to the keyboard height so switching between the two keeps the same
     * height; values of 100 px or less are ignored.
     */
    private void changeKeyboardHeight(int height) {
        if (height > 100) {
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) emoticonsCover
                    .getLayoutParams();
            layoutParams.height = height;
        }
    }

    /**
     * Builds the emoticon pager, with one page per eight emoticons and one radio button per page
     * as its indicator.
     */
    private void initPopView() {

        ViewPager pager = (ViewPager) emoticonsCover.findViewById(R.id.emoticonsViewPager);
        // Keeps up to three pages on each side of the current one alive.
        pager.setOffscreenPageLimit(3);
        ArrayList<String> paths = new ArrayList<String>();

        for (short i = 0; i < emoticons.getImgName().size(); i++) {
            paths.add(emoticons.getImgName().get(i));
        }
        final EmoticonsPagerAdapter adapter = new EmoticonsPagerAdapter(getActivity(), paths);
        pager.setAdapter(adapter);
        final RadioGroup group = (RadioGroup) emoticonsCover.findViewById(R.id.emoticonsRadiogroup);
        // 初始化radiogroup
        for (int i = 0; i < adapter.getCount(); i++) {
            RadioButton radioButton = (RadioButton) mInflater.inflate(R.layout.radiobutton_banner, group, false);
            radioButton.setFocusable(false);
            group.addView(radioButton);
            // The first page's indicator starts checked.
            if (i == 0) {
                radioButton.setChecked(true);
            }
        }
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int state) {
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // The indicator follows the page being scrolled; position is already below the
                // page count, so the modulo leaves it as it is.
                int index = position % adapter.getCount();
                ((RadioButton) group.getChildAt(index)).setChecked(true);
            }

            @Override
            public void onPageSelected(int position) {
            }

        });
    }

    /**
     * Splits the emoticon names into pages of eight, each shown as a grid by EmoticonsGridAdapter.
     */
    public class EmoticonsPagerAdapter extends PagerAdapter {
        ArrayList<String> emoticons;
        private static final int NO_OF_EMOTICONS_PER_PAGE = 8;
        Context ctx;

        public EmoticonsPagerAdapter(Context ct, ArrayList<String> ems) {
            emoticons = ems;
            ctx = ct;
        }

        @Override
        public int getCount() {
            // Rounds up so a partial last page still gets a page: 20 emoticons give ceil(2.5) = 3
            // pages holding 8, 8 and 4; zero emoticons give zero pages.
            return (int) Math.ceil(emoticons.size() / 8.0);
        }


        @Override
        public Object instantiateItem(View collection, int position) {
            LayoutInflater inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.emoticons_grid, null);
            // Page p covers indices p*8 to p*8+7, cut off at the end of the list.
            int initialPosition = position * NO_OF_EMOTICONS_PER_PAGE;
            ArrayList<String> emoticonsInAPage = new ArrayList<String>();

            for (int i = initialPosition; i < initialPosition + NO_OF_EMOTICONS_PER_PAGE
                    && i < emoticons.size(); i++) {
                emoticonsInAPage.add(emoticons.get(i));
            }
            GridView grid = (GridView) layout.findViewById(R.id.emoticons_grid);


            EmoticonsGridAdapter adapter = new EmoticonsGridAdapter(getActivity(), emoticonsInAPage, position);
            grid.setAdapter(adapter);
            ((ViewPager) collection).addView(layout);
            return layout;
        }

        @Override
        public void destroyItem(View collection, int position, Object view) {
            ((ViewPager) collection).removeView((View) view);
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself, so a page matches only its own view.
            return view == object;
        }

    }

    /**
     * One grid page of emoticons; it uses paths only for the item count and reads names, images
     * and backgrounds from the fragment's emoticons by global index.
     */
    public class EmoticonsGridAdapter extends BaseAdapter {

        private int pageNumber;
        Context mContext;
        private ArrayList<String> paths;

        public EmoticonsGridAdapter(Context context, ArrayList<String> paths,
                                    int pageNumber) {
            this.mContext = context;
            this.paths = paths;
            this.pageNumber = pageNumber;
        }

        public View getView(final int position, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) mContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                v = vi.inflate(R.layout.emoticons_item, null);
            }
            TextView tv = (TextView) v.findViewById(R.id.tv);
            // Global index is pageNumber*8 + position: page 2, cell 3 is emoticon 19.
            tv.setText(emoticons.getTxtName().get(
                    pageNumber * EmoticonsPagerAdapter.NO_OF_EMOTICONS_PER_PAGE + position));
            ImageView image = (ImageView) v.findViewById(R.id.item);
            image.setImageResource(emoticons.getPngId().get(
                    pageNumber * EmoticonsPagerAdapter.NO_OF_EMOTICONS_PER_PAGE + position));
            image.setBackgroundResource(emoticons.getBackgroundId().get(
                    pageNumber * EmoticonsPagerAdapter.NO_OF_EMOTICONS_PER_PAGE + position));
            image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    // A tap chooses this emoticon for the next comment and shows its image on the
                    // emoji button.
                    curEmoji = emoticons.getImgName().get(
                            position
                                    + pageNumber
                                    * EmoticonsPagerAdapter.NO_OF_EMOTICONS_PER_PAGE);
                    EmoticonsUtil
                            .getInstance()
                            .changeImageEmojiSize(
                                    mContext,
                                    ivCommentEmoji,
                                    emoticons
                                            .getPngId()
                                            .get(position
                                                    + pageNumber
                                                    * EmoticonsPagerAdapter.NO_OF_EMOTICONS_PER_PAGE),
                                    true);
                }
            });

            return v;
        }

        @Override
        public int getCount() {
            return paths.size();
        }

        @Override
        public String getItem(int position) {
            return paths.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public int getPageNumber() {
            return pageNumber;
        }

    }



    /**
     * Sets up the bottom dialog for deleting a comment: a non-clickable tip row and a delete
     * button that dismisses the dialog and sends the delete request for this ID.
     */
    private void showDeleteCommentDialog(final int commentid){
        final CommonBottomDialog dialog = new CommonBottomDialog(
                getActivity());
        dialog.setFirstButton(
                R.string.share_delete_comment_tips,
                R.color.me_text_color, null);
        dialog.setFirstButtonClickable(false);
        dialog.setSecondButton(R.string.share_delete,
                R.color.red_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        postDeleteComments(commentid);
                    }
                });
    }
    
    /**
     * Sets up the same kind of dialog for deleting this post; its delete button dismisses it and
     * calls postDeleteTimeline.
     */
    private void showDeleteTimelineDialog(){
        final CommonBottomDialog dialog = new CommonBottomDialog(
                getActivity());
        dialog.setFirstButton(
                R.string.share_delete_tips,
                R.color.me_text_color, null);
        dialog.setFirstButtonClickable(false);
        dialog.setSecondButton(R.string.share_delete,
                R.color.red_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                        postDeleteTimeline();
                    }
                });
    }
    
    public View.OnClickListener msgListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			
			// The owner gets the delete dialog; anyone else opens a direct message to the owner.
			if(AppInfoUtil.isSelfUserId(timeline.getOwner().getIntUserID())){
				showDeleteTimelineDialog();
			}else{
				DirectMessageActivity.toDirectMessageActivity(getActivity(), timeline.getOwner().getIntUserID(), timeline.getOwner().getUserName());
			}
		}
	};

    public TagView.OnClickListener tagListener = new TagView.OnClickListener() {
        @Override
        public void onClick(View v) {
            Label label = (Label) v.getTag();
            if (label != null) {
                LogUtil.d(TAG, "tag click - " + label.getName());
                Bundle b = new Bundle();
                b.putSerializable("label", label);
                Intent intent = null;
                // Label type picks the screen: 0 TagActionActivity, 1 TagBrandActivity, 999
                // TagCustomActivity; any other type opens nothing.
                switch (label.getType()) {
                    case 0:
                        intent = new Intent(getActivity(), TagActionActivity.class);
                        break;
                    case 1:
                        intent = new Intent(getActivity(), TagBrandActivity.class);
                        break;
                    case 999:
                        intent = new Intent(getActivity(), TagCustomActivity.class);
                        break;
                    default:
                        break;
                }
                if (intent != null) {
                    intent.putExtras(b);
                    startActivity(intent);
                }
            }
        }

        @Override
        public void onLongClick(View v) {
            Label label = (Label) v.getTag();
            if (label != null) {
                LogUtil.d(TAG, "tag long click - " + label.getName());
            }
        }
    };
	
	/**
	 * Deletes the post by its ID with no body; on success a preference flag is set and the handler
	 * closes the activity.
	 */
	private void postDeleteTimeline(){
	    String url = NetConstants.URL_DELETE_TIMELINE + timeline.getTimelineID();
	    RequestClient.getInstance().postJson(url, null, new HttpSuccessDelegator<PostComment>(PostComment.class, getActivity()) {
	        @Override
	        public void onSuccess(PostComment comment) {
	            PreferencesUtil.putBoolean("pref_is_delete_timeline",true);
	            handler.sendEmptyMessage(TimelineHandler.MSG_DELETE_TIMELINE);
	        }
	    });
	}

	/**
	 * Returns false after closing an open comment input, and true when nothing here handled the
	 * back press.
	 */
	public boolean onBackPressed() {
        boolean supperCallback = true;
        if (disablePane.getVisibility() == View.VISIBLE) {             
            focusOnComment(false);
            supperCallback = false;
        }
        return supperCallback;
    }


}
