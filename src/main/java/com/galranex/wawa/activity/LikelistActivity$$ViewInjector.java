/*
 * Binds the five views that LikelistActivity declares with @InjectView, looking each one up by
 * resource id at injection time, and clears those fields again on reset.
 */
package com.galranex.wawa.activity;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class LikelistActivity$$ViewInjector<T extends LikelistActivity> implements ButterKnife.Injector<T> {

  /**
   * Each id is looked up as a required view and then cast to the field's declared type. The quoted
   * text names the field, so ButterKnife's error message can say which one is missing.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.ivLeft, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.titlebar_button_left, "field 'llLeft'");
    target.llLeft = finder.castView(view, R.id.titlebar_button_left, "field 'llLeft'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.like_ptrframe, "field 'ptrFrame'");
    target.ptrFrame = finder.castView(view, R.id.like_ptrframe, "field 'ptrFrame'");
    view = finder.findRequiredView(source, R.id.like_list, "field 'listView'");
    target.listView = finder.castView(view, R.id.like_list, "field 'listView'");
  }

  /**
   * Nulls every bound field, so the activity no longer holds references to its views.
   */
  @Override public void reset(T target) {
    target.ivLeft = null;
    target.llLeft = null;
    target.tvTitle = null;
    target.ptrFrame = null;
    target.listView = null;
  }
}
