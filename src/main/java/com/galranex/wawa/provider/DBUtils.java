/*
 * Reads and writes the app's cached feed data through the ContentResolver. The data covers
 * timelines with their author, labels and GIF stickers, top banners with a linked event or topic,
 * recommend groups, liked users, comments and named boolean constants. Methods that insert a
 * parent row and then its child rows start a new thread each and return at once, and the caller
 * never learns whether the write succeeded. Load methods run on the caller's thread and rebuild
 * model objects with one query per child table for every parent row. Children are tied to parents
 * by timelineID plus source, or by relativeID, so those keys must match between the add and load
 * sides.
 */
package com.galranex.wawa.provider;

import android.content.ContentProviderOperation;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.net.Uri;
import android.os.RemoteException;

import com.galranex.wawa.model.Comment;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.RecommendGroup;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TopBanner;
import com.galranex.wawa.model.TopicTimeline;
import com.galranex.wawa.model.UserBasicProfile;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.model.paster.PasterGifElement;
import com.galranex.wawa.provider.table.TComment;
import com.galranex.wawa.provider.table.TConstants;
import com.galranex.wawa.provider.table.TEvent;
import com.galranex.wawa.provider.table.TGifPaster;
import com.galranex.wawa.provider.table.TLabel;
import com.galranex.wawa.provider.table.TRecommendGroup;
import com.galranex.wawa.provider.table.TTimeLine;
import com.galranex.wawa.provider.table.TTopBanner;
import com.galranex.wawa.provider.table.TTopicTimeline;
import com.galranex.wawa.provider.table.TUserBasicProfile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class DBUtils {

    /**
     * Each timeline gets source and recommendID stamped on it and is then saved on its own thread
     * by addTimeline. This method returns before any row is written, and the rows can be inserted
     * in any order.
     */
    public static void addTimelines(Context context, List<Timeline> timelines, int source, String recommendID){
        for(Timeline timeline:timelines){
            addTimeline(context,timeline,source,recommendID);
        }
    }


    /**
     * Replaces the banner cache. The delete runs synchronously, then each banner is inserted on
     * its own thread, so loadBanners called right after this may find none or only some of the new
     * banners.
     */
    public static void addTopBanners(Context context, List<TopBanner> topBanners) {
        clearTopBanners(context);
        for(TopBanner topBanner:topBanners){
            addTopBanner(context,topBanner);
        }
    }

    /**
     * With no selection, every banner row is deleted. Event and topic rows saved by addTopBanner
     * are not touched here.
     */
    public static void clearTopBanners(Context context) {
        if(context!=null){
            context.getContentResolver().delete(TTopBanner.CONTENT_URI,null,null);
        }
    }

    /**
     * The banner row is inserted first, and its event and topic objects are saved only when that
     * insert yields a row ID. loadBanners later finds them only where their eventID or topicID
     * equals the banner's relativeID column.
     */
    private static void addTopBanner(final Context context, final TopBanner topBanner) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(context!=null){
                    ContentValues contentValues = TTopBanner.getContentValues(topBanner);
                    Uri insertTopBannerUri = context.getContentResolver().insert(TTopBanner.CONTENT_URI,contentValues);
                    // parseId reads the trailing row ID of the returned URI and gives -1 when
                    // there is none, in which case the check below skips the related rows.
                    long insertID = ContentUris.parseId(insertTopBannerUri);
                    if(insertID>=0){
                        //插入成功

                        if(topBanner.getEventObject()!=null){
                            //保存活动
                            ContentValues eventContentValues = TEvent.getContentValues(topBanner.getEventObject());
                            context.getContentResolver().insert(TEvent.CONTENT_URI,eventContentValues);
                        }

                        if(topBanner.getTopicTimelineObject()!=null){
                            //保存话题
                            ContentValues topicTimelineContentValues = TTopicTimeline.getContentValues(topBanner.getTopicTimelineObject());
                            context.getContentResolver().insert(TTopicTimeline.CONTENT_URI,topicTimelineContentValues);
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Saves the timeline row, then its author as a TYPE_POST profile keyed by timelineID and
     * source, then its labels and stickers in one batch each. All of this runs on a new thread.
     * Source and relativeID must already be set on the timeline; the four-argument overload does
     * that.
     */
    public static void addTimeline(final Context context, final Timeline timeline){
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(context!=null){
                    ContentValues contentValues = TTimeLine.getContentValues(timeline);
                    Uri insertTimelineUri = context.getContentResolver().insert(TTimeLine.CONTENT_URI,contentValues);
                    long insertID = ContentUris.parseId(insertTimelineUri);
                    if(insertID>=0){
                        //插入数据成功
                        //保存作者信息
                        ContentValues user_contentValues = TUserBasicProfile.getContentValues(TUserBasicProfile.TYPE_POST,timeline.getTimelineID(),timeline.getSource(),timeline.getOwner());
                        context.getContentResolver().insert(TUserBasicProfile.CONTENT_URI,user_contentValues);

                        // Labels and stickers are keyed by the same timelineID and source pair
                        // that generateTimelines queries with. A null list skips the write, while
                        // an empty list sends an empty batch.
                        if(timeline.getLabelList()!=null){
                            //保存labels
                            addLabels(context,timeline.getTimelineID(),timeline.getSource(),timeline.getLabelList());
                        }
                        if(timeline.getGifPasterList()!=null){
                            //保存包含的gif贴纸
                            addGifPasters(context,timeline.getTimelineID(),timeline.getSource(),timeline.getGifPasterList());
                        }

                    }
                }
            }
        }).start();
    }

    /**
     * Builds one insert per sticker and sends them all in a single batch. It runs on the caller's
     * thread, which from addTimeline is that method's worker thread.
     */
    private static void addGifPasters(Context context, String timelineID, int source, List<PasterGifElement> gifPasterList) {
        if(context!=null){
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (PasterGifElement pasterGifElement : gifPasterList) {
                ContentValues contentValues = TGifPaster.getContentValues(timelineID,source,pasterGifElement);

                operations.add(ContentProviderOperation
                        .newInsert(TGifPaster.CONTENT_URI)
                        .withValues(contentValues)
                        .build());
            }
            applyBatch(context,operations);

        }
    }

    /**
     * All operations go to the "com.galranex.wawa.timeline" authority in one call, so every URI
     * in the list must belong to that provider. The list runs in order, which is why a clearing
     * delete is added before the inserts. RemoteException and OperationApplicationException are
     * only printed, so the caller is never told whether the batch was applied.
     */
    private static void applyBatch(Context context, ArrayList<ContentProviderOperation> operations) {
        if(context!=null){
            try {
                context.getContentResolver().applyBatch(TimelineProvider.AUTHORITY,operations);
            } catch (RemoteException e) {
                e.printStackTrace();
            } catch (OperationApplicationException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same pattern as addGifPasters, for the label table. No delete comes before the inserts, so
     * earlier label rows for the same timelineID and source are left in place.
     */
    private static void addLabels(Context context, String timelineID, int source, List<Label> labelList) {
        if(context!=null){
            ArrayList<ContentProviderOperation> operations = new ArrayList<>();
            for (Label label : labelList) {
                ContentValues contentValues = TLabel.getContentValues(timelineID,source,label);
                operations.add(ContentProviderOperation
                        .newInsert(TLabel.CONTENT_URI)
                        .withValues(contentValues)
                        .build());
            }
            applyBatch(context,operations);

        }
    }

    /**
     * With clear set, the first operation deletes this timeline's TYPE_LIKED rows. Because a batch
     * runs in order, the inserts that follow survive; with clear false the new users are appended
     * instead. The insert values come from the getContentValues overload that takes no type, and
     * loadLikedUsers returns only rows whose type is TYPE_LIKED.
     */
    public static void addLikedUsers(final Context context, final String timelineID, final int source, final List<UserBasicProfile> userBasicProfiles, final boolean clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(context!=null){
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    if(clear){
                        operations.add(ContentProviderOperation
                                .newDelete(TUserBasicProfile.CONTENT_URI)
                                .withSelection("timelineID=? and source=? and type=?",
                                        new String[]{
                                                timelineID,
                                                String.valueOf(source),
                                                String.valueOf(TUserBasicProfile.TYPE_LIKED)})
                                .build());
                    }
                    for (UserBasicProfile userBasicProfile : userBasicProfiles) {
                        ContentValues contentValues = TUserBasicProfile.getContentValues(timelineID,source,userBasicProfile);

                        operations.add(ContentProviderOperation
                                .newInsert(TUserBasicProfile.CONTENT_URI)
                                .withValues(contentValues)
                                .build());
                    }
                    applyBatch(context,operations);

                }
            }
        }).start();
    }

    /**
     * Returns banners in _index order. An event is attached when an event row's eventID equals the
     * banner's relativeID, and a topic when a topic row's topicID does; both are attached if both
     * match, and only the first matching row of each is used. Each banner costs two extra queries
     * on the caller's thread. The list is empty when context is null or nothing is cached.
     */
    public static List<TopBanner> loadBanners(Context context) {
        List<TopBanner> topBanners = new ArrayList<>();
        if(context!=null){
            Cursor cursor = context.getContentResolver().query(TTopBanner.CONTENT_URI,null,null,null,"_index asc");
            while (cursor!=null&&cursor.moveToNext()){
                TopBanner topBanner = TTopBanner.toTopBanner(cursor);
                String relativeID = cursor.getString(cursor.getColumnIndex("relativeID"));
                //查询关联的对象是活动还是话题
                //活动
                Cursor eventCursor = context.getContentResolver().query(TEvent.CONTENT_URI,null,"eventID=?",new String[]{relativeID},null);
                if(eventCursor!=null&&eventCursor.getCount()>0){
                    eventCursor.moveToFirst();
                    Event event = TEvent.toEvent(eventCursor);
                    topBanner.setEventObject(event);
                }
                if(eventCursor!=null){
                    eventCursor.close();
                }
                //话题
                Cursor topicCursor = context.getContentResolver().query(TTopicTimeline.CONTENT_URI,null,"topicID=?",new String[]{relativeID},null);
                if(topicCursor!=null&&topicCursor.getCount()>0){
                    topicCursor.moveToFirst();
                    TopicTimeline topicTimeline = TTopicTimeline.toTopicTimeline(topicCursor);
                    topBanner.setTopicTimelineObject(topicTimeline);
                }
                if(topicCursor!=null){
                    topicCursor.close();
                }
                topBanners.add(topBanner);
            }
            cursor.close();
        }
        return topBanners;
    }

    // Loads the stored timelines of a source for the given relative ID
    public static List<Timeline> loadTimelines(Context context, int source, String relativeID) {
        List<Timeline> timelines = new ArrayList<>();
        if(context!=null){
            Cursor cursor = null;
            // Recommend timelines keep their stored order through recomendIndex ascending. Every
            // other source is listed newest first by created.
            if(source==TTimeLine.SOURCE_RECOMMEND){
                cursor = context.getContentResolver().query(TTimeLine.CONTENT_URI,null,"source=? and relativeID=?",new String[]{String.valueOf(source),String.valueOf(relativeID)},"recomendIndex asc");
            }else {
                cursor = context.getContentResolver().query(TTimeLine.CONTENT_URI,null,"source=? and relativeID=?",new String[]{String.valueOf(source),String.valueOf(relativeID)},"created desc");
            }
            timelines = generateTimelines(context, source, cursor);
            cursor.close();
        }
        return timelines;
    }

    /**
     * Same query as the public overload, with a LIMIT appended to the sort order string; for
     * example, initCount 5 gives "recomendIndex asc limit 5". The limit takes effect only where
     * the provider puts the sort order into its SQL unchanged.
     */
    private static List<Timeline> loadTimelines(Context context, int source, String relativeID,int initCount) {
        List<Timeline> timelines = new ArrayList<>();
        if(context!=null){
            Cursor cursor = null;
            if(source==TTimeLine.SOURCE_RECOMMEND){
                cursor = context.getContentResolver().query(TTimeLine.CONTENT_URI,null,"source=? and relativeID=?",new String[]{String.valueOf(source),String.valueOf(relativeID)},"recomendIndex asc limit "+initCount);
            }else {
                cursor = context.getContentResolver().query(TTimeLine.CONTENT_URI,null,"source=? and relativeID=?",new String[]{String.valueOf(source),String.valueOf(relativeID)},"created desc limit "+initCount);
            }
            timelines = generateTimelines(context, source, cursor);
            cursor.close();
        }
        return timelines;
    }

    /**
     * For each timeline row this runs three more queries: labels and stickers matched by
     * timelineID and the source argument, and the author matched by userID alone. With n rows that
     * makes 3n+1 queries in total. The passed cursor is read to its end but not closed; the
     * callers close it.
     */
    private static List<Timeline> generateTimelines(Context context, int source, Cursor cursor) {
        List<Timeline> timelines = new ArrayList<>();
        while (cursor!=null&&cursor.moveToNext()){
            Timeline timeline = TTimeLine.toTimeLine(cursor);
            String timelineID = cursor.getString(cursor.getColumnIndex("timelineID"));
            String ownerUserID =  cursor.getString(cursor.getColumnIndex("userID"));

            //查询labels
            Cursor labelCursor = context.getContentResolver().query(TLabel.CONTENT_URI,null, "timelineID=? and source=?",new String[]{timelineID,String.valueOf(source)},null);
            if(labelCursor!=null&&labelCursor.getCount()>0){
                List<Label> labels = TLabel.toLabels(labelCursor);
                timeline.setLabelList(labels);
            }
            if(labelCursor!=null){
                labelCursor.close();
            }

            //查询gifs
            Cursor gifCursor = context.getContentResolver().query(TGifPaster.CONTENT_URI, null, "timelineID=? and source=?", new String[]{timelineID, String.valueOf(source)}, null);
            if(gifCursor!=null&&gifCursor.getCount()>0){
                List<PasterGifElement> pasterGifElements = TGifPaster.toGifPasters(gifCursor);
                timeline.setGifPasterList(pasterGifElements);
            }
            if(gifCursor!=null){
                gifCursor.close();
            }

            //查询作者
            Cursor owner_cursor = context.getContentResolver().query(TUserBasicProfile.CONTENT_URI,null,"userID=?",new String[]{ownerUserID},null);
            if(owner_cursor!=null&&owner_cursor.getCount()>0){
                owner_cursor.moveToFirst();
                UserBasicProfile owner = TUserBasicProfile.toUserBasicProfile(owner_cursor);
                timeline.setOwner(owner);
            }
            if(owner_cursor!=null){
                owner_cursor.close();
            }

            timelines.add(timeline);
        }
        return timelines;
    }

    /**
     * Stamps source and relative ID onto the caller's own Timeline object before the asynchronous
     * save, so that object is changed even though the write happens later.
     */
    public static void addTimeline(Context context, Timeline timeline, int source, String recommendID) {
        timeline.setSource(source);
        timeline.setRelativeID(recommendID);
        addTimeline(context,timeline);
    }


    /**
     * Returns the profiles stored as TYPE_LIKED for this timeline and source, in provider order.
     * The list is empty when none exist or context is null.
     */
    public static List<UserBasicProfile> loadLikedUsers(Context context, String timelineID, int source) {
        List<UserBasicProfile> userBasicProfiles = new ArrayList<>();
        if(context!=null){
            Cursor cursor = context.getContentResolver().query(TUserBasicProfile.CONTENT_URI,null, "timelineID=? and source=? and type=?",
                    new String[]{timelineID,String.valueOf(source),String.valueOf(TUserBasicProfile.TYPE_LIKED)},null);
            if(cursor!=null&&cursor.getCount()>0){
                userBasicProfiles = TUserBasicProfile.toUserBasicProfiles(cursor);
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return userBasicProfiles;
    }


    /**
     * With clear set, the timeline's TYPE_COMMENT rows are deleted ahead of the inserts in the
     * same ordered batch. Insert values are built from source and the comment alone, so each row's
     * link to this timeline comes only from what TComment.getContentValues takes from the Comment.
     */
    public static void addCommentsFromTimeline(final Context context, final String timelineID, final int source, final List<Comment> comments, final boolean clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(context!=null){
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    if(clear){
                        operations.add(ContentProviderOperation.newDelete(TComment.CONTENT_URI)
                                .withSelection("timelineID=? and source=? and commentType=?",new String[]{timelineID,String.valueOf(source),String.valueOf(TComment.TYPE_COMMENT)})
                                .build());
                    }
                    for (Comment comment : comments) {
                        ContentValues values = TComment.getContentValues(source,comment);
                        operations.add(ContentProviderOperation.newInsert(TComment.CONTENT_URI).withValues(values).build());
                    }

                    applyBatch(context,operations);
                }
            }
        }).start();
    }

    /**
     * Builds the same batch as addCommentsFromTimeline. Its clear step also deletes TYPE_COMMENT
     * rows, so with clear true the hotComments list is stored in place of the comments saved
     * before.
     */
    public static void addCommentFromTimeline(final Context context, final String timelineID, final int source, final List<Comment> hotComments, final boolean clear) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(context!=null){
                    ArrayList<ContentProviderOperation> operations = new ArrayList<>();
                    if(clear){
                        operations.add(ContentProviderOperation.newDelete(TComment.CONTENT_URI)
                                .withSelection("timelineID=? and source=? and commentType=?",new String[]{timelineID,String.valueOf(source),String.valueOf(TComment.TYPE_COMMENT)})
                                .build());
                    }
                    for (Comment comment : hotComments) {
                        ContentValues values = TComment.getContentValues(source,comment);
                        operations.add(ContentProviderOperation.newInsert(TComment.CONTENT_URI).withValues(values).build());
                    }

                    applyBatch(context,operations);
                }
            }
        }).start();
    }

    /**
     * Returns the timeline's TYPE_COMMENT rows for the source in provider order, or an empty list
     * when there are none. The query runs on the caller's thread.
     */
    public static List<Comment> loadCommentsForTimeline(Context context, String timelineID, int source) {
        List<Comment> comments = new ArrayList<>();
        Cursor cursor = context.getContentResolver().query(TComment.CONTENT_URI,null,"timelineID=? and source=? and commentType=?",new String[]{timelineID,String.valueOf(source),String.valueOf(TComment.TYPE_COMMENT)},null);
        if(cursor!=null&&cursor.getCount()>0){
            comments = TComment.toComments(cursor);
        }
        if(cursor!=null){
            cursor.close();
        }
        return comments;
    }

    /**
     * The showBanner argument is written as the constant's name, and isShowBanner reads the row
     * named "show banner", so that string must be passed for the banner flag. Each call inserts a
     * new row, and no earlier row of the same name is deleted here.
     */
    public static void addConstant(Context context, String showBanner, boolean data) {
        if(context!=null){
            ContentValues values = TConstants.toContentValues(showBanner,data);
            context.getContentResolver().insert(TConstants.CONTENT_URI,values);
        }
    }

    /**
     * Reads the first row named "show banner" and treats any nonzero value as true. It returns
     * false when context is null, the cursor is null or no row exists.
     */
    public static boolean isShowBanner(Context context) {
        if(context!=null){
            Cursor cursor = context.getContentResolver().query(TConstants.CONTENT_URI,null,"constantName=?",new String[]{"show banner"},null);
            if(cursor!=null&&cursor.getCount()>0){
                cursor.moveToFirst();
                int value = cursor.getInt(cursor.getColumnIndex("value"));
                cursor.close();
                return value!=0;
            }
            if(cursor!=null){
                cursor.close();
            }
        }
        return false;
    }

    /**
     * Each group is saved on its own thread with its list position as the index passed to
     * TRecommendGroup.getContentValues; for example, the third group gets 2. loadRecommendGroups
     * sorts by _index ascending.
     */
    public static void addRecommendGroups(Context context, int source, List<RecommendGroup> recommendGroups) {
        for(int i=0;i<recommendGroups.size();i++){
            addRecommendGroup(context,recommendGroups.get(i),source,i);
        }
    }

    /**
     * The group's timelines are saved only after the group row yields an ID. They use
     * String.valueOf of the group's recommendID as their relativeID, which is the same text
     * loadRecommendGroups queries with.
     */
    private static void addRecommendGroup(final Context context, final RecommendGroup recommendGroup, final int source, final int index) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                if(context!=null){
                    ContentValues contentValues = TRecommendGroup.getContentValues(recommendGroup,index);
                    Uri insertUri = context.getContentResolver().insert(TRecommendGroup.CONTENT_URI,contentValues);
                    long insertID = ContentUris.parseId(insertUri);
                    if(insertID>=0){
                        if(recommendGroup.getTimelineList()!=null){
                            addTimelines(context, recommendGroup.getTimelineList(), source, String.valueOf(recommendGroup.getRecommendID()));
                        }
                    }
                }
            }
        }).start();
    }

    /**
     * Removes every timeline row of the source, whatever its relativeID. Label, sticker and author
     * rows are not deleted here.
     */
    public static void clearTimelines(Context context, int source) {
        if(context!=null){
            context.getContentResolver().delete(TTimeLine.CONTENT_URI, "source=?",new String[]{String.valueOf(source)});
        }
    }

    /**
     * Deletes all group rows. Their timelines stay until clearRecommendTimelines or clearTimelines
     * removes them.
     */
    public static void clearRecommendGroups(Context context) {
        if(context!=null){
            context.getContentResolver().delete(TRecommendGroup.CONTENT_URI,null,null);
        }
    }

    /**
     * Timelines that belong to no topic or recommend group share TTimeLine.DEFAULT_RELATIVE_ID,
     * which the two-argument loadTimelines reads back.
     */
    public static void addTimelines(Context context, List<Timeline> timelineList, int source) {
        addTimelines(context,timelineList,source,TTimeLine.DEFAULT_RELATIVE_ID);
    }

    public static void addTimeline(Context context, Timeline tl, int source) {
        addTimeline(context,tl,source,TTimeLine.DEFAULT_RELATIVE_ID);
    }

    /**
     * Groups come back in _index order. Each one carries at most the initCount value stored in its
     * own row of timelines, matched on the group's recommendID as text and on the source argument.
     * All queries run on the caller's thread.
     */
    public static List<RecommendGroup> loadRecommendGroups(Context context, int source) {
        List<RecommendGroup> recommendGroups = new ArrayList<>();
        if(context!=null){
            //read from local database
            Cursor cursor = context.getContentResolver().query(TRecommendGroup.CONTENT_URI,null,null,null,"_index asc");
            while (cursor!=null&&cursor.moveToNext()){
                RecommendGroup recommendGroup = TRecommendGroup.toRecommendGroup(cursor);
                int initCount = cursor.getInt(cursor.getColumnIndex("initCount"));

                recommendGroup.setTimelineList(loadTimelines(context,source,String.valueOf(recommendGroup.getRecommendID()),initCount));

                recommendGroups.add(recommendGroup);
            }
            cursor.close();

        }
        return recommendGroups;
    }

    /**
     * Reads the timelines stored under the default relative ID, which is what the add methods
     * without a relative ID write.
     */
    public static Collection<? extends Timeline> loadTimelines(Context context, int source) {
        return loadTimelines(context,source,TTimeLine.DEFAULT_RELATIVE_ID);
    }

    /**
     * Deletes only the timeline row that matches both ID and source. Its label, sticker and author
     * rows stay.
     */
    public static void deleteTimeline(Context context, String timelineId,int source) {
        if(context!=null){
            context.getContentResolver().delete(TTimeLine.CONTENT_URI, "timelineID=? and source=?",new String[]{String.valueOf(timelineId) , String.valueOf(source)});
        }
    }

    /**
     * Deletes only source 2 rows whose relativeID equals the given number as text.
     */
    public static void clearRecommendTimelines(Context context, int relativeID) {
        if(context!=null){
            context.getContentResolver().delete(TTimeLine.CONTENT_URI, "relativeID=? and source=?",new String[]{String.valueOf(relativeID) , String.valueOf(TTimeLine.SOURCE_RECOMMEND)});
        }
    }

    /**
     * Deletes the SOURCE_TOPIC timeline rows stored under this relativeID.
     */
    public static void clearTopicTimelines(Context context, String relativeID) {
        if(context!=null){
            context.getContentResolver().delete(TTimeLine.CONTENT_URI, "relativeID=? and source=?",new String[]{String.valueOf(relativeID) , String.valueOf(TTimeLine.SOURCE_TOPIC)});
        }
    }

    /**
     * Inserts a single comment on the caller's thread, with no clearing step. The timeline link
     * comes only from the values TComment.getContentValues builds from the Comment.
     */
    public static void addCommentFromTimeline(Context context, int source, Comment comment) {
        if(context!=null){
            ContentValues values = TComment.getContentValues(source,comment);
            context.getContentResolver().insert(TComment.CONTENT_URI,values);
        }
    }
}
