/*
 * Binds the activity's ten view fields to their layout ids and clears them again. inject looks up
 * each id in the given source and casts the view to the field's declared type, and reset nulls the
 * same fields so the activity stops holding the views. inject has to run after the layout has been
 * set, because every lookup is required.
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

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/** 
 * BUTTERKNIFE的这个Injector是由一个和目标Activity一样的名字但是的空间名是指定空间名加了一个$$ViewInjector。其他没区别
 * 作用就是把在这个活动中所需要定义的各种变量，包含了view的那些变量和id的关联
 * 
 */
public class TagBrandActivity$$ViewInjector<T extends TagBrandActivity> implements ButterKnife.Injector<T> {
  /**
   * Each findRequiredView fails with the quoted field description when the id is absent, so a
   * layout missing any of these ids stops injection at that point. castView gives the view the
   * field's type; for example, user_ptrframe becomes a PtrClassicFrameLayout.
   */
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft'");
    target.ivLeft = finder.castView(view, R.id.ivLeft, "field 'ivLeft'");
    view = finder.findRequiredView(source, R.id.titlebar_button_left, "field 'llLeft'");
    target.llLeft = finder.castView(view, R.id.titlebar_button_left, "field 'llLeft'");
    view = finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
    target.tvTitle = finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
    view = finder.findRequiredView(source, R.id.tag_desc, "field 'tvTagDesc'");
    target.tvTagDesc = finder.castView(view, R.id.tag_desc, "field 'tvTagDesc'");
    view = finder.findRequiredView(source, R.id.tag_image, "field 'ivTagImage'");
    target.ivTagImage = finder.castView(view, R.id.tag_image, "field 'ivTagImage'");
    view = finder.findRequiredView(source, R.id.radioGroup, "field 'radioGroup'");
    target.radioGroup = finder.castView(view, R.id.radioGroup, "field 'radioGroup'");
    // Field names do not always match the ids. For example, ptrFrame_User comes from user_ptrframe
    // and listViewUser from R.id.listview.
    view = finder.findRequiredView(source, R.id.user_ptrframe, "field 'ptrFrame_User'");
    target.ptrFrame_User = finder.castView(view, R.id.user_ptrframe, "field 'ptrFrame_User'");
    view = finder.findRequiredView(source, R.id.listview, "field 'listViewUser'");
    target.listViewUser = finder.castView(view, R.id.listview, "field 'listViewUser'");
    view = finder.findRequiredView(source, R.id.photo_ptrframe, "field 'ptrFrame_Photo'");
    target.ptrFrame_Photo = finder.castView(view, R.id.photo_ptrframe, "field 'ptrFrame_Photo'");
    view = finder.findRequiredView(source, R.id.gridView, "field 'gridViewPhoto'");
    target.gridViewPhoto = finder.castView(view, R.id.gridView, "field 'gridViewPhoto'");
  }

  /**
   * Nulls exactly the fields that inject assigned, in the same order.
   */
  @Override public void reset(T target) {
    target.ivLeft = null;
    target.llLeft = null;
    target.tvTitle = null;
    target.tvTagDesc = null;
    target.ivTagImage = null;
    target.radioGroup = null;
    target.ptrFrame_User = null;
    target.listViewUser = null;
    target.ptrFrame_Photo = null;
    target.gridViewPhoto = null;
  }
}
