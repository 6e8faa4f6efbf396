/*
 * Lets ProgressBar draw the bar first. It then writes the whole-number percentage in white 10sp
 * text, starting where the reached part ends, and leaves room for the text at the right.
 */
package com.galranex.wawa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ProgressBar;

/**
 * Horizontal progress bar that also writes the percentage at the end of the reached part.
 */
public class HorizontalProgressBarWithNumber extends ProgressBar {
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public HorizontalProgressBarWithNumber(Context context) {
        this(context, null);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.progressBarStyleHorizontal);
    }

    public HorizontalProgressBarWithNumber(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 10,
                getResources().getDisplayMetrics()));
    }

    @Override
    protected synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Integer division truncates: progress 37 of max 200 gives 3700 / 200 = 18, shown as 18%.
        // A max of 0 is treated as 1 so nothing is divided by zero.
        String text = getProgress() * 100 / Math.max(getMax(), 1) + "%";
        float textWidth = textPaint.measureText(text);
        float barWidth = getWidth() - getPaddingLeft() - getPaddingRight() - textWidth;
        // The text's left edge moves along the width minus padding and text width. For a 300 px
        // view with no padding, 30 px of text and half progress, x is 135; at full progress the
        // text ends at the right edge.
        float x = getPaddingLeft() + barWidth * getProgress() / Math.max(getMax(), 1);
        // ascent is negative, so this places the vertical middle of the text at the view's middle.
        float y = (getHeight() - textPaint.descent() - textPaint.ascent()) / 2;
        canvas.drawText(text, x, y, textPaint);
    }
}
