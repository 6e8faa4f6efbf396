/*
 * Adapter for a strip of sticker elements that keeps no drawable cache: every GIF download result
 * is decoded into a new GifDrawable. A GIF URL shows a placeholder first, then the downloaded file
 * if the holder still shows that URL. If decoding the file fails, it falls back to ImageLoader.
 * Other URLs go straight to ImageLoader.
 */
package com.privania.app.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.util.ImageLoaderHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ElementToolAdapter extends BaseAdapter {
	/**
	 * Elements in display order; getItem returns the entry at the same position.
	 */
	List<PasterBasicElement> filterUris;
	Context mContext;

	public ElementToolAdapter(Context mContext, List<PasterBasicElement> filterUris) {
		this.filterUris = filterUris;
		this.mContext = mContext;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bottom_tool, null);
			holder = new EffectHolder();
			holder.logo = (GifImageView) convertView.findViewById(R.id.effect_image);
			convertView.setTag(holder);
		} else {
			holder = (EffectHolder) convertView.getTag();
		}

		final PasterBasicElement effect = (PasterBasicElement) getItem(position);
		// Recorded before the download so the callback can tell whether the row was rebound in the
		// meantime.
		holder.url = effect.getImgURL();
		if(effect.getImgURL().toLowerCase().endsWith("gif")){
			holder.logo.setImageResource(R.drawable.icon_default);
			final EffectHolder finalHolder = holder;

			GifDataDownloader.getInstance().get(effect.getImgURL(), new GifDownloadDelegator() {
				
				@Override
				public void onSuccess(String file) {
					// Drops a result for a row that now shows a different URL, so an earlier
					// position's GIF does not overwrite it.
					if (!effect.getImgURL().equals(finalHolder.url)) {
						return;
					}
					try {
						// A new drawable is decoded on every callback; nothing is cached here.
						GifDrawable drawable = new GifDrawable(new File(file));
						finalHolder.logo.setImageDrawable(drawable);
					} catch (IOException e) {
						// If the file cannot be decoded, ImageLoader loads the same URL into the
						// row instead.
						ImageLoader.getInstance().displayImage(effect.getImgURL(), finalHolder.logo,
								WawaApplication.displayImageOptions);

					}
				}

			});
		}
		else
			ImageLoader.getInstance().displayImage(effect.getImgURL(), holder.logo, WawaApplication.displayImageOptions);
		return convertView;
	}

	private View showItem(View convertView, EffectHolder holder, PasterBasicElement sticker) {

		ImageLoaderHelper.displayImage(holder.logo, sticker.getImgURL(), WawaApplication.displayImageOptions);

		return convertView;
	}

	class EffectHolder {
		GifImageView logo;
		String url;
	}

}
