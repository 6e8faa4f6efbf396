package com.galranex.wawa.widget;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.common.util.ImageUtils;
import com.galranex.wawa.R;
import com.galranex.wawa.WawaApplication;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.TagView;
import com.galranex.wawa.view.TagViewLayout;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

import java.util.List;

/**
 * One list row: its root view, a cache of its child views and its current position. The root's
 * tag, and the tag of every view given a click listener here, is this holder.
 */
public class CommonViewHolder {
    private final SparseArray<View> mViews = new SparseArray<View>();
    private final View mConvertView;
    private int mPosition;

    private CommonViewHolder(Context context, ViewGroup parent, int layoutId) {
        mConvertView = LayoutInflater.from(context).inflate(layoutId, parent, false);
        mConvertView.setTag(this);
    }

    static CommonViewHolder get(Context context, View convertView, ViewGroup parent, int layoutId, int position) {
        CommonViewHolder holder = convertView == null
                ? new CommonViewHolder(context, parent, layoutId) : (CommonViewHolder) convertView.getTag();
        holder.mPosition = position;
        return holder;
    }

    public View getConvertView() {
        return mConvertView;
    }

    public int getPosition() {
        return mPosition;
    }

    @SuppressWarnings("unchecked")
    public <V extends View> V getView(int viewId) {
        View view = mViews.get(viewId);
        if (view == null) {
            view = mConvertView.findViewById(viewId);
            mViews.put(viewId, view);
        }
        return (V) view;
    }

    public CommonViewHolder setText(int viewId, String text) {
        TextView view = getView(viewId);
        view.setText(text);
        return this;
    }

    public CommonViewHolder setImageResource(int viewId, int resId) {
        ImageView view = getView(viewId);
        view.setImageResource(resId);
        return this;
    }

    public CommonViewHolder setVisibility(int viewId, int visibility) {
        getView(viewId).setVisibility(visibility);
        return this;
    }

    public CommonViewHolder setOnClickListener(int viewId, View.OnClickListener listener) {
        View view = getView(viewId);
        view.setTag(this);
        view.setOnClickListener(listener);
        return this;
    }

    public CommonViewHolder setImageByUrl(int viewId, String url) {
        return setImageByUrl(viewId, url, WawaApplication.displayImageOptions);
    }

    public CommonViewHolder setImageByUrl(int viewId, String url, DisplayImageOptions options) {
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId), options);
        return this;
    }

    public CommonViewHolder setImageByUrl(int viewId, String url, ImageLoadingListener listener,
                                          ImageLoadingProgressListener progressListener) {
        ImageLoader.getInstance().displayImage(url, (ImageView) getView(viewId),
                WawaApplication.displayImageOptions, listener, progressListener);
        return this;
    }

    /**
     * Replaces the tags of a TagViewLayout with one TagView per label.
     */
    public void setLabelView(Context context, int layoutId, List<Label> labels) {
        TagViewLayout layout = getView(layoutId);
        layout.removeAllViews();
        if (labels == null) {
            return;
        }
        for (Label label : labels) {
            TagView tagView = (TagView) LayoutInflater.from(context).inflate(R.layout.tag_item, null);
            tagView.setTag(label);
            tagView.setText(label.getName());
            tagView.setTagType(label.getDirection() == 0 ? 1 : 4);
            layout.addView(tagView);
        }
    }

    /**
     * Replaces the GIF stickers of a GifViewLayout.
     */
    public void setGifLayout(Context context, int layoutId, List<PasterGifElement> elements) {
        GifViewLayout layout = getView(layoutId);
        layout.removeAllViews();
        if (elements == null) {
            return;
        }
        for (PasterGifElement element : elements) {
            ImageUtils.addGif(context, layout, element);
        }
    }
}
