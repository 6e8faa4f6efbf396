package com.galranex.wawa.widget;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * BaseAdapter over a list held by reference: callers change the list and then call
 * notifyDataSetChanged. Each row is bound through a CommonViewHolder.
 */
public abstract class CommonAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private List<T> mDatas;
    private final int mItemLayoutId;

    public CommonAdapter(Context context, List<T> datas, int itemLayoutId) {
        mContext = context;
        mDatas = datas;
        mItemLayoutId = itemLayoutId;
    }

    @Override
    public int getCount() {
        return mDatas == null ? 0 : mDatas.size();
    }

    @Override
    public T getItem(int position) {
        return mDatas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        CommonViewHolder helper = CommonViewHolder.get(mContext, convertView, parent, mItemLayoutId, position);
        convert(helper, getItem(position));
        setListeners(helper);
        return helper.getConvertView();
    }

    public abstract void convert(CommonViewHolder helper, T item);

    public abstract void setListeners(CommonViewHolder helper);
}
