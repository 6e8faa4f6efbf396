/*
 * Sets up the splash activity under Robolectric, waits until it starts another activity, takes
 * that as MainActivity, then waits until the main window's text includes the seeded editor's name.
 */
package com.galranex.wawa;

import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.SplashActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import static org.junit.Assert.assertTrue;

public class StartTest extends AppTestBase {

    @Test
    public void launcherLeadsToMainScreenShowingTheFeed() {
        Robolectric.buildActivity(SplashActivity.class).setup();
        // Peeking reads the recorded start intent without removing it from the shadow's queue.
        waitFor(() -> shadowOfApp().peekNextStartedActivity() != null);
        final MainActivity main = next(MainActivity.class);
        // the newest post of the server's feed (seeded: the editor's), with its owner's name
        waitFor(() -> texts(main.getWindow().getDecorView()).contains("娃娃小编"));
    }

    /**
     * The application's shadow is where Robolectric records the activities started from it.
     */
    private static org.robolectric.shadows.ShadowApplication shadowOfApp() {
        return org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication());
    }
}
