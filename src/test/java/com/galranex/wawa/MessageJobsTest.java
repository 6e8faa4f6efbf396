/*
 * Drives the messaging features end to end against the test server in server. The app under test
 * signs in through signIn, while other accounts act from their own sessions through device and
 * post, which are raw HTTP requests carrying a session cookie. Tests reach each screen with next
 * and wait for asynchronous replies with waitFor. They settle for a fixed time when they must show
 * that nothing more arrives. Unread counts are observed by subscribing to the local
 * ACTION_UPDATE_ME broadcast, and the main looper clock is advanced with idleFor to cross the 15
 * second polling period. List rows are read by building them through the adapter.
 */
package com.galranex.wawa;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.jpush.android.api.JPushInterface;
import com.galranex.wawa.activity.DirectMessageActivity;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.MessageActivity;
import com.galranex.wawa.activity.MessageInfoActivity;
import com.galranex.wawa.activity.OtherHomeActivity;
import com.galranex.wawa.activity.SettingActivity;
import com.galranex.wawa.activity.TagActionActivity;
import com.galranex.wawa.activity.TimelineActivity;
import com.galranex.wawa.activity.TopicTimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.activity.notify.NotificationRelayActivity;
import com.galranex.wawa.model.CheckNewMessage;
import com.galranex.wawa.model.CheckNewMessage.NewMessageNumbers;
import com.galranex.wawa.model.DirectMessageList.DirectMessage;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.CheckNewMessageTimer;
import com.galranex.wawa.util.EmoticonsUtil;
import com.privania.app.camera.ui.AlbumActivity;
import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class MessageJobsTest extends AppTestBase {

    /**
     * Sign-in mobiles of three accounts, which the tests treat as users 2, 3 and 4, the ids used
     * in DM paths and list screens.
     */
    private static final String LILY = "13800000002", TOM = "13800000003", MIA = "13800000004";

    @Test
    public void unreadCountsArePolledEvery15SecondsUntilSignOut() throws Exception {
        // Another account sends user 4 a DM before the app signs in as user 4, so the first poll
        // already reports something unread.
        String tom = device(TOM, "tom123");
        post(tom, "/api/dm/send/4", "type=1&content=unread");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<CheckNewMessage> polls = polls();
        signIn(main, MIA, "mia123");
        // The badge is checked only after the first broadcast that follows sign-in has arrived.
        waitFor(() -> polls.size() == 1);
        // Me tab badge
        Drawable me = ((RadioButton) main.findViewById(R.id.rbMe)).getCompoundDrawablesRelative()[1];
        // The icon is compared by the drawable resource it was created from, which tells the
        // badged selector from the plain one.
        assertEquals(R.drawable.selector_tab_me_new, shadowOf(me).getCreatedFromResId());

        // Me: the message cell shows the sum; its five cells each count
        main.findViewById(R.id.rbMe).performClick();
        // Waits both for the cell to exist and for a second broadcast, so the counts are read
        // after a later poll.
        waitFor(() -> main.findViewById(R.id.rlDirectMessages) != null && polls.size() >= 2);
        settle();
        // The latest broadcast is the reference, so the test compares against what the app last
        // received rather than the first poll.
        NewMessageNumbers n = polls.get(polls.size() - 1).getNumbers();
        assertEquals(String.valueOf(n.getNewDirectMessageCount() + n.getNewFollowerCount() + n.getNewLikesCount()
                + n.getNewCommentsCount() + n.getNewSysNotifyCount()), ((TextView) main.findViewById(R.id.tvDirectMessagesNum)).getText().toString());
        // Each cell's count is read through count, where a hidden count view stands for zero and
        // so matches a zero in the broadcast.
        main.findViewById(R.id.rlDirectMessages).performClick();
        MessageActivity messages = next(MessageActivity.class);
        settle();
        NewMessageNumbers shown = polls.get(polls.size() - 1).getNumbers();
        assertEquals(Arrays.asList(shown.getNewDirectMessageCount(), shown.getNewFollowerCount(), shown.getNewLikesCount(),
                shown.getNewCommentsCount(), shown.getNewSysNotifyCount()), Arrays.asList(count(messages, R.id.message_private),
                count(messages, R.id.message_new_fans), count(messages, R.id.message_like),
                count(messages, R.id.message_review), count(messages, R.id.message_commune)));

        // a new DM shows at the next poll, 15 s later
        post(tom, "/api/dm/send/4", "type=1&content=unread");
        // The poll count is taken after the new DM is sent. 14 simulated seconds must bring no
        // broadcast, and the 15th second must bring one whose DM count is one higher.
        int before = polls.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(14));
        settle();
        assertEquals(before, polls.size());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> count(messages, R.id.message_private) == shown.getNewDirectMessageCount() + 1);
        // While signed in, the application's timer is still running.
        assertFalse(shadowOf(WawaApplication.timer).isCancelled());

        // sign-out (Me → settings → quit) stops the polling
        messages.finish();
        main.findViewById(R.id.ivRight).performClick();
        next(SettingActivity.class).findViewById(R.id.ivQuit).performClick();
        waitFor(() -> !AppInfoUtil.isLogin());
        // After sign-out, 30 simulated seconds, two whole periods, must bring no further
        // broadcast, and the timer reports cancelled.
        int out = polls.size();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals(out, polls.size());
        assertTrue(shadowOf(WawaApplication.timer).isCancelled());
    }

    @Test
    public void aFailedPollStopsThePolling() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        List<CheckNewMessage> polls = polls();
        signIn(main, TOM, "tom123");
        waitFor(() -> polls.size() == 1);
        // The server drops its sessions, so the poll due 15 seconds later fails. That failure must
        // cancel the timer, and 30 more seconds must add nothing beyond the single broadcast from
        // sign-in.
        server.expireSessions(3);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(15));
        waitFor(() -> shadowOf(WawaApplication.timer).isCancelled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        settle();
        assertEquals(1, polls.size());
    }

    @Test
    public void directMessagesHistoryTextEmoticonAndAlbumPhoto() throws Exception {
        // A per-run marker keeps this run's messages apart from those of earlier runs on the same
        // server.
        String run = "r" + System.nanoTime() % 1000000;
        String mia = device(MIA, "mia123");
        // Eleven numbered messages from user 4 to user 3. The first page must show m11 but not m1,
        // and pull-to-refresh must then bring m1 in.
        for (int i = 1; i <= 11; i++) {
            post(mia, "/api/dm/send/3", "type=1&content=" + run + "m" + i);
        }
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, TOM, "tom123");
        // Mia's home → message button
        OtherHomeActivity.toOtherHomeActivity(main, 4);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        waitFor(() -> texts(home.getWindow().getDecorView()).contains("Mia"));
        home.findViewById(R.id.ivMessage).performClick();
        DirectMessageActivity dm = next(DirectMessageActivity.class);
        ListView list = (ListView) dm.findViewById(R.id.comment_list);
        waitFor(() -> contents(list).contains(run + "m11"));
        // contents compares whole strings, so m10 and m11 don't count as m1.
        assertFalse(contents(list).contains(run + "m1"));
        ((PtrFrameLayout) dm.findViewById(R.id.comment_ptrframe)).autoRefresh();
        waitFor(() -> contents(list).contains(run + "m1"));

        ((EditText) dm.findViewById(R.id.etComment)).setText(" hi " + run + " ");
        dm.findViewById(R.id.send).performClick();
        waitFor(() -> last(list).getContent().equals("hi " + run));
        ((EditText) dm.findViewById(R.id.etComment)).setText("   ");
        dm.findViewById(R.id.send).performClick();
        settle();
        assertEquals("hi " + run, last(list).getContent());

        dm.findViewById(R.id.ivCommentEmoji).performClick();
        // The emoticon panel is a private popup field read by reflection, and idling the looper
        // lets its grid fill before it is searched.
        View pop = ((PopupWindow) ReflectionHelpers.getField(dm, "popupWindow")).getContentView();
        shadowOf(Looper.getMainLooper()).idle();
        GridView emoticons = find(pop, GridView.class);
        // The first cell is built through the adapter and tapped. The message that follows must be
        // type 2 with the first emoticon's image name as content.
        emoticons.getAdapter().getView(0, null, emoticons).findViewById(R.id.item).performClick();
        String emoticon = EmoticonsUtil.getInstance().getEmoticons().getImgName().get(0);
        waitFor(() -> last(list).getType() == 2 && last(list).getContent().equals(emoticon));

        // a photo from the album: the host's part is a MediaStore picture
        MediaHost.install();
        MediaHost.addPhoto("Camera", 64, 48);
        dm.findViewById(R.id.ivCommentGallery).performClick();
        pop.findViewById(R.id.galley).performClick();
        // The album is built from the intent the app started. Its result is then delivered to the
        // DM screen by hand, since Robolectric doesn't pass results between activities on its own.
        Intent pick = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        AlbumActivity album = Robolectric.buildActivity(AlbumActivity.class, pick).setup().get();
        GridView photos = (GridView) album.findViewById(R.id.album_grid);
        // Tapping the first photo must finish the album at once with its result.
        photos.performItemClick(null, 0, 0);
        assertTrue(album.isFinishing());
        shadowOf(dm).receiveResult(pick, shadowOf(album).getResultCode(), shadowOf(album).getResultIntent());
        // Accepting the dialog that follows the returned photo sends a type 3 message carrying an
        // image URL.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(() -> last(list).getType() == 3);
        String img = last(list).getDmImg().getImgURL();

        // Mia sees them in her conversation list
        signIn(main, MIA, "mia123");
        waitFor(() -> AppInfoUtil.getUserInfoObject().getUserID() == 4);
        MessageInfoActivity.toMessageInfoActivity(main, 1);
        MessageInfoActivity conversations = next(MessageInfoActivity.class);
        ListView users = (ListView) conversations.findViewById(R.id.message_list);
        waitFor(() -> rowWith(users, "Tom") >= 0);
        row(users, rowWith(users, "Tom")).findViewById(R.id.rlDirectMessagesItem).performClick();
        DirectMessageActivity hers = next(DirectMessageActivity.class);
        ListView herList = (ListView) hers.findViewById(R.id.comment_list);
        // Compared by URL with a null guard, since the last row may not yet be an image message
        // while the list loads.
        waitFor(() -> img.equals(last(herList).getDmImg() == null ? null : last(herList).getDmImg().getImgURL()));
        assertTrue(contents(herList).containsAll(Arrays.asList("hi " + run, emoticon)));
    }

    @Test
    public void deletingAConversationSparesOfficialOnes() throws Exception {
        // User 2 gets one conversation from user 3 and one from another account, whose row the
        // test expects to survive deletion.
        post(device(TOM, "tom123"), "/api/dm/send/2", "type=1&content=hello+lily");
        post(device("13800000001", "wawa123"), "/api/dm/send/2", "type=1&content=welcome");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, LILY, "lily123");
        ListView users = messageList(main, 2, R.id.message_private);
        waitFor(() -> rowWith(users, "Tom") >= 0 && rowWith(users, "娃娃小编") >= 0);

        // Deleting the protected row is refused: after settling, it is still listed.
        longPressAndDelete(users, "娃娃小编");
        settle();
        assertTrue(rowWith(users, "娃娃小编") >= 0);
        longPressAndDelete(users, "Tom");
        waitFor(() -> rowWith(users, "Tom") < 0);
        assertEquals("会话已删除", ShadowToast.getTextOfLatestToast());

        // A fresh list screen reloads from the server, showing that the deletion was stored there
        // and not just dropped from the adapter.
        ListView again = messageList(main, 2, R.id.message_private);
        waitFor(() -> rowWith(again, "娃娃小编") >= 0);
        assertEquals(-1, rowWith(again, "Tom"));
    }

    @Test
    public void newFollowersCanBeFollowedBackAndUnfollowed() throws Exception {
        String tom = device(TOM, "tom123");
        // Unfollowing then following records the follow anew, whatever earlier runs left, so user
        // 3 appears among user 4's new followers.
        post(tom, "/api/user/unfollow", "{\"user_id\":\"4\"}");
        post(tom, "/api/user/follow", "{\"user_id\":\"4\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, MIA, "mia123");
        ListView fans = messageList(main, 4, R.id.message_new_fans);
        waitFor(() -> rowWith(fans, "Tom") >= 0);
        // Two taps toggle the follow-back icon twice. Each time, a newly opened list must show the
        // same icon, and after both taps the icon is back where it began.
        int first = followIcon(fans);
        for (int i = 0; i < 2; i++) {
            // Captured on each pass, so the wait looks for a change from this tap only.
            int before = followIcon(fans);
            row(fans, rowWith(fans, "Tom")).findViewById(R.id.ivFollow).performClick();
            waitFor(() -> followIcon(fans) != before);
            // the server's state, seen again from a new list
            ListView again = messageList(main, 4, R.id.message_new_fans);
            waitFor(() -> rowWith(again, "Tom") >= 0);
            assertEquals(followIcon(fans), followIcon(again));
        }
        assertEquals(first, followIcon(fans));
    }

    @Test
    public void likesAndCommentsReceivedOpenTheirPosts() throws Exception {
        String run = "r" + System.nanoTime() % 1000000;
        String tom = device(TOM, "tom123");
        // Unlike then like, so the like is recorded freshly on every run.
        post(tom, "/api/timeline/unlike", "{\"timeline_id\":\"3\"}");
        post(tom, "/api/timeline/like", "{\"timeline_id\":\"3\"}");
        post(tom, "/api/comments/post", "{\"timeline_id\":\"6\",\"content\":\"" + run + "\"}");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, MIA, "mia123");

        ListView likes = messageList(main, 4, R.id.message_like);
        waitFor(() -> likes.getAdapter().getCount() > 0);
        // The first row of the likes list must name user 3.
        assertTrue(texts(row(likes, 0)).contains("Tom"));
        row(likes, 0).findViewById(R.id.rlMessageItem).performClick();
        TimelineActivity liked = next(TimelineActivity.class);
        // Opening the row must show the liked post, which is recognised by a text in its page.
        waitFor(() -> texts(liked.getWindow().getDecorView()).contains("新买的包"));

        ListView comments = messageList(main, 4, R.id.message_review);
        // The comment row is found by this run's marker, so older comments don't match.
        waitFor(() -> rowWith(comments, run) >= 0);
        row(comments, rowWith(comments, run)).findViewById(R.id.rlMessageItem).performClick();
        TimelineActivity commented = next(TimelineActivity.class);
        waitFor(() -> texts(commented.getWindow().getDecorView()).contains("早餐"));
    }

    @Test
    public void systemNoticesOpenTheirTargets() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, LILY, "lily123");
        ListView notices = messageList(main, 2, R.id.message_commune);
        // User 2's notice list must hold exactly six entries. Three of them are checked only by
        // the activity class their tap starts, without creating those screens.
        waitFor(() -> notices.getAdapter().getCount() == 6);
        assertEquals(TimelineActivity.class.getName(), opened(notices, "你可能喜欢这张照片"));
        assertEquals(WebSharableActivity.class.getName(), opened(notices, "新的达人专访上线了"));
        assertEquals(TagActionActivity.class.getName(), opened(notices, "热门标签：街拍"));
        // This notice's screen is built, and the test waits for profile text from the server.
        row(notices, rowWith(notices, "推荐关注 Lily")).findViewById(R.id.rlMessageItem).performClick();
        OtherHomeActivity lily = next(OtherHomeActivity.class);
        waitFor(() -> texts(lily.getWindow().getDecorView()).contains("爱穿搭的女孩"));
    }

    @Test
    public void pushRegistrationAndOpenedNotificationsLeadToTheirPages() throws Exception {
        // A unique registration id per run, so the server's stored token can match only if this
        // broadcast delivered it.
        String run = "reg" + System.nanoTime();
        push(new Intent(JPushInterface.ACTION_REGISTRATION_ID).putExtra(JPushInterface.EXTRA_REGISTRATION_ID, run));
        // The registration broadcast must make the app send the id, which the server then records
        // against this device's id.
        waitFor(() -> run.equals(server.pushTokenOf(AppInfoUtil.getDeviceId())));

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, MIA, "mia123");
        // Earlier starts are cleared, so only activities started from here on are seen.
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        // a DM push: the conversation list, then back to the main screen on the Me tab
        ActivityController<NotificationRelayActivity> relay = opened("{\"notify_type\":\"direct\",\"id\":0}");
        MessageInfoActivity dms = next(MessageInfoActivity.class);
        assertTrue(texts(dms.getWindow().getDecorView()).contains("私信"));
        // Pausing and resuming the relay, as when returning from the opened page, must finish it
        // and start the main screen with the Me tab checked.
        relay.pause().resume();
        assertTrue(relay.get().isFinishing());
        MainActivity back = next(MainActivity.class);
        assertTrue(((RadioButton) back.findViewById(R.id.rbMe)).isChecked());

        opened("{\"notify_type\":\"direct\",\"id\":1}");
        assertTrue(texts(next(MessageInfoActivity.class).getWindow().getDecorView()).contains("新粉丝"));
        opened("{\"notify_type\":\"direct\",\"id\":2}");
        assertTrue(texts(next(MessageInfoActivity.class).getWindow().getDecorView()).contains("评论"));
        // Banner ids 2 and 1 open a topic timeline and a web page, and sys ids 3 and 4 open a web
        // page and a user's home.
        opened("{\"notify_type\":\"banner\",\"id\":2}");
        next(TopicTimelineActivity.class);
        opened("{\"notify_type\":\"banner\",\"id\":1}");
        next(WebSharableActivity.class);
        opened("{\"notify_type\":\"sys\",\"id\":3}");
        next(WebSharableActivity.class);
        opened("{\"notify_type\":\"sys\",\"id\":4}");
        next(OtherHomeActivity.class);
        // Without extras, the relay falls back to the main screen.
        opened(null);
        next(MainActivity.class);
    }

    @Test
    public void aNotificationOpenedSignedOutShowsTheShareTab() {
        // Signed out, the same notice, once the relay resumes, must bring back a main screen whose
        // tab content area holds a fragment.
        ActivityController<NotificationRelayActivity> relay = opened("{\"notify_type\":\"direct\",\"id\":1}");
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
        relay.pause().resume();
        MainActivity back = next(MainActivity.class);
        assertTrue(back.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) != null);
    }

    /** Sends what the push service would send to the app's receiver. */
    private static void push(Intent intent) {
        // The app package is added as a category before broadcasting, and idling the main looper
        // delivers the broadcast to the receiver.
        RuntimeEnvironment.getApplication().sendBroadcast(intent.addCategory("com.galranex.wawa"));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a notification with these JPush extras; the relay screen is shown and opens its page. */
    private static ActivityController<NotificationRelayActivity> opened(String extras) {
        // Notification id 1 is fixed, and the extras are left out entirely when null. The method
        // waits for the receiver's activity start, checks that it targets the relay, and builds
        // the relay through setup so it opens its page.
        Intent intent = new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED);
        intent.putExtra(JPushInterface.EXTRA_NOTIFICATION_ID, 1);
        if (extras != null) {
            intent.putExtra(JPushInterface.EXTRA_EXTRA, extras);
        }
        push(intent);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        waitFor(() -> app.peekNextStartedActivity() != null);
        Intent relay = app.getNextStartedActivity();
        assertEquals(NotificationRelayActivity.class.getName(), relay.getComponent().getClassName());
        return Robolectric.buildActivity(NotificationRelayActivity.class, relay).setup();
    }

    /** Me → messages (as FragmentMe opens it) → one of its cells: the list screen. */
    private static ListView messageList(MainActivity main, int userId, int cell) {
        // Started directly with no extra, then a cell is tapped. The list comes back unwaited, so
        // callers wait for its rows themselves.
        MessageActivity.toMessageActivity(main, userId, null);
        next(MessageActivity.class).findViewById(cell).performClick();
        return (ListView) next(MessageInfoActivity.class).findViewById(R.id.message_list);
    }

    private static void longPressAndDelete(ListView users, String name) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt takes an on-screen index, so the adapter position is shifted by the first
        // visible position. The idle before it lets the rows lay out. The dialog's second button
        // does the deleting.
        users.getChildAt(rowWith(users, name) - users.getFirstVisiblePosition()).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
    }

    private static int followIcon(ListView fans) {
        ImageView follow = (ImageView) row(fans, rowWith(fans, "Tom")).findViewById(R.id.ivFollow);
        // The follow state is read as the resource id the icon was created from.
        return shadowOf(follow.getDrawable()).getCreatedFromResId();
    }

    /** Taps the notice row with this text; the screen it starts. */
    private static String opened(ListView notices, String text) {
        row(notices, rowWith(notices, text)).findViewById(R.id.rlMessageItem).performClick();
        // Only the started intent is read; the target activity is never created.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
    }

    private static List<String> contents(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            out.add(((DirectMessage) list.getAdapter().getItem(i)).getContent());
        }
        return out;
    }

    private static DirectMessage last(ListView list) {
        int n = list.getAdapter().getCount();
        // An empty list yields a new, empty message instead of an index error.
        return n == 0 ? new DirectMessage() : (DirectMessage) list.getAdapter().getItem(n - 1);
    }

    /** A list row as the adapter builds it, listeners bound. */
    private static View row(ListView list, int position) {
        // No convert view is passed, so each call builds a new row from the adapter's data,
        // whatever is laid out on screen.
        return list.getAdapter().getView(position, null, list);
    }

    /**
     * A linear search that builds each row in turn and checks the texts found under it. It returns
     * the first matching position, or -1 when none matches.
     */
    private static int rowWith(ListView list, String text) {
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (texts(row(list, i)).contains(text)) {
                return i;
            }
        }
        return -1;
    }

    private static <T extends View> T find(View root, Class<T> type) {
        // Depth-first and pre-order: the root itself, then each child's subtree in order. Returns
        // null when no view matches.
        if (type.isInstance(root)) {
            return type.cast(root);
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                T found = find(((ViewGroup) root).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Lets requests already sent come back. */
    private static void settle() throws InterruptedException {
        // Three rounds of a 200 ms real sleep and a main-looper idle, about 0.6 s in all, so
        // replies from background threads can be posted and run.
        for (int i = 0; i < 3; i++) {
            Thread.sleep(200);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static int count(MessageActivity activity, int cell) {
        TextView count = (TextView) activity.findViewById(cell).findViewById(R.id.item_count);
        // A hidden count counts as zero, while a visible one must hold a plain integer or parseInt
        // throws.
        return count.getVisibility() == View.VISIBLE ? Integer.parseInt(count.getText().toString()) : 0;
    }

    /** The counts the heartbeat broadcasts (UPDATEME), in order. */
    private static List<CheckNewMessage> polls() {
        // Filled on the main thread as broadcasts are delivered during looper idles. Callers
        // register before signing in, so the first poll is caught.
        List<CheckNewMessage> polls = new ArrayList<>();
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                polls.add((CheckNewMessage) intent.getSerializableExtra(CheckNewMessageTimer.INTENT_MESSAGE));
            }
        }, new IntentFilter(CheckNewMessageTimer.ACTION_UPDATE_ME));
        return polls;
    }

    /** Another user's own phone: signs in to the server, giving its session cookie. */
    private static String device(String mobile, String password) throws Exception {
        HttpURLConnection c = request("/api/user/signin", null, "{\"mobile\":\"" + mobile + "\",\"password\":\"" + password + "\"}");
        // Keeps only the name=value part before the first semicolon of the Set-Cookie header. The
        // body is then read so the exchange completes.
        String cookie = c.getHeaderField("Set-Cookie").split(";")[0];
        read(c);
        return cookie;
    }

    /** One request from that phone. */
    private static void post(String cookie, String path, String body) throws Exception {
        // Reading the reply waits for the request to finish; the body itself is discarded.
        read(request(path, cookie, body));
    }

    private static HttpURLConnection request(String path, String cookie, String body) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(server.baseUrl() + path).openConnection();
        c.setRequestMethod("POST");
        c.setDoOutput(true);
        // Bodies starting with a brace go as JSON and the rest as form data, so
        // "type=1&content=unread" is sent form-encoded.
        c.setRequestProperty("Content-Type", body.startsWith("{") ? "application/json" : "application/x-www-form-urlencoded");
        if (cookie != null) {
            c.setRequestProperty("Cookie", cookie);
        }
        // Writing the body sends the request. The connection comes back unread, so callers choose
        // when to read headers and body.
        try (OutputStream out = c.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        return c;
    }

    private static String read(HttpURLConnection c) throws Exception {
        ByteArrayOutputStream b = new ByteArrayOutputStream();
        try (InputStream in = c.getInputStream()) {
            byte[] buf = new byte[4096];
            // Copies the reply in chunks of up to 4096 bytes until read signals the end.
            for (int n; (n = in.read(buf)) > 0; ) {
                b.write(buf, 0, n);
            }
        }
        return b.toString("UTF-8");
    }
}
