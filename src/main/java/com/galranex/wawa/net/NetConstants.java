/*
 * Builds every server endpoint once, at class initialization, by appending a path to API, which is
 * HOST plus /api. HOST comes from a method call, so none of the URL fields are compile-time
 * constants. Callers therefore read them at run time, and the wawa.server property must be set
 * before this class is first used. Several names share one path string.
 */
package com.galranex.wawa.net;

/**
 * 服务器接口地址。服务器根地址取自系统属性 wawa.server。
 */
public class NetConstants {

    /**
     * Unlike the URLs below, this is a compile-time constant. Its value is copied into each class
     * that reads it, so changing it means recompiling those classes.
     */
    public static final boolean DEBUG_MODE = false;

    /**
     * The property value is used exactly as given. A value that ends in a slash would give API a
     * double slash before api.
     */
    private static final String HOST = System.getProperty("wawa.server", "http://127.0.0.1:8080");
    private static final String API = HOST + "/api";

    // 账号、系统
    public static final String URL_SIGNIN = API + "/user/signin";
    public static final String URL_SIGNOUT = API + "/user/signout";
    public static final String URL_SEND_VCODE = API + "/user/vcode";
    /**
     * Ends in a slash, so any text appended to it becomes the next path segment. The other
     * slash-terminated URLs here work the same way.
     */
    public static final String URL_SAVE_PASSWORD_REG = API + "/user/register/";
    public static final String URL_SAVE_PASSWORD_RESET = API + "/user/password/";
    public static final String URL_EDIT_PROFILE = API + "/user/profile";
    public static final String URL_TERMINAL = API + "/terminal";
    public static final String SYSTEM_CONF = API + "/system/conf";
    public static final String URL_CHECK_NEW_MESSAGE = API + "/message/check";
    public static final String URL_PRIVACY_LEVEL = API + "/user/privacy";
    /**
     * This is the same string as URL_PRIVACY_LEVEL. Only the request a caller sends with it can
     * tell the two apart.
     */
    public static final String URL_UPDATE_PRIVACY_LEVEL = API + "/user/privacy";
    public static final String URL_USER_FEEDBACK = API + "/feedback";

    // 用户、关注、黑名单
    public static final String URL_USER_HOME = API + "/user/home/";
    public static final String URL_USER_TIMELINE_LIST = API + "/user/timelines/";
    public static final String URL_FOLLOWER_LIST = API + "/user/followers/";
    public static final String URL_FOLLOWING_LIST = API + "/user/followings/";
    public static final String URL_NEW_FOLLOW_LIST = API + "/user/new_followers/";
    public static final String URL_FOLLOW = API + "/user/follow";
    public static final String URL_UNFOLLOW = API + "/user/unfollow";
    /**
     * Contains the literal text <int:user_id>, which is sent as is unless the caller replaces it.
     * URL_ADD_BLOCK is the identical string.
     */
    public static final String URL_BLOCKED_USERs = API + "/user/<int:user_id>/blocks";
    public static final String URL_ADD_BLOCK = API + "/user/<int:user_id>/blocks";
    public static final String URL_REMOVE_BLOCK = API + "/user/<int:user_id>/blocks/<int:blocked_user_id>";
    public static final String URL_RECOMMEND_TALENTS = API + "/user/recommended";
    public static final String URL_SEARCH = API + "/user/search";

    // 图片、点赞、评论
    public static final String URL_TIMELINE = API + "/timeline";
    /**
     * Already carries a query string, so any further parameters must be joined with & rather than
     * a second ?.
     */
    public static final String URL_TIMELINE_LIST = API + "/timeline/list?resp_version=1.1";
    public static final String URL_DELETE_TIMELINE = API + "/timeline/delete/";
    public static final String URL_LIKE = API + "/timeline/like";
    public static final String URL_UNLIKE = API + "/timeline/unlike";
    public static final String URL_LIKE_LIST = API + "/timeline/likes";
    public static final String URL_COMMENTS = API + "/comments";
    public static final String URL_POST_COMMENTS = API + "/comments/post";
    public static final String URL_DELETE_COMMENTS = API + "/comments/delete/";
    public static final String URL_BANNER_LIST = API + "/banner/list";
    public static final String URL_RECOMMEND_LIST = API + "/recommend/list";
    /**
     * Unlike the user and topic paths, this placeholder has no int: prefix, so replacing it needs
     * the exact text <recommend_id>.
     */
    public static final String URL_RECOMMEND_MORE_LIST = API + "/recommend/<recommend_id>/timelines";
    public static final String URL_TOPIC_INFO = API + "/topic/<int:topic_id>";
    public static final String URL_TOPIC_TIMELINE_LIST = API + "/topic/<int:topic_id>/timelines";

    // 标签
    public static final String URL_LABEL = API + "/label";
    public static final String URL_LABEL_SEARCH = API + "/label/search";

    // 消息、私信
    public static final String URL_SYS_NOTIFY_LIST = API + "/message/sys";
    public static final String URL_PRAISE_LIST = API + "/message/comments";
    public static final String URL_DIRECT_MESSAGE_USER_LIST = API + "/dm/users";
    public static final String URL_NEW_DIRECT_MESSAGE = API + "/dm/";
    /**
     * Identical to URL_NEW_DIRECT_MESSAGE; both end in a slash for an appended segment.
     */
    public static final String DELETE_DIRECT_MESSAGE = API + "/dm/";
    public static final String URL_POST_DIRECT_MESSAGE = API + "/dm/text/";
    public static final String URL_POST_NEW_DIRECT_MESSAGE = API + "/dm/send/";
    public static final String NOTIFICATION_URL = API + "/notification";

    // 达人活动、时尚礼物、收藏
    public static final String URL_TALENT_LIST = API + "/event/list";
    public static final String FASHION_GIFT_LIST = API + "/gift/list";
    public static final String URL_FAV_LIST_GIFT = API + "/gift/favorites";
    public static final String ADD_FAV_GIFT = API + "/gift/favorite/add/";
    public static final String REM_FAV_GIFT = API + "/gift/favorite/remove/";

    // 相机贴纸
    public static final String URL_THEME_LIST = API + "/paster/themes";
    public static final String URL_ELEMENT_LIST = API + "/paster/elements";
}
