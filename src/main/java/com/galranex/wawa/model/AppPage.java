/*
 * Names the in-app destinations a notification can lead to. Each constant carries the page it
 * returns to and the bottom tab to select, and overrides gotoPage to start its own screen. Callers
 * turn an integer code into a constant with valueOf(int) and then call gotoPage, passing in args
 * the extra objects that constant expects. Every constant except RecommendTabPage lists
 * RecommendTabPage as its previous page, and RecommendTabPage itself has none.
 */
package com.galranex.wawa.model;

import android.app.Activity;
import android.content.Context;

import com.galranex.wawa.R;
import com.galranex.wawa.activity.MainActivity;
import com.galranex.wawa.activity.MessageInfoActivity;
import com.galranex.wawa.activity.TopicTimelineActivity;
import com.galranex.wawa.activity.WebSharableActivity;
import com.galranex.wawa.listener.SysNotifyJumpListener;
import com.galranex.wawa.model.event.Event;
import com.galranex.wawa.util.AppInfoUtil;

/**
 * Description: 应用程序页面跳转。
 *
 */
public enum  AppPage {
    RecommendTabPage(null, R.id.rbShare) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            // With no from page tabId stays 0; otherwise the main screen opens on the tab of the
            // page being returned from, e.g. from = DirectMessagePage gives R.id.rbMe.
            int tabId = 0;

            if (from != null) {
                tabId = from.locatedMainTabId;
            }

            MainActivity.showMainActivtyFromNotification(context, tabId);
        }
    },

    DirectMessagePage(RecommendTabPage, R.id.rbMe) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            MessageInfoActivity.toMessageInfoActivity(context, MessageInfoActivity.TYPE_MESSAGE_PRIVATE);
        }
    },

    NewFollowingPage(RecommendTabPage, R.id.rbMe) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            SignInResponse.UserInfo cachedUserInfo = AppInfoUtil.getUserInfoObject();

            // Without a cached signed-in user there is no user ID for the follower list, so the
            // main screen opens instead, still on the tab of from.
            if (cachedUserInfo == null) {
                RecommendTabPage.gotoPage(context, from);
                return;
            }

            MessageInfoActivity.toMessageInfoActivity(context, MessageInfoActivity.TYPE_MESSAGE_NEW_FANS, cachedUserInfo.getUserID());
        }
    },
    
    NewCommentsPage(RecommendTabPage, R.id.rbMe) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            MessageInfoActivity.toMessageInfoActivity(context, MessageInfoActivity.TYPE_MESSAGE_COMMENTS);
        }
    },

    BannerPage(RecommendTabPage, R.id.rbShare) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            // args[0] must be a TopBanner; nothing opens when its topic timeline object is null.
            TopBanner banner = (TopBanner) args[0];

            if (banner.getTopicTimelineObject() != null) {
                TopicTimelineActivity.showTopicBannerActivity(context, banner);
            }
        }
    },

    GiftPage(RecommendTabPage, R.id.rbFashion) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            // args[0] must be an Event; a null event opens nothing, and the context is cast to
            // Activity, so an Activity context is required.
            Event event = (Event) args[0];

            if (event != null) {
                WebSharableActivity.showEvent((Activity) context, event);
            }
        }
    },

    ExpertPage(RecommendTabPage, R.id.rbExpert) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            // Same handling as GiftPage; only the bottom tab differs.
            Event event = (Event) args[0];

            if (event != null) {
                WebSharableActivity.showEvent((Activity) context, event);
            }
        }
    },

    SysNotifyPage(RecommendTabPage, R.id.rbShare) {
        @Override
        public void gotoPage(Context context, AppPage from, Object... args) {
            // args[0] must be a SysNotify; routing by its object type is left to
            // SysNotifyJumpListener.
            SysNotify sysNotify = (SysNotify) args[0];

            SysNotifyJumpListener.jumpAccordingToSysNotifyType(context, sysNotify);
        }
    };

    /** 前一个页面 */
    public final AppPage previousPage;

    /** 跳转后底栏TAB */
    public final int locatedMainTabId;

    /**
     * RecommendTabPage is declared first because later constants pass it to this constructor, and
     * a constant cannot refer to one declared after it.
     */
    AppPage(AppPage previousPage, int locatedMainTabId) {
        this.previousPage = previousPage;
        this.locatedMainTabId = locatedMainTabId;
    }

    /**  将整型转换为枚举对象 */
    public static AppPage valueOf(int pageNum) {
        // Overloads the built-in valueOf(String): 0 gives DirectMessagePage, 1 NewFollowingPage, 2
        // NewCommentsPage, and any other number, including negatives, gives RecommendTabPage.
        switch (pageNum) {
            case 0:
                return DirectMessagePage;
            case 1:
                return NewFollowingPage;
            case 2:
                return NewCommentsPage;
            default:
                return RecommendTabPage;
        }
    }

    /** 用于页面跳转的自定义方法，可传入任意数量变长参数。 */
    public abstract void gotoPage(Context context, AppPage from, Object... args);
}
