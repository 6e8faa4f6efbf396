/*
 * Binds TagCustomActivity's view fields to views from its layout and unbinds them again.
 * ButterKnife.inject calls inject with a Finder that looks up each resource ID in the source and
 * casts the result to the field's type. reset later sets those same eight fields back to null. The
 * string passed with each lookup names the field, so a missing view or a wrong type is reported
 * against that field.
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

public class TagCustomActivity$$ViewInjector<T extends TagCustomActivity> implements ButterKnife.Injector<T> {
    /**
     * Each field takes two steps. findRequiredView fails if the ID is absent from source, and
     * castView then checks the view against the field's declared type before it is assigned.
     */
    @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.ivLeft, "field 'ivLeft'");
        target.ivLeft = (ImageView) finder.castView(view, R.id.ivLeft, "field 'ivLeft'");
        view = (View) finder.findRequiredView(source, R.id.titlebar_button_left, "field 'llLeft'");
        target.llLeft = (LinearLayout) finder.castView(view, R.id.titlebar_button_left, "field 'llLeft'");
        view = (View) finder.findRequiredView(source, R.id.tvTitle, "field 'tvTitle'");
        target.tvTitle = (TextView) finder.castView(view, R.id.tvTitle, "field 'tvTitle'");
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
    }

    /**
     * Clears the same eight fields that inject fills, so the activity no longer holds references
     * to its views.
     */
    @Override public void reset(T target) {
        target.ivLeft = null;
        target.llLeft = null;
        target.tvTitle = null;
        target.radioGroup = null;
        target.ptrFrame_User = null;
        target.listViewUser = null;
        target.ptrFrame_Photo = null;
        target.gridViewPhoto = null;
    }
}
