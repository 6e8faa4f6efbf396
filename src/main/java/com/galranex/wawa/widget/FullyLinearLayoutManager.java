package com.galranex.wawa.widget;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/**
 * LinearLayoutManager that measures every item, so a RecyclerView inside a ScrollView gets the
 * full size of its content.
 */
public class FullyLinearLayoutManager extends LinearLayoutManager {

    public FullyLinearLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
        setAutoMeasureEnabled(false);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        boolean vertical = getOrientation() == VERTICAL;
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        int hPadding = getPaddingLeft() + getPaddingRight();
        int vPadding = getPaddingTop() + getPaddingBottom();
        int width = 0;
        int height = 0;
        for (int i = 0; i < state.getItemCount(); i++) {
            View view = recycler.getViewForPosition(i);
            RecyclerView.LayoutParams p = (RecyclerView.LayoutParams) view.getLayoutParams();
            int hMargins = p.leftMargin + p.rightMargin;
            int vMargins = p.topMargin + p.bottomMargin;
            view.measure(ViewGroup.getChildMeasureSpec(vertical ? widthSpec : unspecified, hPadding + hMargins, p.width),
                    ViewGroup.getChildMeasureSpec(vertical ? unspecified : heightSpec, vPadding + vMargins, p.height));
            int w = view.getMeasuredWidth() + hMargins;
            int h = view.getMeasuredHeight() + vMargins;
            if (vertical) {
                width = Math.max(width, w);
                height += h;
            } else {
                width += w;
                height = Math.max(height, h);
            }
            recycler.recycleView(view);
        }
        setMeasuredDimension(View.resolveSize(width + hPadding, widthSpec), View.resolveSize(height + vPadding, heightSpec));
    }
}
