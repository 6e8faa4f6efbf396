/*
 * ButterKnife binder that finds the album folder list and the dimming panel in the AlbumActivity
 * layout and assigns them to its fields. reset clears both fields again.
 */
package com.privania.app.camera.ui;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.galranex.wawa.R;

/** 
 * Bind values and ids for ViewInjector
 * 
 */
public class AlbumActivity$$ViewInjector<T extends com.privania.app.camera.ui.AlbumActivity> implements ButterKnife.Injector<T>
{

	@Override
	public void inject(ButterKnife.Finder finder, T target, Object source) {
		View view;
		// findRequiredView fails with an exception if the layout lacks this id, instead of leaving
		// the field null.
		view = (View) finder.findRequiredView(source, R.id.album_folders, "field 'listFolders'");
		target.listFolders = (ListView) finder.castView(view, R.id.album_folders, "field 'listFolders'");
		view = (View) finder.findRequiredView(source, R.id.disable_panel, "field 'disablePanel'");
		target.disablePanel = view;

	}

	@Override
	public void reset(T target) {
		target.listFolders = null;
		target.disablePanel = null;
	}

}
