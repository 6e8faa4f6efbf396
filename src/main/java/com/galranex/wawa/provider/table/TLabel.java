/*
 * Maps Label objects to and from rows of the Label table in the timeline content provider.
 * getContentValues turns one label, plus its owning timeline's ID and source, into an insert row.
 * toLabels iterates a query cursor and hands each row to toLabel. Rows leave the table along with
 * their timeline: TTimeLine's after-delete trigger removes labels whose timelineID and source
 * match the deleted Timeline row.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.Label;
import com.galranex.wawa.provider.TimelineProvider;

import java.util.ArrayList;
import java.util.List;

public class TLabel implements BaseColumns {
    public static final String TABLE_NAME = "Label";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            TimelineProvider.CONTENT_URI, "labels");

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/labels";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/labels";

    public static final String CREATE_STRING =
            "create table " + TABLE_NAME + " ("
                    + _ID + " integer primary key autoincrement, "
                    + TLabel.LABEL_ID + " text not null, "
                    + TLabel.TIMELINE_ID + " text references " + TTimeLine.TABLE_NAME
                    + "(" + TTimeLine.TIMELINE_ID + ") on delete cascade, "
                    + TLabel.SOURCE + " integer, "
                    + TLabel.LINK_ID + " integer, "
                    + TLabel.DIRECTION + " integer, "
                    + TLabel.TYPE + " integer, "
                    + TLabel.NAME + " text, "
                    + TLabel.X + " real, "
                    + TLabel.Y + " real, "
                    + TLabel.DESCRIPTION + " text, "
                    + TLabel.IMG_URL + " text, "
                    + TLabel.CREATED + " text, "
                    + TLabel.DESTINATION_LINK + " text, "
                    + TLabel.END_TIME + " text, "
                    + TLabel.START_TIME+ " text, "
                    + TLabel.W1242_IMG_URL + " text, "
                    + TLabel.W640_IMG_URL + " text, "
                    + TLabel.W750_IMG_URL + " text" + ");";

    public static final String DROP_STRING =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String LABEL_ID = "labelID";

    public static final String TIMELINE_ID = "timelineID";

    public static final String SOURCE = "source";

    public static final String LINK_ID = "linkID";

    public static final String DIRECTION = "direction";

    public static final String TYPE = "type";

    public static final String NAME = "name";

    public static final String X = "x";

    public static final String Y = "y";

    public static final String DESCRIPTION = "description";

    public static final String IMG_URL = "imgURL";

    public static final String CREATED = "created";

    public static final String DESTINATION_LINK = "destinationLink";

    public static final String END_TIME = "endTime";

    public static final String START_TIME = "startTime";

    public static final String W1242_IMG_URL = "w1242ImgURL";

    public static final String W640_IMG_URL = "w640ImgURL";

    public static final String W750_IMG_URL = "w750ImgURL";

    /**
     * Copies every label field into the row, and a null String field becomes a null column.
     * timelineID and source are supplied by the caller and are what the timeline delete trigger
     * compares, so they must equal the owning Timeline row's values.
     */
    public static ContentValues getContentValues(
            String timelineID, int source, Label label) {
        ContentValues v = new ContentValues();
        v.put(LABEL_ID, label.getId());
        v.put(TIMELINE_ID, timelineID);
        v.put(SOURCE, source);
        v.put(LINK_ID, label.getLinkID());
        v.put(DIRECTION, label.getDirection());
        v.put(TYPE, label.getType());
        v.put(NAME, label.getName());
        v.put(X, label.getX());
        v.put(Y, label.getY());
        v.put(DESCRIPTION, label.getDescription());
        v.put(IMG_URL, label.getImgURL());
        v.put(CREATED, label.getCreated());
        v.put(DESTINATION_LINK, label.getDestinationLink());
        v.put(END_TIME, label.getEndTime());
        v.put(START_TIME, label.getStartTime());
        v.put(W1242_IMG_URL, label.getW1242ImgURL());
        v.put(W640_IMG_URL, label.getW640ImgURL());
        v.put(W750_IMG_URL, label.getW750ImgURL());
        return v;
    }

    /**
     * Starts from the cursor's current position and advances with moveToNext, so pass a cursor
     * still before its first row or earlier rows are skipped. An empty cursor gives an empty list,
     * and the cursor stays open for the caller.
     */
    public static List<Label> toLabels(Cursor cursor) {
        List<Label> list = new ArrayList<Label>();
        while (cursor.moveToNext()) {
            Label l = toLabel(cursor);
            list.add(l);
        }
        return list;
    }

    /**
     * Rebuilds a label from the row the cursor is on; timelineID and source are not copied into
     * the Label. Every other column must be in the projection, because getColumnIndex returns -1
     * for a missing one.
     */
    private static Label toLabel(Cursor cursor) {
        Label l = new Label();
        l.setId(cursor.getString(cursor.getColumnIndex(TLabel.LABEL_ID)));
        l.setLinkID(cursor.getInt(cursor.getColumnIndex(TLabel.LINK_ID)));
        l.setDirection(cursor.getInt(cursor.getColumnIndex(TLabel.DIRECTION)));
        l.setType(cursor.getInt(cursor.getColumnIndex(TLabel.TYPE)));
        l.setName(cursor.getString(cursor.getColumnIndex(TLabel.NAME)));
        // x and y come back through getFloat, so a double held in the real column is narrowed to
        // float.
        l.setX(cursor.getFloat(cursor.getColumnIndex(TLabel.X)));
        l.setY(cursor.getFloat(cursor.getColumnIndex(TLabel.Y)));
        l.setDescription(cursor.getString(cursor.getColumnIndex(TLabel.DESCRIPTION)));
        l.setImgURL(cursor.getString(cursor.getColumnIndex(TLabel.IMG_URL)));
        l.setCreated(cursor.getString(cursor.getColumnIndex(TLabel.CREATED)));
        l.setDestinationLink(cursor.getString(cursor
                .getColumnIndex(TLabel.DESTINATION_LINK)));
        l.setEndTime(cursor.getString(cursor.getColumnIndex(TLabel.END_TIME)));
        l.setStartTime(cursor.getString(cursor
                .getColumnIndex(TLabel.START_TIME)));
        l.setW1242ImgURL(cursor.getString(cursor
                .getColumnIndex(TLabel.W1242_IMG_URL)));
        l.setW640ImgURL(cursor.getString(cursor
                .getColumnIndex(TLabel.W640_IMG_URL)));
        l.setW750ImgURL(cursor.getString(cursor
                .getColumnIndex(TLabel.W750_IMG_URL)));
        return l;
    }
}
