/*
 * Clips the drawn image to the largest circle centred in the view. When setIsNew(true) has been
 * called, it paints a red dot at the circle's upper-right point, drawn after the clip is removed.
 * dotRadius is a static field in pixels, so changing it affects every instance at its next draw.
 */
package com.galranex.wawa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView drawn inside a circle, with an optional red dot on its upper right edge for unread
 * items.
 */
public class CircleImageView extends ImageView {
    /** 未读红点半径(px) */
    public static int dotRadius = 4;

    private final Path clipPath = new Path();
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private boolean isNew;

    public CircleImageView(Context context) {
        this(context, null);
    }

    public CircleImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dotPaint.setColor(Color.RED);
    }

    /**
     * invalidate makes onDraw run again, so the dot appears or disappears without any other
     * change.
     */
    public void setIsNew(boolean isNew) {
        this.isNew = isNew;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        // Uses the smaller half-size, so a 100 by 60 view gets a circle of radius 30 centred at
        // 50, 30.
        float radius = Math.min(cx, cy);
        clipPath.reset();
        clipPath.addCircle(cx, cy, radius, Path.Direction.CW);
        canvas.save();
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
        // Restoring the canvas before drawing the dot keeps the dot out of the clip, so it can
        // extend past the circle's edge.
        canvas.restore();
        if (isNew) {
            // 45° on the circle, drawn inside the view
            float offset = (float) (radius * Math.sqrt(0.5));
            // For a 100 by 100 view, radius 50 gives an offset of about 35.4 and a dot centred
            // near 85.4, 14.6. The min and max keep the centre at least dotRadius away from the
            // right and top edges.
            canvas.drawCircle(Math.min(cx + offset, getWidth() - dotRadius), Math.max(cy - offset, dotRadius),
                    dotRadius, dotPaint);
        }
    }
}
