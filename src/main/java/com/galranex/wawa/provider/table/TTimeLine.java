/*
 * Maps Timeline posts to and from rows of the Timeline table, and defines the triggers that keep
 * that table and its child tables consistent. A post is identified by timelineID together with
 * source, so the same post can be stored once each for home, recommend and topic lists.
 * getContentValues flattens a Timeline into a row, toTimeLine rebuilds one from the cursor's
 * current row, and toTimeLines collects every remaining row. Inserting a post with an existing
 * timelineID and source deletes the old row first. Each delete cascades to GifPaster, Label,
 * UserBasicProfile and Comment rows sharing that timelineID and source.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.provider.TimelineProvider;

import java.util.ArrayList;
import java.util.List;

public class TTimeLine implements BaseColumns {

    public static final String TABLE_NAME = "Timeline";

    /**
     * Fallback relativeID; CREATE_STRING builds the column default from it for rows inserted
     * without a relativeID.
     */
    public static final String DEFAULT_RELATIVE_ID = "UNDEFINED";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            TimelineProvider.CONTENT_URI, "timelines");

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/timelines";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/timelines";

    /**
     * source defaults to SOURCE_HOME (1) when an insert omits it, and recomendIndex defaults to
     * -1. The count columns are not null default 0, so they read back as 0 when never written.
     */
    public static final String CREATE_STRING =
            "create table " + TABLE_NAME + " ("
                    + _ID + " integer primary key autoincrement, "
                    + TTimeLine.TIMELINE_ID + " text not null, "
                    + TTimeLine.SOURCE + " integer not null default " + TTimeLine.SOURCE_HOME + ", "
                    + TTimeLine.IS_RECOMMENDED + " integer, "
                    + TTimeLine.RELATIVE_ID + " text default " + DEFAULT_RELATIVE_ID + ", "
                    + TTimeLine.USER_ID + " text, "
                    + TTimeLine.HEADER_ID + " integer, "
                    + TTimeLine.IMG_URL + " text, "
                    + TTimeLine.THUMBNAIL_URL + " text, "
                    + TTimeLine.CREATED + " text, "
                    + TTimeLine.LIKED + " integer, "
                    + TTimeLine.COMMENTS_COUNT + " integer not null default 0, "
                    + TTimeLine.FORMATTED_COMMENTS_COUNT + " text, "
                    + TTimeLine.LIKED_COUNT + " integer not null default 0, "
                    + TTimeLine.FORMATTED_LIKED_COUNT + " text, "
                    + TTimeLine.SHARED_COUNT + " integer not null default 0, "
                    + TTimeLine.FORMATTED_SHARED_COUNT + " text, "
                    + TTimeLine.RECOMMEND_INDEX + " integer default -1, "
                    + TTimeLine.DESCRIPTION + " text" + ");";

    /**
     * Before each insert with a non-null timelineID, deletes rows with the same timelineID and the
     * same source, keeping one row per pair. Example: inserting post "a" with source 2 removes an
     * earlier ("a", 2) row but leaves ("a", 1). That delete fires the after-delete triggers below,
     * so re-inserting a post also clears its pasters, labels, user profile and comments. Write
     * those child rows after the post row.
     */
    public static final String CREATE_INSERT_TRIGGER =
            "create trigger " + TTimeLine.INSERT_TRIGGER +
            " before insert on " + TABLE_NAME +
            " for each row when new." + TTimeLine.TIMELINE_ID + " is not null " +
            "begin delete from " + TABLE_NAME + " where " +
            "new." + TTimeLine.TIMELINE_ID + "=" + TTimeLine.TIMELINE_ID + " and " +
            "new." + TTimeLine.SOURCE + "=" + TTimeLine.SOURCE + "; end";

    public static final String INSERT_TRIGGER =
            "timeline_delete_duplicates_on_insert";

    public static final String DROP_INSERT_TRIGGER =
            "drop trigger if exists " + INSERT_TRIGGER;

    /**
     * After each deleted Timeline row, removes GifPaster rows whose timelineID and source both
     * equal the deleted row's, so pasters stored under another source survive.
     */
    public static final String CREATE_DELETE_GIF_TRIGGER =
            "create trigger " + TTimeLine.DELETE_GIF_TRIGGER +
            " after delete on " + TABLE_NAME +
            " begin delete from " + TGifPaster.TABLE_NAME + " where " +
            "old." + TTimeLine.TIMELINE_ID + "=" + TGifPaster.TABLE_NAME + "." + TGifPaster.TIMELINE_ID + " " +
            "and old." + TTimeLine.SOURCE + "=" + TGifPaster.TABLE_NAME + "." + TGifPaster.SOURCE + "; end";

    public static final String DELETE_GIF_TRIGGER =
            "timeline_delete_relative_gif";

    public static final String DROP_DELETE_GIF_TRIGGER =
            "drop trigger if exists " + DELETE_GIF_TRIGGER;

    /**
     * Same cleanup for Label rows, matched on timelineID and source. Unlike the Label table's
     * foreign key, this runs whether or not foreign key enforcement is on.
     */
    public static final String CREATE_DELETE_LABEL_TRIGGER =
            "create trigger " + TTimeLine.DELETE_LABEL_TRIGGER +
            " after delete on " + TABLE_NAME +
            " begin delete from " + TLabel.TABLE_NAME + " where " +
            "old." + TTimeLine.TIMELINE_ID + "=" + TLabel.TABLE_NAME + "." + TLabel.TIMELINE_ID + " " +
            "and old." + TTimeLine.SOURCE + "=" + TLabel.TABLE_NAME + "." + TLabel.SOURCE + "; end";

    public static final String DELETE_LABEL_TRIGGER =
            "timeline_delete_relative_label";

    public static final String DROP_DELETE_LABEL_TRIGGER =
            "drop trigger if exists " + DELETE_LABEL_TRIGGER;

    /**
     * The UserBasicProfile table and its timelineID and source columns are named literally here,
     * so renaming them there means editing this string.
     */
    public static final String CREATE_DELETE_USER_TRIGGER =
            "create trigger " + TTimeLine.DELETE_USER_TRIGGER +
            " after delete on " + TABLE_NAME +
            " begin delete from UserBasicProfile where " +
            "old." + TTimeLine.TIMELINE_ID + "=UserBasicProfile.timelineID " +
            "and old." + TTimeLine.SOURCE + "=UserBasicProfile.source; end";

    public static final String DELETE_USER_TRIGGER =
            "timeline_delete_relative_user";

    public static final String DROP_DELETE_USER_TRIGGER =
            "drop trigger if exists " + DELETE_USER_TRIGGER;

    /**
     * Clears Comment rows the same way, by literal table and column names, matched on timelineID
     * and source.
     */
    public static final String CREATE_DELETE_COMMENT_TRIGGER =
            "create trigger " + TTimeLine.DELETE_COMMENT_TRIGGER +
            " after delete on " + TABLE_NAME +
            " begin delete from Comment where " +
            "old." + TTimeLine.TIMELINE_ID + "=Comment.timelineID " +
            "and old." + TTimeLine.SOURCE + "=Comment.source; end";

    public static final String DELETE_COMMENT_TRIGGER =
            "timeline_delete_relative_comment";

    public static final String DROP_DELETE_COMMENT_TRIGGER =
            "drop trigger if exists " + DELETE_COMMENT_TRIGGER;

    public static final String DROP_STRING =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String TIMELINE_ID = "timelineID";

    /**
     * The source constants below are stored here. Together with timelineID, this column forms the
     * key that every trigger in this class matches on.
     */
    public static final String SOURCE = "source";

    public static final int SOURCE_HOME = 1;                    // 首页

    public static final int SOURCE_RECOMMEND = 2;               // 推荐

    public static final int SOURCE_TOPIC = 3;                   // 话题

    /**
     * For rows with source SOURCE_RECOMMEND, TRecommendGroup's delete trigger matches this column
     * against the group's recommendID.
     */
    public static final String RELATIVE_ID = "relativeID";

    public static final String IS_RECOMMENDED = "isRecommended";

    public static final String USER_ID = "userID";

    public static final String HEADER_ID = "headerId";

    public static final String IMG_URL = "imgURL";

    public static final String THUMBNAIL_URL = "thumbnailURL";

    public static final String CREATED = "created";

    public static final String LIKED = "liked";

    public static final String COMMENTS_COUNT = "commentsCount";

    public static final String FORMATTED_COMMENTS_COUNT = "formattedCommentsCount";

    public static final String LIKED_COUNT = "likedCount";

    public static final String FORMATTED_LIKED_COUNT = "formattedLikedCount";

    public static final String SHARED_COUNT = "sharedCount";

    public static final String FORMATTED_SHARED_COUNT = "formattedSharedCount";

    public static final String RECOMMEND_INDEX = "recomendIndex";

    public static final String DESCRIPTION = "description";

    /**
     * Builds the insert row from the post; USER_ID is set only when an owner exists, otherwise the
     * column stays null. SQLite stores the LIKED and IS_RECOMMENDED booleans as 1 or 0, and
     * toTimeLine turns them back with getInt != 0. The Timeline's own source is written, so it
     * must already be set for the duplicate and cascade triggers to match the right rows.
     */
    public static ContentValues getContentValues(Timeline item) {
        ContentValues v = new ContentValues();
        v.put(TIMELINE_ID, item.getTimelineID());
        v.put(SOURCE, item.getSource());
        v.put(RELATIVE_ID, item.getRelativeID());
        v.put(IMG_URL, item.getImgURL());
        v.put(THUMBNAIL_URL, item.getThumbnailURL());
        v.put(CREATED, item.getCreated());
        if (item.getOwner() != null) {
            v.put(USER_ID, item.getOwner().getUserID());
        }
        v.put(LIKED, item.isLiked());
        v.put(COMMENTS_COUNT, item.getCommentsCount());
        v.put(FORMATTED_COMMENTS_COUNT, item.getFormattedCommentsCount());
        v.put(LIKED_COUNT, item.getLikedCount());
        v.put(FORMATTED_LIKED_COUNT, item.getFormattedLikedCount());
        v.put(SHARED_COUNT, item.getSharedCount());
        v.put(FORMATTED_SHARED_COUNT, item.getFormattedSharedCount());
        v.put(IS_RECOMMENDED, item.isRecommended());
        v.put(DESCRIPTION, item.getDescription());
        v.put(HEADER_ID, item.getHeaderId());
        v.put(RECOMMEND_INDEX, item.getRecommendIndex());
        return v;
    }

    /**
     * Reads the row the cursor is on. Every column read must be in the projection, since
     * getColumnIndex returns -1 for a missing one.
     */
    public static Timeline toTimeLine(Cursor cursor) {
        Timeline item = new Timeline();
        item.setTimelineID(cursor.getString(
                cursor.getColumnIndex(TTimeLine.TIMELINE_ID)));
        item.setSource(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.SOURCE)));
        item.setRelativeID(cursor.getString(
                cursor.getColumnIndex(TTimeLine.RELATIVE_ID)));
        item.setImgURL(cursor.getString(
                cursor.getColumnIndex(TTimeLine.IMG_URL)));
        item.setThumbnailURL(cursor.getString(
                cursor.getColumnIndex(TTimeLine.THUMBNAIL_URL)));
        item.setCreated(cursor.getString(
                cursor.getColumnIndex(TTimeLine.CREATED)));
        item.setLiked(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.LIKED)) != 0);
        item.setCommentsCount(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.COMMENTS_COUNT)));
        item.setFormattedCommentsCount(cursor.getString(
                cursor.getColumnIndex(TTimeLine.FORMATTED_COMMENTS_COUNT)));
        item.setLikedCount(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.LIKED_COUNT)));
        item.setFormattedLikedCount(cursor.getString(
                cursor.getColumnIndex(TTimeLine.FORMATTED_LIKED_COUNT)));
        item.setSharedCount(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.SHARED_COUNT)));
        item.setFormattedSharedCount(cursor.getString(
                cursor.getColumnIndex(TTimeLine.FORMATTED_SHARED_COUNT)));
        item.setIsRecommended(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.IS_RECOMMENDED)) != 0);
        item.setDescription(cursor.getString(
                cursor.getColumnIndex(TTimeLine.DESCRIPTION)));
        item.setHeaderId(cursor.getInt(
                cursor.getColumnIndex(TTimeLine.HEADER_ID)));
        return item;
    }

    /**
     * Advances from the current position with moveToNext, so a fresh cursor yields all rows and an
     * empty one yields an empty list. The caller still closes the cursor.
     */
    public static List<Timeline> toTimeLines(Cursor cursor) {
        List<Timeline> list =
                new ArrayList<Timeline>();
        while (cursor.moveToNext()) {
            Timeline t = toTimeLine(cursor);
            list.add(t);
        }
        return list;
    }
}
