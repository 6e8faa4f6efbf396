/*
 * Binds the activity's annotated view fields to views looked up by id in the given source, and
 * clears them again. inject finds each required view through the finder and casts it to the
 * field's declared type when that type is narrower than View. reset sets every one of those fields
 * back to null.
 */
package com.privania.app.camera.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;
import com.galranex.wawa.view.RotateImageView;

import it.sephiroth.android.library.widget.HListView;

import jp.co.cyberagent.android.gpuimage.GPUImageView;

/**
 * Each lookup passes a description naming the target field, so ButterKnife's findRequiredView
 * fails with an error naming that field when the id is absent from the layout; the single local
 * view variable is reused for every lookup.
 */
public class PhotoProcessActivity$$ViewInjector<T extends PhotoProcessActivity> implements ButterKnife.Injector<T> { @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) { View view; view = finder.findRequiredView(source, R.id.gpuimage, "field 'mGPUImageView'");
    target.mGPUImageView = finder.castView(view, R.id.gpuimage, "field 'mGPUImageView'");
    view = finder.findRequiredView(source, R.id.rotateImageView, "field 'mRotateImageView'");
    target.mRotateImageView = finder.castView(view, R.id.rotateImageView, "field 'mRotateImageView'");
    view = finder.findRequiredView(source, R.id.drawing_view_container, "field 'drawArea'");
    target.drawArea = finder.castView(view, R.id.drawing_view_container, "field 'drawArea'");
    view = finder.findRequiredView(source, R.id.sticker_btn, "field 'elementBtn'");
    // Fields declared as plain View need no cast, so the found view is assigned directly; the
    // other button fields below are handled the same way.
    target.elementBtn = view;
    view = finder.findRequiredView(source, R.id.filter_btn, "field 'filterBtn'");
    target.filterBtn = view;
    view = finder.findRequiredView(source, R.id.subject_btn, "field 'themeBtn'");
    target.themeBtn = view;
    view = finder.findRequiredView(source, R.id.sticker_text, "field 'elementText'");
    target.elementText = finder.castView(view, R.id.sticker_text, "field 'elementText'");
    view = finder.findRequiredView(source, R.id.filter_text, "field 'filterText'");
    target.filterText = finder.castView(view, R.id.filter_text, "field 'filterText'");
    view = finder.findRequiredView(source, R.id.subject_text, "field 'themeText'");
    target.themeText = finder.castView(view, R.id.subject_text, "field 'themeText'");
    // Lists and their containers come in pairs for the theme, element and filter tabs; the
    // activity toggles container visibility and sets each list's adapter.
    view = finder.findRequiredView(source, R.id.list_theme, "field 'listTheme'");
    target.listTheme = finder.castView(view, R.id.list_theme, "field 'listTheme'");
    view = finder.findRequiredView(source, R.id.theme_container, "field 'themeContainer'");
    target.themeContainer = finder.castView(view, R.id.theme_container, "field 'themeContainer'");
    view = finder.findRequiredView(source, R.id.list_element, "field 'listElement'");
    target.listElement = finder.castView(view, R.id.list_element, "field 'listElement'");
    view = finder.findRequiredView(source, R.id.element_container, "field 'elementContainer'");
    target.elementContainer = finder.castView(view, R.id.element_container, "field 'elementContainer'");
    view = finder.findRequiredView(source, R.id.list_filter, "field 'listFilter'");
    target.listFilter = finder.castView(view, R.id.list_filter, "field 'listFilter'");
    view = finder.findRequiredView(source, R.id.filter_container, "field 'filterContainer'");
    target.filterContainer = finder.castView(view, R.id.filter_container, "field 'filterContainer'");
    view = finder.findRequiredView(source, R.id.element_more, "field 'moreElementBtn'");
    target.moreElementBtn = view;
    view = finder.findRequiredView(source, R.id.theme_more, "field 'moreThemeBtn'");
    target.moreThemeBtn = view;

  }
 /**
  * Nulls exactly the fields inject fills, in the same order; a field added to one method has to be
  * added to the other as well.
  */
 @Override public void reset(T target) {
    target.mGPUImageView = null;
    target.mRotateImageView = null;
    target.drawArea = null;
    target.elementBtn = null;
    target.filterBtn = null;
    target.themeBtn = null;
    target.elementText = null;
    target.filterText = null;
    target.themeText = null;
    target.listTheme = null;
    target.themeContainer = null;
    target.listElement = null;
    target.elementContainer = null;
    target.listFilter = null;
    target.filterContainer = null;
    target.moreElementBtn = null;
    target.moreThemeBtn = null;

  }
}
