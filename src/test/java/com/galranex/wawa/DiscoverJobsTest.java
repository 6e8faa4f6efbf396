/*
 * Robolectric tests that drive the discovery screens against the test server: the expert tab's
 * event covers with paging, pull to refresh and a category drawer; the event search; user and
 * label search from the share tab; favouriting a fashion subject; an event page's toolbar and its
 * restore from saved state; comments with replies, emoticons and deletion; and the help dialogs
 * behind the VIP and recommended badges. Most tests reach their screen through start(), which runs
 * the splash screen and waits until the share tab has loaded, then switch tabs with tab(). Rows
 * are fetched with row() or commentRow(), which scroll first so the row view exists, and replies
 * are awaited with waitFor conditions. settle() is used instead when nothing on screen changes, so
 * it waits a fixed time. Expected counts, titles and ids come from the server's seeded data.
 */
package com.galranex.wawa;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.activity.CommentsActivity;
import com.galranex.wawa.activity.FavoriteListActivity;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.OtherHomeActivity;
import com.galranex.wawa.activity.PreviewActivity;
import com.galranex.wawa.activity.SearchActivity;
import com.galranex.wawa.activity.ShareSearchActivity;
import com.galranex.wawa.activity.SplashActivity;
import com.galranex.wawa.activity.TagActionActivity;
import com.galranex.wawa.activity.TagBrandActivity;
import com.galranex.wawa.activity.TagCustomActivity;
import com.galranex.wawa.activity.TimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.view.ShareDialog;

import in.srain.cube.views.ptr.PtrClassicFrameLayout;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * Uses server, waitFor, next, signIn, texts, newUser, newPost and users from AppTestBase; none of
 * them is declared in this class.
 */
public class DiscoverJobsTest extends AppTestBase {

