/*
 * Customises the camera screen with its own filter bar, close button and gallery button, and shows
 * the newest photo as a rounded thumbnail on the gallery button. Views are fetched lazily by
 * getter methods that also attach click listeners, and loadView calls them so the listeners are
 * attached when the view is built. After the view loads, a message to ScanHandler starts a
 * background query of the media store. The worker thread posts the found path back to the same
 * handler, which decodes a downsampled bitmap, rounds its corners and sets it on galleryButton.
 * The gallery button closes the camera and opens the album edit flow, and FragmentAlbumList's back
 * action reopens this camera.
 */
package com.galranex.wawa.camera;

import android.app.Activity;
import android.content.ContentResolver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.galranex.wawa.R;
import com.galranex.wawa.util.LogUtil;

import java.lang.ref.WeakReference;

import org.lasque.tusdk.core.view.TuSdkViewHelper;
import org.lasque.tusdk.core.view.widget.button.TuSdkImageButton;
import org.lasque.tusdk.impl.TuAnimType;
import org.lasque.tusdk.impl.components.camera.TuCameraFragment;
import org.lasque.tusdk.impl.components.edit.TuNormalFilterView;
import org.lasque.tusdk.modules.view.widget.filter.GroupFilterItem;

public class ExtendCameraBaseFragment extends TuCameraFragment {

    public static int getLayoutId() {
        return R.layout.demo_extend_camera_base_fragment;
    }

    /**
     * Bound to the looper of the thread that constructs the fragment, so both the scan request and
     * the scan result are handled there, and galleryButton is updated on that thread.
     */
    private class ScanHandler extends Handler {
        /**
         * MSG_SCAN is sent from viewDidLoad and MSG_SCAN_DONE from the scan thread; the two values
         * only need to differ for the switch below.
         */
        protected static final int MSG_SCAN = 9;
        protected static final int MSG_SCAN_DONE = 16;

        private WeakReference<ExtendCameraBaseFragment> weakReference;

        protected ScanHandler(WeakReference<ExtendCameraBaseFragment> wk) {
            weakReference = wk;
        }

