/*
 * Lets the user pick a tag label and returns it as the activity result. It shows suggested labels
 * while the search box is empty and paged keyword results otherwise. Every fetch is a
 * SearchHandler message, posted from the text watcher, the editor action, pull-to-refresh,
 * scrolling to the list end or startup. The handler calls getSuggestedList or getLabelList, whose
 * callbacks fill the shared datas list and maps id set and then post MSG_UPDATE_UI to refresh the
 * adapter. A first keyword page (next_id 0) replaces the list and puts customResult, the typed
 * keyword as a type-999 label, at the top, while later pages append.
 */
package com.privania.app.camera.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.LabelSearchList;
import com.galranex.wawa.model.SuggestedLabelList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;
import com.privania.app.camera.CameraBaseActivity;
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

public class SearchTagActivity extends CameraBaseActivity {

    /**
     * Messages are handled in order on the looper of the thread that built the handler. The weak
     * reference is only checked for null, and the cases then use the enclosing activity's fields.
     */
    private class SearchHandler extends Handler {
        protected static final int MSG_UPDATE_UI = 1;
        protected static final int MSG_GET_LABELLIST = 2;
        protected static final int MSG_GET_SUGGEST_LABELLIST = 3;

        private WeakReference<SearchTagActivity> weakReference;

        protected SearchHandler(WeakReference<SearchTagActivity> wk) {
            weakReference = wk;
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            SearchTagActivity fragmentSearchTag = weakReference.get();
            if (fragmentSearchTag  != null) {
                switch (msg.what) {
                    case MSG_UPDATE_UI:
                        listViewAdapter.notifyDataSetChanged();
                        break;
                    case MSG_GET_LABELLIST:
                        // msg.obj carries the page's next_id as an Integer. The keyword is read
                        // from the box when the message is handled, not when it was sent, so
                        // several queued fetches each use the latest text.
                        getLabelList(editTextKeyword.getText().toString(), (int) msg.obj);
                        break;
                    case MSG_GET_SUGGEST_LABELLIST:
                        getSuggestedList();
                        break;
                }
            }
        }
    }

    public interface SearchTagCallback{
        void onSearchResult(Label result);
    }

    public static final String TAG = "FragmentSearchTag";
    /**
     * Extra key under which the picked Label is returned in the result intent.
     */
    public static final String INTENT_LABEl = "intent label";

    @InjectView(R.id.etSearch) EditText editTextKeyword;
    @InjectView(R.id.ivClear) ImageView ivClear;
    @InjectView(R.id.tag_list) ListView listViewTag;
    @InjectView(R.id.llCancel) LinearLayout llCancel;
    @InjectView(R.id.searchtag_ptrframe) PtrClassicFrameLayout ptrFrame;

    private List<Label> datas;
    /**
     * Ids already in datas, mapped to their type. It is used only through containsKey, to skip
     * duplicate ids within a page and across pages.
     */
    private Map<String, Integer> maps;
    /**
     * Paging cursor from the last keyword response. 0 stops the scroll listener from requesting
     * more.
     */
    private int nextID;
    private boolean isExisted;
    /**
     * The one instance is reused and renamed on every getLabelList call, so the top row shows the
     * most recently requested keyword.
     */
    private Label customResult;
    private SearchHandler handler = new SearchHandler(new WeakReference<SearchTagActivity>(this));
    /**
     * Launch intent extras. The item click reads the floats X and Y from them.
     */
    private Bundle arguments;

