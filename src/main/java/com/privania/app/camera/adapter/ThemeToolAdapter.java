/*
 * Adapter for a strip of themes that also tracks one selected position. getView binds the preview
 * like the other theme and element adapters. It shows a placeholder, then the downloaded GIF if
 * the row still shows that URL, and uses ImageLoaderHelper for other URLs or when decoding fails.
 * The name view is marked selected only on the row whose position equals seletedPosition.
 */
package com.privania.app.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.paster.PasterTheme;
import com.galranex.wawa.util.ImageLoaderHelper;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;

public class ThemeToolAdapter extends BaseAdapter {
	List<PasterTheme> filterUris;
	Context mContext;

	/**
	 * -1 marks no selection, since list positions start at 0. It is read only in getView, so rows
	 * already on screen keep their old state until they are bound again.
	 */
	private int seletedPosition = -1;

	public ThemeToolAdapter(Context mContext, List<PasterTheme> filterUris) {
		this.filterUris = filterUris;
		this.mContext = mContext;
	}

	public void setSeletedPosition(int newPosition) {
		this.seletedPosition = newPosition;
	}

	public int getSlelectedPosition() {
		return this.seletedPosition;
	}

	@Override
	public int getCount() {
		return filterUris.size();
	}

	@Override
	public Object getItem(int position) {
		return filterUris.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		EffectHolder holder;
		if (null == convertView) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_theme, null);
			holder = new EffectHolder();

			holder.preview = (ImageView) convertView.findViewById(R.id.theme_preview);
			holder.name = (TextView) convertView.findViewById(R.id.theme_name);
			convertView.setTag(holder);
		} else {
			holder = (EffectHolder) convertView.getTag();
		}

		final PasterTheme effect = (PasterTheme) getItem(position);
		// Recorded before the download so onSuccess can tell whether this row still shows the same
		// theme.
		holder.imgUrl = effect.getImgURL();
		if (effect.getImgURL().toLowerCase().endsWith("gif")) {
			holder.preview.setImageResource(R.drawable.icon_default);
			final EffectHolder finalHolder = holder;

			GifDataDownloader.getInstance().get(effect.getImgURL(), new GifDownloadDelegator() {

				@Override
				public void onSuccess(String file) {
					// Returns without touching a row that has been rebound to another URL.
					if (!effect.getImgURL().equals(finalHolder.imgUrl)) {
						return;
					}
					try {
						GifDrawable drawable = new GifDrawable(new File(file));
						finalHolder.preview.setImageDrawable(drawable);
					} catch (IOException e) {
						// If the file cannot be decoded, the preview is loaded from the URL
						// through ImageLoaderHelper instead.
						ImageLoaderHelper.displayImage(finalHolder.preview, effect.getImgURL(),
								WawaApplication.displayImageOptions);

					}
				}

			});
		} else
			ImageLoaderHelper.displayImage(holder.preview, effect.getImgURL(), WawaApplication.displayImageOptions);

		holder.name.setText(effect.getName());

		// Both branches set the flag, because a recycled view would otherwise keep the selected
		// state from the row it last showed.
		if (seletedPosition == position) {
			holder.name.setSelected(true);
		} else {
			holder.name.setSelected(false);
		}

		return convertView;
	}

	class EffectHolder {
		ImageView preview;
		TextView name;
		String imgUrl;
	}

}
