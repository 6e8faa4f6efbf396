/*
 * Shows in a grid the timelines one user recommends, for the user id passed through
 * toRecommendActivity. getData fetches a page from the server and appends only timelines whose id
 * has not been seen. It stores the next id and posts MSG_UPDATE_UI to RecommendHandler. Pulling
 * down the PtrClassicFrameLayout posts MSG_GET_DATA, which fetches again from next_id 0. The
 * adapter holds the same list getData appends to, so an update just re-renders it; each cell shows
 * a thumbnail with its GIF pasters.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.UserTimelineList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.GifViewLayout;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RecommendActivity extends Activity implements View.OnClickListener {

    /**
     * Key for the int user id extra written by toRecommendActivity.
     */
    private static final String INTENT_USER_ID = "intent_user_id";

    private int userId;
    private PtrClassicFrameLayout ptrFrame;
    private GridView gridView;
    /**
     * Created at field initialisation, so it exists before onCreate; it reaches the activity only
     * through a weak reference.
     */
    private RecommendHandler handler = new RecommendHandler(new WeakReference<RecommendActivity>(this));
    private List<Timeline> userTimelines;
    private RecommendAdapter adapter;
    /**
     * Next id returned by the most recent response.
     */
    private int nextId;
    /**
     * Ids of timelines already in userTimelines, with key and value equal, used to skip duplicates
     * across fetches.
     */
    private Map<String, String> maps;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recommend);
        initView();
    }

    /**
     * Entry point that puts the user id into the intent read in initView.
     */
    public static void toRecommendActivity(Context ctx, int userId) {
        Intent i = new Intent(ctx, RecommendActivity.class);
        i.putExtra(INTENT_USER_ID, userId);
        ctx.startActivity(i);
    }

    private void initView() {
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        ivLeft.setOnClickListener(this);

        //标题栏左侧按钮
        findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RecommendActivity.this.finish();
            }
        });

        //---title bar在这里初始化---
        TextView tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.me_recommend); //设置标题内容

        //获得某用户推荐的作品
        userId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.recommend_ptrframe);
        // Horizontal swipes do not start a pull-to-refresh.
        ptrFrame.disableWhenHorizontalMove(true);

        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.sendEmptyMessage(RecommendHandler.MSG_GET_DATA);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // A pull starts a refresh only when the library's default check says the content
                // can be pulled down.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        //gridView adapter的构造
        gridView = (GridView) findViewById(R.id.gridView);
        userTimelines = new ArrayList<Timeline>();
        maps = new HashMap<String, String>();
        // The adapter gets the very list instance getData appends to.
        adapter = new RecommendAdapter(this, userTimelines);
        gridView.setAdapter(adapter);

        getData(0);
    }

    private void getData(int next_id) {

        if (userId == 0) {
            return;
        }

        // For example, userId 42 and next_id 0 give the base URL followed by
        // 42/recommend?resp_version=1.1&next_id=0.
        String url = NetConstants.URL_USER_TIMELINE_LIST + userId + "/recommend?resp_version=1.1&next_id=" + next_id;
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<UserTimelineList>(UserTimelineList.class, this) {
            @Override
            public void onSuccess(UserTimelineList data) {
                // New ids are appended at the end, so a refresh never removes or reorders cells: a
                // list of A,B and a response of B,C gives A,B,C.
                for (Timeline tl : data.getTimelineList()) {
                    if (!maps.containsKey(tl.getTimelineID())) {
                        maps.put(tl.getTimelineID(), tl.getTimelineID());
                        userTimelines.add(tl);
                    }
                }
                nextId = data.getNextID();
                // The UI update goes through the handler instead of calling updateUI here.
                handler.sendEmptyMessage(RecommendHandler.MSG_UPDATE_UI);
            }

            @Override
            public void onFinish() {
                // Ends the pull-to-refresh indicator once the request finishes.
                super.onFinish();
                ptrFrame.refreshComplete();
            }
        });
    }

    private void updateUI() {
        // Passes the same list back, so the adapter simply redraws its current contents.
        adapter.notifyDataSetChanged(userTimelines);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft:
                finish();
                break;
        }
    }

    /**
     * Dispatches the two message codes; it does nothing once the activity has been
     * garbage-collected.
     */
    private class RecommendHandler extends Handler {
        protected static final int MSG_UPDATE_UI = 0x01;
        protected static final int MSG_GET_DATA = 0x02;
        private WeakReference<RecommendActivity> weakReference;
        private int currentItem = 0;

        protected RecommendHandler(WeakReference<RecommendActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            RecommendActivity activity = weakReference.get();
            if (activity == null) {
                return;
            }

            switch (msg.what) {
                case MSG_UPDATE_UI: {
                    updateUI();
                    break;
                }
                case MSG_GET_DATA: {//头部刷新
                    getData(0);
                    break;
                }
            }
        }
    }


    /**
     * Grid adapter over a list of timelines; getItem returns null for a null or empty list.
     */
    public class RecommendAdapter extends BaseAdapter {

        private List<Timeline> datas;
        private LayoutInflater inflater;

        public RecommendAdapter(Context ctx, List<Timeline> datas) {
            this.datas = datas;
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        public void notifyDataSetChanged(List<Timeline> datas) {
            this.datas = datas;
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return datas == null ? 0 : datas.size();
        }

        @Override
        public Object getItem(int position) {
            return datas == null ? null : datas.size() == 0 ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder = null;

            // A cell is inflated only when there is no recycled view; its children are cached in a
            // ViewHolder stored as the view's tag.
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.gifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_gif_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Runs on every bind, because a recycled cell still shows the previous item's
            // thumbnail and GIFs until they are replaced.
            ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, datas.get(position).getThumbnailURL());
            ImageUtils.addGifs(RecommendActivity.this, datas.get(position), holder.gifLayout);

            return convertView;
        }
    }

    /**
     * Child views of one grid cell, reused through the view tag.
     */
    public static class ViewHolder {
        public GifViewLayout gifLayout;
        private ImageView iv;
    }
}
