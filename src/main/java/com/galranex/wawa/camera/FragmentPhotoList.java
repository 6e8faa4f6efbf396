/*
 * Album photo list built on tuSDK's photo list fragment with its own layout. It shows the album's
 * title and sends both its close button and a back press to dismissing this screen and reopening
 * the album chooser.
 */
package com.galranex.wawa.camera;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galranex.wawa.R;

import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.components.album.TuPhotoListFragment;

/**
 * 相册图片列表
 */
public class FragmentPhotoList extends TuPhotoListFragment
{
	public static final String TAG = "FragmentEditTag";
	public static final int layoutId = R.layout.demo_photo_list_fragment;

	public FragmentPhotoList()
	{
		this.setRootViewLayoutId(layoutId);
	}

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
				case R.id.lsq_closeButtonNew:
					handleCloseButton();
					break;
			}
		}
	};

	@Override
	protected void loadView(ViewGroup viewGroup)
	{
		super.loadView(viewGroup);
		// Looks up the close button and attaches its click listener.
		getCloseButtonNew(); // 返回按钮

		TextView tvTitle = (TextView) this.getViewById(R.id.tvTitle);
		// getAlbumInfo must be non-null when the view loads; otherwise reading its title fails.
		tvTitle.setText(getAlbumInfo().title);
	}

	public boolean onBackPressed()
	{
		hubDismissRightNow();

		dismissActivityWithAnim(TuAnimType.pop);

		// Reopens the album list rather than returning to the previous screen in the stack.
		new EditAndCutComponentSimple().showAlbum(getActivity(), TuAnimType.pop, TuAnimType.pop);

		return true;
	}
	
	public TuSdkImageButton getCloseButtonNew()
	{
		// Looked up and wired once; a null result is looked up again on the next call.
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
}
