/*
 * Shows one sticker category as a paged grid loaded from the server, and hands a tapped element
 * back to the hosting activity as its result. The elements list is shared by the adapter, the
 * grid's click handler and the request callback, and each response moves the nextId paging cursor.
 * A next_id of "0" asks for the first page and replaces the list; any other value appends the next
 * page. Pull-to-refresh reloads the first page, and scrolling to the last cell loads the next one.
 * setCategory can run before or after the views exist.
 */
package com.privania.app.camera.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.paster.ElementList;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.privania.app.camera.adapter.ElementCategoryAdapter;
import com.privania.app.camera.ui.MoreElementActivity;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

public class ElementCategoryFrament extends Fragment {

	private ElementCategoryAdapter adapter;


	/**
	 * Backs the adapter directly, so every change here must be followed by notifyDataSetChanged on
	 * the adapter.
	 */
	private List<PasterBasicElement> elements=new ArrayList<PasterBasicElement>();
	private GridView elementGridView;
	/**
	 * Paging cursor from the last response; null or empty means no further page is requested on
	 * scroll.
	 */
	private String nextId;
	private String categoryId;
	private PtrClassicFrameLayout ptrList;
	private void initPtr(View view) {
		ptrList = (PtrClassicFrameLayout) view.findViewById(R.id.message_ptr);
		ptrList.disableWhenHorizontalMove(true);
		ptrList.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				// A refresh always restarts at the first page, which clears the list on success.
				getElements("0");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				// Only lets a pull start when the grid is already scrolled to its top.
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}


	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);

	}

	private static final String CATEGORY_ID = "category id";

	public static ElementCategoryFrament newInstance(String categoryId) {
		ElementCategoryFrament fragment=new ElementCategoryFrament();
		Bundle bundle = new Bundle();
		bundle.putString(CATEGORY_ID,categoryId);
		fragment.setArguments(bundle);
		return fragment;
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The position in elements matches the grid position because the adapter was built on this
		// same list.
		View view = inflater.inflate(R.layout.fragment_category_element,null);
		elementGridView=(GridView)view.findViewById(R.id.elementView);
		adapter=new ElementCategoryAdapter(getActivity(),elements);
		elementGridView.setAdapter(adapter);
		elementGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				PasterBasicElement sticker=elements.get(position);
				Intent intent = new Intent();
				intent.putExtra(MoreElementActivity.INTENT_STICKER, sticker);
				// The chosen element travels back in the result intent under INTENT_STICKER, and
				// the activity closes at once.
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();
			}
		});
		elementGridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Loads the next page only when the last cell is visible and the server gave a
				// cursor. For example, with 21 items the last visible position must be 20.
				if( absListView.getLastVisiblePosition()==absListView.getCount()-1&&!TextUtils.isEmpty(nextId))
				{
					getElements(nextId);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {

			}
		});
		initPtr(view);
		// Runs last, after the adapter and the pull layout exist, because the request callback
		// uses both.
		setCategory(getArguments().getString(CATEGORY_ID));
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private void getElements(final String next_id)
	{
		// Asks for 21 items of the category, starting after next_id.
		String url= NetConstants.URL_ELEMENT_LIST+"?category_id="+categoryId+"&length=21&type=0&next_id="+next_id;
		RequestClient.getInstance().get(url,new HttpSuccessDelegator<ElementList>(ElementList.class,getActivity())
		{
			@Override
			public void onFinish() {
				super.onFinish();
				// Ends the pull-to-refresh animation whether the request succeeded or failed.
				ptrList.refreshComplete();
			}

			@Override
			public void onSuccess(ElementList elementList) {
				// The first page replaces the old list instead of adding to it.
				if(next_id.equals("0"))
				{
					elements.clear();
				}
				for(PasterBasicElement element:elementList.getElementList())
				{
					// Skips elements already present by equals, so pages that overlap add no
					// duplicates.
					if(!elements.contains(element))
					{
						elements.add(element);
					}
				}
				nextId=elementList.getNextID();
				adapter.notifyDataSetChanged();
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		adapter.clearAll();

	}
	public void setCategory(String categoryId) {
		this.categoryId=categoryId;
		// adapter is still null when setCategory runs before onCreateView, as it does when the
		// activity selects the first category.
		if(adapter!=null)
		{
			adapter.clearAll();
		}
		getElements("0");
	}
}
