/*
 * Extends the classic pull-to-refresh frame layout so that drags over one chosen child view skip
 * the pull-to-refresh handling. A caller registers that view with setIgnorable. On each move
 * event, dispatchTouchEvent compares the raw screen touch point with the view's on-screen position
 * and picks which parent dispatch path to use.
 */
package com.galranex.wawa.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

/**
 * Description: 专为下拉刷新View打造的可以忽略某些子View的Layout。
 */

public class IgnorableFrameLayout extends PtrClassicFrameLayout {

    /**
     * The child view whose area bypasses pull-to-refresh; while it is null every event takes the
     * normal path.
     */
    private View ignorable;

    public View getIgnorable() {
        return ignorable;
    }

    public void setIgnorable(View ignorable) {
        this.ignorable = ignorable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent me) {
        boolean result = false;

        // Only move events are rerouted; down, up and cancel events always go through the normal
        // pull-to-refresh dispatch.
        if (me.getAction() == MotionEvent.ACTION_MOVE && ignorable != null) {
            float x = me.getRawX();
            float y = me.getRawY();

            int[] xy = new int[2];
            ignorable.getLocationOnScreen(xy);

            // Only the right and bottom edges are tested. For a touch at raw x=50 with the view at
            // screen x=100 and width 200, 100+200 > 50 holds, so that axis counts as inside.
            boolean available = xy[0] + ignorable.getWidth() > x
                && xy[1] + ignorable.getHeight() > y;

            if (available) {
                // Inside the area the event goes to dispatchTouchEventSupper, which passes it on
                // without the pull-to-refresh handling.
                result = super.dispatchTouchEventSupper(me);
            } else {
                result = super.dispatchTouchEvent(me);
            }
        } else {
            result = super.dispatchTouchEvent(me);
        }

        return result;
    }

    public IgnorableFrameLayout(Context context) {
        super(context);
    }

    public IgnorableFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public IgnorableFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
