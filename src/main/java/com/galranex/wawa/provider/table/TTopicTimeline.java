/*
 * Defines the SQLite table TopicInfo that caches topics, its content-provider URI and MIME types,
 * and converts between TopicTimeline objects and rows. Rows are written with getContentValues and
 * read with toTopicTimeline. The text topicID column holds the topic's own ID, and other tables
 * match against it instead of against _id. A delete trigger keeps the Timeline table in step:
 * removing a topic removes the timeline entries that point to it. Because the top-banner delete
 * trigger also deletes from this table, deleting a banner can cascade through here into Timeline.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.TopicTimeline;
import com.galranex.wawa.provider.TimelineProvider;

public class TTopicTimeline implements BaseColumns {

    /**
     * The SQL table name differs from the class name. Other tables' triggers refer to it through
     * TABLE_NAME, so renaming the table here carries over to them.
     */
    public static final String TABLE_NAME = "TopicInfo", DELETE_TIMELINE_TRIGGER="timeline_delete_relative_timeline_from_topic";

    public final static Uri CONTENT_URI = Uri.withAppendedPath(TimelineProvider.CONTENT_URI, "topicInfos");

    public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/topicInfos";

    public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/topicInfos";

    /**
     * The cover aspect ratio is stored as text. The attendee count is kept both as an integer and
     * as a preformatted display string, and the two are written separately.
     */
    public final static String TOPIC_ID="topicID",
            COVER_IMG_URL="coverImgURL",
            COVER_IMG_ASPECTRATIOVAL="coverImgAspectRatioVal",
            TITLE="title",
            TEXT="text",
            ATTENDEE_COUNT="attendeeCount",
            FORMATTED_ATTENDEE_COUNT="formattedAttendeeCount";

    public final static String CREATE_STRING = new StringBuilder()
                                            .append("create table ").append(TABLE_NAME).append(" (")
                                            .append(_ID).append(" integer primary key autoincrement, ")
                                            .append(TOPIC_ID).append(" text, ")
                                            .append(COVER_IMG_URL).append(" text, ")
                                            .append(COVER_IMG_ASPECTRATIOVAL).append(" text, ")
                                            .append(TITLE).append(" text, ")
                                            .append(TEXT).append(" text, ")
                                            .append(ATTENDEE_COUNT).append(" integer, ")
                                            .append(FORMATTED_ATTENDEE_COUNT).append(" text")
                                            .append(");").toString();
    //二者不存在外键关系，删除topic时要删除来源为topic的对应timeline
    public final static String CREATE_DELETE_TIMELINE_TRIGGER=new StringBuilder()
            .append("create trigger ")
            .append(DELETE_TIMELINE_TRIGGER)
            .append(" after delete on ").append(TABLE_NAME).append(" begin")

            .append(" delete from ").append("Timeline")
            .append(" where old.").append(TOPIC_ID).append("=" ).append("Timeline")
            .append(".").append("relativeID").append(" and ").append("Timeline")
            .append(".").append("source").append("=").append(3).append(";")

            .append(" end")
            .toString();

    /**
     * The trigger created above runs after each deleted TopicInfo row. It deletes Timeline rows
     * whose relativeID equals the deleted topicID and whose source is 3. A Timeline row with the
     * same relativeID but any other source is kept. For example, deleting topic t7 removes
     * Timeline rows with relativeID t7 and source 3 only.
     */
    public static final String DROP_STRING="DROP TABLE IF EXISTS "+TABLE_NAME;
    public static final String DROP_DELETE_TIMELINE_TRIGGER="drop trigger if exists "+DELETE_TIMELINE_TRIGGER;

    /**
     * Builds a row from a topic. The topic's ID goes into topicID, the column the triggers match
     * on, and _id is left for SQLite to assign.
     */
    public static ContentValues getContentValues(TopicTimeline topicTimeline){
        ContentValues detailedValues=new ContentValues();
        detailedValues.put(TOPIC_ID, topicTimeline.getID());
        detailedValues.put(COVER_IMG_URL, topicTimeline.getCoverImgURL());
        detailedValues.put(COVER_IMG_ASPECTRATIOVAL, topicTimeline.getCoverImgAspectRatioVal());
        detailedValues.put(TITLE, topicTimeline.getTitle());
        detailedValues.put(TEXT, topicTimeline.getText());
        detailedValues.put(ATTENDEE_COUNT, topicTimeline.getAttendeeCount());
        detailedValues.put(FORMATTED_ATTENDEE_COUNT, topicTimeline.getFormattedAttendeeCount());
        return detailedValues;
    }

    /**
     * Fills a new topic from the cursor's current row. The caller positions and closes the cursor,
     * and every column read here must be in its projection.
     */
    public static TopicTimeline toTopicTimeline(Cursor topicCursor){
        TopicTimeline topicTimeline=new TopicTimeline();
        topicTimeline.setID(topicCursor.getString(topicCursor.getColumnIndex(TOPIC_ID)));
        topicTimeline.setCoverImgURL(topicCursor.getString(topicCursor.getColumnIndex(COVER_IMG_URL)));
        topicTimeline.setCoverImgAspectRatioVal(topicCursor.getString(topicCursor.getColumnIndex(COVER_IMG_ASPECTRATIOVAL)));
        topicTimeline.setTitle(topicCursor.getString(topicCursor.getColumnIndex(TITLE)));
        topicTimeline.setText(topicCursor.getString(topicCursor.getColumnIndex(TEXT)));
        topicTimeline.setAttendeeCount(topicCursor.getInt(topicCursor.getColumnIndex(ATTENDEE_COUNT)));
        topicTimeline.setFormattedAttendeeCount(topicCursor.getString(topicCursor.getColumnIndex(FORMATTED_ATTENDEE_COUNT)));
        return topicTimeline;
    }
}