        // 扫描请求时查找最新照片，扫描完成后把缩略图设置到相册按钮
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the referenced fragment is gone, the message is dropped.
            ExtendCameraBaseFragment fragment = weakReference.get();
            if (fragment != null) {
                switch (msg.what) {
                    case MSG_SCAN:
                        getLatestPictureFromCamera();
                        break;
                    case MSG_SCAN_DONE:
                        String thumbPath = (String) msg.obj;
                        // NONE is what the scan thread sends when the cursor gave no path, so no
                        // decode is attempted.
                        if (thumbPath != null && !thumbPath.equals("NONE")) {
                            // Decodes at about the button's current size; if the button has not
                            // been laid out yet, its width or height is 0 and computeScale keeps
                            // the full size.
                            Bitmap bm = decodeThumbBitmapFromFile(thumbPath, galleryButton.getWidth(), galleryButton.getHeight());
                            if (null != bm) {
                                // The radius of 10 is in bitmap pixels of the decoded thumbnail.
                                Bitmap bitmap = createRoundConerImage(bm, 10);
                                galleryButton.setImageBitmap(bitmap);
                            }
                        }
                        break;
                }
            }

        }
    }

    /**
     * Created when the fragment is constructed, so it binds to that thread's looper and refers to
     * this fragment through the weak reference.
     */
    private ScanHandler handler = new ScanHandler(new WeakReference<ExtendCameraBaseFragment>(this));

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // Keeps a layout id already given through the option and falls back to getLayoutId only
        // when none was set.
        if (getRootViewLayoutId() == 0) {
            setRootViewLayoutId(getLayoutId());
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    private TuNormalFilterView mFilterBar;

    /**
     * 普通滤镜组件
     */
    public TuNormalFilterView getFilterBar() {
        // Looked up once and cached; if the layout has no demo_group_filter_bar, the field stays
        // null and every later call repeats the lookup and returns null.
        if (mFilterBar == null) {
            mFilterBar = (TuNormalFilterView) getViewById(R.id.demo_group_filter_bar);

            if (mFilterBar != null) {
                //配置分组滤镜组件
                configGroupFilterView(mFilterBar);
                //设置滤镜栏背景透明
                mFilterBar.getGroupFilterBar().setBackgroundColor(Color.TRANSPARENT);
                //设置滤镜条目点击事件
                mFilterBar.setDelegate(mFilterViewDelegate);
            }
        }
        return mFilterBar;
    }

    @Override
    protected void handleFilterButton() {
        // With no filter bar in the layout, the filter button does nothing.
        if (getFilterBar() != null)
            getFilterBar().toggleBarShowState();
    }

    /**
     * Only items of type TypeFilter switch the camera filter and return handleSwitchFilter's
     * result; other item types return true without switching.
     */
    private TuNormalFilterView.TuNormalFilterViewDelegate mFilterViewDelegate = new TuNormalFilterView.TuNormalFilterViewDelegate() {
        @Override
        public boolean onTuNormalFilterViewSelected(TuNormalFilterView filterView, GroupFilterItem filterItem) {
            /**
             *   可以在这里判断已选滤镜
             */
            return filterItem.type == GroupFilterItem.GroupFilterItemType.TypeFilter ? handleSwitchFilter(filterItem.getFilterCode()) : true;
        }
    };


    TuSdkImageButton closeButton;

    /**
     * Same lazy pattern as getFilterBar: the listener is attached on the first successful lookup
     * only, so it is never added twice.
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

    TuSdkImageButton galleryButton;

    public TuSdkImageButton getGalleryButton() {
        if (galleryButton == null) {
            galleryButton = (TuSdkImageButton) getViewById(R.id.lsq_galleryButton);

            // 设置按钮点击事件
            if (galleryButton != null) {
                galleryButton.setOnClickListener(mClickListener);
            }
        }
        return galleryButton;
    }


    /**
     * One listener serves both buttons and dispatches on the clicked view's id.
     */
    private View.OnClickListener mClickListener = new TuSdkViewHelper.OnSafeClickListener() {

        @Override
        public void onSafeClick(View v) {
            switch (v.getId()) {
                case R.id.lsq_closeButtonNew:
                    handleCloseButton();
                    break;
                case R.id.lsq_galleryButton:
                    handelGalleryButton();
                    break;
            }
        }
    };

    /**
     * 处理点击返回按钮事件，使用 hubDismissRightNow dismissActivityWithAnim 关闭当前流程控制器
     */
    @Override
    public void handleCloseButton() {
        hubDismissRightNow();//关闭提示指示器
        dismissActivityWithAnim();//关闭当前流程控制器
    }

    /**
     * The camera is closed before the album flow starts, and a new EditAndCutComponentSimple is
     * built on each tap, so no list options carry over between taps.
     */
    public void handelGalleryButton() {
        hubDismissRightNow();//关闭提示指示器
        dismissActivityWithAnim(TuAnimType.push);//关闭当前流程控制器

        EditAndCutComponentSimple simple = new EditAndCutComponentSimple();
        simple.showAlbum(getActivity(), TuAnimType.push, TuAnimType.pop);
    }

    /**
     * 简单实现闪光灯逻辑
     */
    @Override
    protected void handleFlashButton() {
        // 循环切换Flash模式
        String mode = getDefaultFlashMode();
        // Any mode other than off switches to off: off gives on, on gives off, and a value such as
        // auto also gives off.
        String newMode = "off";
        if (mode.equalsIgnoreCase("off")) {
            newMode = "on";
        } else if (mode.equalsIgnoreCase("on")) {
            newMode = "off";
        }
        super.handleFlashModel(newMode);
    }


    /**
     * 初始化Fragment视图
     *
     * @param viewGroup 视图容器
     */
    @Override
    protected void loadView(ViewGroup viewGroup) {
        // Calling the getters here resolves the views and attaches their listeners while the view
        // is being built.
        super.loadView(viewGroup);
        getFilterBar();
        getCloseButtonNew();
        getGalleryButton();

    }

    @Override
    protected void viewDidLoad(ViewGroup viewGroup) {
        super.viewDidLoad(viewGroup);

        // 默认加载滤镜条
        if (getFilterBar() != null && isEnableFilters()) {
            // Filters load only when the option enabled them; ExtendCameraBaseComponentSimple
            // turns them on.
            getFilterBar().setDefaultShowState(true);
            getFilterBar().loadFilters();
        }


        // Goes through the handler, whose MSG_SCAN case starts the background query.
        handler.sendEmptyMessage(ScanHandler.MSG_SCAN);

    }


    // 在线程中查找最新的相机照片路径
    private void getLatestPictureFromCamera() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // The query runs on a worker thread because a media store query can be slow; the
                // result comes back through handler.
                Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                // If the fragment is already detached, there is no activity, and the scan ends
                // without posting a result.
                Activity activity = getActivity();
                if (activity == null) {
                    return;
                }
                ContentResolver mContentResolver = activity.getContentResolver();
                // Selects JPEG and PNG rows, newest first by DATE_ADDED.
                Cursor mCursor = mContentResolver.query(mImageUri, null,
                        MediaStore.Images.Media.MIME_TYPE + "=? or "
                                + MediaStore.Images.Media.MIME_TYPE + "=?",
                        new String[]{"image/jpeg", "image/png"},
                        MediaStore.Images.Media.DATE_ADDED + " DESC");

                if (mCursor != null) {
                    try {

                        String path = null;
                        // Walks the rows newest first and stops at the first path that contains
                        // camera in any letter case, or the 相册 folder name. If none matches, path
                        // keeps the last row read, the oldest image. It stays null only when the
                        // cursor has no rows.
                        while (mCursor.moveToNext()) {

                            // 获取图片的路径
                            path = mCursor.getString(mCursor
                                    .getColumnIndex(MediaStore.Images.Media.DATA));

                            if (path != null && (path.toLowerCase().contains("camera") || path.contains("相册"))) {
                                break;
                            }
                        }

                        LogUtil.d("SCANRESULT", path == null ? "NONE" : path);

                        // handleMessage runs on the handler's looper, not on this worker thread,
                        // so the button update happens there.
                        final Message msg = handler.obtainMessage(ScanHandler.MSG_SCAN_DONE);
                        msg.obj = path == null ? "NONE" : path;
                        handler.sendMessage(msg);
                    } finally {
                        // The cursor is closed even if reading throws, and any error from close is
                        // ignored.
                        try {
                            mCursor.close();
                        } catch (Throwable ignore) {
                        }
                    }
                }
            }
        }).start();
    }

    private Bitmap decodeThumbBitmapFromFile(String path, int viewWidth, int viewHeight)
    {
        BitmapFactory.Options options = new BitmapFactory.Options();

        // The first pass reads only the image size into outWidth and outHeight without allocating
        // pixels; the second pass decodes with the computed sample size.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = computeScale(options, viewWidth, viewHeight);
        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * Example: a 4000x3000 image for a 200x200 button gives widthScale 20 and heightScale 15. The
     * smaller value, 15, is returned, and BitmapFactory rounds a sample size down to a power of
     * two, so it decodes at 8.
     */
    private int computeScale(BitmapFactory.Options options, int viewWidth, int viewHeight)
    {
        int inSampleSize = 1;
        // A zero view size, as with a button not yet measured, means no downsampling.
        if (viewWidth == 0 || viewHeight == 0) {
            return inSampleSize;
        }
        int bitmapWidth = options.outWidth;
        int bitmapHeight = options.outHeight;

        if (bitmapWidth > viewWidth || bitmapHeight > viewHeight) {
            int widthScale = Math.round((float) bitmapWidth / (float) viewWidth);
            int heightScale = Math.round((float) bitmapHeight / (float) viewHeight);

            inSampleSize = widthScale < heightScale ? widthScale : heightScale;
        }
        return inSampleSize;
    }

    private Bitmap createRoundConerImage(Bitmap source, float radius)
    {
        // Draws an anti-aliased rounded rectangle as a mask, then SRC_IN paints the source only
        // where the mask is opaque, leaving the corners transparent in the ARGB_8888 target.
        final Paint paint = new Paint();
        paint.setAntiAlias(true);
        Bitmap target = Bitmap.createBitmap(source.getWidth(), source.getHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(target);
        RectF rect = new RectF(0, 0, source.getWidth(), source.getHeight());
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0, 0, paint);
        return target;
    }

    @Override
    public boolean onBackPressed() {

        return super.onBackPressed();
    }
}
