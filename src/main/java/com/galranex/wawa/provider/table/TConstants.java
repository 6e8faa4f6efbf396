/*
 * Defines a Constant table of name/value rows, reached through TimelineProvider's "constants"
 * path, together with its trigger statements and a helper that builds one named boolean entry.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.provider.TimelineProvider;

public class TConstants implements BaseColumns {

  public static final String TABLE_NAME = "Constant";
  public static final String CONSTANT_NAME = "constantName";
  public static final String VALUE = "value";
  /**
   * A value for the constantName column, not a column name; it contains a space.
   */
  public static final String CONSTANT_SHOW_BANNER = "show banner";

  /**
   * Shared by the create and drop statements so both refer to the same trigger.
   */
  public static final String INSERT_TRIGGER = "constant_delete_duplicates_on_insert";

  // Keeps constant names unique: an insert first removes any row with the same name
  public static final String CREATE_INSERT_TRIGGER = "create trigger " + INSERT_TRIGGER +
          " before insert on " + TABLE_NAME + " for each row begin " +
          "delete from " + TABLE_NAME +
          " where new." + CONSTANT_NAME + "=" + CONSTANT_NAME + ";" +
          " end";

  public static final String DROP_INSERT_TRIGGER =
          "drop trigger if exists " + INSERT_TRIGGER;

  /**
   * Both columns are not null, so inserting with a null name or value fails the constraint.
   */
  public static final String CREATE_STRING =
          "create table " + TABLE_NAME + " (" +
                  _ID + " integer primary key autoincrement, " +
                  CONSTANT_NAME + " text not null, " +
                  VALUE + " text not null" +
                  ");";

  public static final String DROP_STRING =
          "DROP TABLE IF EXISTS " + TABLE_NAME;

  /**
   * For example, inserting toContentValues(CONSTANT_SHOW_BANNER, true) at CONTENT_URI fires the
   * insert trigger, which first deletes any existing "show banner" row.
   */
  public static ContentValues toContentValues(String name, boolean value) {
    ContentValues contentValues = new ContentValues();
    contentValues.put(CONSTANT_NAME, name);
    contentValues.put(VALUE, value);

    return contentValues;
  }

  public static final Uri CONTENT_URI =
          Uri.withAppendedPath(TimelineProvider.CONTENT_URI, "constants");

  public static final String CONTENT_TYPE =
          "vnd.android.cursor.dir/constants";

  public static final String CONTENT_ITEM_TYPE =
          "vnd.android.cursor.item/constants";

}
