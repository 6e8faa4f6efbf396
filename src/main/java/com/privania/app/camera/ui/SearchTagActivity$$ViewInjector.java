/*
 * Binds the five view fields of a SearchTagActivity to views found by id in the given source, and
 * clears them again. inject looks up each id as a required view, so a missing view fails right
 * there, and then casts it to the field's declared type. reset sets the same five fields back to
 * null.
 */
package com.privania.app.camera.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

public class SearchTagActivity$$ViewInjector<T extends SearchTagActivity> implements ButterKnife.Injector<T> {
    @Override
    public void inject(ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for each lookup. The quoted text names the target field in the
        // finder's messages.
        View view;
        view = finder.findRequiredView(source, R.id.ivClear, "field 'ivClear'");
        target.ivClear = finder.castView(view, R.id.ivClear, "field 'ivClear'");
        view = finder.findRequiredView(source, R.id.etSearch, "field 'editTextKeyword'");
        target.editTextKeyword = finder.castView(view, R.id.etSearch, "field 'editTextKeyword'");
        view = finder.findRequiredView(source, R.id.llCancel, "field 'llCancel'");
        target.llCancel = finder.castView(view, R.id.llCancel, "field 'llCancel'");
        view = finder.findRequiredView(source, R.id.searchtag_ptrframe, "field 'ptrFrame'");
        target.ptrFrame = finder.castView(view, R.id.searchtag_ptrframe, "field 'ptrFrame'");
        view = finder.findRequiredView(source, R.id.tag_list, "field 'listViewTag'");
        target.listViewTag = finder.castView(view, R.id.tag_list, "field 'listViewTag'");
    }

    @Override
    public void reset(T target) {
        // reset must cover exactly the fields inject sets, so no view reference outlives the
        // binding.
        target.ivClear = null;
        target.editTextKeyword = null;
        target.llCancel = null;
        target.ptrFrame = null;
        target.listViewTag = null;
    }
}
