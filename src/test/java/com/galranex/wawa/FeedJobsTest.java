/*
 * Robolectric tests of the app's feed screens. Each test builds MainActivity, waits on its list
 * adapters through waitFor, then clicks, drags or pinches with synthetic MotionEvents and checks
 * the started activities, the views shown and the rows read back through DBUtils. Helpers read the
 * feed as the adapter items after the header views, so every list position has getHeaderViewsCount
 * added to it. Tests that need new posts or comments sign in first, then send them through
 * RequestClient with post and call, which block until their callbacks run. The tests then look for
 * that content after a pull to refresh or a fresh openFeed, and the made field collects the ids of
 * posts a test creates.
 */
package com.galranex.wawa;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.PreviewActivity;
import com.galranex.wawa.activity.RecommendGroupActivity;
import com.galranex.wawa.activity.TagActionActivity;
import com.galranex.wawa.activity.TimelineActivity;
import com.galranex.wawa.activity.TopicTimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.PostTimelineResponse;
import com.galranex.wawa.model.RecommendGroup;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;
import com.galranex.wawa.model.TopBanner;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.provider.DBUtils;
import com.galranex.wawa.view.ShareDialog;
import com.galranex.wawa.view.TagView;
import com.loopj.android.http.RequestParams;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The home feed, banners, recommendation groups, topics, post detail and full-screen photo. */
public class FeedJobsTest extends AppTestBase {

    /** Posts a test made. */
    private final List<String> made = new ArrayList<>();

    /**
     * Expects the banner header and at least seven posts, then that page 1 in DBUtils holds the
     * same ids as the list and three banners are stored. With all networks cleared, a fresh
     * MainActivity must show the same ids in the same order, with the header and the top owner's
     * name.
     */
    @Test
    public void homeFeedShowsBannersAndPostsAndKeepsThemForOffline() {
        MainActivity main = openFeed();
        ListView list = (ListView) main.findViewById(R.id.share_list);
        // Both conditions are checked together: a header count of 1 means the banner pager is
        // attached, and feed never counts it because it starts after the header views.
        waitFor(() -> list.getHeaderViewsCount() == 1 && feed(list).size() >= 7);
        // The ids are kept as an ordered list so the offline check compares order, not only
        // membership.
        List<String> shown = ids(feed(list));
        // the top row drawn with its owner and caption
        Timeline top = feed(list).get(0);
        List<String> texts = texts(list);
        assertTrue(texts.contains(top.getOwner().getUserName()));
        assertTrue(texts.contains(top.getDescription()));
        // the first page is the offline cache
        waitFor(() -> sameIds(DBUtils.loadTimelines(main, 1), feed(list)));
        waitFor(() -> DBUtils.loadBanners(main).size() == 3);

        // without a network a new start shows the cache
        shadowOf((ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE)).clearAllNetworks();
        MainActivity offline = openFeed();
        ListView cached = (ListView) offline.findViewById(R.id.share_list);
        // Waiting for equal sizes first means the assertEquals below compares complete lists
        // rather than a half-filled adapter.
        waitFor(() -> feed(cached).size() == shown.size());
        assertEquals(shown, ids(feed(cached)));
        assertEquals(1, cached.getHeaderViewsCount());
        assertTrue(texts(cached).contains(top.getOwner().getUserName()));
    }

