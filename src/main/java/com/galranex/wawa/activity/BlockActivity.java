/*
 * Shows the current user's blocked users in a pull-to-refresh list that loads further pages as the
 * user scrolls. getBlockList either restarts from the first page, clearing the list and bumping
 * refreshGeneration, or fetches the page after nextId. Each reply is applied only if it still
 * matches the current generation and page cursor. The adapter reads friendInfos directly, and
 * tapping a row opens that user's home page. A fresh load runs on every onResume and on each
 * pull-down.
 */
package com.galranex.wawa.activity;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.BlockList;
import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.view.CircleImageView;
import com.privania.base.BaseActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class BlockActivity extends BaseActivity {
    /**
     * Backing list for the adapter; row positions index straight into it.
     */
    private List<UserBasicProfile> friendInfos;
    private BlockAdapter blockAdapter;
    /**
     * Cursor for the next page, taken from the last applied reply; null or empty means there are
     * no more pages.
     */
    private String nextId;
    private PtrClassicFrameLayout ptrList;
    /**
     * Counter bumped on each first-page load, so replies from an earlier load can be told apart
     * and dropped.
     */
    private int refreshGeneration;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_blocks);
        initView();
    }

    private void initView() {
        ptrList = (PtrClassicFrameLayout) findViewById(R.id.message_ptr);
        ptrList.disableWhenHorizontalMove(true);
        ptrList.setPtrHandler(new PtrHandler() {//ptr框架刷新
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                getBlockList(null);
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });
        friendInfos = new ArrayList<>();
        ListView messageList = (ListView) findViewById(R.id.block_list);
        blockAdapter = new BlockAdapter(this);
        messageList.setAdapter(blockAdapter);
        messageList.setOnScrollListener(new AbsListView.OnScrollListener() {//上滑加载
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Fires only when the scroll state changes while the last row is visible and a
                // cursor is present, so reaching the end with no next page sends nothing.
                if (view.getLastVisiblePosition() == (view.getCount() - 1) && !TextUtils.isEmpty(nextId)) {//如果没有下一页，就不请求了
                    // 加载更多数据
                    getBlockList(nextId);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

            }
        });
        messageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Uses the row position as an index into friendInfos, the same list the adapter
                // shows.
                OtherHomeActivity.toOtherHomeActivity(BlockActivity.this, friendInfos.get(position).getUserIntID());
            }
        });

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Reloads from the first page each time the screen returns to the foreground.
        getBlockList(null);
    }

    private void getBlockList(final String next_id) {//拿到黑名单列表List
        String url = NetConstants.URL_BLOCKED_USERs;
        // Fills the user-id placeholder in the URL with the logged-in user's id.
        url = url.replace("<int:user_id>", String.valueOf(AppInfoUtil.getUserInfoObject().getUserID()));
        if (!TextUtils.isEmpty(next_id)) {
            url = url + "?next_id=" + next_id;
        } else {
            // A first-page load clears the list at once and invalidates any reply still in flight
            // by incrementing the generation.
            friendInfos.clear();
            blockAdapter.notifyDataSetChanged();
            nextId = null;
            refreshGeneration++;
        }
        // Captured per request so the callback can compare it with the generation at the time the
        // reply arrives.
        final int generation = refreshGeneration;
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<BlockList>(BlockList.class, this) {
            @Override
            public void onSuccess(BlockList serverResponse) {
                // Drops stale replies: one from before a later refresh, or a page request whose
                // cursor has already moved on. Example: nextId "a" is requested twice by
                // scrolling. The first reply sets nextId to "b", so the second reply, for "a", no
                // longer equals nextId and is ignored.
                if (generation != refreshGeneration || (!TextUtils.isEmpty(next_id) && !next_id.equals(nextId))) {
                    return;
                }
                for (UserBasicProfile friendInfo : serverResponse.getUserList()) {
                    // contains skips users already in the list, as decided by UserBasicProfile's
                    // equals, so overlapping pages add no duplicates.
                    if (!friendInfos.contains(friendInfo)) {
                        friendInfos.add(friendInfo);
                    }
                }
                nextId = serverResponse.getNextID();
                blockAdapter.notifyDataSetChanged();
            }

            @Override
            public void onFinish() {
                super.onFinish();
                // Closes the pull-to-refresh header whether the request was a refresh or a page
                // load.
                ptrList.refreshComplete();
            }
        });

    }

    public class BlockAdapter extends BaseAdapter {
        private LayoutInflater inflater;

        public BlockAdapter(Context ctx) {
            inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        @Override
        public int getCount() {
            return friendInfos == null ? 0 : friendInfos.size();
        }

        @Override
        public Object getItem(int position) {
            // Returns null when the list is empty.
            return friendInfos == null || friendInfos.size() == 0 ? null : friendInfos.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            UserBasicProfile user = (UserBasicProfile) getItem(position);

            ViewHolder holder = null;
            // Inflates the row and looks up its views only for a new row; a recycled row reuses
            // the holder stored in its tag.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.activity_block_item, null);

                holder = new ViewHolder();
                holder.ivHeader = (CircleImageView) convertView.findViewById(R.id.ivHeader);
                holder.tvName = (TextView) convertView.findViewById(R.id.tvName);

                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ImageLoaderHelper.displayImage(R.drawable.icon_default_header, holder.ivHeader, user.getProfileImgURL()); // 显示图片
            holder.tvName.setText(user.getUserName());

            return convertView;
        }
    }

    private class ViewHolder {
        public CircleImageView ivHeader;
        public TextView tvName;
    }

}
