package com.galranex.wawa;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ConfigurationInfo;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.galranex.wawa.model.Login;
import com.galranex.wawa.server.WawaServer;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.LoginUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/**
 * Hosts the app in Robolectric against the server replacement, whose URL NetConstants reads
 * through the "wawa.server" setting.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {InstantScroller.class, ThreadSafeContentResolver.class})
public abstract class AppTestBase {

    protected static WawaServer server;

    private static volatile Throwable crash;

    @Before
    public void startServerAndDevice() {
        // A fresh server per test, on the port NetConstants already points at; the running one may
        // belong to another sandbox's class loader, so it is stopped through a plain Runnable.
        Runnable running = (Runnable) System.getProperties().get("wawa.server.stop");
        if (running != null) {
            running.run();
        }
        String url = System.getProperty("wawa.server");
        server = WawaServer.start(url == null ? 0 : Integer.parseInt(url.substring(url.lastIndexOf(':') + 1)));
        System.setProperty("wawa.server", server.baseUrl());
        System.getProperties().put("wawa.server.stop", (Runnable) server::stop);
        // A new process per test: no heartbeat of an earlier test's sign-in runs on, and the
        // receivers earlier screens never unregistered don't hear this test's local broadcasts.
        WawaApplication.stopHeartBeatTimer();
        WawaApplication.timer = null;
        try {
            Field localBroadcasts = LocalBroadcastManager.class.getDeclaredField("mInstance");
            localBroadcasts.setAccessible(true);
            localBroadcasts.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        // The host's part: a crash on another thread fails the test instead of ending the JVM.
        crash = null;
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash = e);
        ConfigurationInfo gl = new ConfigurationInfo();
        gl.reqGlEsVersion = 0x20000;
        ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
        shadowOf(am).setDeviceConfigurationInfo(gl);
    }

    @After
    public void noCrash() {
        if (crash != null) {
            throw new AssertionError("crashed on another thread", crash);
        }
    }

    /** Signs in through the app's own LoginUtil (as LoginActivity does) from the given screen. */
    public static void signIn(Activity from, String mobile, String password) {
        LoginUtil.sigin(from, Login.createMobileUser(mobile, password));
        waitFor(AppInfoUtil::isLogin);
    }

    /** Waits, as a user would, until the home feed has loaded its banners and posts. */
    public static void waitForFeed(Activity main) {
        ListView feed = (ListView) main.findViewById(R.id.share_list);
        waitFor(() -> feed == null || (feed.getHeaderViewsCount() > 0 && feed.getCount() > feed.getHeaderViewsCount()));
    }

    /** Runs the main looper, with short sleeps for the HTTP threads, until the condition holds. */
    public static void waitFor(Callable<Boolean> condition) {
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.call()) {
                if (System.currentTimeMillis() > end) {
                    fail("timed out waiting");
                }
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /** The next activity the app started, created and shown as the system would. */
    public static <T extends Activity> T next(Class<T> type) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (intent == null || !type.getName().equals(intent.getComponent().getClassName())) {
            fail("expected " + type.getSimpleName() + " to start, got " + intent);
        }
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The visible texts under a view, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                out.addAll(texts(group.getChildAt(i)));
            }
        }
        return out;
    }
}
