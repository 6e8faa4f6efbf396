/*
 * Lets the user search one of two content lists, chosen by the type extra passed at launch, and
 * shows paged results in a pull-to-refresh list. Typing, the editor's search action and pull-down
 * all post MSG_GET_NEXT_DATA with page id 0 to SearchHandler. Scrolling to the last row posts the
 * same message with the stored nextId. The handler reads and URL-encodes the current text and
 * calls getData, which picks the fashion or talent endpoint by type. Each response updates the
 * shared datas list and nextId, then posts MSG_UPDATE_UI so the adapter is pointed back at datas
 * and redrawn; clearing the text points the adapter at null, so the list shows no rows.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.galranex.wawa.R;
import com.galranex.wawa.model.EventList;
import com.galranex.wawa.model.Page;
import com.galranex.wawa.model.SubjectList;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.model.event.Subject;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.LogUtil;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 搜索界面
 */
public class SearchActivity extends Activity implements View.OnClickListener{
	public static final String TAG = "SearchActivity";
	public static final String INTENT_TYPE = "intent_type";
	public static final String TYPE_EXPERT = "type_expert"; //达人
	public static final String TYPE_FASHION = "type_fashion";//潮流
	/**
	 * Created while the activity is constructed, so it runs messages on that thread's looper; it
	 * reaches the activity only through a weak reference.
	 */
	private SearchHandler handler = new SearchHandler(new WeakReference<SearchActivity>(this));
	private ListView lv;
	/**
	 * Shared result rows: cleared on a first-page response, appended to on a later page, and
	 * handed to the adapter on each UI update.
	 */
	private List<Event> datas;

	private ImageView ivClear;
	private PtrClassicFrameLayout ptrFrame;
	private EditText etSearch;

