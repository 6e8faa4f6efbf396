/*
 * Opens a notification's target page and then walks back along its chain of previous pages.
 * startNotificationRelay() puts the page and optional arguments into the Intent, and onCreate()
 * reads them back. Each onResume() opens the current page, records it as the page being returned
 * from and moves to its previous page. When the chain runs out, the relay finishes right after
 * opening the last page.
 */
package com.galranex.wawa.activity.notify;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.galranex.wawa.R;
import com.galranex.wawa.model.AppPage;

public class NotificationRelayActivity extends Activity {

    private static final String ARGS = "args";
    private static final String PAGE = "currentPage";

    private AppPage currentPage;
    private Object[] args;
    private AppPage backFromPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification_relay);
        loadArguments();
    }

    // Opens the current page, then steps back along the page chain on each resume
    @Override
    protected void onResume() {
        super.onResume();
        jumpToPage(currentPage);

        // Remember the page just opened and move on to its previous page
        backFromPage = currentPage;
        currentPage = currentPage.previousPage;
        if (currentPage == null)
            finish(); // exit
    }

    private void jumpToPage(AppPage page) {
        // backFromPage is null on the first jump and holds the page opened one resume earlier
        // after that.
        page.gotoPage(this, backFromPage, args);
    }

    private void loadArguments() {
        Intent intent = getIntent();
        currentPage = (AppPage)intent.getSerializableExtra(PAGE);
        args = (Object[])intent.getSerializableExtra(ARGS);
    }

    public static void startNotificationRelay(Context context, AppPage page, Object... args) {
        Intent intent = new Intent(context, NotificationRelayActivity.class);
        intent.putExtra(PAGE, page);
        // Without arguments no extra is stored, so args stays null in loadArguments().
        if (args != null)
            intent.putExtra(ARGS, args);
        // NEW_TASK lets a non-activity context start the relay, and CLEAR_TOP removes activities
        // above an existing relay in the task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}
