/*
 * Shows a paged list of Subject items from the fashion gift list, fetched 10 per request and
 * optionally filtered by the current category. Scrolling to the last row loads the next page while
 * nextID is positive. A load with next_id of zero or less clears the list and takes nextID
 * straight from the response. Page views go to Umeng analytics on resume and pause, and the left
 * action opens search with type_fashion.
 */
package com.galranex.wawa.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Category;
import com.galranex.wawa.model.SubjectList;
import com.galranex.wawa.model.event.Subject;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.umeng.analytics.MobclickAgent;

public class FragmentFashion extends CommonCoverImageListActivity<Subject> {

    private static String TAG = "FragmentFashion";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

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
    protected BaseAdapter getAndInitListAdapter(View root) {
        ListView listView = (ListView) root.findViewById(R.id.cover_item_list);
        BaseAdapter adapter = new CoverImageListAdapter(getActivity(), coverImageList,
                R.layout.listview_event_item);
        listView.setAdapter(adapter);

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // The next page is requested only when scrolling changes state while the last row
                // is visible and nextID is positive; a next ID of 0 ends paging.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && nextID > 0) {
                    updateEventList(nextID);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
                    int totalItemCount) {

            }
        });
        return adapter;
    }

    @Override
    public void doLeft() {
        SearchActivity.toSearchActivity(getActivity(), "type_fashion");
    }

    @Override
    public void loadList(final int next_id) {
        // For next_id 0 and category 3 the URL ends in ?length=10&next_id=0&category_id=3.
        String url = NetConstants.FASHION_GIFT_LIST + "?length=10&next_id=" + next_id;
        if (currentCategory != null) {
            url += ("&category_id=" + currentCategory);
        }
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<SubjectList>(
                SubjectList.class, getActivity()) {

            @Override
            public void onSuccess(SubjectList eventList) {
                // A fresh load clears the list and sets nextID from the response at once, so the
                // list empties even if no subjects come back.
                if (next_id <= 0) {
                    coverImageList.clear();
                    nextID = eventList.getNextID();
                    listViewAdapter.notifyDataSetChanged();
                }
                if (!eventList.isEmpty()) {

                    if (next_id <= 0) {
                        coverImageList.clear();
                    }

                    for (Subject event : eventList.getSubjectList()) {
                        // contains skips subjects already in the list, so overlapping pages do not
                        // add them twice.
                        if (!coverImageList.contains(event)) {
                            coverImageList.add(event);
                        }
                    }
                    nextID = eventList.getNextID();
                    listViewAdapter.notifyDataSetChanged();

                    // When the response carries categories, they replace the current ones, with an
                    // extra first entry named from category_name, and then initCategory is called.
                    if (eventList.getCategoryList() != null) {
                        categories = eventList.getCategoryList();
                        Category category = new Category();
                        category.setName(getString(R.string.category_name));
                        categories.add(0, category);
                        initCategory();
                    }
                }
            }

            @Override
            public void onFinish() {
                // Tells ptrFrame the refresh is complete once the request finishes.
                ptrFrame.refreshComplete();
            }

        });
    }

    @Override
    public CharSequence getTitleText() {
        return getText(R.string.tab_fashion);
    }
}
