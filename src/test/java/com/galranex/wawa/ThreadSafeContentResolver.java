package com.galranex.wawa;

import android.content.ContentResolver;
import android.database.ContentObserver;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowContentResolver;

/**
 * The host's part: Android lets any thread call notifyChange (the app's cache writes do, each on
 * its own thread), while Robolectric's record of notified URIs is a plain list.
 */
@Implements(ContentResolver.class)
public class ThreadSafeContentResolver extends ShadowContentResolver {

    @Implementation
    @Override
    protected synchronized void notifyChange(Uri uri, ContentObserver observer, boolean sync) {
        super.notifyChange(uri, observer, sync);
    }

    @Implementation
    @Override
    protected synchronized void notifyChange(Uri uri, ContentObserver observer) {
        super.notifyChange(uri, observer);
    }
}
