/*
 * Looks up, in the given source, the four views that VipActivity declares with @InjectView and
 * assigns them to its fields. reset can null those fields again. Each lookup uses findRequiredView
 * with a description naming the field, so a missing id fails during inject rather than later.
 * castView then converts each view to its field's type.
 */
package com.galranex.wawa.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class VipActivity$$ViewInjector<T extends com.galranex.wawa.activity.VipActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        view = (View) finder.findRequiredView(source, R.id.titlebar_button_left, "field 'llLeft'");
        target.llLeft = (LinearLayout) finder.castView(view, R.id.titlebar_button_left, "field 'llLeft'");
        view = (View) finder.findRequiredView(source, R.id.titlebar_button_right, "field 'llRight'");
        target.llRight = (LinearLayout) finder.castView(view, R.id.titlebar_button_right, "field 'llRight'");
        view = (View) finder.findRequiredView(source, R.id.user_ptrframe, "field 'ptrFrame_User'");
        target.ptrFrame_User = (PtrClassicFrameLayout) finder.castView(view, R.id.user_ptrframe, "field 'ptrFrame_User'");
        view = (View) finder.findRequiredView(source, R.id.listview, "field 'listViewUser'");
        target.listViewUser = (ListView) finder.castView(view, R.id.listview, "field 'listViewUser'");
    }

    /**
     * Clears the same four fields that inject set, so the activity holds no view references
     * afterwards.
     */
    @Override
    public void reset(T target) {
        target.llLeft = null;
        target.llRight = null;
        target.ptrFrame_User = null;
        target.listViewUser = null;
    }
}
