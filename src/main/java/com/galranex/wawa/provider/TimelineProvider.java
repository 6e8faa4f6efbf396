package com.galranex.wawa.provider;

import android.content.ContentProvider;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.BaseColumns;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.galranex.wawa.provider.table.TComment;
import com.galranex.wawa.provider.table.TConstants;
import com.galranex.wawa.provider.table.TEvent;

import java.util.ArrayList;

public class TimelineProvider extends ContentProvider {

  /**
   * Created once in onCreate and asked for a database by every query, insert, delete and batch
   * call, so onCreate must have run before any of them.
   */
  private DBHelper dbHelper;
  /**
   * Per-thread flag that is set only while applyBatch runs, so a batch on one thread does not
   * silence notifications for inserts made on another thread.
   */
  private final ThreadLocal<Boolean> mIsInBatchMode = new ThreadLocal<>();

  /**
   * The table classes also use this authority, through CONTENT_URI, to build their own paths.
   */
  public static final String AUTHORITY = "com.galranex.wawa.timeline";

  /**
   * match returns NO_MATCH (-1) for unregistered paths, which lands in each switch's default
   * branch.
   */
  private static final UriMatcher URI_MATCHER = new UriMatcher(UriMatcher.NO_MATCH);

  /**
   * Codes come in pairs: the odd code addresses a whole table and the next even code addresses one
   * row by id; getTableName maps both codes of a pair to the same table.
   */
  private static final int TIMELINE_LIST = 1;
  private static final int TIMELINE_ID = 2;
  private static final int USER_BASIC_PROFILE_LIST = 3;
  private static final int USER_BASIC_PROFILE_ID = 4;
  private static final int LABEL_LIST = 5;
  private static final int LABEL_ID = 6;
  private static final int COMMENT_LIST = 7;
  private static final int COMMENT_ID = 8;
  private static final int GIF_PASTER_LIST = 9;
  private static final int GIF_PASTER_ID = 10;
  private static final int EVENT_LIST=11;
  private static final int EVENT_ID=12;
  private static final int TOP_BANNER_LIST=13;
  private static final int TOP_BANNER_ID=14;
  private static final int TOPIC_TIMELINE_LIST=15;
  private static final int TOPIC_TIMELINE_ID=16;
  private static final int CONSTANT_LIST=17;
  private static final int CONSTANT_ID=18;
  private static final int RECOMMEND_GROUP_LIST=19;
  private static final int RECOMMEND_GROUP_ID=20;

  static {
    // The "#" wildcard matches only a numeric segment, so "timelines/12" gives TIMELINE_ID while
    // "timelines/abc" gives no match.
    URI_MATCHER.addURI(AUTHORITY, "timelines", TIMELINE_LIST);
    URI_MATCHER.addURI(AUTHORITY, "timelines/#",
            TIMELINE_ID);

    URI_MATCHER.addURI(AUTHORITY, "user_basic_profiles", USER_BASIC_PROFILE_LIST);
    URI_MATCHER.addURI(AUTHORITY, "user_basic_profiles/#",
            USER_BASIC_PROFILE_ID);

    URI_MATCHER.addURI(AUTHORITY, "labels", LABEL_LIST);
    URI_MATCHER.addURI(AUTHORITY, "labels/#",
            LABEL_ID);

    URI_MATCHER.addURI(AUTHORITY, "comments", COMMENT_LIST);
    URI_MATCHER.addURI(AUTHORITY, "comments/#",
            COMMENT_ID);

    URI_MATCHER.addURI(AUTHORITY, "gifPasters", GIF_PASTER_LIST);
    URI_MATCHER.addURI(AUTHORITY, "gifPasters/#",
            GIF_PASTER_ID);

    URI_MATCHER.addURI(AUTHORITY, "events", EVENT_LIST);
    URI_MATCHER.addURI(AUTHORITY, "events/#",
            EVENT_ID);

    URI_MATCHER.addURI(AUTHORITY, "topBanners", TOP_BANNER_LIST);
    URI_MATCHER.addURI(AUTHORITY, "topBanners/#",
            TOP_BANNER_ID);

    URI_MATCHER.addURI(AUTHORITY, "topicInfos", TOPIC_TIMELINE_LIST);
    URI_MATCHER.addURI(AUTHORITY, "topicInfos/#",
            TOPIC_TIMELINE_ID);

    URI_MATCHER.addURI(AUTHORITY, "constants", CONSTANT_LIST);
    URI_MATCHER.addURI(AUTHORITY, "constants/#",
            CONSTANT_ID);

    URI_MATCHER.addURI(AUTHORITY, "recommend_timelines", RECOMMEND_GROUP_LIST);
    URI_MATCHER.addURI(AUTHORITY, "recommend_timelines/#",
            RECOMMEND_GROUP_ID);

  }

  /**
   * Root URI that the table classes extend with their paths; applyBatch also sends its single
   * change notice here.
   */
  public static final Uri CONTENT_URI =
          Uri.parse("content://" + AUTHORITY);

  @Override
  public boolean onCreate() {
    if (dbHelper == null) {
      dbHelper = new DBHelper(getContext());
    }
    // Returns true to report the provider as loaded; no database is opened at this point.
    return true;
  }