	private String type;
	private Map<Integer, Integer> maps;
	private SearchAdapter adapter;
	/**
	 * Paging cursor from the latest response; 0 means there is no further page, so the scroll
	 * listener stops asking for more.
	 */
	private int nextId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		initView();
	}

	/**
	 * Starts the screen with its list type; only TYPE_EXPERT and TYPE_FASHION set a hint and make
	 * getData send a request.
	 */
	public static void toSearchActivity(Context ctx,String type){
		Intent i = new Intent(ctx,SearchActivity.class);
		i.putExtra(INTENT_TYPE,type);
		ctx.startActivity(i);
	}

	private void initView() {
		ivClear = (ImageView) findViewById(R.id.ivClear);
		ivClear.setOnClickListener(this);
		findViewById(R.id.tvCancel).setOnClickListener(this);
		etSearch = (EditText) findViewById(R.id.etSearch);
		type = getIntent().getStringExtra(INTENT_TYPE);
		LogUtil.d(TAG, "type:"+type);
		if(type.equals(TYPE_EXPERT)){
			etSearch.setHint(R.string.search_et_hint_expert);
		}else if(type.equals(TYPE_FASHION)){
			etSearch.setHint(R.string.search_et_hint_fashion);
		}
		lv = (ListView) findViewById(R.id.search_list);
		datas = new ArrayList<Event>();
		maps = new HashMap<Integer,Integer>();
		adapter = new SearchAdapter(this, datas);
		lv.setAdapter(adapter);
		lv.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Fires when scrolling starts or stops with the last row in view; e.g. with 20
				// rows, last visible position 19 and nextId 57, it asks for page 57.
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					if (nextId != 0) { // 有更多数据,
						handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_NEXT_DATA, nextId, 0));
					}
				}
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
				// Opens the tapped row, cast to Page, in the web view screen.
				WebSharableActivity.showEvent(SearchActivity.this,(Page)datas.get(position));
			}
		});

		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.search_ptrframe);
		// Keeps a sideways drag from starting a pull-to-refresh.
		ptrFrame.disableWhenHorizontalMove(true);
		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Pull-down reloads from the first page with the current text; the indicator is
				// closed in the request's onFinish.
				handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_NEXT_DATA,0,0));
			}
			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});

		etSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// The search key, Enter or IME_NULL starts a search from the first page.
				if (actionId == EditorInfo.IME_NULL || actionId == EditorInfo.IME_ACTION_SEARCH 
						|| (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_NEXT_DATA,0,0));
					return true;
				}
				return false;
			}
		});

		etSearch.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Every edit that leaves text sends a new first-page search, so each keystroke
				// triggers a request; emptying the field hides the clear icon and detaches the
				// rows from the adapter without clearing datas.
				if(s!=null && !"".equals(s) && s.length()!=0){
					ivClear.setVisibility(View.VISIBLE);
					handler.sendMessage(handler.obtainMessage(SearchHandler.MSG_GET_NEXT_DATA, 0, 0));
				} else {
					ivClear.setVisibility(View.INVISIBLE);
					adapter.notifyDataSetChanged(null);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {}
			@Override
			public void afterTextChanged(Editable s) {}
		});

	}

	/**
	 * Routes to the endpoint for the screen type; any other type sends no request.
	 */
	private void getData(int next_id,String searchKey){
		if(type.equals(TYPE_FASHION)){
			searchFashionList(next_id,searchKey);
		}else if(type.equals(TYPE_EXPERT)){
			searchTalentList(next_id,searchKey);
		}
	}

	protected void searchFashionList(final int next_id,String searchKey) {
		// The key arrives already URL-encoded by SearchHandler; next_id 0 asks for the first page.
		String url = NetConstants.FASHION_GIFT_LIST+"?next_id="+next_id+"&q="+searchKey;
		LogUtil.d(TAG, "搜索url:"+url);
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<SubjectList>(SubjectList.class, this) {
			@Override
			public void onFinish() {
				super.onFinish();
				// Closes the pull-to-refresh indicator once the request is done, whichever action
				// started it.
				ptrFrame.refreshComplete();
			}
			@Override
			public void onSuccess(SubjectList subs) {
				// A first-page response replaces all rows; a next-page response appends to them,
				// once, as the scroll listener can ask for the same page again.
				if(next_id!=0 && next_id!=nextId) return;
				if(next_id==0) datas.clear();
				datas.addAll(subs.getSubjectList());
				// A 0 cursor here ends paging for this search.
				nextId = subs.getNextID();
				// Posts MSG_UPDATE_UI so the adapter is re-pointed at datas, which also undoes a
				// null set by clearing the text.
				handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
				// Checks the whole list, so the toast appears only when no rows are held at all,
				// not when a later page comes back empty.
				if(datas.size()<=0){
					Toast.makeText(SearchActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	protected void searchTalentList(final int next_id, String searchKey) {
		String url = NetConstants.URL_TALENT_LIST+"?next_id="+next_id+"&q="+searchKey;
		LogUtil.d(TAG, "搜索url:"+url);
		RequestClient.getInstance().get(url,new HttpSuccessDelegator<EventList>(EventList.class, this) {
			@Override
			public void onFinish() {
				super.onFinish();
				ptrFrame.refreshComplete();
			}
			@Override
			public void onSuccess(EventList subs) {
				// Worked case: nextId is 57 and two scroll stops both request 57; the first reply
				// sets nextId to, say, 80, so the second reply's 57 no longer matches and is
				// dropped.
				if(next_id!=0 && next_id!=nextId) return;
				if(next_id==0) datas.clear();
				datas.addAll(subs.getEventList());
				nextId = subs.getNextID();
				handler.sendEmptyMessage(SearchHandler.MSG_UPDATE_UI);
				if(datas.size()<=0){
					Toast.makeText(SearchActivity.this, R.string.no_data, Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tvCancel:
			finish();
			break;
		case R.id.ivClear:
			// Emptying the text also fires onTextChanged, which hides the clear icon and detaches
			// the rows; the call below repeats that detach.
			etSearch.setText("");
			adapter.notifyDataSetChanged(null);
			break;
		}
	}

	/**
	 * Reads adapter, datas and etSearch from the enclosing activity; arg1 of MSG_GET_NEXT_DATA
	 * carries the page id, 0 for the first page.
	 */
	private class SearchHandler extends Handler {
		protected static final int MSG_UPDATE_UI = 0x01;
		protected static final int MSG_GET_NEXT_DATA = 0x02;
		private WeakReference<SearchActivity> weakReference;

		protected SearchHandler(WeakReference<SearchActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			SearchActivity activity = weakReference.get();
			// Drops messages once the activity has been collected.
			if (activity == null) {
				return;
			}
			switch (msg.what) {
			case MSG_UPDATE_UI:
				adapter.notifyDataSetChanged(datas);
				break;
			case MSG_GET_NEXT_DATA:
				// Reads the text when the message is handled, so a message posted for an older
				// keystroke searches the latest text.
				getData(msg.arg1, URLEncoder.encode(etSearch.getText().toString()));
				break;
			}
		}
	}

	/**
	 * Caches a row's image and text views on the row view's tag so recycled rows skip
	 * findViewById.
	 */
	public static class ViewHolder {
		private ImageView iv;
		private TextView tv;
	}

	public class SearchAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Event> datas;

		public SearchAdapter(Context context, List<Event> datas) {
			this.datas = datas;
			inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Swaps the list the adapter reads without copying it; passing null makes the list show
		 * zero rows.
		 */
		public void notifyDataSetChanged(List<Event> datas){
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null for a missing or empty list.
			return (datas == null || datas.size() == 0) ? null : datas
					.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Event sub = datas.get(position);
			ViewHolder holder;
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_fav_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			// Subject rows show their name, other events their title; both load the image URL from
			// getW640ImgURL with icon_default as the default image.
			if (sub instanceof Subject) {
				holder.tv.setText(((Subject) sub).getName());
			} else {
				holder.tv.setText(sub.getTitle());
			}
			ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, sub.getW640ImgURL());
			return convertView;
		}
	}
	
}
