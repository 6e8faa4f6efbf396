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

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.galranex.wawa.model.Login;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;
import com.galranex.wawa.server.WawaServer;
import com.galranex.wawa.util.AppInfoUtil;
import com.galranex.wawa.util.LoginUtil;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertTrue;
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

    /** Users registered by newUser() in this class's run; their mobiles and names number from it. */
    protected static int users;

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

    // ---------------------------------------------------------------- setup through the app's client

    /** Registers a new user with an avatar through the app's RequestClient, which keeps the session; returns the mobile. */
    protected static String newUser() throws Exception {
        users++;
        String mobile = String.format("1397%07d", users);
        call(c -> RequestClient.getInstance().get(NetConstants.URL_SEND_VCODE + "?action=reg&mobile=" + mobile, c));
        JSONObject body = new JSONObject();
        body.put("mobile", mobile);
        body.put("vcode", server.vcodeFor(mobile));
        body.put("password", "act123");
        call(c -> RequestClient.getInstance().postJson(NetConstants.URL_SAVE_PASSWORD_REG + mobile,
                new StringEntity(body.toJSONString(), "utf-8"), c));
        RequestParams p = new RequestParams();
        p.put("name", "act" + users);
        p.put("profile_img", image("/img/avatar/2.png"), "a.png", "image/png");
        call(c -> RequestClient.getInstance().postFormParams(NetConstants.URL_EDIT_PROFILE, p, c));
        return mobile;
    }

    /** Posts a photo as the client's current user; returns its id. */
    protected static String newPost(String description) throws Exception {
        RequestParams p = new RequestParams();
        p.put("img", image("/img/post/1.png"), "p.png", "image/png");
        p.put("description", description);
        p.put("resp_version", "1.1");
        return call(c -> RequestClient.getInstance().postFormParams(NetConstants.URL_TIMELINE, p, c))
                .getJSONObject("timeline").getString("timelineID");
    }

    protected static InputStream image(String path) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = new URL(server.baseUrl() + path).openStream()) {
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
        }
        return new ByteArrayInputStream(out.toByteArray());
    }

    protected interface Request {
        void send(AsyncHttpResponseHandler handler) throws Exception;
    }

    /** Sends a request through the app's client and returns the server's successful answer. */
    protected static JSONObject call(Request request) throws Exception {
        JSONObject answer = answer(request);
        assertTrue(answer.toJSONString(), answer.getBooleanValue("success"));
        return answer;
    }

    protected static JSONObject answer(Request request) throws Exception {
        JSONObject[] answer = new JSONObject[1];
        request.send(new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int status, Header[] headers, byte[] body) {
                answer[0] = JSON.parseObject(new String(body, StandardCharsets.UTF_8));
            }

            @Override
            public void onFailure(int status, Header[] headers, byte[] body, Throwable error) {
                answer[0] = JSON.parseObject(body == null ? "{}" : new String(body, StandardCharsets.UTF_8));
            }
        });
        waitFor(() -> answer[0] != null);
        return answer[0];
    }
}