  @Nullable
  @Override
  public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
    SQLiteDatabase db = dbHelper.getReadableDatabase();
    // table is null for an unmatched URI, but the default branch below throws before it is used.
    String table = getTableName(URI_MATCHER.match(uri));

    String where;
    Cursor cursor;
    switch (URI_MATCHER.match(uri)) {
      case TIMELINE_LIST:
      case USER_BASIC_PROFILE_LIST:
      case LABEL_LIST:
      case COMMENT_LIST:
      case GIF_PASTER_LIST:
      case EVENT_LIST:
      case TOP_BANNER_LIST:
      case TOPIC_TIMELINE_LIST:
      case CONSTANT_LIST:
      case RECOMMEND_GROUP_LIST:
        cursor = db.query(table, projection, selection,
                selectionArgs, null, null, sortOrder);
        break;
      case TIMELINE_ID:
      case USER_BASIC_PROFILE_ID:
      case LABEL_ID:
      case COMMENT_ID:
      case GIF_PASTER_ID:
      case EVENT_ID:
      case TOP_BANNER_ID:
      case TOPIC_TIMELINE_ID:
      case CONSTANT_ID:
      case RECOMMEND_GROUP_ID:
        // For example, .../comments/5 with selection "userID=?" builds the where clause "_id=5 and
        // (userID=?)"; an empty selection leaves just "_id=5".
        long dataID = ContentUris.parseId(uri);
        where = getTableID(TIMELINE_ID) + "=" + dataID;
        where = where
                + (!TextUtils.isEmpty(selection) ? " and ("
                + selection + ")" : "");
        // selectionArgs pass through unchanged because the id is written into the text rather than
        // bound as "?", so the caller's placeholders still line up with their args.
        cursor = db.query(table, projection, where,
                selectionArgs, null, null, sortOrder);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    return cursor;
  }

  /**
   * Ignores its argument and returns _id for every code, which matches the primary key declared in
   * each table class's CREATE_STRING.
   */
  private String getTableID(int type) {
    return BaseColumns._ID;
  }

  @Nullable
  @Override
  public String getType(Uri uri) {
    // Comments, events and constants take their MIME types from their table classes; the other
    // types are inline strings that follow the same dir/item pattern.
    switch (URI_MATCHER.match(uri)) {
      case TIMELINE_LIST:
        return "vnd.android.cursor.dir/timelines";
      case TIMELINE_ID:
        return "vnd.android.cursor.item/timelines";
      case USER_BASIC_PROFILE_LIST:
        return "vnd.android.cursor.dir/user_basic_profiles";
      case USER_BASIC_PROFILE_ID:
        return "vnd.android.cursor.item/user_basic_profiles";
      case LABEL_LIST:
        return "vnd.android.cursor.dir/labels";
      case LABEL_ID:
        return "vnd.android.cursor.item/labels";
      case COMMENT_LIST:
        return TComment.CONTENT_TYPE;
      case COMMENT_ID:
        return TComment.CONTENT_ITEM_TYPE;
      case GIF_PASTER_LIST:
        return "vnd.android.cursor.dir/gifPasters";
      case GIF_PASTER_ID:
        return "vnd.android.cursor.item/gifPasters";
      case EVENT_LIST:
        return TEvent.CONTENT_TYPE;
      case EVENT_ID:
        return TEvent.CONTENT_ITEM_TYPE;
      case TOP_BANNER_LIST:
        return "vnd.android.cursor.dir/topBanners";
      case TOP_BANNER_ID:
        return "vnd.android.cursor.item/topBanners";
      case TOPIC_TIMELINE_LIST:
        return "vnd.android.cursor.dir/topicInfos";
      case TOPIC_TIMELINE_ID:
        return "vnd.android.cursor.item/topicInfos";
      case CONSTANT_LIST:
        return TConstants.CONTENT_TYPE;
      case CONSTANT_ID:
        return TConstants.CONTENT_ITEM_TYPE;
      case RECOMMEND_GROUP_LIST:
        return "vnd.android.cursor.dir/recommend_timelines";
      case RECOMMEND_GROUP_ID:
        return "vnd.android.cursor.item/recommend_timelines";

      default:
        throw new IllegalArgumentException("Unsupported URI: "
                + uri);

    }
  }

  @Nullable
  @Override
  public Uri insert(Uri uri, ContentValues values) {
    // Only list URIs are accepted; an item URI or an unknown URI falls to default and returns
    // null, with nothing inserted.
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    int type = URI_MATCHER.match(uri);
    String table = getTableName(type);

    long id;
    Uri uriForId = null;
    switch (URI_MATCHER.match(uri)) {
      case TIMELINE_LIST:
      case USER_BASIC_PROFILE_LIST:
      case LABEL_LIST:
      case COMMENT_LIST:
      case GIF_PASTER_LIST:
      case EVENT_LIST:
      case TOP_BANNER_LIST:
      case TOPIC_TIMELINE_LIST:
      case CONSTANT_LIST:
      case RECOMMEND_GROUP_LIST:
        // SQLiteDatabase.insert returns -1 on failure, and getUriForId turns that into a
        // SQLException.
        id = db.insert(table, null, values);
        uriForId = getUriForId(id, uri);
        break;
      default:
    }
    return uriForId;
  }

