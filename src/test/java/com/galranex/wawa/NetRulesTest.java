/*
 * Checks how RequestClient reports replies to a delegator: a parsed success, an error envelope, a
 * failed status and a non-JSON body. It also checks that the session cookie from sign-in travels
 * on requests until it is cleared. Every request goes through get, which records each callback in
 * order. For every request, get asserts one outcome followed by the finish call.
 */
package com.galranex.wawa;

import android.app.Activity;

import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.model.SystemConfResponse;
import com.galranex.wawa.net.HttpSuccessDelegator;
import com.galranex.wawa.net.NetConstants;
import com.galranex.wawa.net.RequestClient;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

/** The envelope and session rules of the net layer that every job rests on. */
public class NetRulesTest extends AppTestBase {

    /** What a delegator was told, in order. */
    private static class Recorder<T extends ServerResponse> extends HttpSuccessDelegator<T> {
        /**
         * Results, error responses and the marker "finish" share one list, so their order can be
         * checked.
         */
        final List<Object> calls = new ArrayList<>();

        Recorder(Class<T> type) {
            super(type, RuntimeEnvironment.getApplication());
        }

        @Override
        public void onSuccess(T result) {
            calls.add(result);
        }

        @Override
        public void onFailure(ErrorResponse response) {
            calls.add(response);
        }

        @Override
        public void onFinish() {
            calls.add("finish");
        }
    }

    private static <T extends ServerResponse> Recorder<T> get(String url, Class<T> type) {
        final Recorder<T> recorder = new Recorder<>(type);
        RequestClient.getInstance().get(url, recorder);
        // Waits until finish is recorded, then requires exactly two entries with finish last: one
        // outcome, never both, before onFinish.
        waitFor(() -> recorder.calls.contains("finish"));
        assertEquals(2, recorder.calls.size());
        assertEquals("finish", recorder.calls.get(1));
        return recorder;
    }

    @Test
    public void successEnvelopeIsParsedIntoTheModel() {
        SystemConfResponse conf = (SystemConfResponse) get(NetConstants.SYSTEM_CONF, SystemConfResponse.class).calls.get(0);
        assertNotNull(conf.getSystemInfo());
    }

    @Test
    public void errorEnvelopeFailedStatusAndNonJsonReachOnFailure() {
        // Without a signed-in session, the privacy-level URL must fail with code 401.
        ErrorResponse noSession = (ErrorResponse) get(NetConstants.URL_PRIVACY_LEVEL, ServerResponse.class).calls.get(0);
        assertEquals("401", noSession.getErrCode());
        // An unknown path must reach onFailure with NOT_FOUND.
        ErrorResponse notFound = (ErrorResponse) get(NetConstants.SYSTEM_CONF + "/none", ServerResponse.class).calls.get(0);
        assertEquals("NOT_FOUND", notFound.getErrCode());
        // An image path returns a body that isn't JSON, so the shared GENERAL_ERROR instance must
        // be passed, which is checked by identity.
        assertSame(ErrorResponse.GENERAL_ERROR, get(server.baseUrl() + "/img/banner/1.png", ServerResponse.class).calls.get(0));
    }

    @Test
    public void sessionCookieTravelsUntilCleared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        signIn(activity, "13800000003", "tom123");
        // The exact ServerResponse class, rather than ErrorResponse, shows the call succeeded with
        // the sign-in cookie.
        assertEquals(ServerResponse.class, get(NetConstants.URL_PRIVACY_LEVEL, ServerResponse.class).calls.get(0).getClass());
        RequestClient.getInstance().clearCookie();
        // Once the cookie is cleared, the same request fails again with 401.
        assertEquals("401", ((ErrorResponse) get(NetConstants.URL_PRIVACY_LEVEL, ServerResponse.class).calls.get(0)).getErrCode());
    }
}
