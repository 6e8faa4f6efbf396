/*
 * Lets the user decorate a photo with stickers (elements), with themes that place a whole set of
 * stickers at once, and with GPU filters, then flattens the result and opens TagActivity. onCreate
 * loads the full image into the GPU and rotate views, loads a small copy for filter thumbnails,
 * and fetches the element and theme lists; each list feeds an adapter built off the main thread.
 * Stickers sit on an overlay view whose visibility follows whether any exist.
 * currentSelectedTheme, currentSelectedElements and gifElements record what was placed, so
 * savePicture can send it as JSON along with the flattened bitmap.
 */
package com.privania.app.camera.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.common.util.ImageUtils;
import com.common.util.StringUtils;
import com.obtevo.MyImageViewDrawableOverlay;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.paster.ElementList;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.model.paster.PasterCategoryList;
import com.galranex.wawa.model.paster.PasterTheme;
import com.galranex.wawa.model.paster.ThemeList;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.view.CustomThemeDialog;
import com.galranex.wawa.view.RotateImageView;
import com.privania.app.camera.CameraBaseActivity;
import com.privania.app.camera.EffectService;
import com.privania.app.camera.adapter.ElementToolAdapter;
import com.privania.app.camera.adapter.FilterAdapter;
import com.privania.app.camera.adapter.ThemeToolAdapter;
import com.privania.app.camera.effect.FilterEffect;
import com.privania.app.camera.util.EffectUtil;
import com.privania.app.camera.util.GPUImageFilterTools;
import com.privania.base.util.DialogHelper;

import it.sephiroth.android.library.widget.AdapterView;
import it.sephiroth.android.library.widget.HListView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageView;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 图片处理页面，添加贴纸和滤镜
 */
public class PhotoProcessActivity extends CameraBaseActivity {

    private static final String TAG = "PhotoProcessActivity";

    /**
     * Request codes for the two picker screens; onActivityResult tells their results apart by
     * these values.
     */
    private static final int REQUEST_ELEMENT = 1;
    private static final int REQUEST_THEME = 2;

    // 传递分类列表的Extra Key
    public static final String EXTRA_CATEGORY = "extra element category";

    /**
     * Parent that receives the sticker overlay built in initView, placed above the image views.
     */
    @InjectView(R.id.drawing_view_container) ViewGroup drawArea;

    @InjectView(R.id.gpuimage) GPUImageView mGPUImageView;

    /**
     * Shows the current image and is replaced with the filtered bitmap after each filter pick;
     * savePicture draws from this view's bitmap and matrix, not from the GPU view.
     */
    @InjectView(R.id.rotateImageView) RotateImageView mRotateImageView;

    /**
     * Sticker canvas found inside mPasterOverlay; EffectUtil adds, removes and draws stickers on
     * it, and its refresh is started in onResume and stopped in onStop.
     */
    private MyImageViewDrawableOverlay mImageView;

    /**
     * Inflated wrapper around mImageView; it starts INVISIBLE, becomes VISIBLE when a sticker is
     * added or a theme is applied, and is hidden again by the removal callbacks once EffectUtil
     * reports no elements.
     */
    private View mPasterOverlay;

    // 贴纸border按钮，底部的容器ll，文字Text,切换页的Container
    @InjectView(R.id.sticker_btn) View elementBtn;

    // 滤镜border按钮，底部的容器ll，文字Text,切换页的Container
    @InjectView(R.id.filter_btn) View filterBtn;

    @InjectView(R.id.subject_btn) View themeBtn;

    @InjectView(R.id.sticker_text) TextView elementText;

    @InjectView(R.id.filter_text) TextView filterText;

    @InjectView(R.id.subject_text) TextView themeText;

    // Theme
    @InjectView(R.id.list_theme) HListView listTheme;

    @InjectView(R.id.theme_container) ViewGroup themeContainer;

    // Element
    @InjectView(R.id.list_element) HListView listElement;

    @InjectView(R.id.element_container) ViewGroup elementContainer;

    // Filter
    @InjectView(R.id.list_filter) HListView listFilter;

    @InjectView(R.id.filter_container) ViewGroup filterContainer;

    @InjectView(R.id.element_more) View moreElementBtn;

