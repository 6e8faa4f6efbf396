// Stand-in for TuSDK's TuSdkHelperComponent: opens a TuFragment in its own activity.
package org.lasque.tusdk.modules.components;

import android.app.Activity;

import org.lasque.tusdk.core.type.ActivityAnimType;
import org.lasque.tusdk.impl.activity.TuFragment;
import org.lasque.tusdk.impl.activity.TuFragmentActivity;

public class TuSdkHelperComponent {
    private final Activity activity;

    public TuSdkHelperComponent(Activity activity) {
        this.activity = activity;
    }

    public void presentModalNavigationActivity(TuFragment fragment, boolean filpAction) {
        TuFragmentActivity.start(activity, fragment);
    }

    /** in: the current activity's animation, out: the new one's. */
    public void presentModalNavigationActivity(TuFragment fragment, ActivityAnimType in, ActivityAnimType out, boolean filpAction) {
        TuFragmentActivity.start(activity, fragment);
        activity.overridePendingTransition(out.getEnterAnim(), in.getExitAnim());
    }
}
