/*
 * Defines the Comment table's schema and converts between Comment model objects and its rows.
 * getContentValues builds the row for an insert made through TimelineProvider. toComment and
 * toComments read rows back from a cursor by column name. CONTENT_URI and the two MIME types tie
 * the table to the provider's "comments" path.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.Comment;
import com.galranex.wawa.provider.TimelineProvider;

import java.util.ArrayList;
import java.util.List;

public class TComment implements BaseColumns {

  /**
   * Values stored in the commentType column, which defaults to 1 (TYPE_COMMENT) when an insert
   * leaves it out.
   */
  public static final int TYPE_COMMENT = 1;
  public static final int TYPE_LIKE = 2;

  public static final String TABLE_NAME = "Comment";

  public static final String COMMENT_ID = "commentID";
  public static final String TIMELINE_ID = "timelineID";
  public static final String EVENT_ID = "eventID";
  public static final String SOURCE = "source";
  public static final String COMMENT_TYPE = "commentType";
  public static final String USER_ID = "userID";
  public static final String USER_NAME = "userName";
  public static final String USER_LEVEL = "userLevel";
  public static final String PROFILE_IMG_URL = "profileImgURL";
  public static final String REPLY_USER_ID = "replyUserID";
  public static final String REPLY_USER_NAME = "replyUserName";
  public static final String CONTENT = "content";
  public static final String CONTENT_EMOJI = "contentEmoji";


  public static final String IS_NEW = "isNew";
  public static final String IMG_URL = "imgURL";
  public static final String REPLY_USER_LEVEL = "replyUserLevel";
  public static final String CREATED = "created";

  /**
   * timelineID and eventID are text while commentID and the user ids are integers; toComment reads
   * each column with getString or getInt to match. isNew defaults to 0.
   */
  public static final String CREATE_STRING =
          "create table " + TABLE_NAME + " (" +
                  _ID + " integer primary key autoincrement, " +
                  COMMENT_ID + " integer, " +
                  TIMELINE_ID + " text, " +
                  SOURCE + " integer, " +
                  EVENT_ID + " text, " +
                  COMMENT_TYPE + " integer default 1, " +
                  USER_ID + " integer, " +
                  USER_NAME + " text, " +
                  USER_LEVEL + " integer, " +
                  PROFILE_IMG_URL + " text, " +
                  REPLY_USER_ID + " integer, " +
                  REPLY_USER_NAME + " text, " +
                  CONTENT + " text, " +
                  CREATED + " text, " +
                  IS_NEW + " integer default 0, " +
                  IMG_URL + " text, " +
                  REPLY_USER_LEVEL + " integer, " +
                  CONTENT_EMOJI + " text" +
                  ");";

  /**
   * IF EXISTS makes the statement a no-op when the table is absent.
   */
  public static final String DROP_STRING =
          "DROP TABLE IF EXISTS " + TABLE_NAME;

  /**
   * source does not come from the Comment and is stored as given by the caller. _ID is not set, so
   * the database assigns it on insert.
   */
  public static ContentValues getContentValues(int source, Comment comment) {
    final ContentValues newDetailValues = new ContentValues();
    newDetailValues.put(COMMENT_ID, comment.getCommentID());
    newDetailValues.put(COMMENT_TYPE, comment.getCommentType());
    newDetailValues.put(USER_ID, comment.getUserID());
    newDetailValues.put(USER_NAME, comment.getUserName());
    newDetailValues.put(USER_LEVEL, comment.getUserLevel());
    newDetailValues.put(PROFILE_IMG_URL, comment.getProfileImgURL());
    newDetailValues.put(REPLY_USER_ID, comment.getReplyUserID());
    newDetailValues.put(REPLY_USER_NAME, comment.getReplyUserName());
    newDetailValues.put(CONTENT, comment.getContent());
    newDetailValues.put(CREATED, comment.getCreated());
    // toComment reads this column back as an int and treats any non-zero value as true.
    newDetailValues.put(IS_NEW, comment.isNew());
    newDetailValues.put(EVENT_ID, comment.getEventID());
    newDetailValues.put(IMG_URL, comment.getImgURL());
    newDetailValues.put(REPLY_USER_LEVEL, comment.getReplyUserLevel());
    newDetailValues.put(CONTENT_EMOJI, comment.getContent_emoji());
    newDetailValues.put(TIMELINE_ID, comment.getTimelineID());
    newDetailValues.put(EVENT_ID, comment.getEventID());
    newDetailValues.put(SOURCE, source);

    return newDetailValues;
  }

  /**
   * Reads only the cursor's current row and does not move the cursor. Columns are found by name,
   * so the query's projection must include every column read here, for example by passing a null
   * projection. The source column is not read back.
   */
  public static Comment toComment(Cursor cursor) {
    Comment comment = new Comment();
    comment.setCommentID(cursor.getInt(cursor.getColumnIndex(COMMENT_ID)));
    comment.setCommentType(cursor.getInt(cursor.getColumnIndex(COMMENT_TYPE)));
    comment.setUserID(cursor.getInt(cursor.getColumnIndex(USER_ID)));
    comment.setUserName(cursor.getString(cursor.getColumnIndex(USER_NAME)));
    comment.setUserLevel(cursor.getInt(cursor.getColumnIndex(USER_LEVEL)));
    comment.setProfileImgURL(cursor.getString(cursor.getColumnIndex(PROFILE_IMG_URL)));
    comment.setReplyUserID(cursor.getInt(cursor.getColumnIndex(REPLY_USER_ID)));
    comment.setReplyUserName(cursor.getString(cursor.getColumnIndex(REPLY_USER_NAME)));
    comment.setContent(cursor.getString(cursor.getColumnIndex(CONTENT)));
    comment.setCreated(cursor.getString(cursor.getColumnIndex(CREATED)));
    comment.setIsNew(cursor.getInt(cursor.getColumnIndex(IS_NEW)) != 0);
    comment.setEventID(cursor.getString(cursor.getColumnIndex(EVENT_ID)));
    comment.setImgURL(cursor.getString(cursor.getColumnIndex(IMG_URL)));
    comment.setReplyUserLevel(cursor.getInt(cursor.getColumnIndex(REPLY_USER_LEVEL)));
    comment.setContent_emoji(cursor.getString(cursor.getColumnIndex(CONTENT_EMOJI)));
    comment.setTimelineID(cursor.getString(cursor.getColumnIndex(TIMELINE_ID)));
    comment.setEventID(cursor.getString(cursor.getColumnIndex(EVENT_ID)));

    return comment;
  }

  /**
   * Advances with moveToNext from the cursor's current position, so a freshly returned cursor
   * yields every row and an empty cursor yields an empty list. The cursor is left open for the
   * caller to close.
   */
  public static List<Comment> toComments(
          Cursor cursor) {
    List<Comment> comments = new ArrayList<>();
    while (cursor.moveToNext()) {
      Comment detail = toComment(cursor);
      comments.add(detail);
    }
    return comments;
  }

  public static final Uri CONTENT_URI =
          Uri.withAppendedPath(TimelineProvider.CONTENT_URI, "comments");
  public static final String CONTENT_TYPE =
          "vnd.android.cursor.dir/comments";
  public static final String CONTENT_ITEM_TYPE =
          "vnd.android.cursor.item/comments";
}
