/*
 * Maps recommendation groups to and from rows of the RecommnedGroup table, and defines two
 * triggers that tie those rows to recommended timelines. getContentValues flattens a group, its
 * list position and its optional layout into one row. toRecommendGroup reads the cursor's current
 * row back into a group. Inserting a group with an existing recommendID first deletes the old row.
 * Deleting a row removes the recommend-source Timeline rows whose relativeID is that recommendID,
 * which in turn fires TTimeLine's cleanup triggers.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;
import android.text.TextUtils;

import com.galranex.wawa.model.RecommendGroup;
import com.galranex.wawa.model.RecommendLayout;
import com.galranex.wawa.provider.TimelineProvider;

public class TRecommendGroup implements BaseColumns {
    public static final String TABLE_NAME = "RecommnedGroup";

    public static final Uri CONTENT_URI = Uri.withAppendedPath(
            TimelineProvider.CONTENT_URI, "recommend_timelines");

    public static final String CONTENT_TYPE =
            "vnd.android.cursor.dir/recommend_timelines";

    public static final String CONTENT_ITEM_TYPE =
            "vnd.android.cursor.item/recommend_timelines";

    /**
     * likeCount is not null default 0, so an insert that omits it still stores 0. _index holds the
     * position passed to getContentValues, and initCount holds the size of the group's timeline
     * list.
     */
    public static final String CREATE_STRING =
            "create table " + TABLE_NAME + " ("
                    + _ID + " integer primary key autoincrement, "
                    + TRecommendGroup.RECOMMEND_ID + " text not null, "
                    + TRecommendGroup.TITLE + " text, "
                    + TRecommendGroup.VIEW_COUNT + " integer, "
                    + TRecommendGroup.FORMATTED_VIEW_COUNT + " text, "
                    + TRecommendGroup.LIKE_COUNT + " integer not null default 0, "
                    + TRecommendGroup.FORMATTED_LIKE_COUNT + " text, "
                    + TRecommendGroup.INDEX + " integer, "
                    + TRecommendGroup.INIT_COUNT + " integer, "
                    + TRecommendGroup.LAYOUT_TIMELINE_ID + " text, "
                    + TRecommendGroup.LAYOUT_IMG_URL + " text, "
                    + TRecommendGroup.LAYOUT_TYPE + " integer"
                    + ");";

    /**
     * Before each insert whose recommendID is not null, removes any row with the same recommendID.
     * Inserting therefore acts as a replace and the table keeps one row per recommendID. Example:
     * inserting group "7" twice leaves only the second row.
     */
    public static final String CREATE_INSERT_TRIGGER =
            "create trigger " + TRecommendGroup.INSERT_TRIGGER +
            " before insert on " + TABLE_NAME +
            " for each row when new." + TRecommendGroup.RECOMMEND_ID + " is not null " +
            "begin delete from " + TABLE_NAME + " where " +
            "new." + TRecommendGroup.RECOMMEND_ID + "=" + TRecommendGroup.RECOMMEND_ID + "; end";

    public static final String INSERT_TRIGGER =
            "recommnedgroup_delete_duplicates_on_insert";

    public static final String DROP_INSERT_TRIGGER =
            "drop trigger if exists " + INSERT_TRIGGER;

    /**
     * After each deleted group row, deletes Timeline rows whose relativeID equals the old
     * recommendID and whose source is SOURCE_RECOMMEND (2). The insert trigger's delete also fires
     * this, so re-inserting a group wipes its stored timelines. Write a group row before its
     * timelines, not after.
     */
    public static final String CREATE_DELETE_TIMELINE_TRIGGER =
            "create trigger " + TRecommendGroup.DELETE_TIMELINE_TRIGGER +
            " after delete on " + TABLE_NAME +
            " begin delete from " + TTimeLine.TABLE_NAME + " where " +
            "old." + TRecommendGroup.RECOMMEND_ID + "=" + TTimeLine.TABLE_NAME + "." + TTimeLine.RELATIVE_ID + " " +
            "and " + TTimeLine.TABLE_NAME + "." + TTimeLine.SOURCE +
            "=" + TTimeLine.SOURCE_RECOMMEND + "; end";


    public static final String DELETE_TIMELINE_TRIGGER =
            "timeline_delete_relative_timeline_from_recommendgroup";

    public static final String DROP_DELETE_TIMELINE_TRIGGER =
            "drop trigger if exists " + DELETE_TIMELINE_TRIGGER;

    public static final String DROP_STRING =
            "DROP TABLE IF EXISTS " + TABLE_NAME;

    public static final String RECOMMEND_ID = "recommendID";

    public static final String TITLE = "title";

    public static final String VIEW_COUNT = "viewCount";

    public static final String FORMATTED_VIEW_COUNT = "formattedViewCount";

    public static final String LIKE_COUNT = "likeCount";

    public static final String FORMATTED_LIKE_COUNT = "formattedLikeCount";

    public static final String INDEX = "_index";

    public static final String INIT_COUNT = "initCount";

    public static final String LAYOUT_TIMELINE_ID = "layout_timeline_id";

    public static final String LAYOUT_IMG_URL = "layout_img_url";

    public static final String LAYOUT_TYPE = "layout_type";

    /**
     * Builds the insert row for one group at list position index. getTimelineList must be
     * non-null, because its size fills initCount. Layout columns are set only when a layout
     * exists; otherwise they stay null, which toRecommendGroup reads as no layout.
     */
    public static ContentValues getContentValues(RecommendGroup item, int index) {
        ContentValues v = new ContentValues();
        v.put(RECOMMEND_ID, item.getRecommendID());
        v.put(TITLE, item.getTitle());
        v.put(VIEW_COUNT, item.getViewCount());
        v.put(FORMATTED_VIEW_COUNT, item.getFormattedViewCount());
        v.put(LIKE_COUNT, item.getLikeCount());
        v.put(FORMATTED_LIKE_COUNT, item.getFormattedLikeCount());
        v.put(INIT_COUNT, item.getTimelineList().size());
        v.put(INDEX, index);
        if (item.getLayout() != null) {
            v.put(LAYOUT_TIMELINE_ID, item.getLayout().getTimelineID());
            v.put(LAYOUT_IMG_URL, item.getLayout().getImgURL());
            v.put(LAYOUT_TYPE, item.getLayout().getType());
        }
        return v;
    }

    /**
     * Reads only the row the cursor is currently on, so the caller positions the cursor first.
     * Each column read must be in the projection, since getColumnIndex returns -1 for a missing
     * one.
     */
    public static RecommendGroup toRecommendGroup(Cursor cursor) {
        RecommendGroup item = new RecommendGroup();
        item.setRecommendID(cursor.getInt(
                cursor.getColumnIndex(TRecommendGroup.RECOMMEND_ID)));
        item.setTitle(cursor.getString(
                cursor.getColumnIndex(TRecommendGroup.TITLE)));
        item.setViewCount(cursor.getInt(
                cursor.getColumnIndex(TRecommendGroup.VIEW_COUNT)));
        item.setFormattedViewCount(cursor.getString(
                cursor.getColumnIndex(TRecommendGroup.FORMATTED_VIEW_COUNT)));
        item.setLikeCount(cursor.getInt(
                cursor.getColumnIndex(TRecommendGroup.LIKE_COUNT)));
        item.setFormattedLikeCount(cursor.getString(
                cursor.getColumnIndex(TRecommendGroup.FORMATTED_LIKE_COUNT)));

        // The layout type is read as a string only to test for presence. A row saved without a
        // layout holds null here, TextUtils.isEmpty(null) is true, and no layout is set. A stored
        // type such as 1 reads as "1", so a layout is built and its type is read again as an int.
        String type = cursor.getString(
                cursor.getColumnIndex(TRecommendGroup.LAYOUT_TYPE));
        if (!TextUtils.isEmpty(type)) {
            RecommendLayout layout = new RecommendLayout();
            layout.setTimelineID(cursor.getString(
                    cursor.getColumnIndex(TRecommendGroup.LAYOUT_TIMELINE_ID)));
            layout.setImgURL(cursor.getString(
                    cursor.getColumnIndex(TRecommendGroup.LAYOUT_IMG_URL)));
            layout.setType( cursor.getInt(
                    cursor.getColumnIndex(TRecommendGroup.LAYOUT_TYPE)));
            item.setLayout(layout);
        }
        return item;
    }
}
