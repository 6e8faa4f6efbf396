/*
 * Drives the profile and social screens end to end under Robolectric: the Me tab, a user's post
 * grid, favourites, other users' homes, follow lists, blocking and browse permission. Each test
 * first builds its own data through the app's RequestClient singleton. Which user a helper call
 * acts for is whoever that client last signed in as, so the order of register, post, follow and
 * signInAs decides who does what. Screens are then started from intents captured by the
 * application or activity shadows. Their asynchronous server answers are polled with waitFor
 * before views are asserted.
 */
package com.galranex.wawa;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.activity.BlockActivity;
import com.galranex.wawa.activity.BrowsePermissionActivity;
import com.galranex.wawa.activity.DirectMessageActivity;
import com.galranex.wawa.activity.FavoriteListActivity;
import com.galranex.wawa.activity.FollowActivity;
import com.galranex.wawa.activity.FragmentMe;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.OtherHomeActivity;
import com.galranex.wawa.activity.PrivacyActivity;
import com.galranex.wawa.activity.RecommendActivity;
import com.galranex.wawa.activity.SettingActivity;
import com.galranex.wawa.activity.ShareListActivity;
import com.galranex.wawa.activity.TimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.view.LoginDialog;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;
import com.loopj.android.http.TextHttpResponseHandler;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapter;
import com.tonicartos.widget.stickygridheaders.StickyGridHeadersBaseAdapterWrapper;

import in.srain.cube.views.ptr.PtrFrameLayout;
import in.srain.cube.views.ptr.PtrUIHandler;
import in.srain.cube.views.ptr.indicator.PtrIndicator;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.List;
import java.util.function.Consumer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** My home, my posts and favourites, other users' homes, follows, blocks and privacy. */
public class PeopleJobsTest extends AppTestBase {

    /**
     * Image bytes uploaded both as every registered user's avatar and as every posted photo. Each
     * request wraps them in a new ByteArrayInputStream, so the one array is reused.
     */
    private static final byte[] PNG = Base64.getDecoder().decode(
            "iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAYAAAAfFcSJAAAADUlEQVR42mNkYPhfDwAChwGA60e6kgAAAABJRU5ErkJggg==");
    /**
     * Run-wide counter that register pre-increments to make each mobile number distinct. It is
     * never reset, so numbers stay distinct across tests too.
     */
    private static int seq;

    /** A user registered for one test, so that no other test's state shows up in its counts. */
    private static class Person {
        /**
         * Filled from userInfo.userID in the profile-edit answer inside register.
         */
        int id;
        /**
         * mobile is the sign-in name, always used with the password "pw1234". name is both the
         * profile name and the prefix of the profile description.
         */
        String mobile, name;
    }

    // ---------------------------------------------------------------- jobs

