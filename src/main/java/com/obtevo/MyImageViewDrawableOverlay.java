/*
 * Keeps stickers in adding order and paints each through its own matrix over the image, then
 * outlines the selected one and draws its two handles. Touch handling shares state across one
 * gesture. ACTION_DOWN picks the mode and the sticker and stores the turn reference values.
 * ACTION_MOVE changes the selected sticker relative to the previous point or to those stored
 * values. ACTION_UP deletes the sticker only in delete mode. The refresh runnable reposts itself
 * until stopRefresh removes it.
 */
package com.obtevo;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;

import com.obtevo.drawable.FeatherDrawable;

import java.util.ArrayList;
import java.util.List;

/**
 * Sticker layer over the photo. A tap selects a sticker; dragging moves it, the lower right
 * handle turns and scales it (never below its FeatherDrawable minimum) and the upper left handle
 * deletes it. Taps beside the stickers pass through to the views below.
 */
public class MyImageViewDrawableOverlay extends ImageView {

    private static final long REFRESH_MILLIS = 100;
    private static final int NONE = 0, MOVE = 1, TURN = 2, DELETE = 3;

    public interface OnDeleteListener {
        void onDelete(Sticker sticker);
    }

    /**
     * One sticker: its drawable at the drawable's current size, scaled and turned about its centre
     * (view pixels), and mirrored horizontally if asked.
     */
    public static class Sticker {
        private final Drawable drawable;
        private final Object tag;
        private final OnDeleteListener onDelete;
        /**
         * Set by addSticker and the touch handler rather than the constructor; scale is view
         * pixels per drawable pixel, rotation is in degrees clockwise about the centre.
         */
        private float centerX, centerY, scale, rotation;
        private final boolean mirrored;

        private Sticker(Drawable drawable, Object tag, OnDeleteListener onDelete, boolean mirrored) {
            this.drawable = drawable;
            this.tag = tag;
            this.onDelete = onDelete;
            this.mirrored = mirrored;
        }

        public Drawable getDrawable() {
            return drawable;
        }

        public Object getTag() {
            return tag;
        }

        public float getRotation() {
            return rotation;
        }

        public boolean isMirrored() {
            return mirrored;
        }

        /** Unturned bounds in view pixels. */
        public RectF getRect() {
            // Half extents: a 200x100 drawable at scale 0.5 centred at (300, 300) gives (250, 275,
            // 350, 325).
            float w = baseWidth() * scale / 2;
            float h = baseHeight() * scale / 2;
            return new RectF(centerX - w, centerY - h, centerX + w, centerY + h);
        }

        /** Maps the drawable's bounds (0, 0, current width, current height) onto the view. */
        public Matrix getMatrix() {
            Matrix m = new Matrix();
            // The order matters: the drawable's centre goes to the origin, is scaled there
            // (negative x flips it about its centre), turned, then placed, so scaling and turning
            // never shift the centre.
            m.setTranslate(-baseWidth() / 2, -baseHeight() / 2);
            m.postScale(mirrored ? -scale : scale, scale);
            m.postRotate(rotation);
            m.postTranslate(centerX, centerY);
            return m;
        }

        private float baseWidth() {
            return ((FeatherDrawable) drawable).getCurrentWidth();
        }

        private float baseHeight() {
            return ((FeatherDrawable) drawable).getCurrentHeight();
        }

        /** Corner of the turned rect: sign -1 upper left, 1 lower right. */
        private float[] corner(int sign) {
            // Uses the unmirrored half extents, because the rect is symmetric about its centre and
            // mirroring does not move its corners.
            float[] p = {sign * baseWidth() * scale / 2, sign * baseHeight() * scale / 2};
            Matrix m = new Matrix();
            m.setRotate(rotation);
            m.postTranslate(centerX, centerY);
            m.mapPoints(p);
            return p;
        }

        private boolean contains(float x, float y) {
            float[] p = {x, y};
            Matrix inverse = new Matrix();
            // Maps the touch back into drawable pixels, so the bounds test below also accounts for
            // rotation, scale and mirroring.
            getMatrix().invert(inverse);
            inverse.mapPoints(p);
            return p[0] >= 0 && p[1] >= 0 && p[0] <= baseWidth() && p[1] <= baseHeight();
        }
    }