    @InjectView(R.id.theme_more) View moreThemeBtn;


    /**
     * Backs themeAdapter; it is refilled in place on each fetch, so the adapter keeps the same
     * list object, and replaceAllElements moves the applied theme to the front.
     */
    private List<PasterTheme> themes;

    /**
     * Backs elementAdapter and is refilled in place in the same way; list positions index into it
     * directly.
     */
    private List<PasterBasicElement> elements;

    /**
     * Category lists sent as extras to the "more" picker screens; they stay empty when a response
     * carries no category list.
     */
    private List<PasterCategoryList> elementCategory, themeCategory;

    /**
     * Number of stickers on the photo per element ID. addElement increments it, the removal
     * callback decrements it and drops the key at zero, and replacing a theme clears it. Example:
     * placing sticker 143 twice gives {143=2}; removing one leaves {143=1}, and removing the other
     * drops the key.
     */
    private Map<String, Integer> currentSelectedElements;

    private ThemeToolAdapter themeAdapter;

    private ElementToolAdapter elementAdapter;

    private FilterAdapter filterAdapter;

    /**
     * Null until the first theme is applied; after that, applying a theme first asks for
     * confirmation and clears the existing stickers.
     */
    private PasterTheme currentSelectedTheme;

    // Incremented each time a theme is applied; downloads from an earlier application are ignored.
    private int themeApplyCount;

    // 当前选中的Tab按钮及其文字
    private View currentBtn;

    /**
     * Holds the current tab's text together with currentBtn, so setCurrentBtn can undo its bold
     * style.
     */
    private TextView currentText;

    // 保存所有的GIF类型的Sticker
    private ArrayList<PasterBasicElement> gifElements;

    // 底层显示的Bitmap
    private Bitmap currentBitmap;

