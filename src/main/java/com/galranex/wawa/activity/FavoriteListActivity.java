/*
 * Shows the user's favorite subjects as a paged list with pull-to-refresh. Every load goes through
 * FavListHandler: the first load, a pull-down and scrolling to the last row each post
 * MSG_GET_NEXT_DATA with a page cursor in arg1, where 0 means the first page. getData fetches that
 * page and merges it into datas, skipping subject IDs already recorded in maps. It then keeps the
 * server's next cursor in nextId and posts MSG_UPDATE_UI to redraw. Tapping a row opens that
 * subject in WebSharableActivity.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.SubjectList;
import com.galranex.wawa.model.event.Subject;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.ImageLoaderHelper;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FavoriteListActivity extends Activity implements View.OnClickListener{

	public static final String TAG = "FavoriteListActivity";
	
	private ListView favList;
	/**
	 * The same list instance is handed to the adapter, so getData's in-place clears and adds are
	 * what the adapter later draws.
	 */
	private List<Subject> datas;
	/**
	 * Used as a set of subject IDs already shown; key and value are the same ID.
	 */
	private Map<Integer, Integer> maps;
	private FavListAdapter adapter;
	
	/**
	 * Cursor returned by the last successful load; 0 stops the scroll listener from asking for
	 * more pages.
	 */
	private int nextId;
	private PtrClassicFrameLayout ptrFrame;
	/**
	 * Holds the activity only weakly, and handleMessage drops messages once it has been collected.
	 */
	private FavListHandler handler = new FavListHandler(new WeakReference<FavoriteListActivity>(this));

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_favorite_list);
		initView();
	}
	
	public static void toFavoriteListActivity(Context ctx) {
		Intent i = new Intent(ctx, FavoriteListActivity.class);
		ctx.startActivity(i);
	}

	private void initView() {
		((TextView)findViewById(R.id.tvTitle)).setText(R.string.fav_list);
		ImageView ivLeft = (ImageView) findViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_back);
		ivLeft.setOnClickListener(this);
		
		// Both the back icon and the surrounding title bar button close the screen.
		findViewById(R.id.titlebar_button_left).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		favList = (ListView) findViewById(R.id.fav_list);
		datas = new ArrayList<Subject>();
		maps = new HashMap<Integer, Integer>();
		adapter = new FavListAdapter(this, datas);
		favList.setAdapter(adapter);
		
		favList.setOnScrollListener(new AbsListView.OnScrollListener() {
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Requests the next page on any scroll state change while the last row is visible
				// and the server reported a further page; the cursor travels in arg1.
				if (view.getLastVisiblePosition() == view.getCount() - 1 && nextId != 0) {
					handler.sendMessage(handler.obtainMessage(FavListHandler.MSG_GET_NEXT_DATA, nextId, 0));
				}
			}
			
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
		});
		
		favList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The click position is used directly as an index into datas.
				WebSharableActivity.showEvent(FavoriteListActivity.this, datas.get(position));
			}
		});
		
		ptrFrame = (PtrClassicFrameLayout) findViewById(R.id.fav_list_ptrframe);
		// Keeps sideways drags from starting a pull-to-refresh.
		ptrFrame.disableWhenHorizontalMove(true);

		ptrFrame.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// Cursor 0 makes getData treat the reply as the first page, so a refresh replaces
				// the list.
				handler.sendMessage(handler.obtainMessage(FavListHandler.MSG_GET_NEXT_DATA, 0, 0));
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				// Refresh is allowed only when the list content can be pulled down, i.e. it is
				// scrolled to the top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		
		// Initial load of the first page.
		handler.sendMessage(handler.obtainMessage(FavListHandler.MSG_GET_NEXT_DATA, 0, 0));
		
	}

	private class FavListHandler extends Handler {
		
		protected static final int MSG_UPDATE_UI = 1;	
		protected static final int MSG_GET_NEXT_DATA = 2;
		
		private WeakReference<FavoriteListActivity> weakReference;

		protected FavListHandler(WeakReference<FavoriteListActivity> wk) {
			weakReference = wk;
		}

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			FavoriteListActivity activity = (FavoriteListActivity) weakReference.get();
			if (activity == null) return;
			switch (msg.what) {
			case MSG_UPDATE_UI:
				// Passes the same list the adapter already holds, so this only triggers a redraw.
				adapter.notifyDataSetChanged(datas);
				break;
			case MSG_GET_NEXT_DATA:
				getData(msg.arg1);
				break;
			}
		}
	}
	
	
	private void getData(final int next_id) {
		String url = NetConstants.URL_FAV_LIST_GIFT + "?next_id=" + next_id;
		// Captured here so the success callback knows whether to clear old rows.
		final boolean isFirstPage = next_id == 0;
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<SubjectList>(SubjectList.class, this) {
			
			@Override
			public void onFinish() {
				super.onFinish();
				// Stops the pull-to-refresh header after every request, including scroll-triggered
				// ones.
				ptrFrame.refreshComplete();
			}
			
			@Override
			public void onSuccess(SubjectList subs) {
				// Clearing maps together with datas lets previously seen IDs appear again after a
				// refresh.
				if (isFirstPage) {
					maps.clear();
					datas.clear();
				}
				List<Subject> subList = subs.getSubjectList();
				for (Subject tl : subList) {
					// Example: page one brings IDs 5 and 6 and page two brings 6 and 7; only 7 is
					// appended from page two.
					if (maps.containsKey(tl.getSubjectID())) {
						continue;
					}
					maps.put(tl.getSubjectID(), tl.getSubjectID());
					datas.add(tl);
				}
				
				// A returned 0 disables further paging until the next refresh.
				nextId = subs.getNextID();
				handler.sendEmptyMessage(FavListHandler.MSG_UPDATE_UI);
			}
		});
	}

	public class FavListAdapter extends BaseAdapter {

		private LayoutInflater inflater;
		private List<Subject> datas;

		public FavListAdapter(Context context, List<Subject> datas) {
			this.datas = datas;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		/**
		 * Rebinds the backing list before asking the ListView to redraw.
		 */
		public void notifyDataSetChanged(List<Subject> datas) {
			this.datas = datas;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return datas == null ? 0 : datas.size();
		}

		@Override
		public Object getItem(int position) {
			// Returns null when the list is empty; otherwise the position must be a valid index.
			return datas == null || datas.size() == 0 ? null : datas.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// 取得当前显示的数据
			final Subject sub = datas.get(position);
			// Inflates a row only when there is no recycled view, and caches its child views in a
			// ViewHolder on the tag.
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.listview_fav_item, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.iv);
				holder.tv = (TextView) convertView.findViewById(R.id.tv);
				convertView.setTag(holder);// 绑定ViewHolder对象
			} else {
				holder = (ViewHolder) convertView.getTag();//取出ViewHolder对象
			}

			holder.tv.setText(sub.getName());
			// The default icon is shown while the subject image loads.
			ImageLoaderHelper.displayImage(R.drawable.icon_default, holder.iv, sub.getImgURL());
			return convertView;
		}
	}

	public static class ViewHolder {
		private ImageView iv;
		private TextView tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivLeft:
			finish();
			break;
		
		default:
			break;
		}
	}

	
}
