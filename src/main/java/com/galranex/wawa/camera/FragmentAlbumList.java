/*
 * Customises the album list screen with its own layout and close button, and makes both the close
 * button and the back key leave the album list and reopen the custom camera. Back handling
 * dismisses this screen, builds a new ExtendCameraBaseComponentSimple and calls showCamera with
 * the current activity. It then returns true.
 */
package com.galranex.wawa.camera;

import android.view.View;
import android.view.ViewGroup;

import com.galranex.wawa.R;

import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.components.album.TuAlbumListFragment;

public class FragmentAlbumList extends TuAlbumListFragment {

	public static final String TAG = "FragmentEditTag";

    public static final int layoutId = R.layout.demo_album_list_frgment;

    public FragmentAlbumList() {
        // The constructor sets this layout as the root view id.
        setRootViewLayoutId(layoutId);
    }

    /**
     * 初始化Fragment视图
     *
     * @param viewGroup 视图容器
     */
    @Override
    protected void loadView(ViewGroup viewGroup) {
        super.loadView(viewGroup);
        // Resolves the close button and attaches its listener while the view is built.
        getCloseButtonNew();
    }

    @Override
    public boolean onBackPressed() {
        hubDismissRightNow();//关闭提示指示器
        dismissActivityWithAnim(TuAnimType.pop);//关闭当前流程控制器

        ExtendCameraBaseComponentSimple simple = new ExtendCameraBaseComponentSimple();
        simple.showCamera(getActivity(), TuAnimType.pop, TuAnimType.pop);
        // Returning true reports the back press as handled here.
        return true;
    }

    TuSdkImageButton closeButton;

    /**
     * Cached after the first successful lookup, so the listener is attached once.
     */
    public TuSdkImageButton getCloseButtonNew() {
        if (closeButton == null) {
            closeButton = (TuSdkImageButton) getViewById(R.id.lsq_closeButtonNew);

            // 设置按钮点击事件
            if (closeButton != null) {
                closeButton.setOnClickListener(mClickListener);
            }
        }
        return closeButton;
    }

    private View.OnClickListener mClickListener = new TuSdkViewHelper.OnSafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lsq_closeButtonNew:
                    handleCloseButton();
                    break;
            }
        }
    };

    /**
     * 处理点击关闭按钮事件，与返回键相同
     */
    public void handleCloseButton() {
        // Delegates to onBackPressed so both exits return to the camera the same way.
        onBackPressed();
    }
}
