package com.galranex.wawa.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Horizontal row of liker avatars followed by a counter cell.
 */
public class LikeListLayout extends LinearLayout {

    public LikeListLayout(Context context) {
        this(context, null);
    }

    public LikeListLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
    }
}
