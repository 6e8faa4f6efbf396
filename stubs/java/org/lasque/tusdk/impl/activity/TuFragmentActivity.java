// Part of the TuSDK stand-in: the activity that shows one TuFragment (declare it in the manifest).
package org.lasque.tusdk.impl.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import java.util.HashMap;
import java.util.Map;

public class TuFragmentActivity extends FragmentActivity {
    private static final String EXTRA_FRAGMENT = "tusdk fragment";
    /** Fragments waiting for their activity; the caller has already set their delegates and data. */
    private static final Map<String, TuFragment> WAITING = new HashMap<String, TuFragment>();
    private static int lastKey;

    private TuFragment fragment;

    public static void start(Activity from, TuFragment fragment) {
        String key = String.valueOf(++lastKey);
        WAITING.put(key, fragment);
        from.startActivity(new Intent(from, TuFragmentActivity.class).putExtra(EXTRA_FRAGMENT, key));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragment = WAITING.remove(getIntent().getStringExtra(EXTRA_FRAGMENT));
        if (fragment == null) {
            // recreated: the fragment and its delegate are gone
            finish();
            return;
        }
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }

    @Override
    public void onBackPressed() {
        if (!fragment.onBackPressed()) {
            super.onBackPressed();
        }
    }
}