    /**
     * Signs in, makes four posts, pulls to refresh and expects them among exactly ten rows. A drag
     * at the end must append rows, and the cache must follow. After one post is deleted through
     * the API, a new start must show ten rows without it, with the cache matching again.
     */
    @Test
    public void loadMoreAppendsToTheCacheAndRefreshReplacesIt() {
        MainActivity main = openFeed();
        ListView list = (ListView) main.findViewById(R.id.share_list);
        waitFor(() -> feed(list).size() >= 7);
        // Sign-in has to come before post, because post and call send their requests as the
        // signed-in user.
        signIn(main, "13800000004", "mia123");
        // The descriptions differ only by the loop index, so four distinct posts are made, with i
        // from 0 to 3.
        for (int i = 0; i < 4; i++) {
            made.add(post("第" + i + "张"));
        }
        pull(main.findViewById(R.id.share_ptrframe));
        waitFor(() -> ids(feed(list)).containsAll(made));
        // Ten rows after the refresh means the first page holds ten posts, with the four new ones
        // among them.
        assertEquals(10, feed(list).size());
        waitFor(() -> sameIds(DBUtils.loadTimelines(main, 1), feed(list)));

        // scrolled to the end, the next page is appended to the list and to the cache
        list.setSelection(list.getCount() - 1);
        // The selection only takes effect after a layout pass, so the drag waits until the last
        // adapter position is on screen; a drag sent earlier would only scroll.
        waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
        // Starts mid-list and moves the finger 50 px upward, the gesture of scrolling past the
        // bottom.
        drag(list, list.getHeight() / 2f, -50);
        waitFor(() -> feed(list).size() > 10);
        // The same loadTimelines(…, 1) read must now cover the appended rows as well, not only the
        // first ten.
        waitFor(() -> sameIds(DBUtils.loadTimelines(main, 1), feed(list)));

        // the refresh of the next start replaces the cache with the first page: a post deleted
        // meanwhile is gone from both
        String gone = made.remove(0);
        // The id goes in the URL and null sends no JSON body. Removing the id from made first
        // keeps made listing only posts that still exist.
        call(NetConstants.URL_DELETE_TIMELINE + gone, null);
        MainActivity again = openFeed();
        ListView list2 = (ListView) again.findViewById(R.id.share_list);
        // One combined wait keeps a stale ten-row list that still holds the deleted post from
        // passing.
        waitFor(() -> feed(list2).size() == 10 && !ids(feed(list2)).contains(gone));
        waitFor(() -> sameIds(DBUtils.loadTimelines(again, 1), feed(list2)));
    }

    /**
     * Clicks each of the three banner pages in turn. Page 0 must open WebSharableActivity on the
     * event URL, page 1 must start TopicTimelineActivity with the banner in its extras, and page 2
     * must start nothing.
     */
    @Test
    public void bannerOpensItsWebEventOrItsTopicOrNothing() {
        MainActivity main = openFeed();
        ListView list = (ListView) main.findViewById(R.id.share_list);
        ViewPager pager = banners(list);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Clearing the queued intents makes getNextStartedActivity return the banner's intent, not
        // one queued while MainActivity started.
        app.clearNextStartedActivities();

        // banner 1: an interview, shown in the web screen
        currentPage(pager).performClick();
        WebSharableActivity web = next(WebSharableActivity.class);
        WebView webView = (WebView) web.findViewById(R.id.webView);
        // The shadow records the URL handed to the WebView, so the check needs no rendering.
        assertEquals(server.baseUrl() + "/page/event/1", shadowOf(webView).getLastLoadedUrl());

        // banner 2: a topic page
        pager.setCurrentItem(1, false);
        // After setCurrentItem(…, false) the new page is placed only on the next layout, so
        // currentPage may return null until then.
        waitFor(() -> currentPage(pager) != null);
        currentPage(pager).performClick();
        Intent topic = app.getNextStartedActivity();
        assertEquals(TopicTimelineActivity.class.getName(), topic.getComponent().getClassName());
        // The whole banner travels as a Serializable extra, with its topic object inside it.
        TopBanner banner = (TopBanner) topic.getSerializableExtra(TopicTimelineActivity.BUNDLE_TOPIC_BANNER);
        assertEquals("春日穿搭", banner.getTopicTimelineObject().getTitle());

        // banner 3: no action
        pager.setCurrentItem(2, false);
        waitFor(() -> currentPage(pager) != null);
        currentPage(pager).performClick();
        // Null means the click queued no intent at all.
        assertNull(app.getNextStartedActivity());
    }

