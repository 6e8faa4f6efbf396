/*
 * Describes the Event table and maps Event objects to and from its rows. getContentValues fills
 * every column except _id for an insert through TimelineProvider's "events" path. toEvent reads
 * the same columns back from the cursor's current row.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.provider.TimelineProvider;

public class TEvent implements BaseColumns {

  public static final String TABLE_NAME = "Event";

  public static final String EVENT_ID = "eventID";
  public static final String USER_ID = "userID";
  public static final String EVENT_TYPE = "eventType";
  public static final String IMG_URL = "imgURL";
  public static final String W1242_IMG_URL = "w1242ImgURL";
  public static final String W640_IMG_URL = "w640ImgURL";
  public static final String W750_IMG_URL = "w750ImgURL";

  /**
   * eventID is an integer column here, while the Comment table stores its eventID as text.
   */
  public static final String CREATE_STRING =
          "create table " + TABLE_NAME + " (" +
                  _ID + " integer primary key autoincrement, " +
                  EVENT_ID + " integer, " +
                  USER_ID + " integer, " +
                  EVENT_TYPE + " integer, " +
                  IMG_URL + " text, " +
                  W1242_IMG_URL + " text, " +
                  W640_IMG_URL + " text, " +
                  W750_IMG_URL + " text" +
                  ");";

  public static final String DROP_STRING =
          "DROP TABLE IF EXISTS " + TABLE_NAME;

  /**
   * _ID is left out, so autoincrement assigns it on insert. Each call returns a new ContentValues.
   */
  public static ContentValues getContentValues(Event event) {
    final ContentValues detailValues = new ContentValues();
    detailValues.put(EVENT_ID, event.getEventID());
    detailValues.put(USER_ID, event.getUserID());
    detailValues.put(EVENT_TYPE, event.getEventType());
    detailValues.put(IMG_URL, event.getImgURL());
    detailValues.put(W1242_IMG_URL, event.getW1242ImgURL());
    detailValues.put(W640_IMG_URL, event.getW640ImgURL());
    detailValues.put(W750_IMG_URL, event.getW750ImgURL());

    return detailValues;
  }

  /**
   * Does not move the cursor, so the caller must position it first, for example with moveToNext.
   * Columns are found by name, so the projection must include all seven read here.
   */
  public static Event toEvent(
          Cursor cursor) {
    Event event = new Event();
    event.setEventID(cursor.getInt(cursor.getColumnIndex(EVENT_ID)));
    event.setUserID(cursor.getInt(cursor.getColumnIndex(USER_ID)));
    event.setEventType(cursor.getInt(cursor.getColumnIndex(EVENT_TYPE)));
    event.setImgURL(cursor.getString(cursor.getColumnIndex(IMG_URL)));
    event.setW1242ImgURL(cursor.getString(cursor.getColumnIndex(W1242_IMG_URL)));
    event.setW640ImgURL(cursor.getString(cursor.getColumnIndex(W640_IMG_URL)));
    event.setW750ImgURL(cursor.getString(cursor.getColumnIndex(W750_IMG_URL)));


    return event;
  }

  public static final Uri CONTENT_URI =
          Uri.withAppendedPath(TimelineProvider.CONTENT_URI, "events");
  public static final String CONTENT_TYPE =
          "vnd.android.cursor.dir/events";
  public static final String CONTENT_ITEM_TYPE =
          "vnd.android.cursor.item/events";
}
