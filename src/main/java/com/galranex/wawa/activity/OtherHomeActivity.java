/*
 * Shows a user's home page: FragmentMe in self mode when isSelf is set, otherwise
 * OtherHomeFragment for the given user id, placed in llRoot. Callers launch it directly, or for a
 * result with REQUEST_CODE_FOLLOW_STATUS_UPDATED. notifyFollowStatusUpdated records a follow
 * change, and finish returns it as a RESULT_OK with the status and user id only when the status
 * changed from -2.
 */
package com.galranex.wawa.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import com.galranex.wawa.R;
import com.galranex.wawa.abs.FragmentAuthorizableActivity;
import com.galranex.wawa.util.AppInfoUtil;

public class OtherHomeActivity extends FragmentAuthorizableActivity {

    /**
     * Request code used by both for-result launchers; callers compare against it in
     * onActivityResult.
     */
    public static final int REQUEST_CODE_FOLLOW_STATUS_UPDATED = 0xFEED;
    public static final String INTENT_FOLLOW_STATUS = "intent_status";
    public static final String INTENT_IS_SELF = "intent_is_self";
    public static final String INTENT_USER_ID = "intent_user_id";

    // 如果无关注关系更新，则会返回-2，代表未改变
    // 若有关注关系变更，该变量为关注状态
    private int followStatus = -2;
    private int userId = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_other_home);
        initView();
    }

    /**
     * 根据userId是否为当前用户决定isSelf，转入对应的fragment
     * 
     * @param ctx
     * @param userId
     */
    public static void toOtherHomeActivity(Context ctx, int userId) {
        // Whether the id belongs to the current user decides which fragment is shown.
        boolean isSelf = AppInfoUtil.isSelfUserId(userId);
        toOtherHomeActivity(ctx, isSelf, userId);
    }

    public static void toOtherHomeActivity(Context ctx, boolean isSelf, int userId) {
        Intent i = new Intent(ctx, OtherHomeActivity.class);
        i.putExtra(INTENT_IS_SELF, isSelf);
        i.putExtra(INTENT_USER_ID, userId);
        ctx.startActivity(i);
    }

    /**
     * 以startActivityForResult打开他人主页，关注状态有更改时通过结果返回。
     * @param from
     * @param userId
     */
    public static void toOtherHomeActivityForResult(Activity from, int userId) {
        Intent i = new Intent(from, OtherHomeActivity.class);
        i.putExtra(INTENT_IS_SELF, false);
        i.putExtra(INTENT_USER_ID, userId);
        from.startActivityForResult(i, REQUEST_CODE_FOLLOW_STATUS_UPDATED);
    }

    public static void toOtherHomeActivityForResult(Fragment from, int userId) {
        Intent i = new Intent(from.getActivity(), OtherHomeActivity.class);
        i.putExtra(INTENT_IS_SELF, false);
        i.putExtra(INTENT_USER_ID, userId);
        from.startActivityForResult(i, REQUEST_CODE_FOLLOW_STATUS_UPDATED);

    }

    /**
     * 通过getIntent()取参数，对对应的fragment进行填充数据。
     */
    private void initView() {
        // The user id defaults to 0 when no extra is present.
        userId = getIntent().getIntExtra(INTENT_USER_ID, 0);
        boolean isSelf = getIntent().getBooleanExtra(INTENT_IS_SELF, false);

        FragmentManager manager = getSupportFragmentManager();
        if (isSelf) {
            FragmentMe fragment = FragmentMe.newInstance(true);
            manager.beginTransaction().replace(R.id.llRoot, fragment).commitAllowingStateLoss();
        } else {
            OtherHomeFragment fragment = OtherHomeFragment.newInstance(userId);
            manager.beginTransaction().replace(R.id.llRoot, fragment).commitAllowingStateLoss();
        }
    }

    @Override
    public void onLoginSuccess() {

    }

    /**
     * Any value other than -2 marks a change that finish will return to the caller.
     */
    public void notifyFollowStatusUpdated(int followStatus) {
        this.followStatus = followStatus;
    }

    @Override
    public void finish() {
        try {
            // Unchanged status sets no result, so the caller gets the default result; the finally
            // block still closes the activity.
            if (followStatus == -2) {
                return ;
            }

            Intent intent = new Intent();
            intent.putExtra(INTENT_FOLLOW_STATUS, followStatus);
            intent.putExtra(INTENT_USER_ID, userId);
            setResult(RESULT_OK, intent);
        } finally {
            super.finish();
        }
    }
}