    /**
     * Opens the recommend tab and expects three groups. Group g shows the grid for 4 + g posts,
     * and its last picture opens TimelineActivity with that post. The "more" button of group 1
     * opens RecommendGroupActivity with five posts, the second having id "3".
     */
    @Test
    public void recommendTabShowsGroupsOfFourFiveAndSixAndOpensAWholeGroup() {
        MainActivity main = openFeed();
        main.findViewById(R.id.share_recommend).performClick();
        ListView list = (ListView) main.findViewById(R.id.recommend_list);
        assertEquals(View.VISIBLE, main.findViewById(R.id.recommend_ptrframe).getVisibility());
        // Three adapter items are the three groups; this list has no header row to skip.
        waitFor(() -> list.getAdapter().getCount() == 3);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();

        // each group shows the grid of its size; each picture opens its own post
        int[][] grids = {{R.id.recommend_size_4, R.id.image_size4_4}, {R.id.recommend_size_top_5, R.id.image_size_top5_5},
                {R.id.recommend_size_6, R.id.image_size6_6}};
        // Each grids row pairs the container that must be visible for a size with the id of that
        // grid's last image: group 0 holds 4 posts and image_size4_4, group 1 holds 5, and group 2
        // holds 6.
        for (int g = 0; g < 3; g++) {
            // getView with a null convertView builds a fresh row off screen, so the checks don't
            // depend on how far the list is scrolled.
            View row = list.getAdapter().getView(g, null, list);
            RecommendGroup group = (RecommendGroup) list.getAdapter().getItem(g);
            assertEquals(View.VISIBLE, row.findViewById(grids[g][0]).getVisibility());
            int n = group.getTimelineList().size();
            assertEquals(4 + g, n);
            row.findViewById(grids[g][1]).performClick();
            Intent detail = app.getNextStartedActivity();
            assertEquals(TimelineActivity.class.getName(), detail.getComponent().getClassName());
            // The last image, at index n - 1 (4 for a group of five), must pass the post at that
            // same index.
            assertEquals(group.getTimelineList().get(n - 1), detail.getSerializableExtra(TimelineActivity.EXTRA_TIMELINE));
        }

        // "more" opens the whole group
        View row = list.getAdapter().getView(1, null, list);
        assertTrue(texts(row).contains("街"));
        row.findViewById(R.id.recommend_more).performClick();
        RecommendGroupActivity more = next(RecommendGroupActivity.class);
        assertEquals("街拍达人", ((TextView) more.findViewById(R.id.tvTitle)).getText().toString());
        GridView grid = (GridView) more.findViewById(R.id.grid_view);
        waitFor(() -> grid.getAdapter().getCount() == 5);
        assertEquals("3", ((Timeline) grid.getAdapter().getItem(1)).getTimelineID());
        assertTrue(texts(grid).contains("Mia"));
    }

    @Test
    public void topicShowsItsPostsAndOffersSharing() {
        MainActivity main = openFeed();
        ListView feed = (ListView) main.findViewById(R.id.share_list);
        ViewPager pager = banners(feed);
        pager.setCurrentItem(1, false);
        waitFor(() -> currentPage(pager) != null);
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        currentPage(pager).performClick();
        TopicTimelineActivity topic = next(TopicTimelineActivity.class);

        assertEquals("春日穿搭", ((TextView) topic.findViewById(R.id.tvTitle)).getText().toString());
        ListView list = (ListView) topic.findViewById(R.id.message_list);
        waitFor(() -> ids(feed(list)).containsAll(Arrays.asList("3", "1")));
        // The set counts distinct owner ids, so two users, one of whom posted twice, give 2.
        Set<String> people = new HashSet<>();
        for (Timeline t : feed(list)) {
            people.add(t.getOwner().getUserID());
        }
        List<String> texts = texts(list);
        assertTrue(texts.contains("晒出你的春日造型"));
        // The participant text is the distinct-owner count followed by the suffix, for example
        // "2人参与" for two owners.
        assertTrue(texts.contains(people.size() + "人参与"));

        topic.findViewById(R.id.titlebar_button_right).performClick();
        // getLatestDialog returns the dialog shown most recently, which must be the share dialog
        // opened by the title-bar button.
        Dialog share = ShadowDialog.getLatestDialog();
        assertTrue(share instanceof ShareDialog);
        assertTrue(share.isShowing());
    }

