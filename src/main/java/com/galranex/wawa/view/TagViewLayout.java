package com.galranex.wawa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

import com.galranex.wawa.R;
import com.galranex.wawa.model.Label;

/**
 * Places each TagView child at its Label's x/y (fractions of this layout's size). A tap on an
 * empty area is reported as fractions too. removeAllViews keeps the watermark child.
 */
public class TagViewLayout extends FrameLayout {

    public interface OnClickListener {
        void onClick(float x, float y);
    }

    private final int touchSlop;
    private OnClickListener listener;
    private float downX, downY;

    public TagViewLayout(Context context) {
        this(context, null);
    }

    public TagViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void removeAllViews() {
        for (int i = getChildCount() - 1; i >= 0; i--) {
            if (getChildAt(i).getId() != R.id.watermark) {
                removeViewAt(i);
            }
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child instanceof TagView && child.getTag() instanceof Label) {
                Label label = (Label) child.getTag();
                int l = Math.round(label.getX() * getWidth());
                int t = Math.round(label.getY() * getHeight());
                child.layout(l, t, l + child.getMeasuredWidth(), t + child.getMeasuredHeight());
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null) {
            return super.onTouchEvent(event);
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (Math.abs(event.getX() - downX) < touchSlop && Math.abs(event.getY() - downY) < touchSlop) {
                    listener.onClick(event.getX() / getWidth(), event.getY() / getHeight());
                }
                break;
        }
        return true;
    }
}
