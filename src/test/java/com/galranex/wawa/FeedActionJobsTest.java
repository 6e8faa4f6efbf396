/*
 * Robolectric tests of actions on feed posts: liking, following, commenting, replying, emoticon
 * comments, deleting comments and posts and listing likers, plus the rules that block some of
 * them. Each test makes new users and posts with newUser and newPost, puts the users counter into
 * every text, and finds rows by that text. Results are checked on screen and again on the server,
 * through helpers that call the app's RequestClient directly. feedAs signs a user in from a bare
 * host activity and opens MainActivity on the feed; detailAs goes on to a post's detail through
 * its review button. Refusal tests wait for the client's log of the server's error code, since the
 * screen shows nothing new.
 */
package com.galranex.wawa;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.galranex.wawa.activity.DirectMessageActivity;
import com.galranex.wawa.activity.LikelistActivity;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.TimelineActivity;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.provider.DBUtils;
import com.galranex.wawa.util.EmoticonsUtil;
import com.galranex.wawa.util.PreferencesUtil;
import com.galranex.wawa.view.LoginDialog;

import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Like, follow, comment, delete a comment, delete a post, see who liked. */
public class FeedActionJobsTest extends AppTestBase {

    @Test
    public void likeInFeedByDoubleTapThenUnlikeByButton() throws Exception {
        newUser();
        String text = "act like " + users;
        // The post belongs to the first new user.
        String post = newPost(text);
        // A second user views the feed, so the post is someone else's.
        MainActivity main = feedAs(newUser());
        View image = feedRow(main, text).findViewById(R.id.timeline_image);
        // Two clicks on the image make the double tap that likes the post.
        image.performClick();
        image.performClick();
        // The server's count is checked first; then the row is found again, because the list may
        // have rebuilt it.
        waitFor(() -> timeline(post).getIntValue("likedCount") == 1);
        waitFor(() -> "1".equals(text(feedRow(main, text), R.id.timeline_like_count)));
        feedRow(main, text).findViewById(R.id.timeline_like_btn).performClick();
        waitFor(() -> timeline(post).getIntValue("likedCount") == 0);
        waitFor(() -> "0".equals(text(feedRow(main, text), R.id.timeline_like_count)));
    }

