/*
 * Defines the UserBasicProfile table, which stores user profile snapshots tied to a timeline
 * entry, plus its provider URI and MIME types and conversions between UserBasicProfile objects and
 * rows. In practice a row is identified by user ID, timeline ID and source. An insert trigger
 * deletes any existing row with the same three values before the new one goes in, so re-inserting
 * a profile replaces it. The type column separates kinds of rows. Rows are built with
 * getContentValues and read back singly with toUserBasicProfile or as a list with
 * toUserBasicProfiles.
 */
package com.galranex.wawa.provider.table;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.provider.BaseColumns;

import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.provider.TimelineProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * 保存与timeline相关的用户信息，类型看type字段的取值
 */
public class TUserBasicProfile implements BaseColumns {
    public static final String TABLE_NAME = "UserBasicProfile", INSERT_TRIGGER="UserBasicProfile_delete_duplicates_on_insert";

    public final static Uri CONTENT_URI = Uri.withAppendedPath(TimelineProvider.CONTENT_URI, "user_basic_profiles");

    public final static String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE + "/user_basic_profiles";

    public final static String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE + "/user_basic_profiles";


    public final static String USER_ID="userID",
                                TIMELINE_ID="timelineID",
                                SOURCE="source",
                                TYPE="type",
                                GENDER="gender",
                                IS_OFFICIAL="isOfficial",
                                PROFILE_IMG_URL="profileImgURL",
                                DESC="desc",
                                USER_NAME="userName",
                                USER_LEVEL="userLevel",
                                FOLLOWED="followed";
    /**
     * Values for the type column. The table defaults the column to TYPE_LIKED, so a row inserted
     * without a type reads back as 2.
     */
    public final static int TYPE_POST=1, TYPE_LIKED=2;


    /**
     * gender is not null with a default of 0, so an insert that omits it stores 0. The other
     * integer columns accept null.
     */
    public final static String CREATE_STRING = new StringBuilder()
            .append("create table ").append(TABLE_NAME).append(" (")
            .append(_ID).append(" integer primary key autoincrement, ")
            .append(USER_ID).append(" text, ")
            .append(TIMELINE_ID).append(" text, ")
            .append(SOURCE).append(" integer, ")
            .append(TYPE).append(" integer default ").append(TYPE_LIKED).append(", ")
            .append(FOLLOWED).append(" integer, ")
            .append(GENDER).append(" integer not null default 0, ")
            .append(IS_OFFICIAL).append(" integer, ")
            .append(PROFILE_IMG_URL).append(" text, ")
            .append(DESC).append(" text, ")
            .append(USER_NAME).append(" text, ")
            .append(USER_LEVEL).append(" integer")
            .append(");").toString();

    /**
     * Runs before each insert whose userID is not null and deletes earlier rows that match the new
     * row's userID, timelineID and source. SQL equality with null is never true, so a new row with
     * a null timelineID or source removes nothing, and rows with a null userID skip the trigger
     * and can repeat. Example: inserting user u1 for timeline t1 with source 2 twice leaves one
     * row.
     */
    public final static String CREATE_INSERT_TRIGGER="create trigger "+INSERT_TRIGGER
            +" before insert on "+TABLE_NAME+" for each row when new."+USER_ID+" is not null begin delete from "+TABLE_NAME
                          +" where new."+USER_ID+"="+USER_ID
                          +" and new."+TIMELINE_ID+"="+TIMELINE_ID
                          +" and new."+SOURCE+"="+SOURCE+" ; end";

    /**
     * SQLite drops a table's triggers along with the table. The separate trigger drop uses if
     * exists, so it does not fail when the trigger is already gone.
     */
    public static final String DROP_STRING="DROP TABLE IF EXISTS "+TABLE_NAME;
    public static final String DROP_INSERT_TRIGGER="drop trigger if exists "+INSERT_TRIGGER;


    /**
     * Produces the same row as the three-argument form plus an explicit type. The base form never
     * sets type, so nothing is overwritten.
     */
    public static ContentValues getContentValues(int type, String timelineID, int source, UserBasicProfile userBasicProfile){
        ContentValues detailedValues=getContentValues(timelineID, source, userBasicProfile);
        detailedValues.put(TYPE, type);
        return detailedValues;
    }


    /**
     * Builds a row without a type, so inserting it applies the column default of TYPE_LIKED.
     * timelineID and source come from the caller and, with the profile's user ID, are the values
     * the insert trigger matches on.
     */
    public static ContentValues getContentValues(String timelineID, int source, UserBasicProfile userBasicProfile) {
        ContentValues detailedValues=new ContentValues();
        detailedValues.put(FOLLOWED, userBasicProfile.isFollowed());
        detailedValues.put(GENDER, userBasicProfile.getGender());
        detailedValues.put(IS_OFFICIAL, userBasicProfile.isOfficial());
        detailedValues.put(PROFILE_IMG_URL, userBasicProfile.getProfileImgURL());
        detailedValues.put(DESC, userBasicProfile.getDesc());
        detailedValues.put(USER_NAME, userBasicProfile.getUserName());
        detailedValues.put(USER_ID, userBasicProfile.getUserID());
        detailedValues.put(USER_LEVEL, userBasicProfile.getUserLevel());
        detailedValues.put(TIMELINE_ID, timelineID);
        detailedValues.put(SOURCE, source);
        return detailedValues;
    }

    /**
     * Reads the cursor's current row. The cursor must be positioned on a row and include every
     * column read. The row's timelineID, source and type stay in the table and are not set on the
     * returned profile.
     */
    public static UserBasicProfile toUserBasicProfile(Cursor userCursor) {
        UserBasicProfile userBasicProfile=new UserBasicProfile();
        userBasicProfile.setFollowed(userCursor.getInt(userCursor.getColumnIndex(FOLLOWED)));
        userBasicProfile.setGender(userCursor.getInt(userCursor.getColumnIndex(GENDER)));
        // Any nonzero stored value reads as official; only 0 reads as false.
        userBasicProfile.setOfficial(userCursor.getInt(userCursor.getColumnIndex(IS_OFFICIAL))==0?false:true);
        userBasicProfile.setProfileImgURL(userCursor.getString(userCursor.getColumnIndex(PROFILE_IMG_URL)));
        userBasicProfile.setDesc(userCursor.getString(userCursor.getColumnIndex(DESC)));
        userBasicProfile.setUserName(userCursor.getString(userCursor.getColumnIndex(USER_NAME)));
        userBasicProfile.setUserID(userCursor.getString(userCursor.getColumnIndex(USER_ID)));
        userBasicProfile.setUserLevel(userCursor.getInt(userCursor.getColumnIndex(USER_LEVEL)));
        return userBasicProfile;
    }

    /**
     * Advances with moveToNext from the cursor's current position. A freshly queried cursor
     * therefore yields every row in order, and an empty one yields an empty list. The cursor ends
     * past its last row and is not closed here.
     */
    public static List<UserBasicProfile> toUserBasicProfiles(Cursor userBasicProfilesCursor){
        List<UserBasicProfile> userBasicProfiles=new ArrayList<UserBasicProfile>();
        while (userBasicProfilesCursor.moveToNext()) {
            UserBasicProfile userBasicProfile = toUserBasicProfile(userBasicProfilesCursor);
            userBasicProfiles.add(userBasicProfile);
        }
        return userBasicProfiles;
    }
}
