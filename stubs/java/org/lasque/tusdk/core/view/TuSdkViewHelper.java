// Stand-in for TuSDK's TuSdkViewHelper: a click listener that ignores repeated taps.
package org.lasque.tusdk.core.view;

import android.os.SystemClock;
import android.view.View;

public class TuSdkViewHelper {

    public static abstract class OnSafeClickListener implements View.OnClickListener {
        private long lastClick = -1000;

        @Override
        public final void onClick(View v) {
            long now = SystemClock.uptimeMillis();
            if (now - lastClick >= 500) {
                lastClick = now;
                onSafeClick(v);
            }
        }

        public abstract void onSafeClick(View v);
    }
}
