/*
 * Support-library FragmentActivity counterpart of AuthorizableActivity, holding a login receiver
 * for its whole lifetime; onLoginSuccess is not implemented here.
 */
package com.galranex.wawa.abs;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.galranex.wawa.Events;

/**
 * FragmentActivity that gets onLoginSuccess() when LoginUtil announces Events.LOGIN_EVENT.
 */
public abstract class FragmentAuthorizableActivity extends FragmentActivity implements IAuthorizable {

    private final BroadcastReceiver loginReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            onLoginSuccess();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // From here until onDestroy every login broadcast calls onLoginSuccess, even while the
        // activity is in the background.
        Events.registerEvent(Events.LOGIN_EVENT, loginReceiver);
    }

    @Override
    protected void onDestroy() {
        // Unregisters before the superclass teardown runs, so no broadcast reaches the activity
        // during it.
        Events.unregisterEvent(loginReceiver);
        super.onDestroy();
    }
}
