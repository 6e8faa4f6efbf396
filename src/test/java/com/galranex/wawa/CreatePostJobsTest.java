/*
 * Drives the app's post-making screens end to end under Robolectric: signing in, taking or picking
 * a photo, adding themes, stickers and tags, posting, and sharing to apps the host lacks. Each
 * test builds its activities itself, clicks their views, and passes started intents and activity
 * results between screens by hand through Robolectric's shadow application and shadow activities.
 * Waiting helpers idle the main looper until asynchronous loads, decodes and uploads land. The
 * private helpers at the end chain these steps: openPhotoProcess joins sign-in, a fake camera and
 * photo, and the processing screen, while addTag, shareTo, views and tap wrap the tag search, the
 * share dialog and walking or touching the view tree.
 */
package com.galranex.wawa;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.RectF;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.common.util.FileUtils;
import com.common.util.ImageUtils;
import com.galranex.wawa.activity.FragmentShare;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.RecommendGroupActivity;
import com.galranex.wawa.activity.TopicTimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.model.Label;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.paster.PasterBasicElement;
import com.galranex.wawa.thirdparty.WeiboActivity;
import com.galranex.wawa.view.GifView;
import com.galranex.wawa.view.GifViewLayout;
import com.galranex.wawa.view.LoginDialog;
import com.galranex.wawa.view.RotateImageView;
import com.galranex.wawa.view.TagView;
import com.obtevo.MyImageViewDrawableOverlay;
import com.privania.app.camera.CameraManager;
import com.privania.app.camera.ui.AlbumActivity;
import com.privania.app.camera.ui.CameraActivity;
import com.privania.app.camera.ui.MoreElementActivity;
import com.privania.app.camera.ui.MoreThemeActivity;
import com.privania.app.camera.ui.PhotoProcessActivity;
import com.privania.app.camera.ui.PostTimelineActivity;
import com.privania.app.camera.ui.SearchTagActivity;
import com.privania.app.camera.ui.TagActivity;
import com.privania.app.model.PhotoItem;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;
import javax.imageio.ImageReader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Creating a post through the camera screens, and sharing to WeChat/Weibo. */
public class CreatePostJobsTest extends AppTestBase {

