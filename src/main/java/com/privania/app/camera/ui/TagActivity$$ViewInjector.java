/*
 * Connects the nine view fields of TagActivity to views found by resource id in a ButterKnife
 * source, and clears them again. inject finds each id with findRequiredView and casts the view to
 * the field's declared type; reset sets the same nine fields back to null. The fields are
 * package-visible, so this class in the same package can assign them directly, and
 * TagActivity.onCreate calls ButterKnife.inject right after setContentView, before any listener or
 * view setup reads them.
 */
package com.privania.app.camera.ui;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.galranex.wawa.R;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.SquaredImageView;
import com.galranex.wawa.view.TagViewLayout;

/**
 * Bounding T by TagActivity lets one injector serve TagActivity or any subclass, since it only
 * touches fields declared there.
 */
public class TagActivity$$ViewInjector<T extends TagActivity> implements ButterKnife.Injector<T> {
  /**
   * Each view is found and then cast in two steps; the quoted field description is what the
   * failure message names when the layout lacks an id.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeline_image_layout, "field 'timelineImageLayout'");
    // castView returns the type the assignment expects, so a layout view of another class fails
    // here rather than at first use.
    target.timelineImageLayout = finder.castView(view, R.id.timeline_image_layout, "field 'timelineImageLayout'");
    view = finder.findRequiredView(source, R.id.timeline_image, "field 'timelineImage'");
    target.timelineImage = finder.castView(view, R.id.timeline_image, "field 'timelineImage'");
    view = finder.findRequiredView(source, R.id.timeline_tag_layout, "field 'tagLayout'");
    target.tagLayout = finder.castView(view, R.id.timeline_tag_layout, "field 'tagLayout'");
    view = finder.findRequiredView(source, R.id.shadow_layout, "field 'rlShadowLayout'");
    target.rlShadowLayout = finder.castView(view, R.id.shadow_layout, "field 'rlShadowLayout'");
    view = finder.findRequiredView(source, R.id.menu_layout, "field 'llMenuLayout'");
    target.llMenuLayout = finder.castView(view, R.id.menu_layout, "field 'llMenuLayout'");
    view = finder.findRequiredView(source, R.id.button_delete, "field 'llDelete'");
    target.llDelete = finder.castView(view, R.id.button_delete, "field 'llDelete'");
    view = finder.findRequiredView(source, R.id.button_cancel, "field 'llCancel'");
    target.llCancel = finder.castView(view, R.id.button_cancel, "field 'llCancel'");
    view = finder.findRequiredView(source, R.id.option_tip, "field 'ltip'");
    target.ltip = finder.castView(view, R.id.option_tip, "field 'ltip'");
    view = finder.findRequiredView(source, R.id.timeline_gif_layout, "field 'gifLayout'");
    target.gifLayout = finder.castView(view, R.id.timeline_gif_layout, "field 'gifLayout'");
  }

  /**
   * Nulls exactly the fields inject set, dropping the activity's references to its views.
   */
  @Override public void reset(T target) {
    target.timelineImageLayout = null;
    target.timelineImage = null;
    target.tagLayout = null;
    target.rlShadowLayout = null;
    target.llMenuLayout = null;
    target.llDelete = null;
    target.llCancel = null;
    target.ltip = null;
    target.gifLayout = null;
  }
}