  @Override
  public int delete(Uri uri, String selection, String[] selectionArgs) {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    String table = getTableName(URI_MATCHER.match(uri));

    String where;
    int delete;
    switch (URI_MATCHER.match(uri)) {
      case TIMELINE_LIST:
      case USER_BASIC_PROFILE_LIST:
      case LABEL_LIST:
      case COMMENT_LIST:
      case GIF_PASTER_LIST:
      case EVENT_LIST:
      case TOP_BANNER_LIST:
      case TOPIC_TIMELINE_LIST:
      case CONSTANT_LIST:
      case RECOMMEND_GROUP_LIST:
        // The caller's selection is used as is, and a null selection makes SQLiteDatabase.delete
        // remove every row of the table.
        delete = db.delete(table, selection, selectionArgs);
        break;
      case TIMELINE_ID:
      case USER_BASIC_PROFILE_ID:
      case LABEL_ID:
      case COMMENT_ID:
      case GIF_PASTER_ID:
      case EVENT_ID:
      case TOP_BANNER_ID:
      case TOPIC_TIMELINE_ID:
      case CONSTANT_ID:
      case RECOMMEND_GROUP_ID:
        long dataID = ContentUris.parseId(uri);
        where = getTableID(TIMELINE_ID) + "=" + dataID;
        where = where
                + (!TextUtils.isEmpty(selection) ? " and ("
                + selection + ")" : "");
        delete = db.delete(table, where, selectionArgs);
        break;
      default:
        throw new IllegalArgumentException("Unknown URI " + uri);
    }
    // Number of rows removed; delete itself sends no change notification.
    return delete;
  }

  @Override
  public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
    return 0;
  }

  @NonNull
  @Override
  public ContentProviderResult[] applyBatch(ArrayList<ContentProviderOperation> operations) throws OperationApplicationException {
    SQLiteDatabase db = dbHelper.getWritableDatabase();
    ContentProviderResult[] mRetResult;
    // Set before super.applyBatch because each operation calls back into insert or delete on this
    // same thread, and getUriForId reads this flag to skip per-item notifications.
    mIsInBatchMode.set(true);
    // All operations in the batch commit or roll back together.
    db.beginTransaction();
    try {
      mRetResult = super.applyBatch(operations);
      // Reached only if no operation threw. An exception skips this line, so endTransaction rolls
      // back and no notification is sent.
      db.setTransactionSuccessful();
      final Context context = getContext();
      context.getContentResolver().notifyChange(CONTENT_URI, null);
    } finally {
      // Cleared in finally even on failure, so later single inserts on this thread notify again.
      mIsInBatchMode.remove();
      db.endTransaction();
    }
    return mRetResult;
  }

  /**
   * Returns null for any code not listed, including NO_MATCH.
   */
  private String getTableName(int type) {
    String table = null;
    switch (type) {
      case TIMELINE_LIST:
      case TIMELINE_ID:
        table = "Timeline";
        break;
      case USER_BASIC_PROFILE_LIST:
      case USER_BASIC_PROFILE_ID:
        table = "UserBasicProfile";
        break;
      case LABEL_LIST:
      case LABEL_ID:
        table = "Label";
        break;
      case COMMENT_LIST:
      case COMMENT_ID:
        table = TComment.TABLE_NAME;
        break;
      case GIF_PASTER_LIST:
      case GIF_PASTER_ID:
        table = "GifPaster";
        break;
      case EVENT_LIST:
      case EVENT_ID:
        table = TEvent.TABLE_NAME;
        break;
      case TOP_BANNER_LIST:
      case TOP_BANNER_ID:
        table = "TopBanner";
        break;
      case TOPIC_TIMELINE_LIST:
      case TOPIC_TIMELINE_ID:
        table = "TopicInfo";
        break;
      case CONSTANT_LIST:
      case CONSTANT_ID:
        table = TConstants.TABLE_NAME;
        break;
      case RECOMMEND_GROUP_LIST:
      case RECOMMEND_GROUP_ID:
        table = "RecommnedGroup";
        break;
      default:
        break;
    }
    return table;
  }

  /**
   * For example, id 42 on .../comments yields .../comments/42. An id of 0 or less, such as
   * insert's -1 on failure, goes to the throw below.
   */
  private Uri getUriForId(long id, Uri uri) {
    if (id > 0) {
      Uri itemUri = ContentUris.withAppendedId(uri, id);
      if (!isInBatchMode()) {
        // notify all listeners of changes and return itemUri;
        getContext().getContentResolver().notifyChange(itemUri, null);
      }
      return itemUri;
    }
    // s.th. went wrong:
    throw new SQLException("Problem while inserting into uri: " + uri);
  }

  private boolean isInBatchMode() {
    // get() returns null on a thread that never set the flag, and the null check avoids unboxing
    // it.
    return mIsInBatchMode.get() != null && mIsInBatchMode.get();
  }

}