    /**
     * Reduced copy of the photo used only to render filter thumbnails; initFilterAdapter runs once
     * it arrives.
     */
    private Bitmap smallImageBackgroud;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_process);
        // Collections are created before any view callback or network response can read them.
        themes = new ArrayList<PasterTheme>();
        elements = new ArrayList<PasterBasicElement>();
        elementCategory = new ArrayList<PasterCategoryList>();
        themeCategory = new ArrayList<PasterCategoryList>();
        currentSelectedElements = new HashMap<String, Integer>();
        gifElements = new ArrayList<PasterBasicElement>();
        // Injection must come before initView and initEvent, which use the bound fields.
        ButterKnife.inject(this);
        // Resets EffectUtil before the overlay is built and before any sticker is added on this
        // screen.
        EffectUtil.clear();
        initView();
        initEvent();

        // The full and small images load independently and may finish in either order; only the
        // small one drives the filter list.
        ImageUtils.asyncLoadImage(this, getIntent().getData(), new ImageUtils.LoadImageCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                currentBitmap = bitmap;
                mGPUImageView.setImage(currentBitmap);
                mRotateImageView.setImageBitmap(currentBitmap);
            }
        });
        // 加载小图，用于生成滤镜缩略图
        ImageUtils.asyncLoadSmallImage(this, getIntent().getData(), new ImageUtils.LoadImageCallback() {
            @Override
            public void callback(Bitmap bitmap) {
                smallImageBackgroud = bitmap;
                // The filter adapter is created only here, so the filter tab stays empty until the
                // small image has loaded.
                initFilterAdapter();
            }
        });

        // Both fetches run alongside image loading, and their lists fill whenever the responses
        // arrive.
        getElements();
        getThemes();
        // 默认选中主题Tab
        setCurrentBtn(themeBtn, themeText);

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes overlay redrawing while the screen is in the foreground; paired with stopRefresh
        // in onStop.
        mImageView.startRefresh();

    }

    @Override
    protected void onStop() {
        super.onStop();
        mImageView.stopRefresh();
    }

    /**
     * Builds a FilterAdapter from the local filter list and the small image on a background
     * thread, then attaches it and a click handler on the main thread.
     */
    private void initFilterAdapter() {
        // 在后台线程中用小图创建FilterAdapter，完成后在主线程中设置到列表
        new AsyncTask<Bitmap, Void, FilterAdapter>() {
            @Override
            protected FilterAdapter doInBackground(Bitmap... params) {
                // params[0] is the smallImageBackgroud value passed to execute, read at the moment
                // execute was called.
                return new FilterAdapter(PhotoProcessActivity.this,
                        EffectService.getInst().getLocalFilters(), params[0]);
            }

            @Override
            protected void onPostExecute(FilterAdapter baseAdapter) {
                super.onPostExecute(baseAdapter);

                filterAdapter = baseAdapter;
                listFilter.setAdapter(filterAdapter);
                listFilter.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // 记录当前选择状态的position,保证Adapter中item的view都可以持有
                        // 当前的选择状态并及时进行Notify(),就算滑出屏幕也不会丢失状态.
                        if (filterAdapter.getSelectedPostion() != position) {
                            filterAdapter.setSelectedPostion(position);
                            // 通过Filter的Type生成对应的filter
                            GPUImageFilter filter = GPUImageFilterTools.createFilterForType(
                                    PhotoProcessActivity.this, ((FilterEffect) EffectService.getInst()
                                            .getLocalFilters().get(position)).getType());
                            // The filter goes on the full-size GPU view; the row position indexes
                            // the same local filter list the adapter was built from.
                            mGPUImageView.setFilter(filter);

                            // 创建FilterAdjuster,是否可以调整功能
                            GPUImageFilterTools.FilterAdjuster mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(
                                    filter);
                            if (mFilterAdjuster.canAdjust()) {
                                // TODO: 预留功能adjustImage
                            }
                            // Redraws the rows so that only the newly selected position shows as
                            // selected.
                            filterAdapter.notifyDataSetChanged();
                            // 将应用滤镜后的Bitmap显示到RotateImageView
                            mRotateImageView.replaceImageBitmap(mGPUImageView.getGPUImage()
                                    .getBitmapWithFilterApplied());
                        }

                    }
                });
            }
        }.execute(smallImageBackgroud);
    }

    // 获取Theme
    private void getThemes() {

        String url = NetConstants.URL_THEME_LIST + "?type=0";

        RequestClient.getInstance().get(url, new HttpSuccessDelegator<ThemeList>(
                ThemeList.class, this) {

            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(ThemeList object) {
                // Cleared and refilled rather than replaced, so an adapter created earlier still
                // holds the same list.
                themes.clear();
                themeCategory.clear();
                themes.addAll(object.getThemeList());
                // Without a category list in the response, themeCategory stays empty after the
                // clear above.
                if (object.getCategoryList() != null) {
                    themeCategory.addAll(object.getCategoryList());

                }
                // The adapter and its click listener are created only on the first successful
                // response; later responses only refill themes in place.
                if (themeAdapter == null) {
                    // AsyncTask异步加载主题
                    new AsyncTask<String, Void, ThemeToolAdapter>() {
                        @Override
                        protected ThemeToolAdapter doInBackground(String... params) {
                            return new ThemeToolAdapter(PhotoProcessActivity.this, themes);
                        }

                        @Override
                        protected void onPostExecute(ThemeToolAdapter baseAdapter) {
                            super.onPostExecute(baseAdapter);
                            themeAdapter = baseAdapter;
                            listTheme.setAdapter(themeAdapter);
                            listTheme.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                                    // position indexes themes as currently ordered, which includes
                                    // any reordering done by replaceAllElements.
                                    popupThemeDialog(themes.get(position));
                                }
                            });
                        }
                    }.execute();
                }
            }
        });

    }

    // 弹出主题详情Dialog
    private void popupThemeDialog(final PasterTheme pasterTheme) {

        // Shows theme details; confirming applies the theme, after a second confirmation if a
        // theme is already applied, since that removes all current stickers.
        final CustomThemeDialog dialog = new CustomThemeDialog(this, R.style.custom_dialog);
        dialog.setData(pasterTheme);
        dialog.setOnCloseListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setOnPositiveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (currentSelectedTheme != null) {
                    DialogHelper dialogHelper = new DialogHelper(PhotoProcessActivity.this);
                    dialogHelper.alertInCustomTheme(getString(R.string.cover_theme_message),
                            R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    replaceAllElements(pasterTheme);
                                }
                            }, R.string.cancel, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            }, false);
                }
                else {
                    replaceAllElements(pasterTheme);
                }
                // The details dialog closes right away in both branches; the confirmation alert,
                // when shown, stays up by itself.
                dialog.dismiss();
            }
        });
        dialog.show();

    }

    /**
     * Applies a theme: records it, moves it to the front of the list, clears the earlier stickers
     * when replacing, then downloads each of the theme's elements and adds a clone of it.
     */
    private void replaceAllElements(final PasterTheme pasterTheme) {

		/*
		 * 如果当前用户未选择主题，则直接添加，否则替换之前选择的主题，移除之前所有元素
		 */
        boolean isFirstAdd = false;

        if (currentSelectedTheme == null) {
            isFirstAdd = true;
        }

        // 设置当前的主题
        currentSelectedTheme = pasterTheme;
        // The pre-increment gives this application its own number. If theme A (count 1) is
        // replaced by theme B (count 2) before A's downloads finish, A's late callbacks see 1 != 2
        // and add nothing.
        final int applyCount = ++themeApplyCount;

        // 在替换主题时，把elements清空
        if (!isFirstAdd) {
            // Counts are cleared only on replacement, because all existing stickers are removed
            // below.
            currentSelectedElements.clear();
        }

        // 选择当前主题的Position零
        if (themes.contains(pasterTheme)) {
            themes.remove(pasterTheme);
            themes.add(0, pasterTheme);
            themeAdapter.setSeletedPosition(0);
            themeAdapter.notifyDataSetChanged();
        }

        // Shown before any download finishes, so stickers appear as they arrive.
        mPasterOverlay.setVisibility(View.VISIBLE);
        // 如果是第一次添加，不需要移除所有的elements
        if (!isFirstAdd) {
            // 移除所有Elements
            EffectUtil.clearAllFromPhoto(mImageView, new EffectUtil.StickerCallback() {
                @Override
                public void onRemoveSticker(PasterBasicElement sticker) {
                    // 从gifElements中移除该贴纸
                    gifElements.remove(sticker);
                    // 没有贴纸时隐藏覆盖层
                    if (!EffectUtil.hasElements()) {
                        mPasterOverlay.setVisibility(View.INVISIBLE);
                    }
                }
            });
        }

        // Each element downloads on its own, so stickers may be added in any order.
        for (final PasterBasicElement pasterBasicElement : pasterTheme.getElements()) {

            GifDataDownloader.getInstance().get(pasterBasicElement.getImgURL(),
                    new GifDownloadDelegator() {

                        @Override
                        public void onSuccess(String data) {

                            // 在主线程中生成放到容器中
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Drops a download from an older theme application.
                                    if (applyCount != themeApplyCount) {
                                        return;
                                    }
                                    // The photo gets its own instance, separate from the theme's
                                    // element objects.
                                    PasterBasicElement clonePasterElement = clonePasterElement(pasterBasicElement);
                                    addElement(clonePasterElement);
                                }
                            });
                        }
                    });
        }

    }

    // 获取Element
    private void getElements() {

        // Fetches the sticker list the same way getThemes fetches themes; tapping a sticker adds a
        // fresh clone each time, so the same sticker can be placed several times.
        String url = NetConstants.URL_ELEMENT_LIST + "?type=0";

        RequestClient.getInstance().get(url, new HttpSuccessDelegator<ElementList>(
                ElementList.class, this) {

            @Override
            public void onFinish() {
                super.onFinish();

            }

            @Override
            public void onSuccess(ElementList object) {

                elements.clear();
                elementCategory.clear();
                elements.addAll(object.getElementList());
                if (object.getCategoryList() != null) {
                    elementCategory.addAll(object.getCategoryList());
                }
                if (elementAdapter == null) {
                    // AsyncTask异步加载贴纸
                    new AsyncTask<String, Void, ElementToolAdapter>() {
                        @Override
                        protected ElementToolAdapter doInBackground(String... params) {
                            return new ElementToolAdapter(PhotoProcessActivity.this, elements);
                        }

                        @Override
                        protected void onPostExecute(ElementToolAdapter baseAdapter) {
                            super.onPostExecute(baseAdapter);
                            elementAdapter = baseAdapter;
                            listElement.setAdapter(elementAdapter);
                            listElement.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                                @Override
                                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {

                                    final PasterBasicElement clonePasterElement = clonePasterElement(elements
                                            .get(position));
                                    addElement(clonePasterElement);
                                }

                            });
                        }
                    }.execute();
                }
            }
        });

    }

    @NonNull
    private PasterBasicElement clonePasterElement(PasterBasicElement pasterBasicElement) {
        PasterBasicElement sticker = new PasterBasicElement();
        sticker.initial(pasterBasicElement);
        return sticker;
    }

    /**
     * Counts the sticker under its ID, places it through EffectUtil with a callback that undoes
     * that bookkeeping on removal, tracks it if it is a GIF, and shows the overlay.
     */
    private void addElement(final PasterBasicElement sticker) {

        // 在MAP中保存其数量，当移除时记录其数量
        if (currentSelectedElements.get(sticker.getID()) == null) {
            currentSelectedElements.put(sticker.getID(), 1);
        }
        else {
            currentSelectedElements.put(sticker.getID(),
                    currentSelectedElements.get(sticker.getID()) + 1);
        }

        EffectUtil.addStickerImage(mImageView, PhotoProcessActivity.this, sticker,
                new EffectUtil.StickerCallback() {
                    @Override
                    public void onRemoveSticker(PasterBasicElement sticker) {
                        // 更新MAP中的数量
                        if (currentSelectedElements.get(sticker.getID()) <= 1) {
                            currentSelectedElements.remove(sticker.getID());
                        }
                        else {
                            currentSelectedElements.put(sticker.getID(),
                                    currentSelectedElements.get(sticker.getID()) - 1);
                        }
                        // 从gifElements中移除该贴纸
                        gifElements.remove(sticker);
                        // Removing the last sticker hides the overlay again, the same state it
                        // starts in.
                        if (!EffectUtil.hasElements()) {
                            mPasterOverlay.setVisibility(View.INVISIBLE);
                        }
                    }
                });

        // 如果是新添加的贴纸是Gif
        if (sticker.isGif()) {
            gifElements.add(sticker);
        }
        // Checked after addStickerImage, so the new sticker already counts.
        if (EffectUtil.hasElements()) {
            mPasterOverlay.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the sticker overlay in code and sizes it, the GPU view and the rotate view as squares
     * with the screen width as their side, so they line up in the same area. Example: on a
     * 1080-pixel-wide screen all three are 1080 by 1080.
     */
    private void initView() {

        // 初始化PasterOverlay
        mPasterOverlay = LayoutInflater.from(this).inflate(R.layout.view_drawable_overlay, null);
        mImageView = (MyImageViewDrawableOverlay) mPasterOverlay
                .findViewById(R.id.drawable_overlay);
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(WawaApplication.getApp()
                .getScreenWidth(), WawaApplication.getApp().getScreenWidth());
        mImageView.setLayoutParams(params);
        mPasterOverlay.setLayoutParams(params);
        // Hidden at first because no stickers exist yet.
        mPasterOverlay.setVisibility(View.INVISIBLE);
        drawArea.addView(mPasterOverlay);
        RelativeLayout.LayoutParams rparams = new RelativeLayout.LayoutParams(WawaApplication
                .getApp().getScreenWidth(), WawaApplication.getApp().getScreenWidth());
        // 设置GPUImageView的大小
        mGPUImageView.setLayoutParams(rparams);
        mRotateImageView.setLayoutParams(rparams);

    }

    /**
     * Each tab button shows its own container and hides the other two, but only when setCurrentBtn
     * reports a change, so tapping the current tab again does nothing.
     */
    private void initEvent() {

        // 贴纸按钮
        elementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (setCurrentBtn(elementBtn, elementText)) {
                    themeContainer.setVisibility(View.GONE);
                    elementContainer.setVisibility(View.VISIBLE);
                    filterContainer.setVisibility(View.GONE);
                    // The adapter is still null until its list has loaded; the filter and theme
                    // tabs check the same.
                    if (elementAdapter != null) {
                        elementAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
        filterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (setCurrentBtn(filterBtn, filterText)) {
                    themeContainer.setVisibility(View.GONE);
                    elementContainer.setVisibility(View.GONE);
                    filterContainer.setVisibility(View.VISIBLE);
                    if (filterAdapter != null) {
                        filterAdapter.notifyDataSetChanged();
                    }
                }

            }
        });
        themeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (setCurrentBtn(themeBtn, themeText)) {
                    themeContainer.setVisibility(View.VISIBLE);
                    elementContainer.setVisibility(View.GONE);
                    filterContainer.setVisibility(View.GONE);
                    if (themeAdapter != null) {
                        themeAdapter.notifyDataSetChanged();
                    }
                }
            }
        });

        moreElementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoProcessActivity.this, MoreElementActivity.class);
                // elementCategory is an ArrayList, which is why the cast to Serializable succeeds;
                // the chosen sticker comes back through onActivityResult under REQUEST_ELEMENT.
                intent.putExtra(EXTRA_CATEGORY, (Serializable) elementCategory);
                startActivityForResult(intent, REQUEST_ELEMENT);
            }
        });

        moreThemeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PhotoProcessActivity.this, MoreThemeActivity.class);
                // The chosen theme comes back through onActivityResult under REQUEST_THEME.
                intent.putExtra(EXTRA_CATEGORY, (Serializable) themeCategory);
                startActivityForResult(intent, REQUEST_THEME);
            }
        });

        // titleBar comes from CameraBaseActivity; its right button starts the save.
        titleBar.setRightBtnOnclickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                savePicture();
            }
        });

    }

    // 保存图片
    private void savePicture() {

        // The output bitmap takes the rotate view's current size and is filled with the background
        // color, so areas the image does not cover get that color.
        Bitmap newBitmap = Bitmap.createBitmap(mRotateImageView.getWidth(),
                mRotateImageView.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas cv = new Canvas(newBitmap);
        RectF dst = new RectF(0, 0, mRotateImageView.getWidth(), mRotateImageView.getHeight());
        Paint paint = new Paint();
        paint.setColor(getResources().getColor(R.color.background));
        paint.setStyle(Paint.Style.FILL);
        // The photo is drawn through the view's current matrix, so it sits where it appears on
        // screen, and the stickers come after it; this order puts the stickers on top.
        cv.drawRect(dst, paint);
        // 向Canvas中draw Bitmap
        cv.drawBitmap(mRotateImageView.getCurrentBitmap(), mRotateImageView.getCurrentMatrix(),
                null);
        // 向Canvas中draw Sticker
        EffectUtil.applyOnSave(cv, mImageView);
        // 压缩Bitmap
        newBitmap = ImageUtils.compress(newBitmap, 800);

        // 执行异步Task处理Bitmap
        new SavePicToFileTask().execute(newBitmap);

    }

    /**
     * 产生jsonObject： elements: [{"id":"143","count":2}, {"id":"144","count":1}], themes:
     * [{"id":"112","count":1}], gif: [{gif对象}]
     */
    private String generatePasterJson() {
        // Builds the summary described above from currentSelectedTheme, currentSelectedElements
        // and gifElements; on a JSONException it prints the stack trace and returns null.
        String result = null;
        try {
            JSONObject jsonPaster = new JSONObject();
            // The themes key is written only when a theme has been applied, and then holds one
            // entry with count 1.
            if (currentSelectedTheme != null) {
                JSONArray themes = new JSONArray();
                JSONObject theme = new JSONObject();
                theme.put("id", currentSelectedTheme.getID());
                theme.put("count", 1);
                themes.put(theme);
                jsonPaster.put("themes", themes);
            }
            // 设置贴纸
            JSONArray elements = new JSONArray();
            for (Map.Entry<String, Integer> entry : currentSelectedElements.entrySet()) {
                JSONObject element = new JSONObject();
                element.put("id", entry.getKey());
                element.put("count", entry.getValue());

                elements.put(element);
            }
            // The elements key is written even when no stickers are counted, as an empty array.
            jsonPaster.put("elements", elements);
            // 设置Gif
            if (gifElements.size() > 0) {
                JSONArray gifs = new JSONArray();
                for (PasterBasicElement element : gifElements) {
                    JSONObject gif = new JSONObject();
                    gif.put("ID", element.getID());
                    gif.put("imgURL", element.getImgURL());
                    JSONObject frame = new JSONObject();
                    frame.put("height", element.getFrame().getHeight());
                    frame.put("width", element.getFrame().getWidth());
                    frame.put("x", element.getFrame().getX());
                    frame.put("y", element.getFrame().getY());
                    frame.put("centerX", element.getFrame().getCenterX());
                    frame.put("centerY", element.getFrame().getCenterY());
                    frame.put("direction", element.getFrame().getDirection());
                    frame.put("side", element.getFrame().getSide());
                    gif.put("frame", frame);
                    gifs.put(gif);
                }
                jsonPaster.put("gif", gifs);
            }
            result = jsonPaster.toString();
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return result;
    }

    // 使用异步Task处理图片并跳转至Tag页面
    private class SavePicToFileTask extends AsyncTask<Bitmap, Void, String> {

        Bitmap bitmap;

        String paster;

        ArrayList<PasterBasicElement> gifs;

        /**
         * Runs on the main thread, so the JSON and a copy of gifElements are taken before the
         * background step; later changes to gifElements do not change what is sent.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog("图片处理中...");
            paster = generatePasterJson();
            gifs = new ArrayList<PasterBasicElement>(gifElements);
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            String filename = null;
            try {
                bitmap = params[0];
                // 图片处理完毕，跳转至Tag页面，将贴纸生成Json形式的String

                Intent intent = new Intent(PhotoProcessActivity.this, TagActivity.class);
                // 上一个Activity是否是话题,用于是否选择话题
                if (!TextUtils.isEmpty(getIntent().getStringExtra("intent topic id"))) {
                    // The topic id is passed on only when the intent that opened this screen
                    // carries a non-empty one.
                    intent.putExtra("intent topic id",
                            getIntent().getStringExtra("intent topic id"));
                }
                // TagActivity中的ImageView回显处理好的Bitmap
                ImageUtils.holdBitMap = bitmap;
                // The bitmap goes through the static ImageUtils.holdBitMap set above; only the
                // paster JSON and the GIF list travel in the intent.
                intent.putExtra("intent paster", paster);
                intent.putExtra("intent gif", gifs);
                startActivity(intent);

            } catch(Exception e) {
                e.printStackTrace();
                toast("图片处理错误，请退出相机并重试", Toast.LENGTH_LONG);
            }

            return filename;
        }

        @Override
        protected void onPostExecute(String filename) {
            super.onPostExecute(filename);
            // Closes the progress dialog opened in onPreExecute.
            dismissProgressDialog();
            if (StringUtils.isEmpty(filename)) {
            }
        }

    }

    /**
     * Moves the selected state and bold text from the current tab to the given one and returns
     * true, or returns false with no change when that tab is already current. On the first call
     * currentBtn and currentText are set to the given views, so the reset steps below act on those
     * same views before they are bolded and selected again, and that call also returns true.
     */
    private boolean setCurrentBtn(View button, TextView textView) {
        boolean isDifferent = false;
        if (currentBtn == null) {
            currentBtn = button;
            currentText = textView;
        }
        else {
            if (currentBtn.equals(button)) {
                return isDifferent;
            }
        }
        // The incoming text view's typeface is the base for both calls; only the style differs.
        currentText.setTypeface(textView.getTypeface(), Typeface.NORMAL);
        textView.setTypeface(textView.getTypeface(), Typeface.BOLD);
        currentText = textView;

        currentBtn.setSelected(false);
        button.setSelected(true);
        currentBtn = button;

        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results without a data intent are ignored.
        if (data != null) {
            switch (requestCode) {
                case REQUEST_ELEMENT:
                    if (data.hasExtra("intent sticker")) {
                        PasterBasicElement element = (PasterBasicElement) data
                                .getSerializableExtra("intent sticker");
                        // A returned sticker is added as received, without cloning.
                        addElement(element);
                    }
                    break;
                case REQUEST_THEME:
                    if (data.hasExtra("intent theme")) {
                        PasterTheme theme = (PasterTheme) data
                                .getSerializableExtra("intent theme");
                        // A returned theme goes through the same details dialog as a tap in the
                        // theme list.
                        popupThemeDialog(theme);
                    }
                    break;
            }

        }
    }
}
