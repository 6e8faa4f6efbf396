/*
 * Shows a paged grid of themes from all categories, loaded from the server, and returns the tapped
 * theme to the caller as the activity result. It uses the same paging scheme as the sticker grid:
 * "0" loads and replaces the first page, and nextId from each response drives loading on scroll.
 * Pull-to-refresh starts again from the first page.
 */
package com.privania.app.camera.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;

import com.galranex.wawa.R;
import com.galranex.wawa.model.paster.PasterTheme;
import com.galranex.wawa.model.paster.ThemeList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.privania.app.camera.CameraBaseActivity;
import com.privania.app.camera.adapter.ThemeCategoryAdapter;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;
import in.srain.cube.views.ptr.PtrDefaultHandler;
import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多主题界面 <br>
 * 1、从网络获取主题内容，更新UI； <br>
 * 2、选择主题返回编辑界面；
 */
public class MoreThemeActivity extends CameraBaseActivity {

	private ThemeCategoryAdapter adapter;


	/**
	 * Shared by the adapter, the click handler and the response callback; grid positions index it
	 * directly.
	 */
	private List<PasterTheme> themes=new ArrayList<PasterTheme>();
	private GridView gridView;
	private String nextId;



	public static final String INTENT_THEME= "intent theme";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_more_theme);
		gridView=(GridView)findViewById(R.id.themeView);
		adapter=new ThemeCategoryAdapter(this,themes);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
				PasterTheme theme=themes.get(position);
				Intent intent = new Intent();
				intent.putExtra(INTENT_THEME, theme);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
		gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView absListView, int i) {
				// Requests another page only when the last cell is showing and the previous
				// response supplied a cursor.
				if( absListView.getLastVisiblePosition()==absListView.getCount()-1&&!TextUtils.isEmpty(nextId))
				{
					getThemes(nextId);
				}
			}

			@Override
			public void onScroll(AbsListView absListView, int i, int i2, int i3) {

			}
		});
		getThemes("0");
		// The request callback's onFinish uses ptrList, so initPtr must have run before a response
		// is delivered.
		initPtr();
	}

	private PtrClassicFrameLayout ptrList;
	private void initPtr() {
		ptrList = (PtrClassicFrameLayout) findViewById(R.id.message_ptr);
		ptrList.disableWhenHorizontalMove(true);
		ptrList.setPtrHandler(new PtrHandler() {
			@Override
			public void onRefreshBegin(PtrFrameLayout frame) {
				getThemes("0");
			}

			@Override
			public boolean checkCanDoRefresh(PtrFrameLayout frame,
											 View content, View header) {
				return PtrDefaultHandler.checkContentCanBePulledDown(frame, content, header);
			}
		});
	}
	private void getThemes(final String next_id)
	{
		// Always asks for 21 themes across all categories, starting after next_id.
		String url= NetConstants.URL_THEME_LIST + "?category_id=all&length=21&type=0&next_id="+next_id;
		RequestClient.getInstance().get(url, new HttpSuccessDelegator<ThemeList>(ThemeList.class,this)
		{
			@Override
			public void onFinish() {
				super.onFinish();
				ptrList.refreshComplete();
			}

			@Override
			public void onSuccess(ThemeList result) {
				// A first-page response replaces the list, so a refresh drops stale themes.
				if(next_id.equals("0"))
				{
					themes.clear();
				}
				for(PasterTheme theme:result.getThemeList())
				{
					// Themes already in the list by equals are skipped, so pages that overlap add
					// nothing twice.
					if(!themes.contains(theme))
					{
						themes.add(theme);
					}
				}
				// A null or empty cursor from the server stops further scroll paging.
				nextId=result.getNextID();
				adapter.notifyDataSetChanged();
			}
		});
	}
}