    /**
     * Opens post 1 from its comment button and checks the likers, the description, a comment, the
     * watermark and that tapping a tag opens TagActionActivity with its Label. Post 4 must show
     * one GIF sticker and a tag, and two posts passed to startTimelineActivity must open on index
     * 1 and swipe to 0.
     */
    @Test
    public void postDetailShowsLikersCommentsTagsAndStickers() {
        MainActivity main = openFeed();
        ListView feed = (ListView) main.findViewById(R.id.share_list);
        waitFor(() -> feed(feed).size() >= 7);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();

        // row scrolls the post into view first, because getChildAt only reaches rows that are on
        // screen.
        row(feed, "1").findViewById(R.id.timeline_review_btn).performClick();
        TimelineActivity detail = next(TimelineActivity.class);
        View page = detail.findViewById(R.id.llParent);
        RecyclerView comments = (RecyclerView) page.findViewById(R.id.recycler_view);
        ViewGroup likers = (ViewGroup) page.findViewById(R.id.like_user_layout);
        // Comments and likers fill in separately, so the wait covers both.
        waitFor(() -> comments.getAdapter().getItemCount() > 0 && likers.getChildCount() > 0);
        assertEquals(View.VISIBLE, likers.getVisibility());
        List<String> texts = texts(page);
        assertTrue(texts.contains("Lily"));
        assertTrue(texts.contains("今天的穿搭"));
        // This is a separate wait because comment rows may bind after the item count has already
        // changed.
        waitFor(() -> texts(comments).contains("好看！"));

        // the tag on the photo opens its label page; the watermark stays for sharing
        ViewGroup tags = (ViewGroup) page.findViewById(R.id.timeline_tag_layout);
        assertNotNull(tags.findViewById(R.id.watermark));
        // tagNamed matches on the Label stored as the view's tag, not on the text drawn.
        TagView tag = tagNamed(tags, "街拍");
        // tap sends a raw DOWN and UP at the tag's centre, 50 ms apart, instead of calling
        // performClick.
        tap(tag);
        Intent label = app.getNextStartedActivity();
        assertEquals(TagActionActivity.class.getName(), label.getComponent().getClassName());
        assertEquals("街拍", ((Label) label.getSerializableExtra("label")).getName());

        // a post with a GIF sticker shows it over the photo
        row(feed, "4").findViewById(R.id.timeline_header).performClick();
        TimelineActivity gifDetail = next(TimelineActivity.class);
        ViewGroup gifs = (ViewGroup) gifDetail.findViewById(R.id.timeline_gif_layout);
        // A non-null drawable means the sticker image has loaded, not merely that its view was
        // added.
        waitFor(() -> gifs.getChildCount() == 1 && ((ImageView) gifs.getChildAt(0)).getDrawable() != null);
        assertNotNull(tagNamed((ViewGroup) gifDetail.findViewById(R.id.timeline_tag_layout), "周末"));

        // several posts open as pages to swipe through
        TimelineList two = new TimelineList();
        // subList is a view of the temporary list that feed builds; copying it gives the
        // TimelineList its own list.
        two.setTimelineList(new ArrayList<>(feed(feed).subList(0, 2)));
        // Index 1 is the page to open first, which getCurrentItem must report below.
        TimelineActivity.startTimelineActivity(main, two, 1);
        ViewPager pages = (ViewPager) next(TimelineActivity.class).findViewById(R.id.timeline_pager);
        assertEquals(1, pages.getCurrentItem());
        waitFor(() -> currentPage(pages) != null);
        assertTrue(texts(currentPage(pages)).contains(two.getTimelineList().get(1).getDescription()));
        pages.setCurrentItem(0, false);
        waitFor(() -> currentPage(pages) != null);
        assertTrue(texts(currentPage(pages)).contains(two.getTimelineList().get(0).getDescription()));
    }