    /**
     * The host has no EGL: FilterAdapter's GPUImage thumbnails fail on their worker thread. Only
     * that failure is let through; any other crash still reaches AppTestBase's check.
     */
    @Before
    public void noEglOnThisHost() {
        // Saved once per test so that every exception not filtered below can still be passed on to
        // the handler that was installed before this hook ran.
        final Thread.UncaughtExceptionHandler base = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            // Walks the whole cause chain, because the linkage failure may arrive wrapped inside
            // another exception from the worker; the loop stops when getCause returns null.
            for (Throwable t = e; t != null; t = t.getCause()) {
                // String.valueOf turns a null message into the text "null", so contains never
                // throws. Only LinkageErrors, such as UnsatisfiedLinkError or
                // NoClassDefFoundError, whose message names EGLImpl are swallowed.
                if ((t instanceof LinkageError) && String.valueOf(t.getMessage()).contains("EGLImpl")) {
                    return;
                }
            }
            // Anything else reaches the saved handler unchanged, so AppTestBase still sees real
            // crashes.
            base.uncaughtException(thread, e);
        });
    }

    /**
     * Full path from the Share tab's camera button to a post listed in the feed. The first click
     * is made while signed out and must raise the login dialog; after sign-in the same button
     * opens the camera screen.
     */
    @Test
    public void pickPhotoAddStickerAndTagCaptionAndPostShowsInShareTab() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        // At startup the tab content container holds the Share tab, whose title bar right button
        // is the camera entry used twice below.
        Fragment share = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        View camera = share.getView().findViewById(R.id.titlebar_button_right);
        // Clearing the static instance makes the next assertion prove that this click created a
        // dialog, rather than seeing one left behind by an earlier test.
        LoginDialog.INSTANCE = null;
        camera.performClick();
        assertTrue(LoginDialog.INSTANCE.isShowing());
        LoginDialog.INSTANCE.dismiss();
        signIn(main, "13800000001", "wawa123");

        // The camera info and the photo must exist before the second click, which opens the camera
        // screen and then the album.
        deviceHasCameraAndPhoto();
        camera.performClick();
        PhotoProcessActivity process = pickPhoto(next(CameraActivity.class));
        process.findViewById(R.id.sticker_btn).performClick();
        // The element list wraps its sticker buttons in a single child container, so the buttons
        // are that container's children; three load asynchronously.
        ViewGroup stickers = (ViewGroup) ((ViewGroup) process.findViewById(R.id.list_element)).getChildAt(0);
        waitFor(() -> stickers.getChildCount() == 3);
        // The first and third buttons are tapped; the third adds the GIF sticker g1, the id
        // checked on the posted row at the end.
        stickers.getChildAt(0).performClick();
        stickers.getChildAt(2).performClick();
        MyImageViewDrawableOverlay overlay = (MyImageViewDrawableOverlay) process.findViewById(R.id.drawable_overlay);
        // Stickers are placed asynchronously, so the test waits until both sit on the overlay
        // before moving on.
        waitFor(() -> overlay.getStickers().size() == 2);
        process.findViewById(R.id.titlebar_button_right).performClick();

        TagActivity tagScreen = nextWhenStarted(TagActivity.class);
        // The bitmap handed to the tag screen must be square even though the photo written by
        // deviceHasCameraAndPhoto is 64 by 48.
        assertEquals(ImageUtils.holdBitMap.getWidth(), ImageUtils.holdBitMap.getHeight());
        View tagLayout = tagScreen.findViewById(R.id.timeline_tag_layout);
        // Touching the photo at 30% of its width and 40% of its height opens the tag search for a
        // new tag at that point.
        tap(tagLayout, tagLayout.getWidth() * 0.3f, tagLayout.getHeight() * 0.4f);
        SearchTagActivity search = next(SearchTagActivity.class);
        ListView found = (ListView) search.findViewById(R.id.tag_list);
        waitFor(() -> found.getAdapter().getCount() == 3); // the suggested labels
        ((EditText) search.findViewById(R.id.etSearch)).setText("街");
        // Typing one character replaces the three suggestions with two results; row 1 is expected
        // to be the label 街拍, as asserted below.
        waitFor(() -> found.getAdapter().getCount() == 2);
        // populateItems lays out the list so that getChildAt returns row views for
        // performItemClick to use.
        shadowOf(found).populateItems();
        found.performItemClick(found.getChildAt(1), 1, 1);
        // Robolectric does not carry results between activities by itself, so the search screen's
        // result is delivered to the tag screen under the intent it was started with.
        shadowOf(tagScreen).receiveResult(shadowOf(tagScreen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Runs the posted work that turns the returned label into a TagView.
        shadowOf(Looper.getMainLooper()).idle();
        TagView tag = views(tagLayout, TagView.class).get(0);
        assertEquals("街拍", ((Label) tag.getTag()).getName());
        // A tap near the tag's corner changes its type, which must read 4 afterwards.
        tap(tag, 5, 5);
        assertEquals(4, tag.getTagType());
        tagScreen.findViewById(R.id.titlebar_button_right).performClick();

        PostTimelineActivity post = nextWhenStarted(PostTimelineActivity.class);
        ((EditText) post.findViewById(R.id.edit_timeline_text)).setText("海边的周末");
        // Picking the chat-app share before posting makes the app try that share after the upload;
        // with no such app on the host it ends in the not-installed toast awaited below.
        post.findViewById(R.id.iv_weixin).performClick();
        post.findViewById(R.id.titlebar_button_right).performClick();
        // Waits until the main screen is started but leaves that intent pending, so that it can be
        // delivered to the existing main activity below.
        nextWhenStarted(null); // back to the main screen
        waitFor(() -> "未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        // Delivers the pending intent through onNewIntent instead of building a second main
        // activity.
        mainScreen.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        waitFor(() -> texts(share.getView()).contains("海边的周末"));
        // the post as the server holds it: its tag and its GIF sticker
        View row = null;
        // If several TextViews hold the caption, the last one in tree order is kept.
        for (TextView text : views(share.getView(), TextView.class)) {
            if (text.getText().toString().equals("海边的周末")) {
                row = text;
            }
        }
        // Climbs from the caption to the direct child of the list, its row, so that the tag and
        // GIF lookups stay within this post.
        while (!(row.getParent() instanceof AbsListView)) {
            row = (View) row.getParent();
        }
        assertEquals("街拍", ((Label) views(row, TagView.class).get(0).getTag()).getName());
        // The GifView's tag carries the posted GIF element, whose id must be the sticker g1 added
        // during processing.
        assertEquals("g1", ((PasterBasicElement) views(row, GifView.class).get(0).getTag()).getID());
    }

    /**
     * Switches to the Me tab, then delivers the intent started by the entry used after posting
     * from the camera; the tab content must be the Share fragment again.
     */
    @Test
    public void aPostSentFromTheMeTabReturnsToTheShareTab() throws Exception {
        ActivityController<MainActivity> mainScreen = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = mainScreen.get();
        signIn(main, "13800000001", "wawa123");
        main.findViewById(R.id.rbMe).performClick();
        // Lets the tab switch finish before the camera return is simulated.
        shadowOf(Looper.getMainLooper()).idle();
        MainActivity.showMainActivtyFromCamera(main);
        mainScreen.newIntent(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentShare);
    }

    /**
     * Shares a feed post, a web page and a topic through three different targets; each must end in
     * a not-installed toast. A GIF post whose temporary file cannot be created must report that
     * failure.
     */
    @Test
    public void shareAPostAWebPageAndATopicSaysTheAppIsNotInstalled() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feed = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        // The feed loads asynchronously; a share button appears once at least one post row is
        // shown.
        waitFor(() -> feed.findViewById(R.id.timeline_share_btn) != null);
        feed.findViewById(R.id.timeline_share_btn).performClick();
        assertEquals("未安装微信客户端", shareTo(R.id.share_wechat));

        // Every banner's started intent is collected once; the web page and topic screens are then
        // built from their own intents so they receive the banners' extras.
        List<Intent> started = openBanners(feed);
        WebSharableActivity web = Robolectric.buildActivity(WebSharableActivity.class, started(started, WebSharableActivity.class)).setup().get();
        web.findViewById(R.id.toolbar_transmit).performClick();
        assertEquals("未安装微信客户端", shareTo(R.id.share_wechat_moments));

        TopicTimelineActivity topic = Robolectric.buildActivity(TopicTimelineActivity.class, started(started, TopicTimelineActivity.class)).setup().get();
        topic.findViewById(R.id.titlebar_button_right).performClick();
        assertEquals("未安装微博客户端", shareTo(R.id.share_weibo));

        // sharing a GIF post whose GIF can't be saved says so
        new File(FileUtils.getInst().getGifCachePath(), "4.gif").mkdirs();
        ListView list = (ListView) feed.findViewById(R.id.share_list);
        // Adapter positions count header views first, so the search starts after them; the loop
        // has no upper bound and relies on post 4 being in the list.
        int row = list.getHeaderViewsCount();
        while (!"4".equals(((Timeline) list.getItemAtPosition(row)).getTimelineID())) {
            row++;
        }
        int gifPost = row;
        // Only visible positions have child views, so the test scrolls to the row and waits until
        // it lies between the first and last visible positions.
        list.setSelection(gifPost);
        waitFor(() -> list.getFirstVisiblePosition() <= gifPost && gifPost <= list.getLastVisiblePosition());
        // Clears the toast left by the topic share so that it cannot satisfy the wait below.
        ShadowToast.reset();
        // Child index is adapter position minus first visible position; for example, position 7
        // with position 5 at the top is child 2.
        list.getChildAt(gifPost - list.getFirstVisiblePosition()).findViewById(R.id.timeline_share_btn).performClick();
        String failed = RuntimeEnvironment.getApplication().getString(R.string.alert_temp_file_created_failed);
        waitFor(() -> failed.equals(ShadowToast.getTextOfLatestToast()));
    }

    /**
     * Posting from a topic's action button: the camera starts from the topic, the Weibo step fails
     * and is cancelled, and the app then returns to the topic screen, which must list the new
     * caption.
     */
    @Test
    public void postIntoATopicFromItsButtonSharingToWeiboGoesBackToTheTopic() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "13800000001", "wawa123");
        deviceHasCameraAndPhoto();
        View feed = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        TopicTimelineActivity topic = Robolectric.buildActivity(TopicTimelineActivity.class,
                started(openBanners(feed), TopicTimelineActivity.class)).setup().get();
        topic.findViewById(R.id.fab).performClick();
        CameraActivity cam = next(CameraActivity.class);
        // Takes the picture with the shadow camera registered by deviceHasCameraAndPhoto.
        cam.findViewById(R.id.take_picture).performClick();
        PhotoProcessActivity process = shown(nextWhenStarted(PhotoProcessActivity.class));
        process.findViewById(R.id.titlebar_button_right).performClick();
        // The tag screen is passed through without adding any tag.
        nextWhenStarted(TagActivity.class).findViewById(R.id.titlebar_button_right).performClick();
        PostTimelineActivity post = nextWhenStarted(PostTimelineActivity.class);
        ((EditText) post.findViewById(R.id.edit_timeline_text)).setText("春日的第一张");
        post.findViewById(R.id.iv_weibo).performClick();
        post.findViewById(R.id.titlebar_button_right).performClick();
        // The Weibo screen shows its toast at once and is already finishing when the test reaches
        // it.
        WeiboActivity weibo = nextWhenStarted(WeiboActivity.class);
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertTrue(weibo.isFinishing());
        // Its cancelled result is handed back to the post screen, which must then start the topic
        // screen.
        shadowOf(post).receiveResult(weibo.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(TopicTimelineActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        waitFor(() -> texts(topic.getWindow().getDecorView()).contains("春日的第一张"));
    }

    /**
     * The topic's action button and the recommend group's camera button must each show the login
     * dialog and start nothing while signed out. After sign-in the group starts the camera with no
     * topic id, and the topic passes its id 1.
     */
    @Test
    public void cameraButtonsAskForSignInUntilSignedIn() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        View feed = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent).getView();
        TopicTimelineActivity topic = Robolectric.buildActivity(TopicTimelineActivity.class,
                started(openBanners(feed), TopicTimelineActivity.class)).setup().get();
        // Starts the group screen for group 1 with that title through its own static entry.
        RecommendGroupActivity.toRecommendListActivity(main, 1, "编辑推荐");
        RecommendGroupActivity group = next(RecommendGroupActivity.class);
        for (View camera : new View[]{topic.findViewById(R.id.fab), group.findViewById(R.id.titlebar_button_right)}) {
            LoginDialog.INSTANCE = null;
            camera.performClick();
            assertTrue(LoginDialog.INSTANCE.isShowing());
            // getNextStartedActivity also removes the intent it returns, so null here means the
            // click started no screen.
            assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        }
        signIn(group, "13800000002", "lily123");
        deviceHasCameraAndPhoto();
        group.findViewById(R.id.titlebar_button_right).performClick();
        assertNull(next(CameraActivity.class).getIntent().getStringExtra("intent topic id"));
        topic.findViewById(R.id.fab).performClick();
        assertEquals("1", next(CameraActivity.class).getIntent().getStringExtra("intent topic id"));
    }

    /**
     * Adds a Screenshots folder next to the Camera folder and checks that the folder list shows
     * both, with the current folder first, and that choosing Screenshots shows only its single
     * photo.
     */
    @Test
    public void albumListsEachFolderAndSwitchesToTheChosenOne() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "13800000001", "wawa123");
        deviceHasCameraAndPhoto();
        // A 30 by 30 photo in a second folder, beside the 64 by 48 photo in Camera.
        String screenshot = MediaHost.addPhoto("Screenshots", 30, 30);
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        cam.findViewById(R.id.gallery_btn).performClick();
        AlbumActivity album = next(AlbumActivity.class);
        TextView title = (TextView) album.findViewById(R.id.tvTitle);
        // Tapping the title opens the folder list.
        title.performClick();
        ListView folders = (ListView) album.findViewById(R.id.album_folders);
        shadowOf(folders).populateItems();
        assertEquals(2, folders.getChildCount());
        assertEquals(title.getText().toString(), texts(folders.getChildAt(0)).get(0));
        // The row order of the two folders is not assumed; texts of a row give its folder name and
        // photo count, so the Screenshots row must read Screenshots and 1.
        int row = texts(folders.getChildAt(0)).get(0).equals("Screenshots") ? 0 : 1;
        assertEquals(Arrays.asList("Screenshots", "1"), texts(folders.getChildAt(row)));
        folders.getChildAt(row).findViewById(R.id.album_folder).performClick();
        // Lets the folder switch update the title and the grid.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Screenshots", title.getText().toString());
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        assertEquals(1, grid.getAdapter().getCount());
        assertEquals(screenshot, ((PhotoItem) grid.getAdapter().getItem(0)).getImageUri());
    }

    /**
     * The first theme adds e1 and g1. A second theme from the more-themes screen replaces it after
     * a confirming alert, leaving only e2. The paster JSON then names theme t2, one element e2
     * with count 1, and no gif.
     */
    @Test
    public void themeFromMoreThemesReplacesTheAppliedThemeAfterConfirming() throws Exception {
        PhotoProcessActivity process = openPhotoProcess();
        ViewGroup themes = (ViewGroup) ((ViewGroup) process.findViewById(R.id.list_theme)).getChildAt(0);
        waitFor(() -> themes.getChildCount() == 2);
        themes.getChildAt(0).performClick();
        // Choosing a theme opens a dialog whose use button applies it.
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick();
        MyImageViewDrawableOverlay overlay = (MyImageViewDrawableOverlay) process.findViewById(R.id.drawable_overlay);
        waitFor(() -> stickerIds(overlay).size() == 2);
        assertTrue(stickerIds(overlay).containsAll(Arrays.asList("e1", "g1")));

        process.findViewById(R.id.theme_more).performClick();
        MoreThemeActivity more = next(MoreThemeActivity.class);
        GridView grid = (GridView) more.findViewById(R.id.themeView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        shadowOf(process).receiveResult(shadowOf(process).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(more).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick();
        // The alert asks before the applied theme is replaced; its positive button confirms.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> stickerIds(overlay).equals(Arrays.asList("e2")));

        process.findViewById(R.id.titlebar_button_right).performClick();
        TagActivity tag = nextWhenStarted(TagActivity.class);
        // The paster travels to the tag screen as a JSON string extra, parsed here.
        JSONObject paster = JSON.parseObject(tag.getIntent().getStringExtra("intent paster"));
        assertEquals("t2", paster.getJSONArray("themes").getJSONObject(0).getString("id"));
        assertEquals("[{\"count\":1,\"id\":\"e2\"}]", paster.getJSONArray("elements").toJSONString());
        // fastjson's get returns null both for a missing key and for a null value, so either
        // passes.
        assertNull(paster.get("gif"));
    }

    /**
     * A sticker placed before any theme must survive applying one and still be deletable through
     * its handle.
     */
    @Test
    public void aStickerPlacedBeforeTheFirstThemeCanBeDeleted() throws Exception {
        PhotoProcessActivity process = openPhotoProcess();
        ViewGroup themes = (ViewGroup) ((ViewGroup) process.findViewById(R.id.list_theme)).getChildAt(0);
        waitFor(() -> themes.getChildCount() == 2);
        process.findViewById(R.id.sticker_btn).performClick();
        ViewGroup stickers = (ViewGroup) ((ViewGroup) process.findViewById(R.id.list_element)).getChildAt(0);
        waitFor(() -> stickers.getChildCount() == 3);
        // The second button adds the static sticker e2.
        stickers.getChildAt(1).performClick();
        MyImageViewDrawableOverlay overlay = (MyImageViewDrawableOverlay) process.findViewById(R.id.drawable_overlay);
        waitFor(() -> stickerIds(overlay).equals(Arrays.asList("e2")));
        themes.getChildAt(0).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.use).performClick();
        // The theme's two stickers join e2, making three.
        waitFor(() -> stickerIds(overlay).size() == 3);
        // e2 is found by id, as the test does not fix where the theme's stickers sit in the list.
        RectF e2 = overlay.getStickers().get(stickerIds(overlay).indexOf("e2")).getRect();
        // The first tap at its centre selects the sticker; the second, at its top-left corner,
        // hits the delete handle.
        tap(overlay, e2.centerX(), e2.centerY());
        tap(overlay, e2.left, e2.top);
        assertFalse(stickerIds(overlay).contains("e2"));
    }

    /**
     * After a static sticker is added and removed, the GIF sticker g1 is dragged. Its saved frame
     * must match the new place, both in the JSON and in the serialized list, and the posted GIF
     * must have three frames as wide as the image layout.
     */
    @Test
    public void movedGifStickerIsSavedAtItsNewPlaceAndCapturedIntoAThreeFrameGif() throws Exception {
        PhotoProcessActivity process = openPhotoProcess();
        process.findViewById(R.id.sticker_btn).performClick();
        ViewGroup stickers = (ViewGroup) ((ViewGroup) process.findViewById(R.id.list_element)).getChildAt(0);
        waitFor(() -> stickers.getChildCount() == 3);
        stickers.getChildAt(2).performClick();
        MyImageViewDrawableOverlay overlay = (MyImageViewDrawableOverlay) process.findViewById(R.id.drawable_overlay);
        waitFor(() -> overlay.getStickers().size() == 1);
        // a static sticker from the "more" screen, then deleted with its handle
        process.findViewById(R.id.element_more).performClick();
        MoreElementActivity more = next(MoreElementActivity.class);
        GridView grid = (GridView) more.findViewById(R.id.elementView);
        waitFor(() -> grid.getAdapter().getCount() == 2);
        shadowOf(grid).populateItems();
        // The more-elements screen's first item is e1; it is appended after g1, giving the order
        // checked below.
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        shadowOf(process).receiveResult(shadowOf(process).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(more).getResultIntent());
        waitFor(() -> stickerIds(overlay).equals(Arrays.asList("g1", "e1")));
        // Index 1 is e1, following the order just checked.
        RectF e1 = overlay.getStickers().get(1).getRect();
        tap(overlay, e1.left, e1.top);
        assertEquals(Arrays.asList("g1"), stickerIds(overlay));

        // Frame values are stored as fractions of the overlay width, so this width is the divisor
        // for both axes below.
        float size = overlay.getWidth();
        RectF gif = overlay.getStickers().get(0).getRect();
        long t = SystemClock.uptimeMillis();
        // One drag, down at the centre, then moved and lifted 40 pixels right and 20 down, should
        // move the sticker centre by the same amount.
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, gif.centerX(), gif.centerY(), 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, gif.centerX() + 40, gif.centerY() + 20, 0));
        overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, gif.centerX() + 40, gif.centerY() + 20, 0));
        process.findViewById(R.id.titlebar_button_right).performClick();

        TagActivity tag = nextWhenStarted(TagActivity.class);
        JSONObject paster = JSON.parseObject(tag.getIntent().getStringExtra("intent paster"));
        assertEquals("[{\"count\":1,\"id\":\"g1\"}]", paster.getJSONArray("elements").toJSONString());
        JSONObject frame = paster.getJSONArray("gif").getJSONObject(0).getJSONObject("frame");
        // For example, with a 480-pixel-wide overlay and the centre at 240, the expected centerX
        // is 280 / 480, about 0.583, within 0.001.
        assertEquals((gif.centerX() + 40) / size, frame.getFloatValue("centerX"), 0.001);
        assertEquals((gif.centerY() + 20) / size, frame.getFloatValue("centerY"), 0.001);
        assertEquals(gif.width() / size, frame.getFloatValue("width"), 0.001);
        // The same elements also travel as a serialized ArrayList; its centerX text must equal the
        // JSON's text exactly.
        ArrayList<?> gifs = (ArrayList<?>) tag.getIntent().getSerializableExtra("intent gif");
        assertEquals(frame.getString("centerX"), ((PasterBasicElement) gifs.get(0)).getFrame().getCenterX());

        GifViewLayout gifLayout = (GifViewLayout) tag.findViewById(R.id.timeline_gif_layout);
        // The GIF must be decoded in the tag screen before posting, so that its frames can be
        // captured.
        waitFor(() -> ((GifView) gifLayout.getChildAt(0)).getDrawable() != null);
        tag.findViewById(R.id.titlebar_button_right).performClick();
        PostTimelineActivity post = nextWhenStarted(PostTimelineActivity.class);
        // The JVM's ImageIO GIF reader opens the file the tag screen wrote, whose path is passed
        // on to the post screen.
        ImageReader gifReader = ImageIO.getImageReadersByFormatName("gif").next();
        gifReader.setInput(ImageIO.createImageInputStream(new File(post.getIntent().getStringExtra("intent gif path"))));
        // getNumImages(true) scans the whole stream; index 2 is the last of the three frames.
        assertEquals(3, gifReader.getNumImages(true));
        assertEquals(tag.findViewById(R.id.timeline_image_layout).getWidth(), gifReader.read(2).getWidth());
    }

    /**
     * A custom tag must go to the post screen with type 999 and no id, and a tag deleted after a
     * long press must not go at all.
     */
    @Test
    public void customTagIsSentWithoutIdAndADeletedTagNotAtAll() throws Exception {
        PhotoProcessActivity process = openPhotoProcess();
        process.findViewById(R.id.titlebar_button_right).performClick();
        TagActivity tagScreen = nextWhenStarted(TagActivity.class);
        View tagLayout = tagScreen.findViewById(R.id.timeline_tag_layout);
        // Row 0 of the results for the custom text, then row 1 of the results for 街, which must be
        // 街拍.
        addTag(tagScreen, "小狗窝", 0);
        addTag(tagScreen, "街", 1);
        List<TagView> tags = views(tagLayout, TagView.class);
        assertEquals("街拍", ((Label) tags.get(1).getTag()).getName());
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; advancing the looper by one second while it is held makes it
        // a long press, which enables the delete button.
        tags.get(1).dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 5, 5, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        tagScreen.findViewById(R.id.button_delete).performClick();
        assertEquals(1, views(tagLayout, TagView.class).size());
        tagScreen.findViewById(R.id.titlebar_button_right).performClick();

        PostTimelineActivity post = nextWhenStarted(PostTimelineActivity.class);
        JSONArray labels = JSON.parseArray(post.getIntent().getStringExtra("intent label"));
        assertEquals(1, labels.size());
        assertEquals("小狗窝", labels.getJSONObject(0).getString("name"));
        // The custom tag keeps type 999 and has no id key at all, not even a null one.
        assertEquals(999, labels.getJSONObject(0).getIntValue("type"));
        assertFalse(labels.getJSONObject(0).containsKey("id"));
        ((EditText) post.findViewById(R.id.edit_timeline_text)).setText("十个字的一句话呀呀");
        // post_count must read 60 once this nine-character caption is set.
        assertEquals("60", ((TextView) post.findViewById(R.id.post_count)).getText().toString());
    }

    /**
     * Tags placed on the tag screen must be restored after the activity is recreated.
     */
    @Test
    public void placedTagsOutliveARecreatedTagScreen() throws Exception {
        openPhotoProcess().findViewById(R.id.titlebar_button_right).performClick();
        // Waits for the tag screen's intent without taking it, so the activity can be built by
        // hand with a controller that can recreate it.
        nextWhenStarted(null);
        ActivityController<TagActivity> tagScreen = Robolectric.buildActivity(TagActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        addTag(tagScreen.get(), "小狗窝", 0);
        // recreate destroys the activity and builds a new one from its saved instance state; the
        // new instance is read below.
        tagScreen.recreate();
        List<TagView> tags = views(tagScreen.get().findViewById(R.id.timeline_tag_layout), TagView.class);
        assertEquals(1, tags.size());
        assertEquals("小狗窝", ((Label) tags.get(0).getTag()).getName());
    }

    /** Taps the photo, searches the keyword and picks the given row of the results. */
    private static void addTag(TagActivity tagScreen, String keyword, int row) {
        // Each row gets its own spot: x at 20% of the width, y at 20% of the height for row 0 and
        // 60% for row 1, so two tags never share a point.
        View tagLayout = tagScreen.findViewById(R.id.timeline_tag_layout);
        tap(tagLayout, tagLayout.getWidth() * 0.2f, tagLayout.getHeight() * (0.2f + row * 0.4f));
        SearchTagActivity search = next(SearchTagActivity.class);
        ListView found = (ListView) search.findViewById(R.id.tag_list);
        // The suggestions load first; checking the first name below keeps them from being mistaken
        // for the typed results.
        waitFor(() -> found.getAdapter().getCount() > 0);
        ((EditText) search.findViewById(R.id.etSearch)).setText(keyword);
        // Waits for this keyword's results: more rows than the index to pick and a first row named
        // exactly as the keyword. For 街 and row 1 that means at least two rows with 街 first.
        waitFor(() -> found.getAdapter().getCount() > row
                && ((Label) found.getAdapter().getItem(0)).getName().equals(keyword));
        shadowOf(found).populateItems();
        // The row index serves as both position and id.
        found.performItemClick(found.getChildAt(row), row, row);
        shadowOf(tagScreen).receiveResult(shadowOf(tagScreen).getNextStartedActivityForResult().intent,
                Activity.RESULT_OK, shadowOf(search).getResultIntent());
        // Lets the tag screen place the returned label before the caller reads it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Signed in, the photo written by the host goes from the camera screen to processing. */
    private static PhotoProcessActivity openPhotoProcess() throws Exception {
        // Skips the camera UI and album: the written photo goes straight to the camera manager,
        // which starts the processing screen.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "13800000001", "wawa123");
        String photo = deviceHasCameraAndPhoto();
        CameraActivity cam = Robolectric.buildActivity(CameraActivity.class).setup().get();
        CameraManager.getInst().processPhotoItem(cam, new PhotoItem(photo, 0), null);
        return shown(nextWhenStarted(PhotoProcessActivity.class));
    }

    /** The processing screen once it shows the photo. */
    private static PhotoProcessActivity shown(PhotoProcessActivity process) {
        // The processing screen loads its bitmap asynchronously; clicks made before it is shown
        // could act on an empty image.
        RotateImageView photo = (RotateImageView) process.findViewById(R.id.rotateImageView);
        waitFor(() -> photo.getCurrentBitmap() != null);
        return process;
    }

    /**
     * Sticker ids in the overlay's own order; each sticker's tag is cast to PasterBasicElement, so
     * any other tag makes this throw ClassCastException.
     */
    private static List<String> stickerIds(MyImageViewDrawableOverlay overlay) {
        List<String> ids = new ArrayList<>();
        for (MyImageViewDrawableOverlay.Sticker sticker : overlay.getStickers()) {
            ids.add(((PasterBasicElement) sticker.getTag()).getID());
        }
        return ids;
    }

    /** Taps a target in the share dialog and gives the last toast the sharing ends in. */
    private static String shareTo(int target) {
        // Clears earlier toasts so only toasts raised by this share count.
        ShadowToast.reset();
        ShadowDialog.getLatestDialog().findViewById(target).performClick();
        String sharing = RuntimeEnvironment.getApplication().getString(R.string.sharing);
        // The sharing progress toast may come first, so the wait holds until a toast exists and is
        // something else.
        waitFor(() -> ShadowToast.getTextOfLatestToast() != null && !ShadowToast.getTextOfLatestToast().equals(sharing));
        return ShadowToast.getTextOfLatestToast();
    }

    /**
     * Returns the first intent whose component class is the given screen; none throws an
     * AssertionError naming the screen.
     */
    private static Intent started(List<Intent> intents, Class<?> type) {
        for (Intent i : intents) {
            if (i.getComponent().getClassName().equals(type.getName())) {
                return i;
            }
        }
        throw new AssertionError(type.getSimpleName() + " not started");
    }

    /** Taps every banner of the Share tab and gives the screens they started. */
    private static List<Intent> openBanners(View feed) {
        // Banners appear with the feed, so the same share-button wait gates the clicks.
        waitFor(() -> feed.findViewById(R.id.timeline_share_btn) != null);
        for (View v : views(feed, View.class)) {
            // A banner is any view tagged with a BannerHolder that has a click listener.
            if (v.getTag() instanceof FragmentShare.BannerHolder && v.hasOnClickListeners()) {
                v.performClick();
            }
        }
        List<Intent> started = new ArrayList<>();
        // Drains the started-activity stack until it returns null, so the list holds every screen
        // the banners opened and nothing stays pending.
        for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            started.add(i);
        }
        return started;
    }

    /**
     * Advances the main looper 100 ms at a time until some activity start is pending; peek leaves
     * it in place. A null type returns null and keeps the intent for the caller, while a class
     * hands it to next.
     */
    private static <T extends Activity> T nextWhenStarted(Class<T> type) {
        waitFor(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null;
        });
        return type == null ? null : next(type);
    }

    /** From the camera screen through the album to the photo-processing screen. */
    private static PhotoProcessActivity pickPhoto(CameraActivity cam) {
        // Opens the album and picks its first photo, the one written by deviceHasCameraAndPhoto.
        cam.findViewById(R.id.gallery_btn).performClick();
        AlbumActivity album = next(AlbumActivity.class);
        GridView grid = (GridView) album.findViewById(R.id.album_grid);
        shadowOf(grid).populateItems();
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        return shown(nextWhenStarted(PhotoProcessActivity.class));
    }

    /**
     * Depth-first, root before children, so for the same class a parent comes before its
     * descendants; the root itself is included when it matches.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> out = new ArrayList<>();
        if (type.isInstance(root)) {
            out.add(type.cast(root));
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(views(((ViewGroup) root).getChildAt(i), type));
            }
        }
        return out;
    }

    /**
     * A down and an up at the same point 50 ms apart, sharing one down time; x and y are in the
     * view's own coordinates.
     */
    private static void tap(View view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** The host's part: one back camera, and one photo in the media store. */
    private static String deviceHasCameraAndPhoto() throws Exception {
        // Registers camera 0 as back-facing with the shadow camera, installs the test media store
        // and returns the reference of a 64 by 48 photo added to its Camera folder.
        Camera.CameraInfo info = new Camera.CameraInfo();
        info.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
        ShadowCamera.addCameraInfo(0, info);
        MediaHost.install();
        return MediaHost.addPhoto("Camera", 64, 48);
    }
}
