/*
 * Adapter showing sticker themes as a name plus a preview image. A preview whose URL ends in gif,
 * in any case, starts with a placeholder. It is replaced by a GifDrawable decoded from the
 * downloaded file, unless the holder has since been rebound to another URL. A decode failure falls
 * back to ImageLoader, which also handles every non-GIF URL. No decoded drawable is kept, so each
 * bind of a GIF row decodes the file again.
 */
package com.privania.app.camera.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.common.util.GifDataDownloader;
import com.common.util.GifDownloadDelegator;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.paster.PasterTheme;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.List;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ThemeCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<PasterTheme> themes;

    public static ThemeHolder holder;

    public ThemeCategoryAdapter(Context c, List<PasterTheme> items) {
        mContext = c;
        themes = items;
    }

    @Override
    public int getCount() {
        return themes.size();
    }

    @Override
    public Object getItem(int position) {
        return themes.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ThemeHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_theme, null);
            holder = new ThemeHolder();
            holder.sample = (GifImageView) convertView.findViewById(R.id.theme_image);
            holder.name = (TextView) convertView.findViewById(R.id.name);

            convertView.setTag(holder);
        } else
            holder = (ThemeHolder) convertView.getTag();

        final PasterTheme item = (PasterTheme) getItem(position);
        // The name is set on every bind, so a recycled row never keeps the previous theme's name.
        holder.name.setText(item.getName());
        // Tracks the URL this row now shows, for the check in onSuccess.
        holder.url = item.getImgURL();

        if (item.getImgURL().toLowerCase().endsWith("gif")) {
            // The placeholder stays until a matching download result arrives.
            holder.sample.setImageResource(R.drawable.icon_default);
            final ThemeHolder finalHolder = holder;
            
            GifDataDownloader.getInstance().get(item.getImgURL(), new GifDownloadDelegator() {
				
				@Override
				public void onSuccess(String file) {
					// A download for a row that has since been rebound to another theme is
					// ignored.
					if (!item.getImgURL().equals(finalHolder.url)) {
						return;
					}
					try {
	            		GifDrawable drawable = new GifDrawable(new File(file));
	            		finalHolder.sample.setImageDrawable(drawable);
	            	} catch (IOException e) {
	            		// If the downloaded file cannot be decoded, ImageLoader loads the same URL
	            		// into the preview.
	            		ImageLoader.getInstance().displayImage(item.getImgURL(), finalHolder.sample,
	        					WawaApplication.displayImageOptions);

	            	}
				}

			});
        }else
            ImageLoader.getInstance().displayImage(item.getImgURL(), holder.sample, WawaApplication.displayImageOptions);

        return convertView;
    }

    class ThemeHolder {
        GifImageView sample;
        TextView name;
        String url;
    }
}
