/*
 * Changes the tuSDK turn-and-cut editor so it uses its own layout, toggles the filter bar once the
 * view has loaded, and sends both its own close button and a back press to the photo list for
 * albumSqlInfo. The close button is looked up lazily and its listener is attached the first time
 * it is found.
 */
package com.galranex.wawa.camera;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.galranex.wawa.R;

import org.lasque.tusdk.core.utils.sqllite.AlbumSqlInfo;
import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.components.edit.TuEditTurnAndCutFragment;

/** 编辑界面 */
public class FragmentEditTurnAndCut extends TuEditTurnAndCutFragment
{
	public FragmentEditTurnAndCut() {
		this.setRootViewLayoutId(layoutId);
	}
	
	/**
	 * Set by the caller; passed to showPhotoList when leaving, so the list reopens on the same
	 * album.
	 */
	private AlbumSqlInfo albumSqlInfo; // 传递的sql

	/*
	 * 返回按钮
	 */
	TuSdkImageButton closeButton;
	/**
	 * onClick 事件监听器
	 */
	private View.OnClickListener mClickListener = new TuSdkViewHelper.OnSafeClickListener()
	{
		@Override
		public void onSafeClick(View v)
		{
			switch (v.getId())
			{
				// Only the custom close button is handled; other ids are ignored.
				case R.id.lsq_closeButtonNew:
					handleCloseButton();
					break;
			}
		}
	};

	public static final String TAG = "FragmentEditTurnAndCut";
	public static final int layoutId = R.layout.demo_edit_turn_and_cut_fragment;

	@Override
	protected void loadView(ViewGroup viewGroup)
	{
		super.loadView(viewGroup);
		// Called for its side effect of finding the close button and attaching the click listener.
		getCloseButtonNew();
	}

	@Override
	protected void viewDidLoad(ViewGroup viewGroup)
	{
		super.viewDidLoad(viewGroup);
		// A toggle, so the result depends on the bar's state after super.viewDidLoad.
		getGroupFilterBar().toggleBarShowState();
	}

	public boolean onBackPressed()
	{
		Activity act = this.getActivity();
		hubDismissRightNow();

		dismissActivityWithAnim(TuAnimType.pop);
		
		// Goes back to the photo list instead of the previous screen in the stack.
		new EditAndCutComponentSimple().showPhotoList(act, albumSqlInfo, TuAnimType.pop, TuAnimType.pop);

		return true;
	}

	public TuSdkImageButton getCloseButtonNew()
	{
		// Looked up only once; a missing view gives null and is looked up again on the next call.
		if (closeButton == null)
		{
			closeButton = (TuSdkImageButton) this.getViewById(R.id.lsq_closeButtonNew);
			if (closeButton != null)
			{
				closeButton.setOnClickListener(mClickListener);
			}
		}
		return closeButton;
	}

	/**
	 * 关闭事件
	 */
	public void handleCloseButton()
	{
		onBackPressed();
	}
	
	public AlbumSqlInfo getAlbumSqlInfo() {
		return albumSqlInfo;
	}

	public void setAlbumSqlInfo(AlbumSqlInfo albumSqlInfo) {
		this.albumSqlInfo = albumSqlInfo;
	}
}
