/*
 * Drives the app's account screens in Robolectric against the server replacement that AppTestBase
 * starts, clicking views and typing into fields as a user would, then checking toasts, dialogs,
 * started intents and AppInfoUtil's session. Several tests first click with fields empty to see
 * each validation toast in turn, then wait with waitFor for a server round trip. Screens the app
 * starts are taken off the shadow application's started list with next() or startedForResult(), so
 * a test must take the intents it causes in the order they were started. Activity results are
 * handed back by hand with receiveResult.
 */
package com.galranex.wawa;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.WebView;
import android.support.v4.app.Fragment;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.galranex.wawa.activity.EditInfoActivity;
import com.galranex.wawa.activity.ForgetPswActivity;
import com.galranex.wawa.activity.FragmentMe;
import com.galranex.wawa.activity.LoginActivity;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.RegistActivity;
import com.galranex.wawa.activity.SettingActivity;
import com.galranex.wawa.activity.WebActivity;
import com.galranex.wawa.model.Login;
import com.galranex.wawa.thirdparty.WeiboActivity;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.LoginUtil;
import com.galranex.wawa.view.LoginDialog;
import com.loopj.android.http.PersistentCookieStore;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Signing in (phone, Weibo, WeChat), registering, resetting the password, the profile, signing out. */
public class AccountJobsTest extends AppTestBase {

    /**
     * Unseeded, so newPhone() gives different numbers on each run.
     */
    private static final Random RANDOM = new Random();

    @Test
    public void signInWithPhoneFromMeTab() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Signed out, the Me tab offers the login dialog instead, and its phone entry starts
        // LoginActivity.
        loginDialogFromMeTab(main).findViewById(R.id.tvLoginByPhone).performClick();
        LoginActivity login = next(LoginActivity.class);