    /**
     * As a second user, makes one post with twelve comments, reopens the feed, opens the post and
     * expects 10 comments. After a scroll to the bottom and a scroll-changed dispatch, it expects
     * all 12.
     */
    @Test
    public void commentsOfAPostLoadTheNextPageAtTheBottom() {
        MainActivity main = openFeed();
        signIn(main, "13800000003", "tom123");
        String id = post("很多评论");
        // i runs from 1 to 12, giving two comments beyond the ten shown first.
        for (int i = 1; i <= 12; i++) {
            call(NetConstants.URL_POST_COMMENTS, "{\"timeline_id\":\"" + id + "\",\"content\":\"评论" + i + "\"}");
        }
        // A fresh MainActivity is built so its first load includes the post just made.
        MainActivity again = openFeed();
        ListView feed = (ListView) again.findViewById(R.id.share_list);
        waitFor(() -> ids(feed(feed)).contains(id));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        row(feed, id).findViewById(R.id.timeline_review_btn).performClick();
        TimelineActivity detail = next(TimelineActivity.class);
        RecyclerView comments = (RecyclerView) detail.findViewById(R.id.recycler_view);
        waitFor(() -> comments.getAdapter().getItemCount() == 10);

        ScrollView scroll = (ScrollView) detail.findViewById(R.id.scrollView);
        // Scrolling by the full height of the ScrollView's single child aims past the bottom;
        // ScrollView clamps it to the last position.
        scroll.scrollTo(0, scroll.getChildAt(0).getHeight());
        // the host's part: a window without a surface never draws, and drawing reports scrolls
        try {
            // dispatchOnScrollChanged is not public, so it is reached by reflection; invoking it
            // runs the scroll-changed listeners on the scroll view's tree. A reflection failure
            // becomes an AssertionError carrying the cause.
            Method dispatch = ViewTreeObserver.class.getDeclaredMethod("dispatchOnScrollChanged");
            dispatch.setAccessible(true);
            dispatch.invoke(scroll.getViewTreeObserver());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        waitFor(() -> comments.getAdapter().getItemCount() == 12);
    }

    /**
     * Taps post 4's photo and waits 600 ms for PreviewActivity, which must show the tag and one
     * GIF. The toggle hides and shows the tag layout and flips its label. A pinch from 100 to 200
     * px must leave the photo layout scaled by 2.
     */
    @Test
    public void photoFullScreenZoomsAndHidesItsTags() {
        MainActivity main = openFeed();
        ListView feed = (ListView) main.findViewById(R.id.share_list);
        waitFor(() -> feed(feed).size() >= 7);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        app.clearNextStartedActivities();
        // a single tap opens the photo once the double-tap time has passed
        row(feed, "4").findViewById(R.id.timeline_image).performClick();
        // Advancing the main looper by 600 ms runs the delayed tasks that a single tap posts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        PreviewActivity preview = next(PreviewActivity.class);

        ViewGroup tags = (ViewGroup) preview.findViewById(R.id.timeline_tag_layout);
        assertNotNull(tagNamed(tags, "周末"));
        ViewGroup gifs = (ViewGroup) preview.findViewById(R.id.timeline_gif_layout);
        assertEquals(1, gifs.getChildCount());
        TextView toggle = (TextView) preview.findViewById(R.id.operate_tags);
        // Each click flips the tag layout's visibility and the toggle's text: the first click
        // gives GONE, the second VISIBLE.
        toggle.performClick();
        assertEquals(View.GONE, tags.getVisibility());
        assertEquals("显示标签", toggle.getText().toString());
        toggle.performClick();
        assertEquals(View.VISIBLE, tags.getVisibility());
        assertEquals("隐藏标签", toggle.getText().toString());

        // two fingers spreading from 100 to 200 px double the photo, and it stays so
        ImageView image = (ImageView) preview.findViewById(R.id.timeline_image);
        waitFor(() -> image.getDrawable() != null);
        View photo = preview.findViewById(R.id.timeline_image_layout);
        pinch(preview, 100, 200);
        // The expected scale is the spacing ratio, 200 / 100 = 2, within 0.01, checked after the
        // fingers are lifted.
        assertEquals(2f, photo.getScaleX(), 0.01f);
        assertEquals(2f, photo.getScaleY(), 0.01f);
    }

    // ---------------------------------------------------------------- helpers

    private static MainActivity openFeed() {
        // An empty Bundle is attached as the extras; setup() takes the activity through create,
        // start, resume and visible.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class);
        intent.putExtras(new Bundle());
        return Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    /** The banner pager heading the feed, scrolled into view. */
    private static ViewPager banners(ListView list) {
        // The pager is child 0 only while the list sits at the top, so the list is moved there and
        // the wait also needs a laid-out page for clicks to land on.
        waitFor(() -> list.getHeaderViewsCount() == 1);
        list.setSelection(0);
        waitFor(() -> list.getChildAt(0) instanceof ViewPager && currentPage((ViewPager) list.getChildAt(0)) != null);
        return (ViewPager) list.getChildAt(0);
    }

    /** The page a pager shows now. */
    private static View currentPage(ViewPager pager) {
        // A page counts as shown when its left edge equals the pager's horizontal scroll and it
        // has a width. For example, with 1080 px pages, page 1 sits at left 1080 and is current
        // when getScrollX is 1080. Null is returned when no child matches, as before layout.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View v = pager.getChildAt(i);
            if (v.getLeft() == pager.getScrollX() && v.getWidth() > 0) {
                return v;
            }
        }
        return null;
    }

    /** The feed row of a post, scrolled into view (loading more pages until it comes). */
    private static View row(ListView list, String timelineId) {
        // Each pass records the feed size and then needs the feed to grow past it, so every drag
        // at the end must load another page before the id is looked for again.
        while (!ids(feed(list)).contains(timelineId)) {
            int size = feed(list).size();
            list.setSelection(list.getCount() - 1);
            waitFor(() -> list.getLastVisiblePosition() == list.getCount() - 1);
            drag(list, list.getHeight() / 2f, -50);
            waitFor(() -> feed(list).size() > size);
        }
        // The adapter position adds the header rows: with one header and the post at index 3, pos
        // is 4.
        int pos = list.getHeaderViewsCount() + ids(feed(list)).indexOf(timelineId);
        list.setSelection(pos);
        waitFor(() -> list.getFirstVisiblePosition() <= pos && pos <= list.getLastVisiblePosition());
        // getChildAt counts from the first visible row, so pos 4 with first visible position 2
        // gives child 2.
        return list.getChildAt(pos - list.getFirstVisiblePosition());
    }

    /**
     * Both events share the down time, the UP comes 50 ms later at the same centre point, and the
     * looper is not advanced.
     */
    private static void tap(View view) {
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * Only TagView children are compared, so the watermark and other views are skipped; the first
     * Label name that matches wins, and null means none did.
     */
    private static TagView tagNamed(ViewGroup tags, String name) {
        for (int i = 0; i < tags.getChildCount(); i++) {
            View v = tags.getChildAt(i);
            if (v instanceof TagView && name.equals(((Label) v.getTag()).getName())) {
                return (TagView) v;
            }
        }
        return null;
    }

    /** Two fingers on the photo moving apart from one spacing to another, then lifted. */
    private static void pinch(Activity screen, float from, float to) {
        // Sends the first finger down at (100, 100), the second finger down at spacing from, a
        // move to spacing to, the second finger up, then the first finger up, 10 ms apart, and
        // then runs 300 ms of the main looper.
        long t = SystemClock.uptimeMillis();
        float x = 100, y = 100;
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // ORing in pointer index 1, shifted into the index bits, marks the second pointer as the
        // one that goes down; the later POINTER_UP marks it the same way.
        screen.dispatchTouchEvent(twoFingers(t, t + 10, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, from));
        screen.dispatchTouchEvent(twoFingers(t, t + 20, MotionEvent.ACTION_MOVE, x, y, to));
        screen.dispatchTouchEvent(twoFingers(t, t + 30, MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x, y, to));
        screen.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    /**
     * Pointer 0 stays at (x, y) and pointer 1 sits spacing pixels to its right, so x 100 with
     * spacing 200 puts it at 300. Pointer ids are 0 and 1, and both precisions are 1.
     */
    private static MotionEvent twoFingers(long down, long time, int action, float x, float y, float spacing) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[2];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[2];
        for (int i = 0; i < 2; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = x + i * spacing;
            coords[i].y = y;
        }
        return MotionEvent.obtain(down, time, action, 2, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /**
     * The loop starts at getHeaderViewsCount, so the banner header never reaches the casts and
     * index 0 of the result is the first post.
     */
    private static List<Timeline> feed(ListView list) {
        List<Timeline> out = new ArrayList<>();
        for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
            out.add((Timeline) list.getAdapter().getItem(i));
        }
        return out;
    }

    /**
     * Keeps both order and duplicates, which the ordered offline comparison relies on.
     */
    private static List<String> ids(Iterable<? extends Timeline> timelines) {
        List<String> out = new ArrayList<>();
        for (Timeline t : timelines) {
            out.add(t.getTimelineID());
        }
        return out;
    }

    /**
     * ids returns new lists, so sorting them leaves the callers' data untouched. The comparison
     * ignores order but counts duplicates, so [1, 2, 2] doesn't equal [1, 2].
     */
    private static boolean sameIds(Iterable<? extends Timeline> a, Iterable<? extends Timeline> b) {
        List<String> x = ids(a), y = ids(b);
        Collections.sort(x);
        Collections.sort(y);
        return x.equals(y);
    }

    /** A finger drag of dy pixels. */
    private static void drag(View view, float fromY, int dy) {
        // DOWN at fromY on the horizontal centre, then ten MOVE steps 20 ms apart, each adding dy
        // / 10, then UP at fromY + dy at 220 ms, then the main looper is idled. With dy -50 the
        // finger moves up 5 px per step.
        long t = SystemClock.uptimeMillis();
        float x = view.getWidth() / 2f, y = fromY;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, MotionEvent.ACTION_MOVE, x, y + dy * i / 10f, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 220, MotionEvent.ACTION_UP, x, y + dy, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Pull to refresh: a long drag down on the list's frame. */
    private static void pull(View frame) {
        // an earlier refresh's header closes after its minimum showing time
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The drag starts at 90% of the frame's height and moves down by the full height, a longer
        // drag than a scroll.
        drag(frame, frame.getHeight() * 0.9f, frame.getHeight());
    }

    /** Posts a photo as the signed-in user (what the camera flow ends with); returns its id. */
    private String post(String description) {
        // Writes a 40×40 PNG to a temp file and sends it as the form fields img and description to
        // URL_TIMELINE. onSuccess stores the new id in a one-element array, because the anonymous
        // class can only capture effectively final locals; the method waits until it is set.
        try {
            File img = File.createTempFile("post", ".png");
            Bitmap bmp = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
            try (FileOutputStream out = new FileOutputStream(img)) {
                bmp.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            RequestParams params = new RequestParams();
            params.put("img", img);
            params.put("description", description);
            final String[] id = new String[1];
            RequestClient.getInstance().postFormParams(NetConstants.URL_TIMELINE, params,
                    new HttpSuccessDelegator<PostTimelineResponse>(PostTimelineResponse.class, RuntimeEnvironment.getApplication()) {
                        @Override
                        public void onSuccess(PostTimelineResponse result) {
                            id[0] = result.getTimeline().getTimelineID();
                        }
                    });
            waitFor(() -> id[0] != null);
            return id[0];
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** A JSON post through the app's client as the signed-in user; waits for the answer. */
    private static void call(String url, String json) {
        // The wait ends in onFinish, and onSuccess discards the response.
        final boolean[] done = new boolean[1];
        try {
            // A null json sends a null entity, as in the delete call; any other body is encoded as
            // UTF-8.
            RequestClient.getInstance().postJson(url, json == null ? null : new StringEntity(json, "UTF-8"),
                    new HttpSuccessDelegator<ServerResponse>(ServerResponse.class, RuntimeEnvironment.getApplication()) {
                        @Override
                        public void onSuccess(ServerResponse result) {
                        }

                        @Override
                        public void onFinish() {
                            done[0] = true;
                        }
                    });
        } catch (IOException e) {
            // The IOException becomes an AssertionError, so callers fail with its cause and need
            // no throws clause.
            throw new AssertionError(e);
        }
        waitFor(() -> done[0]);
    }
}
