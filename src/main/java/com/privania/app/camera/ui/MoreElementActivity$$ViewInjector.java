/*
 * ButterKnife binder that finds the category indicator column, the slide cursor and the scroll
 * view in the MoreElementActivity layout and assigns them to its fields. Each lookup is required,
 * so the layout must contain all three ids. reset sets all three fields back to null.
 */
package com.privania.app.camera.ui;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

/** 
 * Bind values and ids for ViewInjector
 * 
 */
public class MoreElementActivity$$ViewInjector<T extends com.privania.app.camera.ui.MoreElementActivity> implements ButterKnife.Injector<T>
{

	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		// The description string names the field in the exception that findRequiredView raises
		// when the id is missing.
		view = (View) finder.findRequiredView(source, R.id.indicator, "field 'linearLayout'");
		target.linearLayout = (LinearLayout) finder.castView(view, R.id.indicator, "field 'linearLayout'");
		view = (View) finder.findRequiredView(source, R.id.slide_cursor, "field 'sildeCursor'");
		target.sildeCursor = view;
		view = (View) finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
		target.scrollView = (ScrollView) finder.castView(view, R.id.scrollView, "field 'scrollView'");

	}

	@Override
	public void reset(T target) {
		target.linearLayout = null;
		target.sildeCursor = null;
		target.scrollView = null;
	}

}
