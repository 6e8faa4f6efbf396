/*
 * Maps GIF paster elements to and from rows of the GifPaster table in the timeline content
 * provider. getContentValues flattens a PasterGifElement and its Frame into one row keyed by the
 * owning timeline's ID and source. toGifPasters walks a query cursor and calls toGifPaster for
 * each row. The table has no trigger of its own; TTimeLine's after-delete trigger removes these
 * rows when a Timeline row with the same timelineID and source is deleted.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.paster.Frame;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.provider.TimelineProvider;

import java.util.ArrayList;
import java.util.List;

public class TGifPaster implements BaseColumns {
    public static final String TABLE_NAME = "GifPaster";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            TimelineProvider.CONTENT_URI, "gifPasters");

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/gifPasters";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/gifPasters";

    /**
     * Geometry columns are text, so Frame values are stored and read back as strings. The
     * timelineID plus source pair is what TTimeLine's delete trigger matches on, and nothing here
     * makes gifPasterID unique.
     */
    public static final String CREATE_STRING =
            "create table " + TABLE_NAME + " ("
                    + _ID + " integer primary key autoincrement, "
                    + TGifPaster.GIF_PASTER_ID + " text not null, "
                    + TGifPaster.TIMELINE_ID + " text not null, "
                    + TGifPaster.SOURCE + " integer, "
                    + TGifPaster.IS_VISUAL + " integer, "
                    + TGifPaster.IMG_URL + " text, "
                    + TGifPaster.HEIGHT + " text, "
                    + TGifPaster.WIDTH + " text, "
                    + TGifPaster.CENTER_X + " text, "
                    + TGifPaster.CENTER_Y + " text, "
                    + TGifPaster.X + " text, "
                    + TGifPaster.Y + " text, "
                    + TGifPaster.DIRECTION + " text, "
                    + TGifPaster.SIDE + " text" + ");";

    public static final String DROP_STRING =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String GIF_PASTER_ID = "gifPasterID";

    public static final String TIMELINE_ID = "timelineID";

    public static final String SOURCE = "source";

    public static final String IS_VISUAL = "isVisual";

    public static final String IMG_URL = "ImgURL";

    public static final String HEIGHT = "height";

    public static final String WIDTH = "width";

    public static final String CENTER_X = "centerX";

    public static final String CENTER_Y = "centerY";

    public static final String X = "x";

    public static final String Y = "y";

    public static final String DIRECTION = "direction";

    public static final String SIDE = "side";

    /**
     * Builds the insert row for one element. timelineID and source come from the caller, not the
     * element, and must equal the owning Timeline row's values for the cascade delete to find this
     * row. Without a Frame the eight geometry keys are left out, so those columns are null in the
     * inserted row.
     */
    public static ContentValues getContentValues(String timelineID,
            int source, PasterGifElement e) {
        ContentValues v = new ContentValues();
        v.put(GIF_PASTER_ID, e.getID());
        v.put(TIMELINE_ID, timelineID);
        // SQLite stores the boolean as 1 or 0, which toGifPaster turns back into a boolean with
        // getInt != 0.
        v.put(IS_VISUAL, e.isVisual());
        v.put(IMG_URL, e.getImgURL());
        v.put(SOURCE, source);
        if (e.getFrame() != null) {
            v.put(HEIGHT, e.getFrame().getHeight());
            v.put(WIDTH, e.getFrame().getWidth());
            v.put(CENTER_X, e.getFrame().getCenterX());
            v.put(CENTER_Y, e.getFrame().getCenterY());
            v.put(X, e.getFrame().getX());
            v.put(Y, e.getFrame().getY());
            v.put(DIRECTION, e.getFrame().getDirection());
            v.put(SIDE, e.getFrame().getSide());
        }
        return v;
    }

    /**
     * Reads from the cursor's current position onward with moveToNext, so a fresh cursor yields
     * every row and an empty one yields an empty list. The cursor is left open for the caller to
     * close.
     */
    public static List<PasterGifElement> toGifPasters(Cursor cursor) {
        List<PasterGifElement> list =
                new ArrayList<PasterGifElement>();
        while (cursor.moveToNext()) {
            PasterGifElement e = toGifPaster(cursor);
            list.add(e);
        }
        return list;
    }

    /**
     * Reads the row the cursor is on; the projection must include each column read here, since
     * getColumnIndex returns -1 for an absent one. A Frame is always attached, even for rows saved
     * without one, and then its fields hold whatever the cursor returns for null columns.
     */
    private static PasterGifElement toGifPaster(Cursor cursor) {
        PasterGifElement e = new PasterGifElement();
        e.setID(cursor.getString(cursor.getColumnIndex(TGifPaster.GIF_PASTER_ID)));
        boolean isVisual = cursor.getInt(cursor.getColumnIndex(TGifPaster.IS_VISUAL)) != 0;
        e.setIsVisual(isVisual);
        e.setImgURL(cursor.getString(cursor.getColumnIndex(TGifPaster.IMG_URL)));
        Frame frame = new Frame();
        frame.setHeight(cursor.getString(cursor.getColumnIndex(TGifPaster.HEIGHT)));
        frame.setWidth(cursor.getString(cursor.getColumnIndex(TGifPaster.WIDTH)));
        frame.setCenterX(cursor.getString(cursor.getColumnIndex(TGifPaster.CENTER_X)));
        frame.setCenterY(cursor.getString(cursor.getColumnIndex(TGifPaster.CENTER_Y)));
        frame.setX(cursor.getString(cursor.getColumnIndex(TGifPaster.X)));
        frame.setY(cursor.getString(cursor.getColumnIndex(TGifPaster.Y)));
        frame.setDirection(cursor.getInt(cursor.getColumnIndex(TGifPaster.DIRECTION)));
        frame.setSide(cursor.getInt(cursor.getColumnIndex(TGifPaster.SIDE)));
        e.setFrame(frame);
        return e;
    }
}