    private final List<Sticker> stickers = new ArrayList<Sticker>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float handleRadius;
    private Sticker selected;
    private int mode = NONE;
    /**
     * turnAngle is the finger's angle minus the sticker's rotation at ACTION_DOWN; turnDistance is
     * the finger's distance from the centre divided by the scale at that time.
     */
    private float lastX, lastY, turnAngle, turnDistance;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            invalidate();
            // Reposting from inside run keeps the redraws going until stopRefresh removes the
            // callback.
            postDelayed(this, REFRESH_MILLIS);
        }
    };

    public MyImageViewDrawableOverlay(Context context) {
        this(context, null);
    }

    public MyImageViewDrawableOverlay(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 12 density-independent pixels; the stroke below is 2.
        handleRadius = 12 * getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(2 * getResources().getDisplayMetrics().density);
    }

    /**
     * Adds a sticker centred at (centerX, centerY), width view pixels wide (the height keeps the
     * drawable's aspect), turned by rotation degrees. onDelete (may be null) is called after the
     * user deleted it.
     */
    public <D extends Drawable & FeatherDrawable> Sticker addSticker(D drawable, Object tag, float centerX,
            float centerY, float width, float rotation, boolean mirrored, OnDeleteListener onDelete) {
        // The matrix from getMatrix expects the drawable to draw in (0, 0, current width, current
        // height).
        drawable.setBounds(0, 0, (int) drawable.getCurrentWidth(), (int) drawable.getCurrentHeight());
        Sticker sticker = new Sticker(drawable, tag, onDelete, mirrored);
        sticker.centerX = centerX;
        sticker.centerY = centerY;
        // For example, width 150 for a drawable 300 wide gives scale 0.5.
        sticker.scale = width / drawable.getCurrentWidth();
        sticker.rotation = rotation;
        stickers.add(sticker);
        // A new sticker becomes the selected one, so its handles show at once.
        selected = sticker;
        invalidate();
        return sticker;
    }

    public void removeSticker(Sticker sticker) {
        stickers.remove(sticker);
        if (selected == sticker) {
            selected = null;
        }
        invalidate();
    }

    public List<Sticker> getStickers() {
        // A copy, so callers cannot add or remove stickers without going through this view.
        return new ArrayList<Sticker>(stickers);
    }

    /** Redraws every REFRESH_MILLIS so that GIF stickers play. */
    public void startRefresh() {
        removeCallbacks(refresh);
        post(refresh);
    }

    public void stopRefresh() {
        removeCallbacks(refresh);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // List order is paint order, so later stickers lie on top; the hit test in onTouchEvent
        // walks the list backwards to match.
        for (Sticker sticker : stickers) {
            canvas.save();
            canvas.concat(sticker.getMatrix());
            sticker.drawable.draw(canvas);
            canvas.restore();
        }
        if (selected != null) {
            paint.setColor(Color.WHITE);
            canvas.save();
            // The outline is drawn unturned with the canvas turned about the centre, so it matches
            // the sticker's rotation.
            canvas.rotate(selected.rotation, selected.centerX, selected.centerY);
            canvas.drawRect(selected.getRect(), paint);
            canvas.restore();
            float[] del = selected.corner(-1);
            float[] turn = selected.corner(1);
            float d = handleRadius / 2;
            canvas.drawCircle(del[0], del[1], handleRadius, paint);
            canvas.drawLine(del[0] - d, del[1] - d, del[0] + d, del[1] + d, paint);
            canvas.drawLine(del[0] - d, del[1] + d, del[0] + d, del[1] - d, paint);
            canvas.drawCircle(turn[0], turn[1], handleRadius, paint);
            canvas.drawCircle(turn[0], turn[1], d, paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mode = NONE;
                // The handles are tested before the stickers, so a handle that sticks out past the
                // sticker still works; the delete handle wins where the two overlap.
                if (selected != null && near(selected.corner(-1), x, y)) {
                    mode = DELETE;
                } else if (selected != null && near(selected.corner(1), x, y)) {
                    mode = TURN;
                    // Example: finger at 45° with rotation 30 stores 15; when the finger later
                    // reaches 90°, the rotation becomes 75.
                    turnAngle = angle(selected, x, y) - selected.rotation;
                    // Example: distance 100 at scale 0.5 stores 200; when the finger later is 300
                    // away, the scale becomes 1.5.
                    turnDistance = distance(selected, x, y) / selected.scale;
                } else {
                    selected = null;
                    for (int i = stickers.size() - 1; i >= 0 && selected == null; i--) {
                        if (stickers.get(i).contains(x, y)) {
                            selected = stickers.get(i);
                        }
                    }
                    invalidate();
                    if (selected == null) {
                        // Declining ACTION_DOWN gets no further events of this gesture, so the
                        // touch goes to the views below.
                        return false;
                    }
                    mode = MOVE;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == MOVE) {
                    selected.centerX += x - lastX;
                    selected.centerY += y - lastY;
                } else if (mode == TURN && turnDistance > 0) {
                    float scale = distance(selected, x, y) / turnDistance;
                    RectF size = new RectF(0, 0, selected.baseWidth() * scale, selected.baseHeight() * scale);
                    // The drawable may reject the new size, for example below its minimum; the
                    // scale then stays unchanged while the rotation below still follows the
                    // finger.
                    if (((FeatherDrawable) selected.drawable).validateSize(size)) {
                        selected.scale = scale;
                    }
                    selected.rotation = angle(selected, x, y) - turnAngle;
                }
                invalidate();
                break;
            case MotionEvent.ACTION_UP:
                // Releasing away from the delete handle cancels the deletion.
                if (mode == DELETE && near(selected.corner(-1), x, y)) {
                    Sticker deleted = selected;
                    // The sticker is removed and redrawn before the listener runs, so the listener
                    // already sees it gone.
                    removeSticker(deleted);
                    if (deleted.onDelete != null) {
                        deleted.onDelete.onDelete(deleted);
                    }
                }
                mode = NONE;
                break;
        }
        // Updated after every handled event, so each move adds only the change since the previous
        // event.
        lastX = x;
        lastY = y;
        return true;
    }

    private boolean near(float[] point, float x, float y) {
        // Tolerance of one and a half radii: at density 2 the radius is 24 pixels, so a touch
        // within 36 pixels of the handle's centre counts.
        return Math.hypot(point[0] - x, point[1] - y) <= handleRadius * 1.5;
    }

    private static float angle(Sticker sticker, float x, float y) {
        // Result lies between -180 and 180 degrees; since y grows downwards, positive angles turn
        // clockwise, the same way Canvas.rotate and Matrix.setRotate do.
        return (float) Math.toDegrees(Math.atan2(y - sticker.centerY, x - sticker.centerX));
    }

    private static float distance(Sticker sticker, float x, float y) {
        return (float) Math.hypot(x - sticker.centerX, y - sticker.centerY);
    }
}
