/*
 * Pages through one or more timelines in a ViewPager, one TimelineFragment per timeline. The
 * starter methods put either a TimelineList or a single Timeline into the intent, together with a
 * long start index. initData turns them into fragments that each receive the timeline and a
 * display mode, and initView attaches them and jumps to the start index. A fragment can report an
 * edited timeline through onTimelineUpdated, and finish returns it to the caller as the result
 * under EXTRA_TIMELINE. Back presses are first offered to the current fragment.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galranex.wawa.R;
import com.galranex.wawa.abs.FragmentAuthorizableActivity;
import com.galranex.wawa.model.Timeline;
import com.galranex.wawa.model.TimelineList;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TimelineActivity extends FragmentAuthorizableActivity implements ViewPager.OnPageChangeListener {

    public static final String TAG = "TimelineActivity";
    /**
     * Request code used by both startTimelineActivityForResult variants, for callers to match when
     * the result comes back.
     */
    public static final int REQUEST_CODE = 65249;
    public static final String EXTRA_LIST = "list";
    public static final String EXTRA_TIMELINE = "timeline";
    public static final String CUR = "index";
    private ViewPager viewPager;
    private FragmentAdapter adapter;
    /**
     * Index of the page to open first, kept as a long because every starter writes it with
     * putExtra(long).
     */
    private long current;
    private List<Timeline> timelines;
    /**
     * Passed to each fragment under "mode"; it depends only on whether there is more than one
     * timeline.
     */
    private int displaymode;
    private List<TimelineFragment> fragmentList;
    /**
     * Last timeline a fragment reported as changed; while null, finish sets no result.
     */
    private Timeline currentUpdatedTimeline;
    private TextView tvTitle;
    private ImageView ivLeft;
    private LinearLayout llLeft;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timeline);
        initData(getIntent());
        initView();
    }

    public void initData(Intent intent) {
        fragmentList = new ArrayList<TimelineFragment>();
        TimelineList data = (TimelineList) intent.getSerializableExtra(EXTRA_LIST);
        // A list extra takes priority; the single-timeline extra is read only when there is no
        // list, and it becomes a one-element list.
        if (data != null) {
            List<Timeline> list = data.getTimelineList();
            if (list != null)
                timelines = list;
        } else {
            Timeline tl = (Timeline) intent.getSerializableExtra(EXTRA_TIMELINE);
            if (tl != null) {
                timelines = Arrays.asList(tl);
            }
        }
        // Read back as a Long because every starter stores it with putExtra(long), then unboxed.
        current = (Long) intent.getSerializableExtra(CUR);

        // 1 shows the page number, 0 does not
        if (timelines.size() > 1) {
            displaymode = 1;
        } else {
            displaymode = 0;
        }
        // One fragment per timeline in list order, so pager positions match list indexes.
        for (Timeline tl : timelines) {
            TimelineFragment timelineFragment = new TimelineFragment();
            Bundle b = new Bundle();
            b.putSerializable("timeline", tl);
            b.putInt("mode", displaymode);
            timelineFragment.setArguments(b);
            fragmentList.add(timelineFragment);
        }

    }

    public void initView() {
        llLeft = (LinearLayout) findViewById(R.id.titlebar_button_left);
        ivLeft = (ImageView) findViewById(R.id.ivLeft);
        ivLeft.setImageResource(R.drawable.icon_back);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTitle.setText(getResources().getString(R.string.photos_for_details));
        llLeft.setOnClickListener(backListener);
        viewPager = (ViewPager) findViewById(R.id.timeline_pager);
        adapter = new FragmentAdapter(getSupportFragmentManager(), fragmentList);
        viewPager.setAdapter(adapter);
        // Jumps to the start index; the cast narrows the long, which the starters set from a list
        // position or 0.
        viewPager.setCurrentItem((int) current);
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int index) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }


    @Override
    public void onLoginSuccess() {

    }

    /**
     * FragmentStatePagerAdapter can destroy off-screen fragments and keep only their saved state;
     * getItem hands back the prebuilt instance from the list.
     */
    public class FragmentAdapter extends FragmentStatePagerAdapter {

        private List<TimelineFragment> fragments;

        public FragmentAdapter(FragmentManager fm, List<TimelineFragment> fragmentList) {
            super(fm);
            this.fragments = fragmentList;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

    }

    public static void startTimelineActivity(Context ctx, TimelineList timelines) {
        // Opens on the first item.
        startTimelineActivity(ctx, timelines, 0);
    }

    public static void startTimelineActivity(Context ctx, TimelineList timelines, long current) {
        Intent i = new Intent(ctx, TimelineActivity.class);
        i.putExtra(EXTRA_LIST, timelines);
        i.putExtra(CUR, current);
        ctx.startActivity(i);
    }

    /**
     * The single-timeline variants always start at index 0 and request a result, so the caller can
     * receive an edited timeline.
     */
    public static void startTimelineActivityForResult(Fragment fragment, Timeline timeline) {
        Intent i = new Intent(fragment.getActivity(), TimelineActivity.class);
        i.putExtra(EXTRA_TIMELINE, timeline);
        i.putExtra(CUR, (long) 0);
        fragment.startActivityForResult(i, REQUEST_CODE);
    }

    public static void startTimelineActivityForResult(Activity activity, Timeline timeline) {
        Intent i = new Intent(activity, TimelineActivity.class);
        i.putExtra(EXTRA_TIMELINE, timeline);
        i.putExtra(CUR, (long) 0);
        activity.startActivityForResult(i, REQUEST_CODE);
    }

    /**
     * Only the latest call is kept; earlier updates are overwritten.
     */
    public void onTimelineUpdated(Timeline tl) {
        currentUpdatedTimeline = tl;
    }

    @Override
    public void finish() {
        // The return inside try still runs finally, so super.finish always runs; with no update
        // the activity closes without setting a result.
        try {
            if (currentUpdatedTimeline == null) {
                return;
            }
            Intent intent = new Intent();
            intent.putExtra(TimelineActivity.EXTRA_TIMELINE, currentUpdatedTimeline);
            setResult(RESULT_OK, intent);
        } catch (Throwable t) {
            // A failure while building the result is logged and does not stop the activity from
            // closing.
            Log.d(TAG, "Failed to set activity result " + t.getMessage());
        } finally {
            super.finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Takes the list's fragment at the pager position; the activity closes only when that
        // fragment's onBackPressed returns true, and otherwise the press does nothing here.
        Fragment f = adapter.getItem(viewPager.getCurrentItem());
        if ((f instanceof TimelineFragment)) {
            if (((TimelineFragment) f).onBackPressed()) {
                finish();
            }
        }
    }
}