    @Test
    public void followOwnerFromFeedRowThenUnfollow() throws Exception {
        newUser();
        String text = "act follow " + users;
        // The owner's id comes from the server's copy of the post.
        String owner = timeline(newPost(text)).getJSONObject("owner").getString("userID");
        MainActivity main = feedAs(newUser());
        ImageView follow = (ImageView) feedRow(main, text).findViewById(R.id.user_follow_button);
        assertEquals(R.drawable.btn_follow, shadowOf(follow.getDrawable()).getCreatedFromResId());
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.btn_unfollow);
        // Expects the viewer, the user just made, to be named "act" plus users.
        assertTrue(followerNames(owner).contains("act" + users));
        follow.performClick();
        waitFor(() -> shadowOf(follow.getDrawable()).getCreatedFromResId() == R.drawable.btn_follow);
        assertFalse(followerNames(owner).contains("act" + users));
    }

    @Test
    public void commentReplyAndEmoticonInDetail() throws Exception {
        newUser();
        // The owner's name is built before the second newUser changes users.
        String owner = "act" + users, text = "act comment " + users;
        String post = newPost(text);
        // Sent before the viewer signs in, so the comment is the author's, as the "@" hint checked
        // below confirms.
        comment(post, "作者说两句");
        TimelineActivity detail = detailAs(newUser(), text);
        commentRow(detail, "作者说两句");
        detail.findViewById(R.id.ivCommentEmoji).performClick();
        View panel = detail.findViewById(R.id.llEmoticons);
        // The grid fills after the panel opens, so both the grid and its children are awaited.
        waitFor(() -> panel.findViewById(R.id.emoticons_grid) != null
                && ((GridView) panel.findViewById(R.id.emoticons_grid)).getChildCount() > 0);
        ((GridView) panel.findViewById(R.id.emoticons_grid)).getChildAt(0).findViewById(R.id.item).performClick();
        // Empty text sends the chosen emoticon alone.
        send(detail, "");
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        // Two rows: the author's comment and, at row 0, the newer emoticon comment.
        waitFor(() -> list.getChildCount() == 2 && list.getChildAt(0).findViewById(R.id.gifImage).getVisibility() == View.VISIBLE);
        send(detail, "好看");
        commentRow(detail, "好看");
        commentRow(detail, "作者说两句").performClick();
        assertEquals("@" + owner, ((EditText) detail.findViewById(R.id.etComment)).getHint().toString());
        send(detail, "在哪买的");
        commentRow(detail, "回复 " + owner + "：在哪买的");
        JSONArray all = comments(post);
        // The server lists the four comments newest first: the reply, the text, the emoticon and
        // the author's comment.
        assertEquals(4, all.size());
        assertEquals("在哪买的", all.getJSONObject(0).getString("content"));
        assertEquals(owner, all.getJSONObject(0).getString("replyUserName"));
        assertEquals("好看", all.getJSONObject(1).getString("content"));
        // The emoticon comment stores the first emoticon's image name, not text.
        assertEquals(EmoticonsUtil.getInstance().getEmoticons().getImgName().get(0), all.getJSONObject(2).getString("content_emoji"));
    }

    @Test
    public void deleteMyCommentByLongPress() throws Exception {
        newUser();
        String text = "act uncomment " + users;
        String post = newPost(text);
        String me = newUser();
        // Made right after that user, so the comment is the viewer's own.
        comment(post, "说错了");
        TimelineActivity detail = detailAs(me, text);
        commentRow(detail, "说错了").performLongClick();
        // The dialog's second button confirms the delete.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        waitFor(() -> comments(post).isEmpty());
        RecyclerView list = (RecyclerView) detail.findViewById(R.id.recycler_view);
        waitFor(() -> list.getChildCount() == 0);
    }

    @Test
    public void deleteMyPostFromFeed() throws Exception {
        String me = newUser();
        String text = "act delete " + users;
        String post = newPost(text);
        MainActivity main = feedAs(me);
        // Waits until the post is cached in the local database, so its absence afterwards shows
        // the delete cleared the cache too.
        waitFor(() -> cached(main, post));
        // On one's own post this button offers delete.
        feedRow(main, text).findViewById(R.id.timeline_message_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        waitFor(() -> !texts(main.findViewById(R.id.share_list)).contains(text));
        assertFalse(cached(main, post));
        assertGone(post);
    }

    @Test
    public void plusNInDetailListsEveryLiker() throws Exception {
        newUser();
        String text = "act likers " + users;
        String post = newPost(text);
        List<String> likers = new ArrayList<>();
        for (int i = 0; i < 9; i++) {
            newUser();
            likers.add("act" + users);
            JSONObject body = new JSONObject();
            body.put("timeline_id", post);
            // Each new user likes the post through the client right after being made.
            call(c -> RequestClient.getInstance().postJson(NetConstants.URL_LIKE, new StringEntity(body.toJSONString()), c));
        }
        TimelineActivity detail = detailAs(newUser(), text);
        waitFor(() -> detail.findViewById(R.id.like_user_count) != null);
        ((View) detail.findViewById(R.id.like_user_count).getParent()).performClick();
        LikelistActivity list = next(LikelistActivity.class);
        ListView rows = (ListView) list.findViewById(R.id.like_list);
        // One row per liker.
        waitFor(() -> rows.getAdapter().getCount() == likers.size());
        // newest like first
        assertEquals(likers.get(likers.size() - 1), texts(rows.getChildAt(0)).get(0));
    }

    // ---------------------------------------------------------------- rules and error paths

    @Test
    public void anotherUsersPostOffersAMessageInsteadOfDelete() throws Exception {
        newUser();
        String text = "act notmine " + users;
        newPost(text);
        MainActivity main = feedAs(newUser());
        // On another user's post the same button opens a direct message and shows no dialog.
        feedRow(main, text).findViewById(R.id.timeline_message_btn).performClick();
        assertEquals(DirectMessageActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void deletingFromDetailClosesItAndFlagsTheDeletion() throws Exception {
        String me = newUser();
        String text = "act detail delete " + users;
        String post = newPost(text);
        TimelineActivity detail = detailAs(me, text);
        // The follow button is hidden on one's own post.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.user_follow_button).getVisibility());
        detail.findViewById(R.id.timeline_message_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        // Deleting from the detail closes it.
        waitFor(detail::isFinishing);
        assertTrue(PreferencesUtil.getBoolean("pref_is_delete_timeline", false));
        assertGone(post);
    }

    @Test
    public void anotherUsersCommentIsNotDeleted() throws Exception {
        newUser();
        String text = "act keep " + users;
        String post = newPost(text);
        comment(post, "别删我");
        TimelineActivity detail = detailAs(newUser(), text);
        commentRow(detail, "别删我").performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        // The delete of another user's comment is refused with FORBIDDEN and the comment stays on
        // the server and in the list.
        refused("FORBIDDEN");
        assertEquals(1, comments(post).size());
        commentRow(detail, "别删我");
    }

    @Test
    public void blankCommentIsRefusedAndTheBarStaysUsable() throws Exception {
        newUser();
        String text = "act blank " + users;
        String post = newPost(text);
        TimelineActivity detail = detailAs(newUser(), text);
        // Spaces alone are refused with BAD_REQUEST, yet send() still returns, because the bar
        // resets when the request ends.
        send(detail, "   ");
        refused("BAD_REQUEST");
        assertTrue(comments(post).isEmpty());
        send(detail, "第二次");
        commentRow(detail, "第二次");
        assertEquals(1, comments(post).size());
    }

    @Test
    public void likingSignedOutAsksToSignIn() throws Exception {
        newUser();
        String text = "act signed out " + users;
        String post = newPost(text);
        // Dropping the client's cookies signs it out.
        RequestClient.getInstance().clearCookie();
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MainActivity.startMainActivty(host);
        MainActivity main = next(MainActivity.class);
        feedRow(main, text).findViewById(R.id.timeline_like_btn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // No like reaches the server while signed out.
        assertEquals(0, timeline(post).getIntValue("likedCount"));
    }

    // ---------------------------------------------------------------- setup through the app's client

    /** Signs the user in through LoginUtil and opens the main screen on the feed. */
    private MainActivity feedAs(String mobile) {
        // signIn and startMainActivty both take an activity, so an empty one serves as host.
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(host, mobile, "act123");
        MainActivity.startMainActivty(host);
        return next(MainActivity.class);
    }

    /** Signs in and opens the detail of the feed post with this description from its row. */
    private TimelineActivity detailAs(String mobile, String description) {
        MainActivity main = feedAs(mobile);
        feedRow(main, description).findViewById(R.id.timeline_review_btn).performClick();
        return next(TimelineActivity.class);
    }

    /** Sends a comment from the detail's bar and waits for the request's end, which resets the bar. */
    private static void send(TimelineActivity detail, String text) {
        EditText input = (EditText) detail.findViewById(R.id.etComment);
        ImageView emoji = (ImageView) detail.findViewById(R.id.ivCommentEmoji);
        input.setText(text);
        detail.findViewById(R.id.send).performClick();
        // An empty field and the icon_face drawable show the request has ended, whether it
        // succeeded or was refused.
        waitFor(() -> input.getText().length() == 0 && shadowOf(emoji.getDrawable()).getCreatedFromResId() == R.drawable.icon_face);
    }

    private static View commentRow(TimelineActivity detail, String text) {
        return row((ViewGroup) detail.findViewById(R.id.recycler_view), text);
    }

    private static View feedRow(MainActivity main, String description) {
        return row((ViewGroup) main.findViewById(R.id.share_list), description);
    }

    /** The list's row showing this text, once it is there. */
    private static View row(ViewGroup list, String text) {
        // A one-element array lets the lambda hand back the row it found.
        View[] found = new View[1];
        waitFor(() -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (texts(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits until the app's client reports the server's refusal with this code. */
    private static void refused(String code) {
        // The client logs refusals under this tag as the error code followed by a colon.
        waitFor(() -> ShadowLog.getLogsForTag("HttpSuccessDelegator").stream().anyMatch(l -> l.msg.startsWith(code + ":")));
    }

    private static boolean cached(MainActivity main, String post) {
        // Only page 1 of the cached timelines is checked.
        for (Timeline t : DBUtils.loadTimelines(main, 1)) {
            if (post.equals(t.getTimelineID())) {
                return true;
            }
        }
        return false;
    }

    private static void assertGone(String post) throws Exception {
        // A deleted post's lookup answers with NOT_FOUND in errorResponse.
        assertEquals("NOT_FOUND", answer(c -> RequestClient.getInstance().get(NetConstants.URL_TIMELINE + "/" + post, c))
                .getJSONObject("errorResponse").getString("errCode"));
    }

    private static JSONObject timeline(String post) throws Exception {
        return call(c -> RequestClient.getInstance().get(NetConstants.URL_TIMELINE + "/" + post, c)).getJSONObject("timeline");
    }

    private static JSONArray comments(String post) throws Exception {
        return call(c -> RequestClient.getInstance().get(NetConstants.URL_COMMENTS + "?timeline_id=" + post, c))
                .getJSONArray("commentsList");
    }

    private static List<String> followerNames(String user) throws Exception {
        List<String> names = new ArrayList<>();
        // The user id is appended directly to the follower list url.
        for (Object u : call(c -> RequestClient.getInstance().get(NetConstants.URL_FOLLOWER_LIST + user, c)).getJSONArray("userList")) {
            names.add(((JSONObject) u).getString("userName"));
        }
        return names;
    }

    private static void comment(String post, String content) throws Exception {
        JSONObject body = new JSONObject();
        body.put("timeline_id", post);
        body.put("content", content);
        // The content is not ASCII, so the entity is encoded as UTF-8 rather than StringEntity's
        // ISO-8859-1 default.
        call(c -> RequestClient.getInstance().postJson(NetConstants.URL_POST_COMMENTS, new StringEntity(body.toJSONString(), "utf-8"), c));
    }}
