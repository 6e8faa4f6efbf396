/*
 * Covers the settings tasks: sending feedback, clearing the image and GIF caches, the hidden
 * log-export button, the release-notes dialog after start-up, and double back to exit. Most tests
 * sign in with fixed accounts and reach settings through settingsOf: the main screen, then the Me
 * tab, then its right icon. The release-notes test restores a static configuration in finally,
 * because later tests share it.
 */
package com.galranex.wawa;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;

import com.alibaba.fastjson.JSONObject;
import com.common.util.FileUtils;
import com.galranex.wawa.activity.FeedbackActivity;
import com.galranex.wawa.activity.FragmentMe;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.SettingActivity;
import com.galranex.wawa.activity.SplashActivity;
import com.galranex.wawa.util.SystemInfoHolder;
import com.galranex.wawa.view.ReleaseNotesDialog;
import com.nostra13.universalimageloader.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Feedback, clearing the cache, exporting logs, release notes, leaving the app. */
public class SettingsJobsTest extends AppTestBase {

    @Test
    public void sendFeedback() {
        SettingActivity settings = settingsOf("13800000004", "mia123");
        settings.findViewById(R.id.ivFeedback).performClick();
        FeedbackActivity feedback = next(FeedbackActivity.class);
        // nanoTime makes the text unique, so the last stored entry can be matched to this test.
        String text = "希望增加夜间模式 " + System.nanoTime();
        ((EditText) feedback.findViewById(R.id.etFeedback)).setText(text);
        feedback.findViewById(R.id.btnUpdate).performClick();
        waitFor(feedback::isFinishing);
        assertEquals("感谢您的反馈！", ShadowToast.getTextOfLatestToast());
        // The test server's stored feedback is read in order, and the last entry is taken as this
        // submission.
        List<JSONObject> kept = server.feedback();
        JSONObject last = kept.get(kept.size() - 1);
        assertEquals(text, last.getString("content"));
        // The account signed in above is expected to have user id 4.
        assertEquals(4, last.getIntValue("user_id"));
        assertEquals("Android", last.getString("platform"));
    }

    @Test
    public void clearImageAndGifCache() throws IOException {
        SettingActivity settings = settingsOf("13800000002", "lily123");
        File image = new File(StorageUtils.getCacheDirectory(settings), "cached-image");
        File gif = new File(FileUtils.getInst().getGifCachePath(), "sticker.gif");
        // createNewFile returns false for a file that already exists, so both files must be new
        // before the clear.
        assertTrue(image.createNewFile() && gif.createNewFile());
        settings.findViewById(R.id.ivFlush).performClick();
        assertFalse(image.exists());
        assertFalse(gif.exists());
        assertEquals("成功清理", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void exportLogButtonOnlyOnDevChannel() {
        SettingActivity settings = settingsOf("13800000002", "lily123");
        View button = settings.findViewById(R.id.log_button);
        // the manifest's channel is "official": the button stays hidden
        assertEquals(View.GONE, button.getVisibility());
        // its layout onClick reaches SettingActivity.exportLog; this host has no logcat to dump, so no logs.txt is written
        assertTrue(button.performClick());
    }

    @Test
    public void releaseNotesOpenTheDownloadPage() {
        try {
            // The test server is set to advertise this release. Start-up should then show the
            // notes dialog on the main screen.
            server.release("1.1.0");
            Robolectric.buildActivity(SplashActivity.class).setup();
            // The splash screen starts the main screen asynchronously, so the test waits for that
            // start.
            waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
            next(MainActivity.class);
            waitFor(() -> ShadowDialog.getLatestDialog() instanceof ReleaseNotesDialog);
            Dialog notes = ShadowDialog.getLatestDialog();
            List<String> rows = texts(notes.findViewById(R.id.releasenotes_container));
            assertEquals("1. 新增贴纸主题", rows.get(0));
            assertEquals("2. 修复已知问题", rows.get(1));
            // The download button opens a VIEW intent for the Uri the test server gave and
            // dismisses the dialog.
            notes.findViewById(R.id.releasenotes_download).performClick();
            Intent open = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, open.getAction());
            assertEquals(Uri.parse("http://www.app.example/download"), open.getData());
            assertFalse(notes.isShowing());
        } finally {
            // the configuration is static: later tests start without the upgrade hint
            SystemInfoHolder.SystemInfo = null;
        }
    }

    @Test
    public void backTwiceWithinTwoSecondsExits() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The test sleeps just past the two-second window before the first press, so that press
        // only shows the hint.
        Thread.sleep(2100);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals(main.getString(R.string.exit_hint), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        // The second press comes at once, inside the window, so the activity finishes.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertTrue(main.isFinishing());
    }

    /** Signs in, then Me tab → settings icon. */
    private static SettingActivity settingsOf(String mobile, String password) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // signIn is given the main screen as context; the Me tab is then opened once the fragment
        // is attached.
        signIn(main, mobile, password);
        main.findViewById(R.id.rbMe).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent) instanceof FragmentMe);
        Fragment me = main.getSupportFragmentManager().findFragmentById(R.id.realtabcontent);
        me.getView().findViewById(R.id.ivRight).performClick();
        return next(SettingActivity.class);
    }
}
