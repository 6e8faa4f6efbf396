/*
 * Binds the ten view fields of ShareSearchActivity to views in its layout and clears them again.
 * inject looks up each field's view by resource id through the Finder, requires it to exist, casts
 * it to the field's type and stores it on the target; reset sets the same ten fields back to null.
 * ButterKnife.inject(this) in the activity's onCreate runs inject after setContentView, so the
 * layout must already be set when it is called.
 */
package com.galranex.wawa.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class ShareSearchActivity$$ViewInjector<T extends ShareSearchActivity> implements ButterKnife.Injector<T> {
  /**
   * Each lookup uses findRequiredView, so a layout missing any of these ids fails here instead of
   * leaving a null field; the quoted description names the field in that failure. The etSearch
   * view is stored in editTextKeyword, so field name and id differ.
   */
  @Override public void inject(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivClear, "field 'ivClear'");
    target.ivClear = (ImageView) finder.castView(view, R.id.ivClear, "field 'ivClear'");
    view = finder.findRequiredView(source, R.id.etSearch, "field 'editTextKeyword'");
    target.editTextKeyword = (EditText) finder.castView(view, R.id.etSearch, "field 'editTextKeyword'");
    view = finder.findRequiredView(source, R.id.llCancel, "field 'llCancel'");
    target.llCancel = (LinearLayout) finder.castView(view, R.id.llCancel, "field 'llCancel'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = (RadioGroup) finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    view = finder.findRequiredView(source, R.id.searchuser_ptrframe, "field 'ptrFrameUser'");
    target.ptrFrameUser = (PtrClassicFrameLayout) finder.castView(view, R.id.searchuser_ptrframe, "field 'ptrFrameUser'");
    view = finder.findRequiredView(source, R.id.recommend_search_users, "field 'recommendSearchUserListView'");
    target.recommendSearchUserListView = (ListView) finder.castView(view, R.id.recommend_search_users, "field 'recommendSearchUserListView'");
    view = finder.findRequiredView(source, R.id.searchrecommend_ptrframe, "field 'ptrFrameRecommendUser'");
    target.ptrFrameRecommendUser = (PtrClassicFrameLayout) finder.castView(view, R.id.searchrecommend_ptrframe, "field 'ptrFrameRecommendUser'");
    view = finder.findRequiredView(source, R.id.user_list, "field 'userListView'");
    target.userListView = (ListView) finder.castView(view, R.id.user_list, "field 'userListView'");
    view = finder.findRequiredView(source, R.id.searchtag_ptrframe, "field 'ptrFrameLabel'");
    target.ptrFrameLabel = (PtrClassicFrameLayout) finder.castView(view, R.id.searchtag_ptrframe, "field 'ptrFrameLabel'");
    view = finder.findRequiredView(source, R.id.tag_list, "field 'listViewLabel'");
    target.listViewLabel = (ListView) finder.castView(view, R.id.tag_list, "field 'listViewLabel'");
  }

  /**
   * Nulls every field that inject set, so the activity stops holding these view references; the
   * views themselves are not touched.
   */
  @Override public void reset(T target) {
    target.ivClear = null;
    target.editTextKeyword = null;
    target.llCancel = null;
    target.radioGroup = null;
    target.ptrFrameUser = null;
    target.recommendSearchUserListView = null;
    target.ptrFrameRecommendUser = null;
    target.userListView = null;
    target.ptrFrameLabel = null;
    target.listViewLabel = null;
  }
}
