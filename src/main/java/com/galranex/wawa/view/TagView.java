package com.galranex.wawa.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.galranex.wawa.model.Label;

/**
 * A photo tag: a pulsing dot joined by a line to a bubble with the label's name. Type 1 has the
 * dot on the left, type 4 on the right. Its position is the Label tag's x/y, as fractions of the
 * parent TagViewLayout, and dragging writes it back there.
 */
public class TagView extends View {
    /** 圆点最大半径、连线宽度(px)及圆点光晕的透明度范围 */
    public static int radiusTo = 10;
    public static int lineWidth = 4;
    public static int alphaFrom = 51;
    public static int alphaTo = 255;

    private static final long PULSE_MILLIS = 1200;

    public interface OnClickListener {
        void onClick(View v);

        void onLongClick(View v);
    }

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF bubble = new RectF();
    private final GestureDetector gestureDetector;
    private final int touchSlop;
    private final float padding;

    private String text = "";
    private int tagType = 1;
    private boolean dragable;
    private int parentWidth;
    private int parentHeight;
    private OnClickListener listener;
    private float lastRawX, lastRawY;
    private boolean dragging;

    public TagView(Context context) {
        this(context, null);
    }

    public TagView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        padding = 6 * density;
        textPaint.setColor(Color.WHITE);
        textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 12,
                getResources().getDisplayMetrics()));
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                if (listener != null && !dragging) {
                    listener.onClick(TagView.this);
                }
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                if (listener != null && !dragging) {
                    listener.onLongClick(TagView.this);
                }
            }
        });
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        requestLayout();
        invalidate();
    }

    public void setTagType(int tagType) {
        this.tagType = tagType;
        invalidate();
    }

    public int getTagType() {
        return tagType;
    }

    public void setDragable(boolean dragable) {
        this.dragable = dragable;
    }

    public void setParentDimension(int width, int height) {
        parentWidth = width;
        parentHeight = height;
    }

    public void setOnClickListener(OnClickListener listener) {
        this.listener = listener;
    }

    /**
     * Moves the dot to the other side and the text with it; the dot stays where it is.
     */
    public void reverseTag() {
        float shift = getWidth() - 2 * radiusTo;
        tagType = tagType == 1 ? 4 : 1;
        moveTo(getLeft() + (tagType == 4 ? -shift : shift), getTop());
        invalidate();
    }

    /**
     * Shifts the tag back inside its parent.
     */
    public void ensureTagVisible() {
        moveTo(getLeft(), getTop());
    }

    private void moveTo(float left, float top) {
        View parent = (View) getParent();
        int pw = parent != null && parent.getWidth() > 0 ? parent.getWidth() : parentWidth;
        int ph = parent != null && parent.getHeight() > 0 ? parent.getHeight() : parentHeight;
        if (pw <= 0 || ph <= 0) {
            return;
        }
        int l = (int) Math.max(0, Math.min(left, pw - getWidth()));
        int t = (int) Math.max(0, Math.min(top, ph - getHeight()));
        offsetLeftAndRight(l - getLeft());
        offsetTopAndBottom(t - getTop());
        if (getTag() instanceof Label) {
            Label label = (Label) getTag();
            label.setX((float) l / pw);
            label.setY((float) t / ph);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        int width = (int) (4 * radiusTo + textPaint.measureText(text) + 2 * padding);
        int height = (int) Math.max(2 * radiusTo, fm.descent - fm.ascent + padding);
        if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.UNSPECIFIED) {
            width = Math.min(width, MeasureSpec.getSize(widthMeasureSpec));
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int w = getWidth();
        float cy = getHeight() / 2f;
        float dotX = tagType == 4 ? w - radiusTo : radiusTo;
        float gap = 2 * radiusTo;
        if (tagType == 4) {
            bubble.set(0, 0, w - 2 * gap, getHeight());
        } else {
            bubble.set(2 * gap, 0, w, getHeight());
        }
        paint.setColor(0x99000000);
        canvas.drawRoundRect(bubble, cy, cy, paint);
        paint.setColor(Color.WHITE);
        paint.setStrokeWidth(lineWidth);
        canvas.drawLine(tagType == 4 ? bubble.right : dotX, cy, tagType == 4 ? dotX : bubble.left, cy, paint);
        // 圆点光晕：半径由 radiusTo/2 扩大到 radiusTo，透明度由 alphaTo 降到 alphaFrom
        float phase = (SystemClock.uptimeMillis() % PULSE_MILLIS) / (float) PULSE_MILLIS;
        paint.setAlpha((int) (alphaTo - (alphaTo - alphaFrom) * phase));
        canvas.drawCircle(dotX, cy, radiusTo / 2f * (1 + phase), paint);
        paint.setAlpha(255);
        canvas.drawCircle(dotX, cy, radiusTo / 2f, paint);
        Paint.FontMetrics fm = textPaint.getFontMetrics();
        canvas.drawText(text, bubble.left + padding, cy - (fm.ascent + fm.descent) / 2, textPaint);
        postInvalidateDelayed(50);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listener == null && !dragable) {
            return false;
        }
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                dragging = false;
                lastRawX = event.getRawX();
                lastRawY = event.getRawY();
                getParent().requestDisallowInterceptTouchEvent(true);
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = event.getRawX() - lastRawX;
                float dy = event.getRawY() - lastRawY;
                if (dragable && (dragging || Math.abs(dx) > touchSlop || Math.abs(dy) > touchSlop)) {
                    dragging = true;
                    moveTo(getLeft() + dx, getTop() + dy);
                    lastRawX = event.getRawX();
                    lastRawY = event.getRawY();
                }
                break;
        }
        gestureDetector.onTouchEvent(event);
        return true;
    }
}