    private LabelSearchAdapter listViewAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_searchtag);
        ButterKnife.inject(this);
        initViews(getIntent().getExtras());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Analytics page name. onPause ends the same page, so starts and ends stay paired.
        MobclickAgent.onPageStart(TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(TAG);
    }

    /**
     * Receives the intent extras from onCreate, not a saved state, and must run after views are
     * injected because it registers listeners on them.
     */
    protected void initViews(Bundle savedInstanceState) {
        this.arguments = savedInstanceState;
        this.datas = new ArrayList<>();
        this.maps = new HashMap<>();
        // 用户输入的自定义标签，显示在搜索结果第一项
        this.customResult = new Label();
        customResult.setId("0");
        // Type 999 makes the adapter draw this entry as the add-tag row when it sits at position
        // 0.
        customResult.setType(999);

        llCancel.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SearchTagActivity.this.finish();
            }
        });

        ivClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                editTextKeyword.setText("");
            }
        });

        editTextKeyword.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // An Enter key event also qualifies. The listener consumes the action only in
                // these cases, so other IME actions keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_UNSPECIFIED || actionId == EditorInfo.IME_ACTION_SEARCH
                        || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    if (v.getText().length() == 0) {
                        // An empty box falls back to suggestions instead of searching for an empty
                        // keyword.
                        handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
                    } else {
                        //第一页的next_id为0
                        handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
                    }
                    return true;
                }
                return false;
            }
        });

        editTextKeyword.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Each text change restarts from the first page, so the list follows the text as
                // it is typed. Clearing the box hides the clear button and reloads suggestions.
                if (s == null || "".equals(s) || s.length() == 0) {
                    ivClear.setVisibility(View.INVISIBLE);
                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
                } else {
                    ivClear.setVisibility(View.VISIBLE);
                    //第一页的next_id为0
                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });



        ptrFrame.setPtrHandler(new PtrHandler() {
            @Override
            public void onRefreshBegin(PtrFrameLayout frame) {
                // Pull-to-refresh reloads whatever the box currently selects, starting keyword
                // results from page one. The request's onFinish ends the refresh indicator.
                if (editTextKeyword.getText().length() == 0) {
                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
                } else {
                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, 0));
                }
            }

            @Override
            public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
                // Refresh can start only when the list content cannot scroll further up, by the
                // library's default check.
                return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
            }
        });

        listViewAdapter = new LabelSearchAdapter(SearchTagActivity.this, datas, R.layout.label_search_item);
        listViewTag.setAdapter(listViewAdapter);
        listViewTag.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // Asks for the next page on a scroll state change while the last row is visible, a
                // cursor remains and a keyword is present. For example, with 20 rows, last visible
                // position 19 and nextID 40, a fetch for next_id 40 is sent. Repeated state
                // changes can request the same page twice; maps drops the repeated ids.
                if (view.getLastVisiblePosition() == view.getCount() - 1 && SearchTagActivity.this.nextID != 0
                        && editTextKeyword.getText().length() != 0) {
                    handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_LABELLIST, nextID));
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });

        listViewTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                CommonViewHolder tag = (CommonViewHolder) view.getTag();
                // position indexes datas directly, the same list the adapter renders.
                Label ret = datas.get(position);
                // Copies the needed fields into a fresh Label, with direction 0 and X/Y from the
                // launch extras, so the result is a separate object from the listed one.
                Label label = new Label();
                label.setId(ret.getId());
                label.setType(ret.getType());
                label.setName(ret.getName());
                label.setDirection(0);
                label.setLinkID(ret.getLinkID());
                label.setX(arguments.getFloat("X"));
                label.setY(arguments.getFloat("Y"));

                Intent intent = new Intent();
                intent.putExtra(INTENT_LABEl, label);
                // Leaving through llCancel finishes without setting a result, which the caller
                // sees as canceled.
                setResult(RESULT_OK, intent);
                finish();
            }
        });

        // Fills the list with suggestions on first display.
        handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_SUGGEST_LABELLIST));
    }

    /**
     * Requests the search URL with no query. A non-null list replaces datas entirely, with no
     * customResult row, and nextID is left unchanged.
     */
    private void getSuggestedList() {
        String url = NetConstants.URL_LABEL_SEARCH;
        RequestClient.getInstance().get(url, new HttpSuccessDelegator<SuggestedLabelList>(SuggestedLabelList.class, SearchTagActivity.this) {

            @Override
            public void onFinish() {
                super.onFinish();
                // Stops the pull-to-refresh indicator once the request ends.
                ptrFrame.refreshComplete();
            }

            @Override
            public void onSuccess(SuggestedLabelList list) {
                if (list.getSuggestedLabelList() != null) {
                    // Clearing both together keeps maps in step with datas. A duplicate id within
                    // the response keeps its first occurrence.
                    maps.clear();
                    datas.clear();
                    for (Label lr : list.getSuggestedLabelList()) {
                        if (!maps.containsKey(lr.getId())) {
                            maps.put(lr.getId(), lr.getType());
                            datas.add(lr);
                        }
                    }
                    handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
                }
            }
        });
    }

    /**
     * Page 0 replaces the list and pages after it append. The two callbacks also differ in that
     * only page 0 drops a reply whose keyword is stale.
     */
    @Nullable
    private void getLabelList(final String searchKey, int nextId) {
        // Example: keyword "cat" with nextId 0 gives URL_LABEL_SEARCH followed by
        // "?q=cat&next_id=0". The keyword is inserted URL-encoded.
        String url = String.format("%s?q=%s&next_id=%d", NetConstants.URL_LABEL_SEARCH, Uri.encode(searchKey), nextId);
        // Set before the request, so the top row carries the keyword this call searched for.
        customResult.setName(searchKey);

        if (nextId != 0) {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class, SearchTagActivity.this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    ptrFrame.refreshComplete();
                }

                @Override
                public void onSuccess(LabelSearchList list) {
                    // The cursor in this page replaces nextID, and a response carrying 0 ends
                    // further scroll fetches.
                    isExisted = list.isExisted();
                    nextID = list.getNextID();

                    // An empty list gets customResult first, so appended results still follow it
                    // at index 0.
                    if (datas.isEmpty()) {
                        datas.add(customResult);
                    }

                    // A null label list leaves the rows unchanged, even though nextID was already
                    // updated above.
                    if (list.getLabelList() != null) {
                        for (Label lr : list.getLabelList()) {
                            if (!maps.containsKey(lr.getId())) {
                                maps.put(lr.getId(), lr.getType());
                                datas.add(lr);
                            }
                        }
                        handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
                    }
                }
            });
        } else {
            RequestClient.getInstance().get(url, new HttpSuccessDelegator<LabelSearchList>(LabelSearchList.class, SearchTagActivity.this) {
                @Override
                public void onFinish() {
                    super.onFinish();
                    ptrFrame.refreshComplete();
                }

                @Override
                public void onSuccess(LabelSearchList list) {
                    // Drops a first-page reply whose keyword no longer matches the box, so a slow
                    // reply to an older keystroke cannot overwrite newer results. For example, a
                    // reply for "ca" that arrives after the box reads "cat" is ignored.
                    if (!searchKey.equals(editTextKeyword.getText().toString())) {
                        return;
                    }
                    isExisted = list.isExisted();
                    nextID = list.getNextID();
                    if (list.getLabelList() != null) {
                        // customResult goes in ahead of the results, so in this branch index 0 is
                        // the add-tag row for this keyword.
                        maps.clear();
                        datas.clear();
                        datas.add(customResult);
                        for (Label lr : list.getLabelList()) {
                            if (!maps.containsKey(lr.getId())) {
                                maps.put(lr.getId(), lr.getType());
                                datas.add(lr);
                            }
                        }
                        handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
                    }
                }
            });
        }
    }

    /**
     * Renders each Label row by type. Type 0 uses a fixed events icon, type 1 loads the label's
     * image URL, and type 999 is either the add-tag row or a plain tag row. Any other type sets
     * neither the text nor the image.
     */
    public class LabelSearchAdapter<T> extends CommonAdapter<T> {
        public LabelSearchAdapter(Context context, List<T> datas, int itemLayoutId) {
            super(context, datas, itemLayoutId);
        }

        /**
         * No per-row listeners are attached; clicks go through the ListView's item click listener.
         */
        @Override
        public void setListeners(CommonViewHolder helper) {
        }

        @Override
        public void convert(CommonViewHolder helper, T item) {
            Label lr;
            if (item instanceof Label) {
                lr = (Label) item;
            } else {
                lr = null;
            }

            // The image is shown by default, so only the add-tag case at position 0 hides it.
            helper.setVisibility(R.id.tag_image, View.VISIBLE);

            if (lr != null) {
                switch (lr.getType()) {
                    case 0:
                        helper.setImageResource(R.id.tag_image, R.drawable.events);
                        helper.setText(R.id.tag_name, lr.getName());
                        break;
                    case 1:
                        helper.setImageByUrl(R.id.tag_image, lr.getImgURL());
                        helper.setText(R.id.tag_name, lr.getName());
                        break;
                    case 999:
                        // Only the row at index 0 becomes the add-tag prompt. A type-999 label at
                        // any other position shows as an ordinary tag with the tags icon.
                        if (helper.getPosition() == 0) {
                            helper.setVisibility(R.id.tag_image, View.INVISIBLE);
                            helper.setText(R.id.tag_name, "添加标签: " + lr.getName());
                        } else {
                            helper.setImageResource(R.id.tag_image, R.drawable.tags);
                            helper.setText(R.id.tag_name, lr.getName());
                        }
                        break;
                }
            }
        }
    }
}
