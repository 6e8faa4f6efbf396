/*
 * Provides a reusable Fragment base that shows a pull-to-refresh list of event covers, plus an
 * optional category drawer that slides down from under the title bar. onCreate inflates the layout
 * once. initView then wires the title bar, takes the list adapter from the subclass, queues the
 * first load, sets up pull-to-refresh, builds the drawer when categories is non-empty, and starts
 * an automatic refresh when the network is available. Every load request, whether from startup, a
 * pull-down or a category pick, goes through updateEventList, whose message makes the handler call
 * the subclass's loadList. Subclasses must fill categories before onCreate runs, or no drawer is
 * created.
 */
package com.galranex.wawa.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.view.animation.Interpolator;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Category;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.galranex.wawa.util.ImageLoaders;
import com.galranex.wawa.util.NetworkUtil;
import com.galranex.wawa.widget.CommonAdapter;
import com.galranex.wawa.widget.CommonViewHolder;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class CommonCoverImageListActivity<T extends Event> extends Fragment
		implements OnClickListener {
	private static String TAG = "common.cover.activity";
	
	private static final String NEXT_ID = "next id";
	protected int nextID;
	/**
	 * True while the category drawer is shown; animateList flips it after each slide.
	 */
	private boolean openDrawer;
	private ImageView ivRight;
	private CategoryAdapter simpleAdapter;
	private ListView categoryListView;
	/**
	 * Y of the drawer when open, taken from the title view height. The closed Y is this minus
	 * mDrawHeight, so with a 100 px title and a 400 px list the drawer sits at -300 when closed
	 * and at 100 when open.
	 */
	private float mDrawCurrentY;
	/**
	 * Measured height of the category list; it stays 0 until the first pre-draw pass.
	 */
	protected int mDrawHeight;
	protected String currentCategory;
	private Interpolator animatorInterpolator;
	/**
	 * Row of the selected category. Row 0 is the one for which setTitle shows the bare title and
	 * getView uses a bundled drawable.
	 */
	private int currentPosition;

	public abstract void loadList(int nextId);

	protected abstract BaseAdapter getAndInitListAdapter(View view);

	protected PtrClassicFrameLayout ptrFrame;

	public abstract CharSequence getTitleText();

	public abstract void doLeft();

	protected List<T> coverImageList = new ArrayList<T>();
	/**
	 * Created as a field initialiser, so the handler binds to the looper of the thread that
	 * constructs the fragment.
	 */
	protected CommonCoverImageHandler handler = new CommonCoverImageHandler();

	protected List<Category> categories;
	protected BaseAdapter listViewAdapter;
	protected View contentView;
	/**
	 * Set only after the handler has run loadList.
	 */
	private boolean dataFetched = false;
	private boolean viewCreated = false;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the inflated content view and its state if onCreate runs again on the same
		// instance, so the layout is built only once.
		if (!viewCreated) {
			contentView = View.inflate(getActivity(), R.layout.fragment_expert, null);
			animatorInterpolator = AnimationUtils.loadInterpolator(getActivity(),
					android.R.interpolator.accelerate_decelerate);
			initView();
			viewCreated = true;
		}
	}

	/**
	 * Binds categories to the drawer list, places the drawer just above its open position once
	 * sizes are known, and reloads the list when a category is picked.
	 */
	protected void initCategory() {
		categoryListView = (ListView) contentView.findViewById(R.id.category_list);
		final View view = contentView.findViewById(R.id.titleView);
		simpleAdapter = new CategoryAdapter(categories);
		categoryListView.setAdapter(simpleAdapter);
		// Heights are zero before layout, so the drawer is positioned in the first pre-draw pass.
		// The listener removes itself so later layouts do not move the drawer back, and it returns
		// true to let that frame draw.
		categoryListView.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						mDrawHeight = categoryListView.getHeight();
						mDrawCurrentY = view.getHeight();
						categoryListView.setY(mDrawCurrentY - mDrawHeight);
						categoryListView.getViewTreeObserver().removeOnPreDrawListener(this);
						openDrawer = false;
						return true;
					}
				});
		categoryListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Stored before notifyDataSetChanged so that getView highlights the new row. The
				// list then reloads from the first page (nextId 0) for the new category ID, and
				// the title gains the category name.
				currentPosition = position;
				simpleAdapter.notifyDataSetChanged();
				animateList();
				currentCategory = ((Category) simpleAdapter.getItem(position)).getID();
				updateEventList(0);
				setTitle();
			}
		});
	}

	private class CategoryAdapter extends BaseAdapter {
		private final List<Category> mData;

		public CategoryAdapter(List<Category> data) {
			mData = data;
		}

		@Override
		public int getCount() {
			return mData.size();
		}

		@Override
		public Object getItem(int position) {
			return mData.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = LayoutInflater.from(getActivity()).inflate(R.layout.expert_fashion_category_item, null);
				holder.thumbnail = (ImageView) convertView.findViewById(R.id.thumbnail);
				holder.title = (TextView) convertView.findViewById(R.id.title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			// The first category row uses a bundled image; every other row loads its image by URL.
			if (position == 0) {
				holder.thumbnail.setImageResource(R.drawable.expert_fashion_all);
			} else {
				ImageLoaderHelper.displayImage(holder.thumbnail, mData.get(position).getImgURL(), WawaApplication.displayImageOptions);
			}
			holder.title.setText(mData.get(position).getName());
			if(position == currentPosition){
				holder.title.setSelected(true);
			}else{
				holder.title.setSelected(false);
			}
			return convertView;
		}
	}

	private class ViewHolder {
		public ImageView thumbnail;
		public TextView title;
	}

	private List<HashMap<String, Object>> getData(String[] key, int[] value) {
		List<HashMap<String, Object>> list = new ArrayList<HashMap<String, Object>>();
		for (int i = 0; i < key.length; i++) {
			HashMap<String, Object> map = new HashMap<String, Object>();
			map.put("thumbnail", value[i]);
			map.put("title", key[i]);
			list.add(map);
		}
		return list;
	}

	@Nullable
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The same contentView is returned each time the view is recreated. A view can have only
		// one parent, so it is first detached from the container it was previously added to.
		ViewGroup vg = (ViewGroup) contentView.getParent();
		if (vg != null) {
			vg.removeView(contentView);
		}
		return contentView;
	}

	/**
	 * Runs from onCreate, so every findViewById here relies on contentView having been inflated
	 * first.
	 */
	private void initView() {
		// currentPosition is still 0 here, so setTitle does not touch simpleAdapter, which
		// initCategory creates later.
		setTitle();
		ImageView ivLeft = (ImageView) contentView.findViewById(R.id.ivLeft);
		ivLeft.setImageResource(R.drawable.icon_search_blue);
		ivLeft.setVisibility(View.VISIBLE);
		ivLeft.setOnClickListener(this);
		ivRight = (ImageView) contentView.findViewById(R.id.ivRight);
		ivRight.setImageResource(R.drawable.icon_category);
		ivRight.setVisibility(View.VISIBLE);
		ivRight.setOnClickListener(this);
		contentView.findViewById(R.id.titlebar_button_left).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						doLeft();
					}
				});
		contentView.findViewById(R.id.titlebar_button_right).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						doRight();
					}
				});
		listViewAdapter = getAndInitListAdapter(this.contentView);
		// dataFetched is still false on the first onCreate, so an initial load from nextId 0 is
		// queued here.
		if (!dataFetched)
			updateEventList(0);

		ptrFrame = (PtrClassicFrameLayout) contentView
				.findViewById(R.id.expert_ptrframe);
		// Lets horizontal swipes pass through instead of starting a pull.
		ptrFrame.disableWhenHorizontalMove(true);
		// Each pull-down queues a reload from the first page. A pull only starts when
		// PtrDefaultHandler reports that the content is scrolled to its top.
		ptrFrame.setPtrHandler(new PtrHandler() {

			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				updateEventList(0);
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame, View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
		if (categories != null && categories.size() > 0) {
			initCategory();
		}
		if (NetworkUtil.isNetworkAvailable()) {
			// Posted rather than called directly, so the refresh starts after the frame is
			// attached and laid out.
			ptrFrame.post(new Runnable() {
				@Override
				public void run() {
					ptrFrame.autoRefresh();
				}
			});
		}

	}

	/**
	 * Shows the subclass title alone for row 0; otherwise it appends " · " and the selected
	 * category name, for example "Title · Shoes".
	 */
	private void setTitle(){
		TextView tv = (TextView) contentView.findViewById(R.id.tvTitle);
		if (this.currentPosition == 0){
			tv.setText(getTitleText());
		}else{
			tv.setText(getTitleText() + " · " + ((Category) simpleAdapter.getItem(currentPosition)).getName());
		}
	}
 	public void doRight() {
		animateList();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.ivLeft:
				doLeft();
				break;
			case R.id.ivRight:
				doRight();
				break;
			default:
				break;
		}
	}

	/**
	 * Loads are not run inline. The message carries nextId in arg1, and the handler calls loadList
	 * with it after the current callback returns, then sets dataFetched.
	 */
	public void updateEventList(int nextId) {
		handler.sendMessage(handler.obtainMessage(
				CommonCoverImageHandler.MSG_UPDATE_LIST_DATA, nextId, 0));
	}

	private class CommonCoverImageHandler extends Handler {

		static final int MSG_UPDATE_LIST_DATA = 1;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case MSG_UPDATE_LIST_DATA: {
					loadList(msg.arg1);
					dataFetched = true;
					break;
				}
				default:
					break;
			}
		}
	}

	/**
	 * Returns early without categories, because categoryListView is then never created. Otherwise
	 * it slides the drawer over 300 ms between mDrawCurrentY (open) and mDrawCurrentY -
	 * mDrawHeight (closed), then flips openDrawer and shows the cancel icon while the drawer is
	 * open.
	 */
	private void animateList() {
		if (categories == null || categories.size() == 0) return;
		if (!openDrawer) {
			categoryListView.animate().y(mDrawCurrentY).setDuration(300)
					.setInterpolator(animatorInterpolator);
		} else {
			categoryListView.animate().y(mDrawCurrentY - mDrawHeight).setDuration(300)
					.setInterpolator(animatorInterpolator);
		}
		openDrawer = !openDrawer;
		if (openDrawer) {
			ivRight.setImageResource(R.drawable.icon_category_cancel);
		} else {
			ivRight.setImageResource(R.drawable.icon_category);
		}
	}

	/**
	 * List adapter that subclasses can return from getAndInitListAdapter. Each row shows the
	 * item's cover image and opens the item in WebSharableActivity when tapped.
	 */
	public class CoverImageListAdapter extends CommonAdapter<T> {

		public CoverImageListAdapter(Context context, List<T> datas,
									 int itemLayoutId) {
			super(context, datas, itemLayoutId);
		}

		@Override
		public void convert(final CommonViewHolder helper, T item) {
			// 圖片載入
			if (item != null) {
				// The loader's listeners drive the row's progress bar while the cover image
				// downloads.
				ImageLoaders imageLoaders = new ImageLoaders(helper,
						R.id.event_cover_progressbar);
				helper.setImageByUrl(R.id.ivCover, item.getImgURL(),
						imageLoaders.loadingListener, imageLoaders.progressListener);
			}

		}

		@Override
		public void setListeners(final CommonViewHolder helper) {
			helper.setOnClickListener(R.id.ivCover, new OnClickListener() {

				@Override
				public void onClick(View v) {
					// The position is read from the holder at click time because recycled holders
					// are rebound to other rows; a null item is only logged.
					int clickPosition = helper.getPosition();
					T item = (T) getItem(clickPosition);
					if (item == null) {
						Log.d(TAG, "Ignore web loading as no item found.");
					} else {
						WebSharableActivity.showEvent(getActivity(), item);
					}
				}

			});
		}

	}
}
