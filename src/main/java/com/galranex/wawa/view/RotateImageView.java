package com.galranex.wawa.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Photo framing view: the picture first fills the (square) view; one finger moves it, two fingers
 * zoom and turn it. The matrix it is drawn with is what gets cropped on save.
 */
public class RotateImageView extends ImageView {
    private final Matrix matrix = new Matrix();
    private Bitmap bitmap;
    private boolean fitPending;
    private float lastX, lastY, lastDistance, lastAngle;

    public RotateImageView(Context context) {
        this(context, null);
    }

    public RotateImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
    }

    @Override
    public void setImageBitmap(Bitmap bm) {
        bitmap = bm;
        fitPending = true;
        super.setImageBitmap(bm);
        fitToView();
    }

    /**
     * Shows another version of the same picture (a filter result) with the current framing.
     */
    public void replaceImageBitmap(Bitmap bm) {
        if (bitmap != null && bm != null && (bm.getWidth() != bitmap.getWidth() || bm.getHeight() != bitmap.getHeight())) {
            matrix.preScale((float) bitmap.getWidth() / bm.getWidth(), (float) bitmap.getHeight() / bm.getHeight());
        }
        bitmap = bm;
        super.setImageBitmap(bm);
        setImageMatrix(matrix);
    }

    public Bitmap getCurrentBitmap() {
        return bitmap;
    }

    public Matrix getCurrentMatrix() {
        return new Matrix(matrix);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        fitToView();
    }

    /** Centre-crop: the picture covers the whole view. */
    private void fitToView() {
        if (!fitPending || bitmap == null || getWidth() == 0 || getHeight() == 0) {
            return;
        }
        fitPending = false;
        float scale = Math.max((float) getWidth() / bitmap.getWidth(), (float) getHeight() / bitmap.getHeight());
        matrix.setScale(scale, scale);
        matrix.postTranslate((getWidth() - bitmap.getWidth() * scale) / 2, (getHeight() - bitmap.getHeight() * scale) / 2);
        setImageMatrix(matrix);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null) {
            return false;
        }
        boolean twoFingers = event.getPointerCount() >= 2;
        float x = twoFingers ? (event.getX(0) + event.getX(1)) / 2 : event.getX();
        float y = twoFingers ? (event.getY(0) + event.getY(1)) / 2 : event.getY();
        float distance = twoFingers ? (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1)) : 0;
        float angle = twoFingers ? (float) Math.toDegrees(Math.atan2(event.getY(1) - event.getY(0), event.getX(1) - event.getX(0))) : 0;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                matrix.postTranslate(x - lastX, y - lastY);
                if (twoFingers && lastDistance > 0) {
                    matrix.postScale(distance / lastDistance, distance / lastDistance, x, y);
                    matrix.postRotate(angle - lastAngle, x, y);
                }
                setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // the finger that stays decides the next move
                int keep = event.getActionIndex() == 0 ? 1 : 0;
                x = event.getX(keep);
                y = event.getY(keep);
                distance = 0;
                break;
        }
        lastX = x;
        lastY = y;
        lastDistance = distance;
        lastAngle = angle;
        return true;
    }
}