    @Test
    public void myHomeShowsCountsRowsAndUnreadSum() {
        // register leaves the client signed in as this user, so the next few calls act as 小美.
        Person me = register("小美");
        // post signs in as me again, so the favourite and notification calls below are still made
        // as me.
        post(me, "第一张");
        api(h -> RequestClient.getInstance().postFormParams(NetConstants.ADD_FAV_GIFT + "101", h));
        api(h -> RequestClient.getInstance().get(NetConstants.URL_SYS_NOTIFY_LIST + "?next_id=0&length=100", h));
        // From here on, the client acts as 小粉.
        register("小粉");
        // This follow is made by 小粉, which gives me the single fan expected below.
        follow(me);
        // The direct message likewise goes from 小粉 to me.
        api(h -> RequestClient.getInstance().postFormParams(NetConstants.URL_POST_NEW_DIRECT_MESSAGE + me.id,
                params("type", "1", "content", "你好"), h));

        FragmentMe home = openMe(me);
        View v = home.getView();
        // Both counts come from server answers, so the test waits for them together before the
        // synchronous asserts.
        waitFor(() -> "1".equals(text(v, R.id.tvFansNum)) && "2".equals(text(v, R.id.tvDirectMessagesNum)));
        assertEquals("0", text(v, R.id.tvFocusOnNum));
        assertEquals("0", text(v, R.id.tvPraiseNum));
        assertEquals("小美的简介", text(v, R.id.tvDesc));
        // the 1×1 avatar uploaded at registration, not the default picture
        ImageView avatar = (ImageView) v.findViewById(R.id.ivHeader);
        waitFor(() -> avatar.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) avatar.getDrawable()).getBitmap().getWidth() == 1);
        // texts flattens labels and counts in view order, giving one post and one favourite.
        List<String> rows = texts(v.findViewById(R.id.llParent));
        assertEquals("[分享, 1, 潮物, 1]", rows.toString());

        // rows and counts lead on: my posts, my favourites, my fans (with my name)
        ((ViewGroup) v.findViewById(R.id.llParent)).getChildAt(0).performClick();
        // The fragment's start lands on the application shadow rather than on an activity shadow.
        Intent shares = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareListActivity.class.getName(), shares.getComponent().getClassName());
        ((ViewGroup) v.findViewById(R.id.llParent)).getChildAt(1).performClick();
        next(FavoriteListActivity.class);
        v.findViewById(R.id.rlFans).performClick();
        Intent fans = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The fans intent carries my own name and id, which tells the follow screen whose list to
        // load.
        assertEquals("小美", fans.getStringExtra(FollowActivity.INTENT_USER_NAME));
        assertEquals(me.id, fans.getIntExtra(FollowActivity.INTENT_USER_ID, 0));
    }

    @Test
    public void meTabAsksToSignInFirst() {
        // Nobody signs in within this test before the tab tap.
        MainActivity main = mainWithFeed();
        main.findViewById(R.id.rbMe).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog() instanceof LoginDialog);
        // After the login prompt, the tab selection falls back to the share tab, and the Me
        // fragment is never attached.
        assertEquals(R.id.rbShare, ((RadioGroup) main.findViewById(R.id.rbMe).getParent()).getCheckedRadioButtonId());
        assertFalse(main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMe);
    }

    @Test
    public void myPostsByDateLoadMoreOpenAndReloadAfterDelete() {
        Person me = register("多图");
        // Twelve posts are one more page than the ten shown first, so load-more has two posts to
        // fetch.
        for (int i = 0; i < 12; i++) {
            post(me, "图" + i);
        }
        // The posts were made through the API client; the app itself still needs its own sign-in.
        signInAs(me);
        // A throwaway activity serves as the context. The started intent is then read back and
        // built into a controller, which is kept for the pause/resume below.
        ShareListActivity.toShareListActivity(plain(), me.id);
        ActivityController<ShareListActivity> c = Robolectric.buildActivity(ShareListActivity.class,
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()).setup();
        ShareListActivity list = c.get();
        GridView grid = (GridView) list.findViewById(R.id.gridView);
        // items unwraps the sticky-header wrapper, so this count excludes headers.
        waitFor(() -> items(grid).getCount() == 10);
        // one sticky header: today's date
        StickyGridHeadersBaseAdapter sticky = ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
        assertEquals(1, sticky.getNumHeaders());
        assertEquals(10, sticky.getCountForHeader(0));
        // Every post was made during this test, so all fall under a single header holding today's
        // date in the app's yyyy年MM月dd日 format.
        assertEquals("[" + new SimpleDateFormat("yyyy年MM月dd日").format(new Date()) + "]",
                texts(sticky.getHeaderView(0, null, grid)).toString());
        // Newest first: 图11 was posted last.
        assertEquals("图11", ((Timeline) items(grid).getItem(0)).getDescription());

        // scrollToEnd selects the last item and reports an idle scroll, which is expected to fetch
        // the remaining two posts.
        scrollToEnd(grid);
        waitFor(() -> items(grid).getCount() == 12);

        grid.performItemClick(grid.getChildAt(3), 3, grid.getAdapter().getItemId(3));
        Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(TimelineActivity.class.getName(), open.getComponent().getClassName());
        // The detail activity is built from the captured intent, because nothing starts it
        // automatically.
        TimelineActivity detail = Robolectric.buildActivity(TimelineActivity.class, open).setup().get();
        ViewPager pager = (ViewPager) detail.findViewById(R.id.timeline_pager);
        // instantiateItem returns the fragment for the current page, whose arguments hold the
        // Timeline it shows.
        Fragment page = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        assertEquals("图11", ((Timeline) page.getArguments().getSerializable("timeline")).getDescription());
        // Pairs with c.resume() below; the list is expected to reload its first page when it
        // resumes after the delete.
        c.pause();
        page.getView().findViewById(R.id.timeline_message_btn).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirm dialog's second button carries out the delete, and the detail screen then
        // finishes.
        confirm.findViewById(R.id.txtSecondBtn).performClick();
        waitFor(detail::isFinishing);
        c.resume();
        // the first page again, without the deleted post
        waitFor(() -> items(grid).getCount() == 10);
        assertEquals("图10", ((Timeline) items(grid).getItem(0)).getDescription());
    }

    @Test
    public void myFavouriteItemsOpenTheirPage() {
        Person me = register("收藏家");
        // The client is still signed in as me after register, so both gifts become my favourites.
        api(h -> RequestClient.getInstance().postFormParams(NetConstants.ADD_FAV_GIFT + "101", h));
        api(h -> RequestClient.getInstance().postFormParams(NetConstants.ADD_FAV_GIFT + "103", h));
        signInAs(me);
        FavoriteListActivity.toFavoriteListActivity(plain());
        FavoriteListActivity favs = next(FavoriteListActivity.class);
        ListView list = (ListView) favs.findViewById(R.id.fav_list);
        waitFor(() -> list.getAdapter().getCount() == 2);
        // The names appear in the list's own order.
        assertEquals("[链条小方包, 帆布托特包]", texts(list).toString());
        list.performItemClick(list.getChildAt(0), 0, 0);
        next(WebSharableActivity.class);
    }

    @Test
    public void otherHomeShowsProfileLoadsMorePostsAndFollows() {
        Person owner = register("博主");
        // Eleven posts: one beyond the first page of ten, so exactly one arrives on load-more.
        for (int i = 0; i < 11; i++) {
            post(owner, "博主图" + i);
        }
        // Registering the visitor moves the client's session to them; signInAs then signs the app
        // in too.
        Person me = register("访客");
        signInAs(me);
        OtherHomeActivity.toOtherHomeActivity(plain(), owner.id);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        View v = home.findViewById(R.id.llContent);
        GridView grid = (GridView) home.findViewById(R.id.gridView);
        // The title and the first page arrive by separate requests, so the test waits for both.
        waitFor(() -> "博主".equals(text(home.getWindow().getDecorView(), R.id.tvTitle)) && grid.getAdapter().getCount() == 10);
        assertEquals("博主的简介", text(v, R.id.tvDesc));
        assertEquals("0", text(v, R.id.tvFansNum));

        ScrollView scroll = (ScrollView) home.findViewById(R.id.scrollView);
        // The view is scrolled far past its content, then a touch release is sent there; load-more
        // is expected to start from that release at the bottom.
        scroll.scrollTo(0, 100000);
        long t = SystemClock.uptimeMillis();
        scroll.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 1, 1, 0));
        waitFor(() -> grid.getAdapter().getCount() == 11);

        View follow = home.findViewById(R.id.ivFollow);
        follow.performClick();
        // Once following, the button switches to the unfollow icon. followers then checks the
        // server from the visitor's session.
        waitFor(() -> icon(follow) == R.drawable.icon_unfollow);
        assertTrue(followers(owner).contains("访客"));
        follow.performClick();
        waitFor(() -> icon(follow) == R.drawable.icon_follow);
        // A second click reverses the follow, on screen and on the server.
        assertFalse(followers(owner).contains("访客"));

        home.findViewById(R.id.ivMessage).performClick();
        // Starts from an activity land on that activity's shadow, not the application's.
        Intent dm = shadowOf(home).getNextStartedActivity();
        assertEquals(DirectMessageActivity.class.getName(), dm.getComponent().getClassName());
        home.findViewById(R.id.rlFocusOn).performClick();
        Intent following = shadowOf(home).getNextStartedActivity();
        // The following count of another user opens the follow list as type "following", titled
        // with that user's name.
        assertEquals(FollowActivity.TYPE_FOLLOWING, following.getIntExtra(FollowActivity.INTENT_TYPE, 0));
        assertEquals("博主", following.getStringExtra(FollowActivity.INTENT_USER_NAME));
    }

    @Test
    public void messageAndMoreButtonsOfAHomeThatDidNotLoadDoNothing() {
        signInAs(register("访客"));
        // User 999999 is used as a home that does not load. After that, neither the message button
        // nor the title bar's right button starts anything.
        OtherHomeActivity.toOtherHomeActivity(plain(), 999999);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        home.findViewById(R.id.ivMessage).performClick();
        home.findViewById(R.id.titlebar_button_right).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void myOwnHomeFromAnAvatarIsMeWithBackArrow() {
        Person me = register("自己");
        signInAs(me);
        // Opening a home with my own id shows the Me fragment inside the home activity instead of
        // another user's profile.
        OtherHomeActivity.toOtherHomeActivity(plain(), me.id);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        waitFor(() -> home.getSupportFragmentManager().findFragmentById(R.id.llRoot) instanceof FragmentMe);
        View back = home.findViewById(R.id.ivLeft);
        assertEquals(View.VISIBLE, back.getVisibility());
        back.performClick();
        assertTrue(home.isFinishing());
    }

    @Test
    public void recommendedPostsOfAUser() {
        Person me = register("看推荐");
        signInAs(me);
        // User 3 is expected on the server as "Tom", with at least one recommended post.
        OtherHomeActivity.toOtherHomeActivity(plain(), 3);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        waitFor(() -> "Tom".equals(text(home.getWindow().getDecorView(), R.id.tvTitle)));
        // The count shown on the home is read first, so the recommend grid can be compared against
        // it.
        int shown = Integer.parseInt(text(home.findViewById(R.id.llContent), R.id.tvRecommendNum));
        home.findViewById(R.id.rlRecommend).performClick();
        RecommendActivity rec = next(RecommendActivity.class);
        GridView grid = (GridView) rec.findViewById(R.id.gridView);
        waitFor(() -> grid.getAdapter().getCount() == shown);
        // This keeps the count comparison from passing on two empty lists.
        assertTrue(shown > 0);
    }

    @Test
    public void followersAndFollowingListsFollowUnfollowAndOpenHomes() {
        // The fan is registered last, so follow(star) below is made by the fan.
        Person star = register("明星");
        Person me = register("粉丝");
        follow(star);
        signInAs(me);

        // my following (type 1): the star, unfollow and follow again from the row
        FollowActivity.toFollowActivity(plain(), me.id, me.name, FollowActivity.TYPE_FOLLOWING);
        FollowActivity following = next(FollowActivity.class);
        assertEquals(following.getString(R.string.me_following), text(following.getWindow().getDecorView(), R.id.tvTitle));
        ListView list = (ListView) following.findViewById(R.id.follow_list);
        waitFor(() -> list.getAdapter().getCount() == 1);
        assertEquals("[明星]", texts(list).toString());
        // Unfollowing from the row switches its icon to btn_follow. It also removes the fan from
        // the star's followers on the server.
        list.getChildAt(0).findViewById(R.id.ivFollow).performClick();
        waitFor(() -> icon(list.getChildAt(0).findViewById(R.id.ivFollow)) == R.drawable.btn_follow);
        assertFalse(followers(star).contains("粉丝"));
        list.getChildAt(0).findViewById(R.id.ivFollow).performClick();
        waitFor(() -> icon(list.getChildAt(0).findViewById(R.id.ivFollow)) == R.drawable.btn_unfollow);
        assertTrue(followers(star).contains("粉丝"));

        // the star's followers (type 2): me; my row opens my own home
        FollowActivity.toFollowActivity(plain(), star.id, star.name, FollowActivity.TYPE_FOLLOWER);
        FollowActivity fans = next(FollowActivity.class);
        assertEquals(fans.getString(R.string.other_follower), text(fans.getWindow().getDecorView(), R.id.tvTitle));
        ListView fanList = (ListView) fans.findViewById(R.id.follow_list);
        waitFor(() -> fanList.getAdapter().getCount() == 1);
        // The row holds the signed-in user, so the home intent marks the page as the user's own.
        fanList.getChildAt(0).findViewById(R.id.rlFollowItem).performClick();
        Intent self = shadowOf(fans).getNextStartedActivity();
        assertTrue(self.getBooleanExtra(OtherHomeActivity.INTENT_IS_SELF, false));

        // the star's row opens the star's home for a result; unfollowing there updates my list
        list.getChildAt(0).findViewById(R.id.rlFollowItem).performClick();
        Intent other = shadowOf(following).getNextStartedActivityForResult().intent;
        // The result-started intent is built by hand into the home activity.
        OtherHomeActivity home = Robolectric.buildActivity(OtherHomeActivity.class, other).setup().get();
        waitFor(() -> "明星".equals(text(home.getWindow().getDecorView(), R.id.tvTitle)));
        home.findViewById(R.id.ivFollow).performClick();
        waitFor(() -> icon(home.findViewById(R.id.ivFollow)) == R.drawable.icon_follow);
        assertFalse(followers(star).contains("粉丝"));
        // The result is handed back to the list by hand with the home's code and intent. The list
        // then shows the unfollow made on the home.
        home.finish();
        shadowOf(following).receiveResult(other, shadowOf(home).getResultCode(), shadowOf(home).getResultIntent());
        waitFor(() -> icon(list.getChildAt(0).findViewById(R.id.ivFollow)) == R.drawable.btn_follow);
    }

    @Test
    public void blockFromHomeListUnblockAndNotAllowedPane() {
        Person other = register("讨厌鬼");
        // A single post, so after unblocking the home's grid is expected to hold exactly one item.
        post(other, "讨厌鬼的图");
        Person me = register("拉黑者");
        signInAs(me);

        OtherHomeActivity.toOtherHomeActivity(plain(), other.id);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        waitFor(() -> "讨厌鬼".equals(text(home.getWindow().getDecorView(), R.id.tvTitle)));
        // The title bar's right button opens a menu dialog, whose first entry is the block action.
        home.findViewById(R.id.titlebar_button_right).performClick();
        TextView first = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtFisrtBtn);
        assertEquals(home.getString(R.string.alert_add_blocker), first.getText().toString());
        first.performClick();
        // Blocking asks again in an alert; its positive button sends the request, and the toast
        // names the blocked user.
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> home.getString(R.string.alert_add_blocker_toast, "讨厌鬼").equals(ShadowToast.getTextOfLatestToast()));

        // Me → settings → privacy → blocked users
        FragmentMe mine = openMe(me);
        mine.getView().findViewById(R.id.ivRight).performClick();
        SettingActivity settings = next(SettingActivity.class);
        settings.findViewById(R.id.ivSetup).performClick();
        PrivacyActivity privacy = next(PrivacyActivity.class);
        privacy.findViewById(R.id.blockes).performClick();
        // The block list's controller is kept so it can be paused and resumed once the unblock is
        // done.
        ActivityController<BlockActivity> c = Robolectric.buildActivity(BlockActivity.class,
                shadowOf(privacy).getNextStartedActivity()).setup();
        ListView blocked = (ListView) c.get().findViewById(R.id.block_list);
        waitFor(() -> blocked.getAdapter().getCount() == 1);
        assertEquals("[讨厌鬼]", texts(blocked).toString());

        // the row opens the home, whose posts are not allowed now; unblock there
        blocked.performItemClick(blocked.getChildAt(0), 0, 0);
        OtherHomeActivity again = next(OtherHomeActivity.class);
        waitFor(() -> again.findViewById(R.id.rlNotAllowed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, again.findViewById(R.id.gridView).getVisibility());
        waitFor(() -> "讨厌鬼".equals(text(again.getWindow().getDecorView(), R.id.tvTitle)));
        // The same menu entry now reads as unblock.
        again.findViewById(R.id.titlebar_button_right).performClick();
        TextView unblock = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.txtFisrtBtn);
        assertEquals(again.getString(R.string.alert_remove_blocker), unblock.getText().toString());
        unblock.performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> again.getString(R.string.alert_remove_blocker_toast, "讨厌鬼").equals(ShadowToast.getTextOfLatestToast()));
        // Pausing and resuming the block list makes it fetch again, and the unblocked user drops
        // out.
        c.pause().resume();
        waitFor(() -> blocked.getAdapter().getCount() == 0);
        // A fresh home of the unblocked user loads the one post with the pane hidden.
        OtherHomeActivity.toOtherHomeActivity(plain(), other.id);
        OtherHomeActivity after = next(OtherHomeActivity.class);
        waitFor(() -> ((GridView) after.findViewById(R.id.gridView)).getAdapter().getCount() == 1);
        assertEquals(View.GONE, after.findViewById(R.id.rlNotAllowed).getVisibility());
    }

    @Test
    public void browsePermissionHoldsOnServerAndHidesPostsFromOthers() {
        Person me = register("私密");
        post(me, "私密的图");
        signInAs(me);
        FragmentMe mine = openMe(me);
        mine.getView().findViewById(R.id.ivRight).performClick();
        next(SettingActivity.class).findViewById(R.id.ivSetup).performClick();
        next(PrivacyActivity.class).findViewById(R.id.browse_permission).performClick();
        BrowsePermissionActivity perm = next(BrowsePermissionActivity.class);
        RadioGroup group = (RadioGroup) perm.findViewById(R.id.radioGroup);
        // The screen starts with the choice loaded from the server, all visible for a new user.
        waitFor(() -> group.getCheckedRadioButtonId() == R.id.rbAllVisible);

        // unchanged: nothing is sent and the screen stays
        ShadowToast.reset();
        perm.findViewById(R.id.btnOk).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(perm.isFinishing());
        assertNull(ShadowToast.getTextOfLatestToast());

        ((RadioButton) perm.findViewById(R.id.rbOnlySelfVisible)).performClick();
        perm.findViewById(R.id.btnOk).performClick();
        waitFor(perm::isFinishing);
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // A new screen with no intent shows the choice saved on the server.
        BrowsePermissionActivity again = Robolectric.buildActivity(BrowsePermissionActivity.class).setup().get();
        RadioGroup group2 = (RadioGroup) again.findViewById(R.id.radioGroup);
        waitFor(() -> group2.getCheckedRadioButtonId() == R.id.rbOnlySelfVisible);

        // a refused change (the session is gone) shows the server's message and the saved choice again
        RequestClient.getInstance().clearCookie();
        ((RadioButton) again.findViewById(R.id.rbOnlyFriendsVisible)).performClick();
        again.findViewById(R.id.btnOk).performClick();
        waitFor(() -> "请先登录".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(R.id.rbOnlySelfVisible, group2.getCheckedRadioButtonId());
        assertFalse(again.isFinishing());

        // another user sees the "not allowed" pane
        Person visitor = register("路人");
        signInAs(visitor);
        OtherHomeActivity.toOtherHomeActivity(plain(), me.id);
        OtherHomeActivity home = next(OtherHomeActivity.class);
        waitFor(() -> home.findViewById(R.id.rlNotAllowed).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, home.findViewById(R.id.gridView).getVisibility());
    }

    // ---------------------------------------------------------------- helpers

    private static Activity plain() {
        // A bare activity used only as a context to start screens from. Its starts are read back
        // from the application shadow.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Signs in through the app, also when someone else is signed in. */
    private static void signInAs(Person p) {
        // Uses the same fixed password that register sets.
        signIn(plain(), p.mobile, "pw1234");
        // Waits until the app has stored this user. This matters when another user was signed in
        // before.
        waitFor(() -> AppInfoUtil.isSelfUserId(p.id));
    }

    /** Signs in and opens the Me tab of the main screen. */
    private FragmentMe openMe(Person me) {
        // If any user is already signed in, no new sign-in happens. The tab then shows whoever
        // that is, so callers sign in as me first when needed.
        if (!AppInfoUtil.isLogin()) {
            signInAs(me);
        }
        MainActivity main = mainWithFeed();
        main.findViewById(R.id.rbMe).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMe);
        return (FragmentMe) main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /**
     * The main screen once its feed has loaded, as the user sees it before tapping a tab (the feed
     * fragment's answers must not arrive after it has been replaced).
     */
    private static MainActivity mainWithFeed() {
        // The lifecycle is driven step by step, so the refresh listener is attached before the
        // activity becomes visible and its feed request finishes.
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class).create().start().postCreate(null).resume();
        // A one-slot array lets the anonymous handler set a flag the polling lambda reads.
        final boolean[] loaded = new boolean[1];
        ((PtrFrameLayout) c.get().findViewById(R.id.share_ptrframe)).addPtrUIHandler(new PtrUIHandler() {
            @Override
            public void onUIRefreshComplete(PtrFrameLayout frame) {
                // The feed's pull-to-refresh finishing marks the first load as done. The other
                // callbacks are not needed.
                loaded[0] = true;
            }

            @Override
            public void onUIReset(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshPrepare(PtrFrameLayout frame) {
            }

            @Override
            public void onUIRefreshBegin(PtrFrameLayout frame) {
            }

            @Override
            public void onUIPositionChange(PtrFrameLayout frame, boolean isUnderTouch, byte status, PtrIndicator indicator) {
            }
        });
        c.visible();
        waitFor(() -> {
            // Each poll advances the main looper by 100 ms, so delayed UI work such as the
            // refresh-complete callback gets to run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return loaded[0];
        });
        return c.get();
    }

    private static String text(View root, int id) {
        TextView tv = (TextView) root.findViewById(id);
        // Returns null when root has no view with that id.
        return tv == null ? null : tv.getText().toString();
    }

    /** The drawable resource an image view shows. */
    private static int icon(View image) {
        // The resource id the shadow recorded when the drawable was created from a resource.
        return shadowOf(((ImageView) image).getDrawable()).getCreatedFromResId();
    }

    private static ListAdapter items(GridView grid) {
        // Unwraps the sticky-header wrapper, so counts and items are the app's own adapter,
        // without headers.
        return (ListAdapter) ((StickyGridHeadersBaseAdapterWrapper) grid.getAdapter()).getWrappedAdapter();
    }

    private static void scrollToEnd(AbsListView list) {
        // The scroll listener is called directly with an idle state, because no real scroll
        // happens in the test. The looper is idled first so the selection is laid out.
        list.setSelection(list.getAdapter().getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(list).getOnScrollListener().onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Names on a user's followers list, as the server gives it to the app's client. */
    private static String followers(Person p) {
        // Returns the raw JSON answer; callers check whether a name appears in it. The request
        // runs with the client's current session.
        return api(h -> RequestClient.getInstance().get(NetConstants.URL_FOLLOWER_LIST + p.id + "?next_id=0&length=100", h));
    }

    /** Registers a user with a code and an avatar through the app's client; the client stays signed in as them. */
    private static Person register(String name) {
        Person p = new Person();
        // "1377" plus seq padded to seven digits gives an eleven-digit number, e.g. seq 3 →
        // "13770000003".
        p.mobile = "1377" + String.format("%07d", ++seq);
        p.name = name;
        // A registration code is requested first. The test server then reveals it through
        // vcodeFor, and the password is saved with it.
        api(h -> RequestClient.getInstance().get(NetConstants.URL_SEND_VCODE + "?action=reg&mobile=" + p.mobile, h));
        api(h -> RequestClient.getInstance().postJson(NetConstants.URL_SAVE_PASSWORD_REG + p.mobile,
                json("mobile", p.mobile, "vcode", server.vcodeFor(p.mobile), "password", "pw1234"), h));
        // The profile sets the name, a description of the name plus 的简介, and the image as the
        // avatar.
        RequestParams params = params("name", name, "description", name + "的简介");
        params.put("profile_img", new ByteArrayInputStream(PNG), "a.png", "image/png");
        String res = api(h -> RequestClient.getInstance().postFormParams(NetConstants.URL_EDIT_PROFILE, params, h));
        // The id comes from userInfo.userID in the profile answer.
        p.id = JSON.parseObject(res).getJSONObject("userInfo").getIntValue("userID");
        return p;
    }

    /** Posts a photo as the given user (the client signs in as them). */
    private static void post(Person as, String text) {
        // Signs in as the author before posting, which leaves the client signed in as them
        // afterwards.
        api(h -> RequestClient.getInstance().postJson(NetConstants.URL_SIGNIN,
                json("mobile", as.mobile, "password", "pw1234"), h));
        RequestParams params = params("description", text, "resp_version", "1.1");
        params.put("img", new ByteArrayInputStream(PNG), "p.png", "image/png");
        api(h -> RequestClient.getInstance().postFormParams(NetConstants.URL_TIMELINE, params, h));
    }

    /** The client's current user follows p. */
    private static void follow(Person p) {
        // The followed user's id is sent as a string field.
        api(h -> RequestClient.getInstance().postJson(NetConstants.URL_FOLLOW, json("user_id", "" + p.id), h));
    }

    private static RequestParams params(String... kv) {
        RequestParams params = new RequestParams();
        // Arguments are read as key/value pairs. An odd count throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            params.put(kv[i], kv[i + 1]);
        }
        return params;
    }

    private static StringEntity json(String... kv) {
        // LinkedHashMap keeps the fields in argument order in the JSON text.
        Map<String, String> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put(kv[i], kv[i + 1]);
        }
        try {
            return new StringEntity(JSON.toJSONString(m), "utf-8");
        } catch (UnsupportedEncodingException e) {
            // UTF-8 is always supported, so this branch is turned into an AssertionError rather
            // than a checked exception.
            throw new AssertionError(e);
        }
    }

    /** Runs one request of the app's client and returns its successful answer. */
    private static String api(Consumer<ResponseHandlerInterface> request) {
        // Filled by whichever callback fires; the polling lambda reads it.
        final String[] out = new String[1];
        request.accept(new TextHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, String body) {
                out[0] = body;
            }

            @Override
            public void onFailure(int status, Header[] headers, String body, Throwable error) {
                // A failure is recorded as text too, so the wait ends and the assertion message
                // shows the status and body.
                out[0] = "failed " + status + " " + body;
            }
        });
        waitFor(() -> out[0] != null);
        // Both outcomes end the wait. Only a body containing "success":true passes, so a result
        // like "failed 500 …" fails the test here.
        assertTrue(out[0], out[0].contains("\"success\":true"));
        return out[0];
    }
}
