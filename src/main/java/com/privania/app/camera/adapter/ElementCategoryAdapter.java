/*
 * Adapter that lists sticker elements, showing GIF URLs as animated drawables and all other URLs
 * through ImageLoader. For a URL ending in gif, the row first shows a placeholder. The downloader
 * then supplies a local file, and the drawable decoded from it is cached in gifDrawableMap by file
 * path. Each row's holder records the URL it currently shows, so a late download result is applied
 * only if the row still shows that element. clearAll stops and recycles every cached drawable and
 * empties the map.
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
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class ElementCategoryAdapter extends BaseAdapter {
    private Context mContext;
    private List<PasterBasicElement> elements;
    /**
     * Decoded GIFs keyed by downloaded file path; an entry lives until clearAll, so a file is
     * decoded once however many rows show it.
     */
    private Map<String, GifDrawable> gifDrawableMap;
    
    public static GalleryHolder holder;

    public ElementCategoryAdapter(Context c, List<PasterBasicElement> items) {
        mContext = c;
        elements = items;
        gifDrawableMap = new HashMap<String,GifDrawable>();
    }

    @Override
    public int getCount() {
        return elements.size();
    }

    @Override
    public Object getItem(int position) {
        return elements.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        GalleryHolder holder;
        if (null == convertView) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_element, null);
            holder = new GalleryHolder();
            holder.sample = (GifImageView) convertView.findViewById(R.id.element_image);
            convertView.setTag(holder);
        } 
        else{
        	holder = (GalleryHolder)convertView.getTag();
        }
        
        final PasterBasicElement pasterBasicElement = (PasterBasicElement)getItem(position);
        // Set before the download starts; the callback compares against it so a row recycled for
        // another element ignores the stale result.
        holder.url = pasterBasicElement.getImgURL();
        
        // Lower-casing makes .GIF match too; the test looks only at the URL's ending.
        if(pasterBasicElement.getImgURL().toLowerCase().endsWith("gif")){
        	// The placeholder shows until the download callback replaces it.
        	holder.sample.setImageResource(R.drawable.icon_default);
            final GalleryHolder finalHolder = holder;

            GifDataDownloader.getInstance().get(pasterBasicElement.getImgURL(), new GifDownloadDelegator() {
				
				@Override
				public void onSuccess(String file) {
					try {
						GifDrawable drawable = gifDrawableMap.get(file);
						// If constructing the GifDrawable throws IOException, nothing is cached,
						// the placeholder stays and the element is not marked as a GIF.
						if(drawable == null){
							drawable = new GifDrawable(new File(file));
		            		gifDrawableMap.put(file, drawable);
						}
						
						if (pasterBasicElement.getImgURL().equals(finalHolder.url)) {
							finalHolder.sample.setImageDrawable(drawable);
						}
						// This runs even when the row has moved on to another element, since it
						// sits outside the URL check.
						pasterBasicElement.setIsGif(true);
					} catch (IOException e) {
					}
				}

			});
        }
        else
            ImageLoader.getInstance().displayImage(pasterBasicElement.getImgURL(), holder.sample,
					WawaApplication.displayImageOptions);
        
        return convertView;
    }
	class GalleryHolder {
        GifImageView sample;
        String url;
    }
	
	/**
	 * Stops and recycles every cached drawable, then empties the map; later binds decode the GIF
	 * files again.
	 */
	public void clearAll(){
		Collection<GifDrawable> gifDrawables = gifDrawableMap.values();
		for(GifDrawable gifDrawable : gifDrawables){
			gifDrawable.stop();
			gifDrawable.recycle();
		}
		
		gifDrawableMap.clear();
	}
}
