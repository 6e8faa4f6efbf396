package com.obtevo.drawable;

import android.graphics.RectF;

/**
 * A sticker drawable of MyImageViewDrawableOverlay: its base size and the smallest size it may be
 * scaled down to.
 */
public interface FeatherDrawable {

    boolean validateSize(RectF rect);

    void setMinSize(float width, float height);

    float getMinWidth();

    float getMinHeight();

    float getCurrentWidth();

    float getCurrentHeight();
}
