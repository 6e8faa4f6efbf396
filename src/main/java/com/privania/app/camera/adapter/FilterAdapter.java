/*
 * Renders one thumbnail per filter in the constructor and keeps them in a list parallel to the
 * effects list, then serves rows from both by position. getView recycles row views through an
 * EffectHolder tag, and the selection index only changes how the title is drawn.
 */
package com.privania.app.camera.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.privania.app.camera.effect.FilterEffect;
import com.privania.app.camera.util.GPUImageFilterTools;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;

/**
 * Bottom-bar adapter for the local filters. Each row shows the small photo with its filter applied
 * and the filter's title; the selected row's title is marked selected.
 */
public class FilterAdapter extends BaseAdapter {

	List<FilterEffect> effects;
	Context mContext;
	/**
	 * Index i holds the background rendered with effects.get(i), so both lists must keep the same
	 * order and size.
	 */
	private List<Bitmap> thumbnails = new ArrayList<Bitmap>();

	/**
	 * -1 means no row is selected.
	 */
	private int selectedPosition = -1;

	/**
	 * Renders every thumbnail with GPUImage, so it should be called off the UI thread.
	 */
	public FilterAdapter(Context context, List<FilterEffect> effects, Bitmap background) {
		this.effects = effects;
		this.mContext = context;
		GPUImage gpuImage = new GPUImage(context);
		// One GPUImage is reused, and each pass swaps in the next filter before rendering, so the
		// thumbnails come out in the order of effects.
		for (FilterEffect effect : effects) {
			gpuImage.setFilter(GPUImageFilterTools.createFilterForType(context, effect.getType()));
			thumbnails.add(gpuImage.getBitmapWithFilterApplied(background));
		}
	}

	public int getSelectedPostion() {
		return selectedPosition;
	}

	/**
	 * Only stores the index; a row shows the change the next time getView runs for it.
	 */
	public void setSelectedPostion(int position) {
		this.selectedPosition = position;
	}

	@Override
	public int getCount() {
		return effects.size();
	}

	@Override
	public Object getItem(int position) {
		return effects.get(position);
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
		holder.preview.setImageBitmap(thumbnails.get(position));
		holder.name.setText(effects.get(position).getTitle());
		// Set on every bind, so a recycled row never keeps the selected state of the row it showed
		// before.
		holder.name.setSelected(selectedPosition == position);
		return convertView;
	}

	class EffectHolder {
		ImageView preview;
		TextView name;
	}
}
