/*
 * Takes whatever size the parent's specs allow. Each tagged GifView's setupView runs again only
 * after a child is added or the layer's size changes, and then each such child gets an exact size
 * from getScaledWidth and getScaledHeight. Layout never computes positions: a child keeps the left
 * and top it already has, and only its measured size is applied. Untagged children and other views
 * are measured with the layer's own specs.
 */
package com.galranex.wawa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Layer of GIF stickers: every GifView child is sized, placed, turned and mirrored from its
 * PasterBasicElement tag by GifView.setupView with this layer's size.
 */
public class GifViewLayout extends ViewGroup {
    /**
     * A measured size is never -1, so the first onMeasure always runs setup.
     */
    private int setupWidth = -1;
    private int setupHeight = -1;
    private boolean childrenChanged;

    public GifViewLayout(Context context) {
        super(context);
    }

    public GifViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public GifViewLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Only additions set this flag; removing a child does not trigger setup for the remaining
     * children.
     */
    @Override
    public void onViewAdded(View child) {
        super.onViewAdded(child);
        childrenChanged = true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        // setupView replaces the child's layout params, so it runs only when something changed
        boolean setup = childrenChanged || width != setupWidth || height != setupHeight;
        // The flag is cleared and the size recorded before the loop, so a second measure pass at
        // the same size skips setupView.
        childrenChanged = false;
        setupWidth = width;
        setupHeight = height;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof GifView && child.getTag() != null) {
                GifView gifView = (GifView) child;
                if (setup) {
                    gifView.setupView(width, height);
                }
                // EXACTLY forces the child to its scaled size, whatever its own onMeasure would
                // prefer.
                gifView.measure(MeasureSpec.makeMeasureSpec(gifView.getScaledWidth(), MeasureSpec.EXACTLY),
                        MeasureSpec.makeMeasureSpec(gifView.getScaledHeight(), MeasureSpec.EXACTLY));
            } else {
                measureChild(child, widthMeasureSpec, heightMeasureSpec);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int left = child.getLeft();
            int top = child.getTop();
            // Uses the child's current left and top, so a new child that has no position set is
            // placed at 0, 0 of the layer.
            child.layout(left, top, left + child.getMeasuredWidth(), top + child.getMeasuredHeight());
        }
    }
}
