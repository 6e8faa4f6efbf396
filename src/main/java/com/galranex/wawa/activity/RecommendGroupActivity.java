/*
 * Shows a paged grid of timelines for one recommendation group, whose ID and title come in as
 * intent extras. onCreate builds the pull-to-refresh frame, the title bar and the grid. It then
 * fetches page 0, or when offline loads the cached timelines for the group. requestRecommendList
 * serves both pull-to-refresh (page 0) and scrolling to the end (page nextId), merging each page
 * into the shared timelines list and the database. Each cell's like and follow icons call like and
 * follow, which change the model and views only after the server replies.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.LikeResult;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.UserTimelineList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.provider.DBUtils;
import com.galranex.wawa.provider.table.TTimeLine;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;
import com.galranex.wawa.util.NetworkUtil;
import com.galranex.wawa.view.CircleImageView;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.LoginDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.privania.app.camera.CameraManager;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.entity.StringEntity;

public class RecommendGroupActivity extends Activity {
    private static final String TAG = "RecommendGroupActivity";

    private RecommendGroupAdapter recommendGroupAdapter;
    /**
     * Backing list of the grid; the adapter, the scroll paging and the request callbacks all read
     * this one field, so assigning a new list (as the offline branch does) changes what the
     * adapter reports.
     */
    private List<Timeline> timelines;
    /**
     * Extra keys written by toRecommendListActivity and read back in onCreate.
     */
    private static final String INTENT_RECOMMEND_ID = "intent recommend id";
    private static final String INTENT_RECOMMEND_TITLE = "intent recommend title";
    /**
     * Group ID, 0 when the extra is absent; it is put into the request URL and used as the
     * database key for cached timelines.
     */
    private int currentRecommendID;
    private String currentRecommendName;
    private PtrClassicFrameLayout ptrList;
    /**
     * Paging cursor from the last loaded page; it stays 0 until a page arrives, and while it is 0
     * reaching the grid's end requests nothing.
     */
    private int nextId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_recommend_list);

        Intent intent = getIntent();
        currentRecommendID = intent.getIntExtra(INTENT_RECOMMEND_ID, 0);
        currentRecommendName = intent.getStringExtra(INTENT_RECOMMEND_TITLE);

        // ptrList, the timelines list and the adapter must all exist before any request starts,
        // because the response callbacks use all three.
        initPtr();
        setRecommendTitle();
        setRecommendList();

        if (NetworkUtil.isNetworkAvailable()) {
            requestRecommendList(0);
        } else {
            // Cached rows are keyed by the recommend source and the group ID as text, e.g. group
            // 12 under "12", the same key addTimeline writes with in onSuccess.
            this.timelines = DBUtils.loadTimelines(this, TTimeLine.SOURCE_RECOMMEND, String.valueOf(currentRecommendID));
        }

    }

    private void setRecommendList() {
        // The list is created before the adapter because getCount reads it as soon as the grid
        // asks.
        timelines = new ArrayList<>();
        recommendGroupAdapter = new RecommendGroupAdapter();
        GridView gridView = (GridView) findViewById(R.id.grid_view);
        gridView.setAdapter(recommendGroupAdapter);
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Checked on every scroll-state change; when the last cell is on screen, e.g.
                // position 19 of a count of 20, the next page is asked for, and repeated answers
                // are kept out by the contains check in onSuccess.
                if (view.getLastVisiblePosition() == view.getCount() - 1) {
                    if (nextId != 0) {
                        requestRecommendList(nextId);
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
    }

    private void initPtr() {
        ptrList = (PtrClassicFrameLayout) findViewById(R.id.message_ptr);
        // A mostly horizontal drag does not start a pull.
        ptrList.disableWhenHorizontalMove(true);
        ptrList.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh always reloads from page 0, which on success replaces both the
                // list and the cache.
                requestRecommendList(0);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Lets the pull start only when the grid is scrolled to its top.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
    }

    private void setRecommendTitle() {
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ImageView ivRight = (ImageView) findViewById(R.id.ivRight);
        ivRight.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.icon_bg_photo);
        ((AnimationDrawable) ivRight.getDrawable()).start();
        findViewById(R.id.titlebar_button_right).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Users who are not logged in get the login dialog instead of the camera.
                if (!AppInfoUtil.isLogin()) {
                    LoginDialog.showWithinContext(RecommendGroupActivity.this);
                } else {
                    CameraManager.getInst().openCamera(RecommendGroupActivity.this);
                }
            }
        });
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(currentRecommendName);

    }

    private void requestRecommendList(final int next_id) {
        // Negative cursors send nothing; 0 means the first page.
        if (next_id >= 0) {
            String url = NetConstants.URL_RECOMMEND_MORE_LIST + "?resp_version=1.1&next_id=" + next_id;
            // The group ID replaces the "<recommend_id>" placeholder in the base URL, e.g. ID 12
            // with next_id 0 gives the base URL with 12 in place and "?resp_version=1.1&next_id=0"
            // added.
            url = url.replace("<recommend_id>", String.valueOf(currentRecommendID));
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<UserTimelineList>(UserTimelineList.class, this) {

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Ends the pull-to-refresh header for any request, including paging requests
                    // that never showed it.
                    ptrList.refreshComplete();
                }

                @Override
                public void onSuccess(UserTimelineList userTimelineList) {
                    // A first-page answer replaces everything: the in-memory list and this group's
                    // cached rows are cleared so timelines the server no longer returns do not
                    // stay.
                    if (next_id == 0) {
                        timelines.clear();
                        DBUtils.clearRecommendTimelines(RecommendGroupActivity.this, currentRecommendID);
                    }
                    for (Timeline tl : userTimelineList.getTimelineList()) {
                        Log.i(TAG, tl.getOwner().getUserName());
                        // Duplicates, judged by Timeline's equals, are neither added nor saved
                        // again.
                        if (!timelines.contains(tl)) {
                            timelines.add(tl);
                            // Because the contains check ruled out an earlier equal entry, indexOf
                            // returns the position just appended, e.g. 5 when the list held 5
                            // items before.
                            tl.setRecommendIndex(timelines.indexOf(tl));
                            DBUtils.addTimeline(RecommendGroupActivity.this, tl, TTimeLine.SOURCE_RECOMMEND, String.valueOf(currentRecommendID));
                        }
                    }
                    // The server's cursor drives the next scroll-triggered request; 0 stops
                    // further paging.
                    nextId = userTimelineList.getNextID();
                    recommendGroupAdapter.notifyDataSetChanged();
                }
            });
        }
    }

    /**
     * Starts this screen with the group ID and title that onCreate reads back from the extras.
     */
    public static void toRecommendListActivity(final Context context, int recommendID, String title) {
        Intent i = new Intent(context, RecommendGroupActivity.class);
        i.putExtra(INTENT_RECOMMEND_ID, recommendID);
        i.putExtra(INTENT_RECOMMEND_TITLE, title);
        context.startActivity(i);
    }

    /**
     * Child views of one grid cell, stored as the cell's tag so recycled cells skip findViewById.
     */
    private class TimelineHolder {
        public CircleImageView header;
        public TextView userName;
        public GifViewLayout gifLayout;
        public ImageView iconLike;
        public TextView likeCount;
        public ImageView iconFollow;
        public ImageView sharePreview;
    }

    public class RecommendGroupAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return timelines.size();
        }

        @Override
        public Object getItem(int position) {
            return timelines.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Row IDs are just positions, so they change whenever the list is rebuilt.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final Timeline data;
            data = (Timeline) recommendGroupAdapter.getItem(position);
            final TimelineHolder holder;
            // Inflate and look up children only for a new cell; a recycled cell reuses the holder
            // saved in its tag.
            if (convertView == null) {
                convertView = getLayoutInflater().inflate(R.layout.activity_recommend_list_item, null);
                holder = new TimelineHolder();
                holder.header = (CircleImageView) convertView.findViewById(R.id.ivHeader);
                holder.userName = (TextView) convertView.findViewById(R.id.user_name);
                holder.iconFollow = (ImageView) convertView.findViewById(R.id.icon_follow);
                holder.sharePreview = (ImageView) convertView.findViewById(R.id.share_preview);
                holder.gifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_gif_layout);
                holder.iconLike = (ImageView) convertView.findViewById(R.id.icon_like);
                holder.likeCount = (TextView) convertView.findViewById(R.id.like_count);
                convertView.setTag(holder);
            } else {
                holder = (TimelineHolder) convertView.getTag();
            }

            ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.header, data.getOwner().getProfileImgURL());
            holder.userName.setText(data.getOwner().getUserName());
            // 1 shows the unfollow icon, 0 the follow icon and -1 hides it; other values leave the
            // icon as the recycled cell last had it.
            int followed = data.getOwner().getFollowed();
            switch (followed) {
                case 1:
                    holder.iconFollow.setVisibility(View.VISIBLE);
                    holder.iconFollow.setImageResource(R.drawable.icon_recommend_unfollow);
                    break;
                case -1:
                    holder.iconFollow.setVisibility(View.GONE);
                    break;
                case 0:
                    holder.iconFollow.setVisibility(View.VISIBLE);
                    holder.iconFollow.setImageResource(R.drawable.icon_recommend_follow);
                    break;
                default:
                    break;
            }

            ImageLoader.getInstance().displayImage(data.getThumbnailURL(),
                    holder.sharePreview, WawaApplication.displayImageOptions);
            holder.iconLike.setImageResource(data.isLiked() ? R.drawable.icon_recommend_liked : R.drawable.icon_recommend_like);
            holder.likeCount.setText(data.getFormattedLikedCount());

            // Listeners are set on every bind so they capture this position's data and holder, not
            // those of the row a recycled cell showed before.
            convertView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The detail screen gets a list with only the tapped timeline.
                    List<Timeline> list = new ArrayList<>();
                    list.add(data);
                    TimelineList timelines = new TimelineList();
                    timelines.setTimelineList(list);
                    TimelineActivity.startTimelineActivity(RecommendGroupActivity.this, timelines);
                }
            });
            holder.iconLike.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    like(holder, data);
                }
            });
            holder.iconFollow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    follow(holder, data);
                }
            });

            ImageUtils.addGifs(RecommendGroupActivity.this, data, holder.gifLayout);

            return convertView;
        }
    }

    /**
     * Toggles the like state of a timeline, choosing the unlike or like endpoint from isLiked and
     * posting a JSON body; nothing happens for a null timeline.
     */
    public void like(final TimelineHolder holder, final Timeline timeline) {
        if (timeline != null) {
            if (timeline.isLiked()) {// unlike
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // The body is a single pair, e.g. {"timeline_id":"<id>"}.
                    map.put("timeline_id", timeline.getTimelineID());

                    String jsonStr = JSON.toJSONString(map);
                    // StringEntity can throw UnsupportedEncodingException; the catch below only
                    // logs it and no request is sent.
                    StringEntity entity = new StringEntity(jsonStr);

                    RequestClient.getInstance().postJson(NetConstants.URL_UNLIKE, entity, new HttpSuccessDelegator<LikeResult>(LikeResult.class, RecommendGroupActivity.this) {
                        @Override
                        public void onSuccess(LikeResult likeResult) {
                            LogUtil.d(TAG, "unlike success");
                            // The model changes only after the server confirms, and the count
                            // comes from the server's reply, not a local increment or decrement.
                            timeline.setLiked(false);
                            timeline.setLikedCount(likeResult.getLikedCount());
                            timeline.setFormattedLikedCount(likeResult.getFormattedLikedCount());
                            holder.likeCount.setText(likeResult.getFormattedLikedCount());
                            // The icon is derived from the updated model, so here it always
                            // becomes the unliked image.
                            holder.iconLike.setImageResource(timeline.isLiked() ? R.drawable.icon_recommend_liked : R.drawable.icon_recommend_like);
                        }
                    });
                } catch (Exception e1) {
                    LogUtil.d(TAG, "unlike exception:" + e1.toString());
                }
            } else {// like
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("timeline_id", timeline.getTimelineID());

                    String jsonStr = JSON.toJSONString(map);
                    StringEntity entity = new StringEntity(jsonStr);

                    RequestClient.getInstance().postJson(NetConstants.URL_LIKE, entity, new HttpSuccessDelegator<LikeResult>(LikeResult.class, RecommendGroupActivity.this) {
                        @Override
                        public void onSuccess(LikeResult likeResult) {
                            LogUtil.d(TAG, "like success");
                            // Same update as the unlike branch, with the liked flag set to true.
                            timeline.setLiked(true);
                            timeline.setLikedCount(likeResult.getLikedCount());
                            timeline.setFormattedLikedCount(likeResult.getFormattedLikedCount());
                            holder.likeCount.setText(likeResult.getFormattedLikedCount());
                            holder.iconLike.setImageResource(timeline.isLiked() ? R.drawable.icon_recommend_liked : R.drawable.icon_recommend_like);
                        }
                    });
                } catch (Exception e1) {
                    LogUtil.d(TAG, "like exception:" + e1.toString());
                }
            }
        }
    }

    /**
     * Toggles following of a timeline's owner: 1 posts an unfollow, 0 posts a follow, and -1 or
     * any other value sends nothing.
     */
    public void follow(final TimelineHolder holder, final Timeline timeline) {
        if (timeline != null) {
            int followed = timeline.getOwner().getFollowed();

            if (followed == 1) {// unfollow
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    // The body names the owner, e.g. {"user_id":"<owner id>"}.
                    map.put("user_id", timeline.getOwner().getUserID());

                    String jsonStr = JSON.toJSONString(map);
                    StringEntity entity = new StringEntity(jsonStr);

                    RequestClient.getInstance().postJson(NetConstants.URL_UNFOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
                        @Override
                        public void onSuccess(ServerResponse serverResponse) {
                            LogUtil.d(TAG, "unfollow success");
                            // Only the state and image change; the icon's visibility stays as
                            // getView set it.
                            timeline.getOwner().setFollowed(0);
                            holder.iconFollow.setImageResource(R.drawable.icon_recommend_follow);
                        }
                    });
                } catch (Exception e1) {
                    LogUtil.d(TAG, "unfollow exception:" + e1.toString());
                }

            } else if (followed == 0) { // follow
                try {
                    Map<String, String> map = new HashMap<String, String>();
                    map.put("user_id", timeline.getOwner().getUserID());

                    String jsonStr = JSON.toJSONString(map);
                    StringEntity entity = new StringEntity(jsonStr);

                    RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, entity, new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, this) {
                        @Override
                        public void onSuccess(ServerResponse serverResponse) {
                            LogUtil.d(TAG, "follow success");
                            // Marks the owner as followed so the next tap on the same cell takes
                            // the unfollow branch.
                            timeline.getOwner().setFollowed(1);
                            holder.iconFollow.setImageResource(R.drawable.icon_recommend_unfollow);
                        }
                    });
                } catch (Exception e1) {
                    LogUtil.d(TAG, "follow exception:" + e1.toString());
                }
            }

        }
    }
}
