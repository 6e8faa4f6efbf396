/*
 * Defines the SQLite table of top banners, its content-provider URI and MIME types, and converts
 * between TopBanner objects and table rows. Callers run CREATE_STRING and the two trigger
 * statements when building the database, write rows with getContentValues and read them back with
 * toTopBanner. Each banner row keeps one relative ID that points at either a topic or an event.
 * When a banner row is deleted, triggers remove the matching row from the topic table and from the
 * Event table.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.enums.BannerType;
import com.galranex.wawa.model.TopBanner;
import com.galranex.wawa.provider.TimelineProvider;

public class TTopBanner implements BaseColumns {

    /**
     * The trigger names are shared between the create statements and the matching drop statements
     * below, so each name has to stay the same in both.
     */
    public static final String TABLE_NAME = "TopBanner", INSERT_TRIGGER="topBanner_delete_duplicates_on_insert", DELETE_EVENT_TRIGGER="topBanner_delete_relative_event", DELETE_TOPICTIMELINE_TRIGGER="topBanner_delete_relative_topictimeline";


    /**
     * The provider's base URI with the path segment topBanners appended; the two MIME types below
     * use the same suffix under the directory and single-item base types.
     */
    public final static Uri CONTENT_URI = Uri.withAppendedPath(TimelineProvider.CONTENT_URI, "topBanners");

    public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/topBanners";

    public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/topBanners";
    /**
     * The index column is named _index rather than index, which is an SQL keyword. RELATIVE_ID is
     * text and holds either a topic ID or an event ID, depending on the banner type.
     */
    public final static String INDEX="_index",
            BANNER_TYPE="bannerType",
            IMG_URL="imgURL",
            W1242_IMG_URL="w1242ImgURL",
            W640_IMG_URL="w640ImgURL",
            W750_IMG_URL="w750ImgURL",
            RELATIVE_ID="relativeID";

    /**
     * The two delete triggers built below match on each row's relative ID. After a banner row is
     * deleted, TopicInfo rows whose topicID equals it and Event rows whose eventID equals it are
     * deleted. Both triggers fire for every deleted banner, whatever its type.
     */
    public static final String CREATE_STRING = new StringBuilder()
            .append("create table ").append(TABLE_NAME).append(" (")
            .append(_ID).append(" integer primary key autoincrement, ")
            .append(INDEX).append(" integer, ")
            .append(BANNER_TYPE).append(" integer, ")
            .append(IMG_URL).append(" text, ")
            .append(W1242_IMG_URL).append(" text, ")
            .append(W640_IMG_URL).append(" text, ")
            .append(W750_IMG_URL).append(" text, ")
            .append(RELATIVE_ID).append(" text")
            .append(");").toString();


    //大banner删除后，删除其关联的话题
    public final static String CREATE_DELETE_TOPIC_TRIGGER=new StringBuilder()
            .append("create trigger ")
            .append(DELETE_TOPICTIMELINE_TRIGGER)
            .append(" after delete on ").append(TABLE_NAME).append(" for each row begin")

            .append(" delete from ").append(TTopicTimeline.TABLE_NAME)
            .append(" where old.").append(RELATIVE_ID).append("=")
            .append(TTopicTimeline.TABLE_NAME).append(".").append(TTopicTimeline.TOPIC_ID).append(";")

            .append(" end")
            .toString();

    //大banner删除后，删除其关联的活动
    public final static String CREATE_DELETE_EVENT_TRIGGER=new StringBuilder()
            .append("create trigger ")
            .append(DELETE_EVENT_TRIGGER)
            .append(" after delete on ").append(TABLE_NAME)

            .append(" begin delete from ").append("Event")
            .append(" where old.").append(RELATIVE_ID).append("=" )
            .append("Event").append(".").append("eventID").append(";")


            .append(" end")
            .toString();



    /**
     * The trigger drops use if exists, so they succeed even when the trigger was never created.
     */
    public static final String DROP_STRING="DROP TABLE IF EXISTS "+TABLE_NAME;
    public static final String DROP_DELETE_EVENT_TRIGGER="drop trigger if exists "+DELETE_EVENT_TRIGGER;
    public static final String DROP_DELETE_TOPIC_TRIGGER="drop trigger if exists "+DELETE_TOPICTIMELINE_TRIGGER;


    /**
     * Builds the row to insert for a banner. _id is left out so SQLite assigns it through
     * autoincrement.
     */
    public static ContentValues getContentValues(TopBanner topBanner){
        ContentValues detailedValues=new ContentValues();
        detailedValues.put(INDEX, topBanner.getIndex());
        detailedValues.put(BANNER_TYPE, topBanner.getBannerType());
        detailedValues.put(IMG_URL, topBanner.getImgURL());
        detailedValues.put(W1242_IMG_URL, topBanner.getW1242ImgURL());
        detailedValues.put(W640_IMG_URL, topBanner.getW640ImgURL());
        detailedValues.put(W750_IMG_URL, topBanner.getW750ImgURL());

        //大banner对应的目标，可能是topic，也可能是活动
        if(topBanner.getBannerTypeEnum()==BannerType.TOPIC_PAGE) {
            // A topic-page banner must carry a topic object, whose ID becomes the relative ID.
            detailedValues.put(RELATIVE_ID, topBanner.getTopicTimelineObject().getID());
        }else {
            // Every other banner type takes its relative ID from the event object, so such a
            // banner must carry one.
            detailedValues.put(RELATIVE_ID, topBanner.getEventObject().getEventID());
        }
        return detailedValues;
    }

    /**
     * Reads the cursor's current row into a new banner. The cursor must already be positioned on a
     * row and its projection must include every column read here, because getColumnIndex returns
     * -1 for a missing column.
     */
    public static TopBanner toTopBanner(Cursor topBannerCursor){
        TopBanner topBanner=new TopBanner();
        topBanner.setIndex(topBannerCursor.getInt(topBannerCursor.getColumnIndex(INDEX)));
        topBanner.setBannerType(topBannerCursor.getInt(topBannerCursor.getColumnIndex(BANNER_TYPE)));
        topBanner.setImgURL(topBannerCursor.getString(topBannerCursor.getColumnIndex(IMG_URL)));
        topBanner.setW1242ImgURL(topBannerCursor.getString(topBannerCursor.getColumnIndex(W1242_IMG_URL)));
        topBanner.setW640ImgURL(topBannerCursor.getString(topBannerCursor.getColumnIndex(W640_IMG_URL)));
        topBanner.setW750ImgURL(topBannerCursor.getString(topBannerCursor.getColumnIndex(W750_IMG_URL)));
        return topBanner;
    }
}
