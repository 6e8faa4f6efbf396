/*
 * Creates and upgrades the local SQLite cache of timelines and their related rows. On first
 * creation one method builds every table, and the triggers do the bookkeeping inside the database.
 * Before-insert triggers turn an insert with an existing key into a replacement. After-delete
 * triggers remove dependent rows, so deleting a parent row clears its children without any Java
 * code. Upgrading to schema version 2 adds the three layout columns to RecommnedGroup.
 */
package com.galranex.wawa.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {
	public static final String DATABASE_NAME = "wawa.db";
	private static final String OPEN_FOREIGN_KEYS = "PRAGMA foreign_keys = ON;";
	/**
	 * Raising this makes the framework call onUpgrade with the stored version as oldVersion.
	 */
	private static final int VERSION = 2;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	private void createTables(SQLiteDatabase db) {
		db.execSQL(OPEN_FOREIGN_KEYS);
		db.execSQL("create table Timeline (_id integer primary key autoincrement, timelineID text not null, source integer not null default 1, isRecommended integer, relativeID text default UNDEFINED, userID text, headerId integer, imgURL text, thumbnailURL text, created text, liked integer, commentsCount integer not null default 0, formattedCommentsCount text, likedCount integer not null default 0, formattedLikedCount text, sharedCount integer not null default 0, formattedSharedCount text, recomendIndex integer default -1, description text);");
		// An insert whose timelineID and source match an existing row first deletes that row,
		// which also fires the after-delete triggers below. So re-inserting timeline "abc" with
		// source 1 also clears its old labels, gif pasters, user profiles and comments.
		db.execSQL("create trigger timeline_delete_duplicates_on_insert before insert on Timeline for each row when new.timelineID is not null begin delete from Timeline where new.timelineID=timelineID and new.source=source; end");

		// Child rows are matched on the pair of timelineID and source, so the same timelineID
		// under another source is not touched.
		db.execSQL("create trigger timeline_delete_relative_gif after delete on Timeline begin delete from GifPaster where old.timelineID=GifPaster.timelineID and old.source=GifPaster.source; end");
		db.execSQL("create trigger timeline_delete_relative_label after delete on Timeline begin delete from Label where old.timelineID=Label.timelineID and old.source=Label.source; end");
		db.execSQL("create trigger timeline_delete_relative_user after delete on Timeline begin delete from UserBasicProfile where old.timelineID=UserBasicProfile.timelineID and old.source=UserBasicProfile.source; end");
		db.execSQL("create trigger timeline_delete_relative_comment after delete on Timeline begin delete from Comment where old.timelineID=Comment.timelineID and old.source=Comment.source; end");

		db.execSQL("create table UserBasicProfile (_id integer primary key autoincrement, userID text, timelineID text, source integer, type integer default 2, followed integer, gender integer not null default 0, isOfficial integer, profileImgURL text, desc text, userName text, userLevel integer);");
		// Duplicates are keyed on the triple userID, timelineID and source, so one user can have a
		// row for each timeline.
		db.execSQL("create trigger UserBasicProfile_delete_duplicates_on_insert before insert on UserBasicProfile for each row when new.userID is not null begin delete from UserBasicProfile where new.userID=userID and new.timelineID=timelineID and new.source=source ; end");
		db.execSQL("create table Label (_id integer primary key autoincrement, labelID text not null, timelineID text references Timeline(timelineID) on delete cascade, source integer, linkID integer, direction integer, type integer, name text, x real, y real, description text, imgURL text, created text, destinationLink text, endTime text, startTime text, w1242ImgURL text, w640ImgURL text, w750ImgURL text);");
		db.execSQL("create table Comment (_id integer primary key autoincrement, commentID integer, timelineID text, source integer, eventID text, commentType integer default 1, userID integer, userName text, userLevel integer, profileImgURL text, replyUserID integer, replyUserName text, content text, created text, isNew integer default 0, imgURL text, replyUserLevel integer, contentEmoji text);");
		db.execSQL("create table GifPaster (_id integer primary key autoincrement, gifPasterID text not null, timelineID text not null, source integer, isVisual integer, ImgURL text, height text, width text, centerX text, centerY text, x text, y text, direction text, side text);");
		db.execSQL("create table Event (_id integer primary key autoincrement, eventID integer, userID integer, eventType integer, imgURL text, w1242ImgURL text, w640ImgURL text, w750ImgURL text);");
		db.execSQL("create table TopBanner (_id integer primary key autoincrement, _index integer, bannerType integer, imgURL text, w1242ImgURL text, w640ImgURL text, w750ImgURL text, relativeID text);");
		// relativeID is text and eventID is integer, so this match relies on SQLite's type
		// affinity when comparing the two.
		db.execSQL("create trigger topBanner_delete_relative_event after delete on TopBanner begin delete from Event where old.relativeID=Event.eventID; end");
		db.execSQL("create trigger topBanner_delete_relative_topictimeline after delete on TopBanner for each row begin delete from TopicInfo where old.relativeID=TopicInfo.topicID; end");
		db.execSQL("create table TopicInfo (_id integer primary key autoincrement, topicID text, coverImgURL text, coverImgAspectRatioVal text, title text, text text, attendeeCount integer, formattedAttendeeCount text);");
		// Deletes chain across tables: removing a TopBanner deletes its TopicInfo, that deletes
		// the Timeline rows with source 3 that point to the topic, and those deletes clear each
		// timeline's child rows.
		db.execSQL("create trigger timeline_delete_relative_timeline_from_topic after delete on TopicInfo begin delete from Timeline where old.topicID=Timeline.relativeID and Timeline.source=3; end");
		db.execSQL("create table Constant (_id integer primary key autoincrement, constantName text not null, value text not null);");
		// No when-clause is used because constantName is not null, so every insert replaces any
		// row with the same name and leaves at most one value per name.
		db.execSQL("create trigger constant_delete_duplicates_on_insert before insert on Constant for each row begin delete from Constant where new.constantName=constantName; end");
		db.execSQL("create table RecommnedGroup (_id integer primary key autoincrement, recommendID text not null, title text, viewCount integer, formattedViewCount text, likeCount integer not null default 0, formattedLikeCount text, _index integer, initCount integer, layout_timeline_id text, layout_img_url text, layout_type integer);");
		// Same chain as for topics, but only for timelines with source 2.
		db.execSQL("create trigger timeline_delete_relative_timeline_from_recommendgroup after delete on RecommnedGroup begin delete from Timeline where old.recommendID=Timeline.relativeID and Timeline.source=2; end");
		db.execSQL("create trigger recommnedgroup_delete_duplicates_on_insert before insert on RecommnedGroup for each row when new.recommendID is not null begin delete from RecommnedGroup where new.recommendID=recommendID; end");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// These columns are added whatever oldVersion is; fresh installs already get them from
		// createTables.
		db.execSQL("ALTER TABLE RecommnedGroup ADD layout_timeline_id text;");
		db.execSQL("ALTER TABLE RecommnedGroup ADD layout_img_url text;");
		db.execSQL("ALTER TABLE RecommnedGroup ADD layout_type integer;");
	}

}