        // Empty fields are checked before any request: first the phone warning, then, once a phone
        // is typed, the password warning.
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_phone_waining), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPhone, "13800000002");
        click(login, R.id.btnLogin);
        assertEquals(login.getString(R.string.login_psw_warning), ShadowToast.getTextOfLatestToast());
        type(login, R.id.etPsw, "lily321");
        click(login, R.id.btnLogin);
        // The wrong password reaches the server and the rejection arrives later as a toast, so the
        // test waits for it, then checks that no session was made and the screen stayed open.
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppInfoUtil.isLogin());
        assertFalse(login.isFinishing());

        type(login, R.id.etPsw, "lily123");
        click(login, R.id.btnLogin);
        // On success LoginActivity finishes itself; the session is checked only after that.
        waitFor(login::isFinishing);
        assertTrue(AppInfoUtil.isLogin());
        // the Me tab now opens the signed-in user's page
        main.findViewById(R.id.rbMe).performClick();
        // The user page loads over the network, so the test waits until the window shows the text
        // expected for this seeded account.
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("爱穿搭的女孩"));
    }

    @Test
    public void blockedUserIsWarnedAndUserWithoutAvatarIsSentToProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        type(login, R.id.etPhone, "13800000005");
        type(login, R.id.etPsw, "ban123");
        click(login, R.id.btnLogin);
        // This seeded account is refused with an alert dialog rather than a toast; its message is
        // read through the dialog's shadow.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("该账号因违规已被封禁", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        assertFalse(AppInfoUtil.isLogin());
        assertFalse(login.isFinishing());

        // a phone registered without setting up its profile
        String phone = newPhone();
        // registerPhone stops at the profile screen, so this phone has a password but no avatar or
        // name; clearSession drops any session that step left.
        registerPhone(phone, "bare123");
        AppInfoUtil.clearSession();
        type(login, R.id.etPhone, phone);
        type(login, R.id.etPsw, "bare123");
        click(login, R.id.btnLogin);
        // Instead of finishing, login starts EditInfoActivity without the registration flag (the
        // extra, read with a default of true, must come back false), and no session is made.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        Intent edit = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(EditInfoActivity.class.getName(), edit.getComponent().getClassName());
        assertFalse(edit.getBooleanExtra(EditInfoActivity.Intent_ISREGIST, true));
        assertFalse(AppInfoUtil.isLogin());
    }

    @Test
    public void weiboSignInEndsWithoutTheWeiboApp() {
        LoginDialog dialog = loginDialogFromMeTab(Robolectric.buildActivity(MainActivity.class).setup().get());
        dialog.findViewById(R.id.llWeibo).performClick();
        // Clicking the entry closes the dialog and starts WeiboActivity, which then finishes on
        // its own, leaving the toast checked below and no session.
        assertFalse(dialog.isShowing());
        WeiboActivity weibo = next(WeiboActivity.class);
        waitFor(weibo::isFinishing);
        assertEquals("未安装微博客户端", ShadowToast.getTextOfLatestToast());
        assertFalse(AppInfoUtil.isLogin());
    }

    @Test
    public void weChatSignInEndsWithoutTheWeChatApp() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        // The llWeixin entry stays on LoginActivity: a toast appears, the screen keeps running and
        // no session is made.
        click(login, R.id.llWeixin);
        waitFor(() -> "未安装微信客户端".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppInfoUtil.isLogin());
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerWithPhoneAndCodeThenSetUpProfile() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvLoginRegist);
        // The registration intent is kept so RegistActivity's result can be fed back to login at
        // the end.
        Intent regIntent = startedForResult(login, RegistActivity.class);
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class, regIntent).setup().get();

        // The agreement link opens WebActivity; its title is checked, and the WebView's shadow
        // reports which page it was asked to load.
        click(reg, R.id.tvUserAgreement);
        WebActivity web = next(WebActivity.class);
        assertEquals("用户协议", text(web, R.id.tvTitle));
        assertEquals("http://web.example-maker.example/eula/eula_ios_zh_cn.html",
                shadowOf((WebView) web.findViewById(R.id.webView)).getLastLoadedUrl());

        // Asking for a code with no phone typed gives the phone warning; with a phone but no code,
        // Next gives the code warning.
        click(reg, R.id.btnGetVerificationCode);
        assertEquals(reg.getString(R.string.login_phone_waining), ShadowToast.getTextOfLatestToast());
        String phone = newPhone();
        type(reg, R.id.etPhone, phone);
        click(reg, R.id.btnNext);
        assertEquals(reg.getString(R.string.login_verification_code_warning), ShadowToast.getTextOfLatestToast());
        click(reg, R.id.btnGetVerificationCode);
        // The test waits for the button to stop being clickable before it reads the code the
        // server issued for this phone.
        waitFor(() -> !reg.findViewById(R.id.btnGetVerificationCode).isClickable());
        String code = server.vcodeFor(phone);
        // Picks a code that cannot match: 111111 if the real one is 000000, otherwise 000000; for
        // example a real code of 482913 makes it type 000000.
        type(reg, R.id.etVerificationCode, code.equals("000000") ? "111111" : "000000");
        type(reg, R.id.etNewPsw, "reg123");
        click(reg, R.id.btnNext);
        waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        // A rejected code must start no next screen, so nothing is queued on the application's
        // started list.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());

        type(reg, R.id.etVerificationCode, code);
        click(reg, R.id.btnNext);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Registration opens the profile screen for a result; startedForResult takes its intent
        // off both started lists, so later next() calls don't pick it up.
        Intent editIntent = startedForResult(reg, EditInfoActivity.class);
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, editIntent).setup().get();
        // The profile screen checks avatar, then nickname, then introduction; each step below
        // clears one warning and reaches the next.
        click(edit, R.id.btnRegist);
        assertEquals(edit.getString(R.string.login_thumbnail_warning), ShadowToast.getTextOfLatestToast());
        // pickFromGallery answers the pick request, and cropAvatar answers the crop request that
        // follows it, in that order.
        cropAvatar(edit, pickFromGallery(edit));
        click(edit, R.id.btnRegist);
        assertEquals(edit.getString(R.string.login_nickname_warning), ShadowToast.getTextOfLatestToast());
        // substring(7) keeps the last four digits of the 11-digit number, so 13912345678 gives
        // 5678 and the nickname is tied to the phone.
        type(edit, R.id.etNickname, "新人" + phone.substring(7));
        click(edit, R.id.btnRegist);
        assertEquals(edit.getString(R.string.login_introduction_warning), ShadowToast.getTextOfLatestToast());
        type(edit, R.id.etIntroducution, "刚来报到");
        click(edit, R.id.btnRegist);
        // Submitting the completed profile is what signs the new user in.
        waitFor(AppInfoUtil::isLogin);

        // RESULT_OK closes the registration and the login screens; the app goes on in MainActivity
        shadowOf(reg).receiveResult(editIntent, shadowOf(edit).getResultCode(), null);
        assertTrue(reg.isFinishing());
        shadowOf(login).receiveResult(regIntent, shadowOf(reg).getResultCode(), null);
        assertTrue(login.isFinishing());
        MainActivity main = next(MainActivity.class);
        // The session's user name is the nickname typed above, and the Me tab then shows the
        // introduction.
        assertEquals("新人" + phone.substring(7), AppInfoUtil.getUserInfoObject().getUserName());
        showMe(main);
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("刚来报到"));
    }

    @Test
    public void resetForgottenPassword() {
        String phone = newPhone();
        registerNewUser(phone, "旧密码123");
        AppInfoUtil.clearSession();

        // a password beyond Latin-1 is stored as typed, when registered and when reset
        signIn(Robolectric.buildActivity(Activity.class).setup().get(), phone, "旧密码123");
        AppInfoUtil.clearSession();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.tvForgetPsw);
        ForgetPswActivity forget = next(ForgetPswActivity.class);
        // Complete validates phone, then code, then new password; each missing field gives its
        // warning toast before any request.
        click(forget, R.id.btnComplete);
        assertEquals(forget.getString(R.string.login_phone_waining), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.etPhone, phone);
        click(forget, R.id.btnComplete);
        assertEquals(forget.getString(R.string.login_verification_code_warning), ShadowToast.getTextOfLatestToast());
        click(forget, R.id.btnGetVerificationCode);
        // Waits until the server has issued a code for this phone, then types that code.
        waitFor(() -> server.vcodeFor(phone) != null);
        type(forget, R.id.etVerificationCode, server.vcodeFor(phone));
        click(forget, R.id.btnComplete);
        assertEquals(forget.getString(R.string.login_psw_warning), ShadowToast.getTextOfLatestToast());
        type(forget, R.id.etNewPsw, "新密码456");
        click(forget, R.id.btnComplete);
        // ForgetPswActivity finishes itself once the reset succeeds.
        waitFor(forget::isFinishing);

        // LoginUtil.sigin is called directly, because signIn would time out and fail waiting for a
        // session the old password must not give.
        LoginUtil.sigin(login, Login.createMobileUser(phone, "旧密码123"));
        waitFor(() -> "手机号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(AppInfoUtil.isLogin());
        // The same login screen then accepts the new password and finishes.
        signIn(login, phone, "新密码456");
        waitFor(login::isFinishing);
    }

    @Test
    public void editProfileFromSettings() throws Exception {
        String phone = newPhone();
        MainActivity main = registerNewUser(phone, "pro123");
        SettingActivity settings = openSettings(main);
        click(settings, R.id.ivPortfolio);
        EditInfoActivity edit = next(EditInfoActivity.class);
        // registerNewUser set this nickname, so the profile screen opens filled with the current
        // user's data.
        assertEquals("用户" + phone.substring(7), text(edit, R.id.etNickname));

        // An emptied nickname blocks the update with the nickname warning.
        type(edit, R.id.etNickname, "");
        click(edit, R.id.btnUpdate);
        assertEquals(edit.getString(R.string.login_nickname_warning), ShadowToast.getTextOfLatestToast());
        // the avatar from the camera, cut by the crop screen
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        MediaHost.install();
        click(edit, R.id.ivUserImage);
        // The camera is the first button of the avatar chooser; pickFromGallery uses the second.
        ShadowDialog.getLatestDialog().findViewById(R.id.txtFisrtBtn).performClick();
        Intent camera = startedForResult(edit, null);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The app names its output file in EXTRA_OUTPUT; the test plays the camera by writing a
        // blue 200x200 JPEG there before answering RESULT_OK.
        Uri shot = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        try (FileOutputStream out = new FileOutputStream(shot.getPath())) {
            picture(Color.BLUE).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        shadowOf(edit).receiveResult(camera, Activity.RESULT_OK, null);
        // The crop request must carry the shot's Uri; cropAvatar checks it and returns the file
        // the app saved.
        File avatar = cropAvatar(edit, shot);

        type(edit, R.id.etNickname, "改名" + phone.substring(7));
        type(edit, R.id.etIntroducution, "新的简介");
        click(edit, R.id.btnUpdate);
        // After the update the app starts MainActivity again, and the new introduction is awaited
        // on that new instance's Me tab.
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        MainActivity again = next(MainActivity.class);
        showMe(again);
        waitFor(() -> texts(again.getWindow().getDecorView()).contains("新的简介"));
        assertEquals("改名" + phone.substring(7), AppInfoUtil.getUserInfoObject().getUserName());
        // the server serves the cropped picture as the new avatar
        try (InputStream in = new URL(AppInfoUtil.getUserInfoObject().getProfileImgURL()).openStream()) {
            // Byte-for-byte equality shows the server stored the red cropped file rather than the
            // blue camera shot.
            assertArrayEquals(Files.readAllBytes(avatar.toPath()), readAll(in));
        }
    }

    @Test
    public void signOutFromSettingsThenSameButtonOffersSignIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        signIn(main, "13800000003", "tom123");
        SettingActivity settings = openSettings(main);
        assertEquals(settings.getString(R.string.setting_quit), text(settings, R.id.tvQuit));
        // A non-empty cookie store before sign-out gives the later isEmpty check its meaning.
        assertFalse(new PersistentCookieStore(settings).getCookies().isEmpty());

        click(settings, R.id.ivQuit);
        // The session and then the button label are each awaited, since both change only after the
        // sign-out is handled.
        waitFor(() -> !AppInfoUtil.isLogin());
        waitFor(() -> settings.getString(R.string.login).equals(text(settings, R.id.tvQuit)));
        assertNull(AppInfoUtil.getUserInfoObject());
        assertTrue(new PersistentCookieStore(settings).getCookies().isEmpty());
        // Sign-out also has to cancel the application's timer, which the shadow reports.
        assertTrue(shadowOf(WawaApplication.timer).isCancelled());

        // Signed out, the same ivQuit button creates and shows a new LoginDialog; comparing with
        // the earlier INSTANCE tells it from an old one.
        LoginDialog before = LoginDialog.INSTANCE;
        click(settings, R.id.ivQuit);
        assertTrue(LoginDialog.INSTANCE != before && LoginDialog.INSTANCE.isShowing());
    }

    // ------------------------------------------------------------------ helpers

    /** A full registration through RegistActivity and EditInfoActivity; the user ends signed in on MainActivity. */
    private MainActivity registerNewUser(String phone, String password) {
        // Builds the profile screen from the intent registerPhone returns, then fills every field
        // so the Regist click passes each check.
        EditInfoActivity edit = Robolectric.buildActivity(EditInfoActivity.class, registerPhone(phone, password)).setup().get();
        cropAvatar(edit, pickFromGallery(edit));
        type(edit, R.id.etNickname, "用户" + phone.substring(7));
        type(edit, R.id.etIntroducution, "你好");
        click(edit, R.id.btnRegist);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // next() fails the test unless MainActivity is the next started screen.
        return next(MainActivity.class);
    }

    /** RegistActivity's part of a registration; returns the intent of the profile screen it opens. */
    private static Intent registerPhone(String phone, String password) {
        RegistActivity reg = Robolectric.buildActivity(RegistActivity.class).setup().get();
        type(reg, R.id.etPhone, phone);
        click(reg, R.id.btnGetVerificationCode);
        // Waits until the server has issued a code for this phone before typing it.
        waitFor(() -> server.vcodeFor(phone) != null);
        type(reg, R.id.etVerificationCode, server.vcodeFor(phone));
        type(reg, R.id.etNewPsw, password);
        click(reg, R.id.btnNext);
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // Also asserts that the screen started for a result is EditInfoActivity.
        return startedForResult(reg, EditInfoActivity.class);
    }

    private static Uri pickFromGallery(EditInfoActivity edit) {
        // Opens the avatar chooser, takes its second button and checks that a pick request was
        // started before answering it.
        click(edit, R.id.ivUserImage);
        ShadowDialog.getLatestDialog().findViewById(R.id.txtSecondBtn).performClick();
        Intent pick = startedForResult(edit, null);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The Uri is fixed; later it only has to equal the data of the crop request.
        Uri photo = Uri.parse("content://media/external/images/media/7");
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        return photo;
    }

    /** Answers the crop request for the given photo with a 200x200 picture, as the crop screen does; returns the file the app keeps. */
    private static File cropAvatar(EditInfoActivity edit, Uri photo) {
        // The crop request is the next for-result start after the pick or camera answer; null
        // skips the component check, as the request is matched by action.
        Intent crop = startedForResult(edit, null);
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(photo, crop.getData());
        // Only outputX is checked; 200 is also the size of the picture returned below.
        assertEquals(200, crop.getIntExtra("outputX", 0));
        // The cropped bitmap comes back inline in the "data" extra, and the app writes it to the
        // cache file checked next.
        shadowOf(edit).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", picture(Color.RED)));
        File saved = new File(Environment.getExternalStorageDirectory(), "Android/data/com.galranex.wawa.activity/cache/wawa_profile");
        // No waitFor here, so the file must already be written when receiveResult returns.
        assertTrue(saved.length() > 0);
        return saved;
    }

    /** Signed out, the Me tab stays on the feed and offers the login dialog instead. */
    private static LoginDialog loginDialogFromMeTab(MainActivity main) {
        // Keeping the earlier INSTANCE lets the check tell a newly shown dialog from one left
        // over.
        LoginDialog before = LoginDialog.INSTANCE;
        main.findViewById(R.id.rbMe).performClick();
        // rbShare still checked shows the switch to the Me tab was refused while signed out.
        assertTrue(((RadioButton) main.findViewById(R.id.rbShare)).isChecked());
        assertTrue(LoginDialog.INSTANCE != before && LoginDialog.INSTANCE.isShowing());
        return LoginDialog.INSTANCE;
    }

    private static SettingActivity openSettings(MainActivity main) {
        Fragment me = showMe(main);
        // The ivRight view of the Me fragment opens settings.
        me.getView().findViewById(R.id.ivRight).performClick();
        return next(SettingActivity.class);
    }

    private static Fragment showMe(MainActivity main) {
        // The feed must finish loading before the tab switch; the fragment swap is then awaited,
        // since fragment transactions run later on the main looper.
        waitForFeed(main);
        main.findViewById(R.id.rbMe).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMe);
        return main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
    }

    /** The intent the activity just started for a result (of the given screen, if named), taken off both lists. */
    private static Intent startedForResult(Activity from, Class<? extends Activity> type) {
        // The start is recorded on the activity and on the application; both copies are popped, or
        // a later next() would receive this intent.
        Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
        shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // A null type is for requests matched by action (camera, pick, crop), whose intents have
        // no component to compare.
        if (type != null) {
            assertEquals(type.getName(), intent.getComponent().getClassName());
        }
        return intent;
    }

    private static Bitmap picture(int color) {
        // The 200x200 size matches the crop size the app asks for; eraseColor fills every pixel,
        // so different colors give different images.
        Bitmap b = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        return b;
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Copies chunks until read returns -1 at end of stream; only the n bytes read each time
        // are written.
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static String newPhone() {
        // 10000000 + nextInt(90000000) spans 10000000 to 99999999, always eight digits, so the
        // number has eleven; nextInt giving 2345678 yields 13912345678.
        return "139" + (10000000 + RANDOM.nextInt(90000000));
    }

    /**
     * Sets the text directly, with no focus or key events; text watchers on the field still run.
     */
    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static String text(Activity a, int id) {
        // EditText passes this cast too, since it extends TextView.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void click(Activity a, int id) {
        // performClick runs the click listener at once on the calling thread; a missing id makes
        // findViewById return null and this throws.
        a.findViewById(id).performClick();
    }
}