    @Test
    public void expertTabListsEventsByCategoryAndOpensACover() {
        View main = tab(R.id.rbExpert);
        final ListView covers = (ListView) main.findViewById(R.id.cover_item_list);
        final PtrClassicFrameLayout pull = (PtrClassicFrameLayout) main.findViewById(R.id.expert_ptrframe);
        // The first page of covers holds ten events, and the adapter fills only after the server
        // answers.
        waitFor(() -> covers.getAdapter().getCount() == 10);
        // Lets late answers arrive before the order is checked, because a count of ten alone does
        // not show that loading has ended.
        settle();
        assertEquals(Arrays.asList("达人专访：Lily 的衣橱", "达人专访：Mia 的妆容", "编辑推荐：春季配色"), titles(covers.getAdapter()).subList(0, 3));

        // scrolled to the end, the next page is appended; a pull reloads the first page only
        covers.setSelection(9);
        // Idling runs the layout pass queued by setSelection, so the listener sees the last row as
        // visible when the scroll stops.
        shadowOf(main.getHandler().getLooper()).idle();
        // Reporting SCROLL_STATE_IDLE straight to the list's own listener triggers the next-page
        // load, as a real scroll stop would.
        shadowOf(covers).getOnScrollListener().onScrollStateChanged(covers, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds one event, so the count goes from 10 to 11 and the new event is at
        // index 10.
        waitFor(() -> covers.getAdapter().getCount() == 11);
        assertEquals("美妆小课 第8期", titles(covers.getAdapter()).get(10));
        pull.autoRefresh();
        // Falling back from 11 to 10 shows that the refresh replaced the list instead of appending
        // to it.
        waitFor(() -> covers.getAdapter().getCount() == 10);

        // the drawer slides down; a category reloads the list and names itself in the title
        main.findViewById(R.id.titlebar_button_right).performClick();
        ListView categories = (ListView) main.findViewById(R.id.category_list);
        assertEquals("穿搭达人", ((TextView) row(categories, 1).findViewById(R.id.title)).getText().toString());
        // The position and id passed are both 1, matching the row fetched above.
        categories.performItemClick(row(categories, 1), 1, 1);
        // Filtering by the category leaves two of the ten events.
        waitFor(() -> covers.getAdapter().getCount() == 2);
        assertEquals(Arrays.asList("达人专访：Lily 的衣橱", "编辑推荐：春季配色"), titles(covers.getAdapter()));
        assertEquals("达人 · 穿搭达人", ((TextView) main.findViewById(R.id.tvTitle)).getText().toString());

        // The second row of the filtered list is the event whose page path ends in 3, so the url
        // is built from the event id and not from the list position.
        row(covers, 1).findViewById(R.id.ivCover).performClick();
        WebSharableActivity web = next(WebSharableActivity.class);
        assertEquals(server.baseUrl() + "/page/event/3", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void searchFindsEventsByKeywordAndClearsOnEmptyText() {
        tab(R.id.rbExpert).findViewById(R.id.titlebar_button_left).performClick();
        SearchActivity search = next(SearchActivity.class);
        final ListView list = (ListView) search.findViewById(R.id.search_list);
        EditText text = (EditText) search.findViewById(R.id.etSearch);

        // searching the empty field lists the first page; a keyword then starts from the first
        text.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // The adapter is null until the first answer arrives, so it is checked before its count.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 10);
        // Only the text is set, with no editor action, so the search starts from a text change.
        text.setText("Mia");
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("达人专访：Mia 的妆容"), texts(row(list, 0)));

        text.setText("nothing-like-this");
        // The toast is the only sign that a search found nothing.
        waitFor(() -> "没有找到相关内容".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getAdapter().getCount());

        text.setText("专访");
        waitFor(() -> list.getAdapter().getCount() == 2);
        // Clearing the field empties the list after one main-looper idle, with no wait on the
        // server.
        text.setText("");
        shadowOf(search.getMainLooper()).idle();
        assertEquals(0, list.getAdapter().getCount());

        text.setText("春季");
        waitFor(() -> list.getAdapter().getCount() == 1);
        // A search result opens the same event page as its cover in the expert tab.
        list.performItemClick(row(list, 0), 0, 0);
        WebSharableActivity web = next(WebSharableActivity.class);
        assertEquals(server.baseUrl() + "/page/event/3", shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void vipHeaderOfUserSearchShowsTheLevelHelp() {
        // The left title button of the share tab opens the user search.
        tab(R.id.rbShare).findViewById(R.id.titlebar_button_left).performClick();
        ShareSearchActivity search = next(ShareSearchActivity.class);
        ListView recommended = (ListView) search.findViewById(R.id.recommend_search_users);
        // Position 0 of the recommended list is the header row, since row() counts headers.
        row(recommended, 0).performClick(); // the VIP header
        // The dialog is taken before idling; idling then lets its content get laid out before the
        // texts are read.
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(search.getMainLooper()).idle();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        // The message lists every text shown, so a failure shows what the dialog held.
        assertTrue(shown.toString(), shown.contains("如何成为达人") && shown.contains("一级 花朵"));
    }


    @Test
    public void fashionSubjectIsFavouritedFromItsPageAndListedInMe() {
        MainActivity main = start();
        // A signed-in account is needed, because favourites are stored per user.
        signIn(main, "13800000004", "mia123");
        View fashion = tab(main, R.id.rbFashion);
        final ListView covers = (ListView) fashion.findViewById(R.id.cover_item_list);
        // The fashion tab's first load yields three covers.
        waitFor(() -> covers.getAdapter().getCount() == 3);
        fashion.findViewById(R.id.titlebar_button_right).performClick();
        ListView categories = (ListView) fashion.findViewById(R.id.category_list);
        // The third category row filters the list down to one subject.
        categories.performItemClick(row(categories, 2), 2, 2);
        waitFor(() -> covers.getAdapter().getCount() == 1);
        assertEquals(Arrays.asList("白色板鞋"), titles(covers.getAdapter()));

        row(covers, 0).findViewById(R.id.ivCover).performClick();
        WebSharableActivity page = next(WebSharableActivity.class);
        // On a subject page this button toggles the favourite, and the drawable's resource id is
        // the only visible sign of its state.
        final ImageView add = (ImageView) page.findViewById(R.id.toolbar_add);
        add.performClick();
        waitFor(() -> shadowOf(add.getDrawable()).getCreatedFromResId() == R.drawable.icon_toolbar_collected);

        View me = tab(main, R.id.rbMe);
        // Waits for the Me tab to load; clickable() then climbs from the label to the view that
        // takes the click.
        waitFor(() -> texts(me).contains("潮物"));
        clickable(find(me, "潮物")).performClick();
        FavoriteListActivity favourites = next(FavoriteListActivity.class);
        final ListView list = (ListView) favourites.findViewById(R.id.fav_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertTrue(texts(row(list, 0)).contains("白色板鞋"));

        // from the list, the page shows it favourited; the same button removes it
        list.performItemClick(row(list, 0), 0, 0);
        page = next(WebSharableActivity.class);
        final ImageView remove = (ImageView) page.findViewById(R.id.toolbar_add);
        assertEquals(R.drawable.icon_toolbar_collected, shadowOf(remove.getDrawable()).getCreatedFromResId());
        remove.performClick();
        waitFor(() -> shadowOf(remove.getDrawable()).getCreatedFromResId() == R.drawable.icon_toolbar_collect);
        ((PtrClassicFrameLayout) favourites.findViewById(R.id.fav_list_ptrframe)).autoRefresh();
        waitFor(() -> list.getAdapter().getCount() == 0);
    }

    @Test
    public void eventPageOpensPreviewOwnerHomeAndShare() throws Exception {
        View expert = tab(start(), R.id.rbExpert);
        final ListView covers = (ListView) expert.findViewById(R.id.cover_item_list);
        waitFor(() -> covers.getAdapter().getCount() == 10);
        row(covers, 0).findViewById(R.id.ivCover).performClick();
        WebSharableActivity page = next(WebSharableActivity.class);
        WebView web = (WebView) page.findViewById(R.id.webView);
        // The first cover is the event whose page path ends in 1.
        assertEquals(server.baseUrl() + "/page/event/1", shadowOf(web).getLastLoadedUrl());

        // a tap (not a drag) on an image of the page previews it
        String image = server.baseUrl() + "/img/event/1.png";
        // The stubbed hit test reports an image under the finger, which is what the page's touch
        // handling looks for.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, image));
        // Down and up at the same point, 10 ms apart, make a tap with no movement.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 50, 0));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, 50, 50, 0));
        // getNextStartedActivity takes the intent off the queue, so the next call sees only later
        // starts.
        Intent preview = shadowOf(page).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), preview.getComponent().getClassName());
        assertEquals(image, preview.getStringExtra(PreviewActivity.INTENT_REMOTE_IMAGE));

        // On an event page with an owner, this button opens the owner's home; the owner here has
        // user id 2.
        page.findViewById(R.id.toolbar_add).performClick();
        Intent home = shadowOf(page).getNextStartedActivity();
        assertEquals(OtherHomeActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(2, home.getIntExtra(OtherHomeActivity.INTENT_USER_ID, 0));

        page.findViewById(R.id.toolbar_transmit).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);

        // an event without an owner has no "add" button
        row(covers, 2).findViewById(R.id.ivCover).performClick();
        WebSharableActivity other = next(WebSharableActivity.class);
        assertEquals(View.GONE, other.findViewById(R.id.toolbar_add).getVisibility());
        // the first page still acts on its own event
        page.findViewById(R.id.toolbar_add).performClick();
        assertEquals(2, shadowOf(page).getNextStartedActivity().getIntExtra(OtherHomeActivity.INTENT_USER_ID, 0));

        // brought back after the system ended the app's process, it shows its own event again
        Bundle state = new Bundle();
        // Saves the page's state the way the system does before its process is ended.
        InstrumentationRegistry.getInstrumentation().callActivityOnSaveInstanceState(page, state);
        Field handoff = WebSharableActivity.class.getDeclaredField("eventData");
        handoff.setAccessible(true);
        // Passing null as the target works only because eventData is a static field; clearing it
        // leaves the saved bundle and the intent as the only sources for the rebuilt page.
        handoff.set(null, null);
        // setup(state) feeds the bundle through the creation and restore callbacks, as a return
        // after the process was ended would.
        WebSharableActivity restored = Robolectric.buildActivity(WebSharableActivity.class, page.getIntent()).setup(state).get();
        assertEquals(server.baseUrl() + "/page/event/1", shadowOf((WebView) restored.findViewById(R.id.webView)).getLastLoadedUrl());
        assertEquals(View.VISIBLE, restored.findViewById(R.id.toolbar_add).getVisibility());
    }

    @Test
    public void commentsOnAnEventArePostedRepliedAndDeleted() {
        MainActivity main = start();
        signIn(main, "13800000003", "tom123");
        // Opens the comments of the second cover's event.
        CommentsActivity comments = eventComments(main);
        EditText text = (EditText) comments.findViewById(R.id.etComment);
        final RecyclerView list = (RecyclerView) comments.findViewById(R.id.recycler_view);

        text.setText("Tom 的第一条评论");
        comments.findViewById(R.id.send).performClick();
        waitFor(() -> texts(list).contains("Tom 的第一条评论"));

        // a tap on a comment makes the next one a reply to it
        commentRow(list, 0).performClick();
        // The hint shows the name of the user being replied to.
        assertEquals("@Tom", text.getHint().toString());
        text.setText("自己回复自己");
        comments.findViewById(R.id.send).performClick();
        waitFor(() -> texts(list).contains("回复 Tom：自己回复自己"));

        // an emoticon alone makes a comment
        comments.findViewById(R.id.ivCommentEmoji).performClick();
        // Idling shows the emoticon panel so that its items can be found.
        shadowOf(comments.getMainLooper()).idle();
        ViewGroup panel = (ViewGroup) comments.findViewById(R.id.llEmoticons);
        find(panel, R.id.item).performClick();
        // The field is empty, so the comment carries only the emoticon.
        comments.findViewById(R.id.send).performClick();
        // Three comments now exist: the first, the reply and the emoticon comment.
        waitFor(() -> list.getAdapter().getItemCount() == 3);
        shadowOf(comments.getMainLooper()).idle();
        // The newest comment is at row 0, and its emoticon is shown in the gif image view.
        assertEquals(View.VISIBLE, commentRow(list, 0).findViewById(R.id.gifImage).getVisibility());

        // delete my first comment (now the third row)
        commentRow(list, 2).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        waitFor(() -> list.getAdapter().getItemCount() == 2);

        // as seen by another user, whose delete of Tom's comment is refused
        signIn(main, "13800000002", "lily123");
        comments = eventComments(main);
        final RecyclerView other = (RecyclerView) comments.findViewById(R.id.recycler_view);
        waitFor(() -> texts(other).contains("回复 Tom：自己回复自己"));
        // The deleted comment is gone for other users as well.
        assertTrue(!texts(other).contains("Tom 的第一条评论"));
        int rows = other.getAdapter().getItemCount();
        commentRow(other, 0).performLongClick();
        // The other user's delete is refused; nothing on screen changes, so settle waits before
        // the row count is compared.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        settle();
        assertEquals(rows, other.getAdapter().getItemCount());
        // Reopening reloads from the server, which still holds the reply.
        final RecyclerView reopened = (RecyclerView) eventComments(main).findViewById(R.id.recycler_view);
        waitFor(() -> texts(reopened).contains("回复 Tom：自己回复自己"));
    }

    @Test
    public void usersAreFoundFollowedAndTheirPostsOpened() throws Exception {
        // more people with posts than a page of recommendations holds
        for (int i = 0; i < 9; i++) {
            newUser();
            newPost("act post " + users);
        }
        MainActivity main = start();
        signIn(main, "13800000004", "mia123");
        ShareSearchActivity search = shareSearch(main);
        final ListView recommended = (ListView) search.findViewById(R.id.recommend_search_users);
        // getCount includes the header row, so 11 means the header plus ten users.
        waitFor(() -> recommended.getCount() == 11);
        View first = row(recommended, 1);
        assertEquals(View.VISIBLE, first.findViewById(R.id.user_image_1).getVisibility());
        ((ViewGroup) first.findViewById(R.id.user_image_1)).getChildAt(0).performClick();
        assertEquals(TimelineActivity.class.getName(),
                shadowOf(search).getNextStartedActivityForResult().intent.getComponent().getClassName());

        // scrolled to the end, the next page of recommendations is appended
        recommended.setSelection(10);
        shadowOf(search.getMainLooper()).idle();
        shadowOf(recommended).getOnScrollListener().onScrollStateChanged(recommended, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The second page adds two users, taking the count from 11 to 13.
        waitFor(() -> recommended.getCount() == 13);

        EditText text = (EditText) search.findViewById(R.id.etSearch);
        final ListView users = (ListView) search.findViewById(R.id.user_list);
        text.setText("Tom");
        // Both counts are checked, so the row is laid out before it is read.
        waitFor(() -> users.getAdapter().getCount() == 1 && users.getChildCount() == 1);
        assertTrue(texts(row(users, 0)).contains("Tom"));
        final ImageView follow = (ImageView) row(users, 0).findViewById(R.id.ivFollow);
        assertEquals(R.drawable.btn_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.btn_unfollow);

        // the server keeps it: a pull reloads Tom followed; unfollow puts it back
        final Object before = users.getAdapter().getItem(0);
        ((PtrClassicFrameLayout) search.findViewById(R.id.searchuser_ptrframe)).autoRefresh();
        waitFor(() -> users.getAdapter().getCount() == 1 && users.getAdapter().getItem(0) != before);
        shadowOf(search.getMainLooper()).idle();
        // The row was rebuilt, so its follow button is looked up again.
        final ImageView again = (ImageView) row(users, 0).findViewById(R.id.ivFollow);
        assertEquals(R.drawable.btn_unfollow, shadowOf(again.getDrawable()).getCreatedFromResId());
        again.performClick();
        waitFor(() -> shadowOf(again.getDrawable()).getCreatedFromResId() == R.drawable.btn_follow);

        text.setText("nobody-here");
        waitFor(() -> "没有找到相关内容".equals(ShadowToast.getTextOfLatestToast()));
        // Clearing the last toast keeps the next wait from being met by the toast just shown.
        ShadowToast.reset();
        // A query with a percent sign must also end in the no-result toast.
        text.setText("100%");
        waitFor(() -> "没有找到相关内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void labelsAreSuggestedSearchedAndOpenTheirPages() {
        MainActivity main = start();
        signIn(main, "13800000004", "mia123");
        ShareSearchActivity search = shareSearch(main);
        // rb2 switches the search to labels.
        search.findViewById(R.id.rb2).performClick();
        final ListView labels = (ListView) search.findViewById(R.id.tag_list);
        // The suggested labels load without any typed text.
        waitFor(() -> labels.getAdapter().getCount() >= 3);
        List<String> suggested = new ArrayList<>();
        for (int i = 0; i < labels.getAdapter().getCount(); i++) {
            // The adapter holds Label objects, so names are read from the model and not from row
            // views.
            suggested.add(((Label) labels.getAdapter().getItem(i)).getName());
        }
        assertTrue(suggested.toString(), suggested.containsAll(Arrays.asList("街拍", "Wawa", "周末")));

        EditText text = (EditText) search.findViewById(R.id.etSearch);
        // A prefix narrows the labels to the one that starts with it.
        text.setText("Wa");
        waitFor(() -> labels.getAdapter().getCount() == 1 && texts(row(labels, 0)).contains("Wawa"));
        // The kind of label decides the page: this one opens the brand page, and the two below
        // open the custom and action pages.
        row(labels, 0).performClick();
        TagBrandActivity brand = next(TagBrandActivity.class);
        GridView brandPhotos = (GridView) brand.findViewById(R.id.gridView);
        // postIds reads the timeline ids of the grid's items, so the check uses the server's ids,
        // not the images.
        waitFor(() -> postIds(brandPhotos).containsAll(Arrays.asList("3", "7")));
        // rb2 on the brand page switches to the users who used the label.
        brand.findViewById(R.id.rb2).performClick();
        ListView brandUsers = (ListView) brand.findViewById(R.id.listview);
        waitFor(() -> texts(brandUsers).containsAll(Arrays.asList("Mia", "娃娃小编")));

        text.setText("周末");
        waitFor(() -> labels.getAdapter().getCount() == 1 && texts(row(labels, 0)).contains("周末"));
        row(labels, 0).performClick();
        TagCustomActivity custom = next(TagCustomActivity.class);
        GridView customPhotos = (GridView) custom.findViewById(R.id.gridView);
        waitFor(() -> postIds(customPhotos).contains("4"));

        text.setText("街拍");
        waitFor(() -> labels.getAdapter().getCount() == 1 && texts(row(labels, 0)).contains("街拍"));
        row(labels, 0).performClick();
        TagActionActivity action = next(TagActionActivity.class);
        assertEquals("街拍", ((TextView) action.findViewById(R.id.tvTitle)).getText().toString());
        GridView events = (GridView) action.findViewById(R.id.gv_action);
        waitFor(() -> postIds(events).containsAll(Arrays.asList("1", "2")));
        // The action page shows events first and photos under rb2.
        action.findViewById(R.id.rb2).performClick();
        GridView photos = (GridView) action.findViewById(R.id.gridView);
        waitFor(() -> postIds(photos).containsAll(Arrays.asList("1", "2")));

        // follow Tom from the users tab; the server keeps it (seen on reload); unfollow again
        action.findViewById(R.id.rb3).performClick();
        final ListView people = (ListView) action.findViewById(R.id.listview);
        waitFor(() -> texts(people).contains("Tom"));
        final ImageView follow = (ImageView) find(people, "Tom", R.id.ivFollow);
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.btn_unfollow);
        final Object before = people.getAdapter().getItem(0);
        // Leaving the users tab and coming back reloads it from the server.
        action.findViewById(R.id.rb1).performClick();
        action.findViewById(R.id.rb3).performClick();
        // A new object at position 0 shows that the reload has arrived.
        waitFor(() -> people.getAdapter().getItem(0) != before);
        shadowOf(action.getMainLooper()).idle();
        // Rows are rebuilt by the reload, so the button is found again on each check.
        waitFor(() -> shadowOf(((ImageView) find(people, "Tom", R.id.ivFollow)).getDrawable()).getCreatedFromResId() == R.drawable.btn_unfollow);
        find(people, "Tom", R.id.ivFollow).performClick();
        waitFor(() -> shadowOf(((ImageView) find(people, "Tom", R.id.ivFollow)).getDrawable()).getCreatedFromResId() == R.drawable.btn_follow);

        // An unknown label also ends in the no-result toast.
        text.setText("nolabel");
        waitFor(() -> "没有找到相关内容".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void recommendedBadgeOfAPostShowsHowToGetRecommended() {
        View share = tab(start(), R.id.rbShare);
        ListView feed = (ListView) share.findViewById(R.id.share_list);
        // Waits until the feed holds at least one recommended post; recommended() returns -1 until
        // then.
        waitFor(() -> recommended(feed) >= 0);
        // The position from recommended() counts headers, as row() does.
        find(row(feed, recommended(feed)), R.id.user_pretty_button).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        shadowOf(share.getHandler().getLooper()).idle();
        List<String> shown = texts(dialog.getWindow().getDecorView());
        assertTrue(shown.toString(), shown.contains("如何被推荐") && shown.contains("发布清晰、原创的照片，并添加 2 个以上标签"));
    }

    private MainActivity start() {
        // The splash screen starts the main screen itself; the wait ends once that start is
        // queued.
        Robolectric.buildActivity(SplashActivity.class).setup();
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity main = next(MainActivity.class);
        // the share tab's loads answer first (its callbacks need it attached)
        View decor = main.getWindow().getDecorView();
        final ListView feed = (ListView) main.findViewById(R.id.share_list);
        // Returning before the banner and feed rows show would let a tab switch come before those
        // answers.
        waitFor(() -> visible(decor, R.id.banner_image) != null && feed.getCount() > feed.getHeaderViewsCount());
        return main;
    }

    /** The content of a main tab, reached from the launcher. */
    private View tab(int radio) {
        return tab(start(), radio);
    }

    private View tab(MainActivity main, int radio) {
        // A radio button of the tab bar selects the tab, and idling commits the resulting fragment
        // change.
        main.findViewById(radio).performClick();
        shadowOf(main.getMainLooper()).idle();
        // Whichever fragment is now in the tab container gives the content view.
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
    }

    /** ShareSearchActivity from the share tab's title. */
    private ShareSearchActivity shareSearch(MainActivity main) {
        tab(main, R.id.rbShare).findViewById(R.id.titlebar_button_left).performClick();
        return next(ShareSearchActivity.class);
    }

    /** The comments of the Mia event page (expert tab, second cover, discuss button). */
    private CommentsActivity eventComments(MainActivity main) {
        tab(main, R.id.rbShare);
        View expert = tab(main, R.id.rbExpert);
        final ListView covers = (ListView) expert.findViewById(R.id.cover_item_list);
        waitFor(() -> covers.getAdapter().getCount() == 10);
        row(covers, 1).findViewById(R.id.ivCover).performClick();
        // The discuss button of the event page opens its comments.
        next(WebSharableActivity.class).findViewById(R.id.toolbar_discuss).performClick();
        CommentsActivity comments = next(CommentsActivity.class);
        // Idling runs the activity's queued startup work before the caller reads its views.
        shadowOf(comments.getMainLooper()).idle();
        return comments;
    }

    /** The first visible view with this id under root. */
    private static View visible(View root, int id) {
        // A view that is not VISIBLE cuts off its whole subtree, so views under hidden parents are
        // never returned.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root.getId() == id) {
            return root;
        }
        // Depth-first, in child order, so the first match in that order wins.
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = visible(((ViewGroup) root).getChildAt(i), id);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    private static View find(View root, int id) {
        // Like visible(), but a missing view fails the test with the id in the message.
        View v = visible(root, id);
        assertTrue("no view " + id, v != null);
        return v;
    }

    /** The visible text view showing this text. */
    private static View find(View root, String text) {
        // Only an exact match of the whole text counts, and the search skips hidden subtrees; null
        // means no match.
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                View v = find(((ViewGroup) root).getChildAt(i), text);
                if (v != null) {
                    return v;
                }
            }
        }
        return null;
    }

    /** The view with this id in the list row showing this text. */
    private static View find(ListView list, String text, int id) {
        // Only rows that are laid out are searched, not the whole adapter.
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i).findViewById(id);
            }
        }
        throw new AssertionError("no row " + text);
    }

    /** The nearest ancestor that reacts to a click. */
    private static View clickable(View view) {
        // Climbs parent by parent until one has a click listener.
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        return view;
    }

    private static List<String> postIds(AdapterView<?> grid) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            // Each grid item is cast to Timeline, so the grid's adapter must hold timelines.
            out.add(((Timeline) grid.getAdapter().getItem(i)).getTimelineID());
        }
        return out;
    }

    /** The row shown at an adapter position (header rows included). */
    private static View row(ListView list, int position) {
        // Selecting scrolls the row on screen; the child index is then relative to the first
        // visible position, so position 10 with position 8 first on screen is child 2.
        list.setSelection(position);
        waitFor(() -> list.getChildAt(position - list.getFirstVisiblePosition()) != null);
        return list.getChildAt(position - list.getFirstVisiblePosition());
    }

    /** The position of the first recommended post of the feed, or -1. */
    private static int recommended(ListView feed) {
        // Starting after the headers keeps header items out of the Timeline cast.
        for (int i = feed.getHeaderViewsCount(); i < feed.getCount(); i++) {
            if (((Timeline) feed.getItemAtPosition(i)).isRecommended()) {
                return i;
            }
        }
        return -1;
    }

    /** Lets answers still on their way arrive (there is nothing on screen to wait for). */
    private static void settle() {
        // A fixed 1.5 s of wall time, measured from the call.
        final long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
    }

    private static View commentRow(RecyclerView list, int position) {
        // A RecyclerView has no view holder for a row until it is scrolled into view and laid out.
        list.scrollToPosition(position);
        waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static List<String> titles(ListAdapter adapter) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each item is cast to Event, so the adapter must hold events.
            out.add(((Event) adapter.getItem(i)).getTitle());
        }
        return out;
    }
}
