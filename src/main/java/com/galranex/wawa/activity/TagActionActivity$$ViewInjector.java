/*
 * Binds twelve views from the inflated layout to the matching fields of a TagActionActivity, and
 * clears them again. inject looks up each id with findRequiredView, which fails when the view is
 * missing. It then casts the view to the field's type with castView. reset sets the same fields
 * back to null.
 */
package com.galranex.wawa.activity;

import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;
import com.galranex.wawa.view.HorizontalProgressBarWithNumber;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class TagActionActivity$$ViewInjector<T extends TagActionActivity> implements ButterKnife.Injector<T> {
  /**
   * Called through ButterKnife.inject(this) in the activity's onCreate, right after
   * setContentView, with the activity as both target and source. Every id below must therefore
   * exist in the layout set there.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The same local is reused for each lookup. The quoted string names the field in the error
    // raised if the id is missing or the view has another type.
    view = (View) finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft'");
    target.ivLeft = (ImageView) finder.castView(view, R.id.ivLeft, "field 'ivLeft'");
    view = (View) finder.findRequiredView(source, R.id.titlebar_button_left, "field 'llLeft'");
    target.llLeft = (LinearLayout) finder.castView(view, R.id.titlebar_button_left, "field 'llLeft'");
    view = (View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = (View) finder.findRequiredView(source, R.id.tag_image, "field 'ivTagImage'");
    target.ivTagImage = (ImageView) finder.castView(view, R.id.tag_image, "field 'ivTagImage'");
    view = (View) finder.findRequiredView(source, R.id.tag_progressbar, "field 'progressBar'");
    target.progressBar = (HorizontalProgressBarWithNumber) finder.castView(view, R.id.tag_progressbar, "field 'progressBar'");
    view = (View) finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = (RadioGroup) finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = (View) finder.findRequiredView(source, R.id.user_ptrframe, "field 'ptrFrame_User'");
    target.ptrFrame_User = (PtrClassicFrameLayout) finder.castView(view, R.id.user_ptrframe, "field 'ptrFrame_User'");
    view = (View) finder.findRequiredView(source, R.id.listview, "field 'listViewUser'");
    target.listViewUser = (ListView) finder.castView(view, R.id.listview, "field 'listViewUser'");
    view = (View) finder.findRequiredView(source, R.id.photo_ptrframe, "field 'ptrFrame_Photo'");
    target.ptrFrame_Photo = (PtrClassicFrameLayout) finder.castView(view, R.id.photo_ptrframe, "field 'ptrFrame_Photo'");
    view = (View) finder.findRequiredView(source, R.id.gridView, "field 'gridViewPhoto'");
    target.gridViewPhoto = (GridView) finder.castView(view, R.id.gridView, "field 'gridViewPhoto'");
    view = (View) finder.findRequiredView(source, R.id.action_ptrframe, "field 'ptrFrame_Action'");
    target.ptrFrame_Action = (PtrClassicFrameLayout) finder.castView(view, R.id.action_ptrframe, "field 'ptrFrame_Action'");
    view = (View) finder.findRequiredView(source, R.id.gv_action, "field 'gridViewAction'");
    target.gridViewAction = (GridView) finder.castView(view, R.id.gv_action, "field 'gridViewAction'");
  }

  /**
   * Nulls the same twelve fields that inject sets. After this call the activity's code must not
   * use them.
   */
  @Override public void reset(T target) {
    target.ivLeft = null;
    target.llLeft = null;
    target.tvTitle = null;
    target.ivTagImage = null;
    target.progressBar = null;
    target.radioGroup = null;
    target.ptrFrame_User = null;
    target.listViewUser = null;
    target.ptrFrame_Photo = null;
    target.gridViewPhoto = null;
    target.ptrFrame_Action = null;
    target.gridViewAction = null;
  }
}
