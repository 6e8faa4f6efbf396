/*
 * Shows one user's timelines as a grid of thumbnails grouped under sticky date headers, with
 * pull-to-refresh and paging on scroll. Every fetch goes through ShareListHandler. A MSG_GET_DATA
 * message carries the paging cursor in arg1, with 0 meaning the first page, and runs getData. Its
 * network callback merges the page into userTimelines, renumbers header ids by creation day and
 * posts MSG_UPDATE_UI to redraw. The callback and the adapter share the list and the maps id set,
 * and nextId from the last response decides whether scrolling to the end asks for more. Tapping a
 * cell opens TimelineActivity on the whole list at that position.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.UserTimelineList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.DateUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.PreferencesUtil;
import com.galranex.wawa.view.GifViewLayout;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersSimpleAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class ShareListActivity extends Activity implements View.OnClickListener {

    /**
     * Extra key under which toShareListActivity stores the user id and initView reads it back.
     */
    private final static String INTENT_USER_ID = "intent_user_id";
    private GridView gridView;
    private List<Timeline> userTimelines;
    /**
     * Timeline ids already in userTimelines, used as a set with key and value both the id, so
     * overlapping pages add no duplicates; it is cleared together with the list on a first-page
     * load.
     */
    private Map<String, String> maps;
    private ShareListAdapter adapter;
    private PtrClassicFrameLayout ptrFrame;
    /**
     * Created at field initialisation so the pull-to-refresh handler and the scroll listener can
     * post to it as soon as initView runs.
     */
    private ShareListHandler handler = new ShareListHandler(new WeakReference<ShareListActivity>(this));
    private int userId;
    /**
     * Paging cursor from the last response; while it is 0 the scroll listener requests no further
     * pages.
     */
    private int nextId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_list);
        initView();
    }

    /**
     * Entry point for other screens; the user id travels as an int extra, and a missing one reads
     * back as 0, which makes getData send no request.
     */
    public static void toShareListActivity(Context ctx, int userId) {
        Intent i = new Intent(ctx, ShareListActivity.class);
        i.putExtra(INTENT_USER_ID, userId);
        ctx.startActivity(i);
    }

    private void initView() {
        ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        ivLeft.setOnClickListener(this);
        findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ShareListActivity.this.finish();
            }
        });
        ((TextView) findViewById(R.id.tvTitle)).setText(R.string.title_my_share);
        userId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.sharelist_ptrframe);
        ptrFrame.disableWhenHorizontalMove(true);
        // Pulling down reloads from the first page (arg1 0); checkCanDoRefresh lets the pull start
        // only when the library's default check says the content can be pulled down.
        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                handler.sendMessage(handler.obtainMessage(ShareListHandler.MSG_GET_DATA, 0, 0));
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        gridView = (GridView) findViewById(R.id.gridView);
        userTimelines = new ArrayList<Timeline>();
        maps = new HashMap<String, String>();
        // The adapter holds the same list instance that getData fills, so notifying it is enough
        // to show new cells.
        adapter = new ShareListAdapter(this, userTimelines, gridView);
        gridView.setAdapter(adapter);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The whole loaded list is passed, not just the tapped item; id comes from
                // getItemId, which equals the position, so the detail pager opens on the tapped
                // cell.
                TimelineList timelines = new TimelineList();
                timelines.setTimelineList(userTimelines);
                TimelineActivity.startTimelineActivity(
                        ShareListActivity.this, timelines, id);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page when the scroll state changes with the last cell visible
                // and a cursor present; e.g. 20 cells, position 19 on screen and nextId 57 send
                // MSG_GET_DATA with arg1 57.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && nextId > 0) {
                    handler.sendMessage(handler.obtainMessage(ShareListHandler.MSG_GET_DATA, nextId, 0));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                                 int totalItemCount) {
            }
        });
        // Initial load of the first page.
        handler.sendMessage(handler.obtainMessage(ShareListHandler.MSG_GET_DATA, 0, 0));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // A preference flag marks that a timeline was deleted elsewhere; when it is set the list
        // reloads from page one and the flag is cleared so the reload happens once.
        if (PreferencesUtil.getBoolean("pref_is_delete_timeline", false)) {
            handler.sendMessage(handler.obtainMessage(ShareListHandler.MSG_GET_DATA, 0, 0));
            PreferencesUtil.putBoolean("pref_is_delete_timeline", false);
        }
    }

    /**
     * Fetches one page of the user's timelines; next_id 0 means a first page that replaces the
     * current contents, and any other value appends to them.
     */
    private void getData(int next_id) {
        if (userId != 0) {
            final boolean isFirstPage = next_id == 0;
            String url = NetConstants.URL_USER_TIMELINE_LIST
                    + userId + "?next_id=" + next_id;
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<UserTimelineList>(UserTimelineList.class, this) {
                @Override
                public void onSuccess(UserTimelineList data) {
                    // A first page replaces everything, so the seen-id set and the list are
                    // emptied before merging.
                    if (isFirstPage) {
                        maps.clear();
                        userTimelines.clear();
                    }
                    // Keeps server order and skips any id already shown, so a page that overlaps
                    // an earlier one adds no duplicate cells.
                    for (Timeline tl : data.getTimelineList()) {
                        if (!maps.containsKey(tl.getTimelineID())) {
                            maps.put(tl.getTimelineID(), tl.getTimelineID());
                            userTimelines.add(tl);
                        }
                    }
                    // Header ids are recomputed over the whole list after every merge, since
                    // appended items can fall on days already present.
                    userTimelines = generateHeaderId(userTimelines);
                    // The cursor is stored for the scroll listener, and the redraw goes through a
                    // handler message rather than a direct adapter call.
                    nextId = data.getNextID();
                    handler.sendEmptyMessage(ShareListHandler.MSG_UPDATE_UI);
                }

                @Override
                public void onFinish() {
                    super.onFinish();
                    // Runs in onFinish so the pull-to-refresh indicator is released once the
                    // request ends.
                    ptrFrame.refreshComplete();
                }
            });
        }
    }

    /**
     * Gives each timeline a header id by creation day (DateUtil.YMD of getCreated), numbering days
     * from 1 in the order they first appear; e.g. items from days A, A, B, A get 1, 1, 2, 1. It
     * changes the items in place and returns the same list.
     */
    private List<Timeline> generateHeaderId(List<Timeline> timelines) {
        Map<String, Integer> mHeaderIdMap = new HashMap<String, Integer>();
        int mHeaderId = 1;
        for (ListIterator<Timeline> it = timelines.listIterator(); it.hasNext(); ) {
            Timeline mGridItem = it.next();
            String ymd = DateUtil.YMD(mGridItem.getCreated());
            if (!mHeaderIdMap.containsKey(ymd)) {
                mGridItem.setHeaderId(mHeaderId);
                mHeaderIdMap.put(ymd, mHeaderId);
                mHeaderId++;
            } else {
                mGridItem.setHeaderId(mHeaderIdMap.get(ymd));
            }
        }
        return timelines;
    }

    private void updateUI() {
        adapter.notifyDataSetChanged(userTimelines);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivLeft://返回
                finish();
                break;
        }
    }

    /**
     * Processes loads and redraws on the main thread's looper, where the activity and this handler
     * are created; messages are ignored once the weak reference to the activity has been cleared.
     */
    private class ShareListHandler extends Handler {

        protected static final int MSG_UPDATE_UI = 0x01;
        protected static final int MSG_GET_DATA = 0x02;
        private WeakReference<ShareListActivity> weakReference;
        private int currentItem = 0;

        protected ShareListHandler(WeakReference<ShareListActivity> wk) {
            this.weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ShareListActivity activity = weakReference.get();
            if (activity != null) {
                switch (msg.what) {
                    case MSG_GET_DATA:
                        // arg1 carries the paging cursor, 0 for a first page.
                        getData(msg.arg1);
                        break;
                    case MSG_UPDATE_UI:
                        updateUI();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    public static class HeaderViewHolder {
        private TextView tv;
    }

    public static class ViewHolder {
        public GifViewLayout gifLayout;
        private ImageView iv;
    }

    /**
     * Grid adapter that also supplies sticky header ids and header views; cells are grouped under
     * headers by getHeaderId, so the ids from generateHeaderId decide which cells share a date
     * header.
     */
    public class ShareListAdapter extends BaseAdapter
            implements StickyGridHeadersSimpleAdapter {

        private List<Timeline> datas;
        private LayoutInflater inflater;
        private GridView mGridView;
        private Point mPoint = new Point(0, 0);

        public ShareListAdapter(Context ctx, List<Timeline> datas, GridView mGridView) {
            this.datas = datas;
            this.mGridView = mGridView;
            inflater = (LayoutInflater) ctx
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Swaps in the given list and redraws; in this activity it is the same list the adapter
         * already holds.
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
            // Returns null for a missing or empty list; otherwise the position must be in range.
            return datas == null || datas.size() == 0 ? null : datas.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The position doubles as the id, which the item click listener forwards as the
            // starting index for TimelineActivity.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                // Inflates a new cell only when there is none to reuse, caching its views in a
                // ViewHolder tag so recycled cells skip findViewById.
                convertView = inflater.inflate(R.layout.gridview_timeline_item, null);
                holder = new ViewHolder();
                holder.iv = (ImageView) convertView.findViewById(R.id.iv);
                holder.gifLayout = (GifViewLayout) convertView.findViewById(R.id.timeline_gif_layout);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // Shows the default icon until the thumbnail loads, then passes the item and the
            // cell's gif layout to ImageUtils.addGifs.
            ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, datas.get(position).getThumbnailURL());
            ImageUtils.addGifs(ShareListActivity.this, datas.get(position), holder.gifLayout);
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return datas.get(position).getHeaderId();
        }

        @Override
        public View getHeaderView(int position, View convertView, ViewGroup parent) {
            HeaderViewHolder mHeaderHolder;
            if (convertView == null) {
                mHeaderHolder = new HeaderViewHolder();
                convertView = inflater.inflate(R.layout.gridview_timeline_item_header,
                        parent, false);
                mHeaderHolder.tv = (TextView) convertView.findViewById(R.id.header);
                convertView.setTag(mHeaderHolder);
            } else {
                mHeaderHolder = (HeaderViewHolder) convertView.getTag();
            }
            // The header text is the same day string used to assign header ids, so every cell
            // under one header shares it.
            mHeaderHolder.tv.setText(DateUtil.YMD(datas.get(position).getCreated()));
            return convertView;
        }
    }
}
