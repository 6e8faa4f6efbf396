/*
 * Collects the fields sent to the server at sign-in, with factory methods for the Weibo,
 * mobile-number and WeChat routes. Each factory fills the fields its route provides and sets
 * Terminal_id from the device ID, leaving the rest null. getOpenudid and getBundle_version fill
 * themselves from the device ID and the app version name on first read, so one read before sending
 * populates them. platform starts as "android" and changes only through setPlatform.
 */
package com.galranex.wawa.model;

import com.galranex.wawa.util.AppInfoUtil;
import com.sina.weibo.sdk.openapi.models.User;

import java.util.Map;

/**
 * Description: 登陆用户信息。
 *
 */
public class Login {

    private String name; // 安卓生成wechat和weibo时需要提供
    private String profile_img_url;
    private String gender; // 0 未知 1 男 2 女
    private String openudid;
    private String bundle_version;
    private String platform = "android"; // android or iphone
    private String sina_weibo_uid;
    private String sina_weibo_oauth2_token;
    private String mobile;
    private String password;
    private String tencent_openid;
    private String Terminal_id;




    public String getTerminal_id() {
        return Terminal_id;
    }

    public void setTerminal_id(String terminal_id) {
        Terminal_id = terminal_id;
    }

    public String getPlatform() {
        return platform;
    }

    public void setPlatform(String platform) {
        this.platform = platform;
    }

    /**
     * Copies the Weibo profile's name, avatar, description and ID; sina_weibo_oauth2_token is not
     * set here and must be set separately when needed.
     */
    public static Login createWeiboUser(User weiboUser) {
        Login l = new Login();
        l.setName(weiboUser.screen_name);
        // Only the exact value "m" becomes "1"; any other Weibo gender, including null, becomes
        // "2".
        l.setGender("m".equals(weiboUser.gender) ? "1" : "2");
        l.setProfile_img_url(weiboUser.avatar_hd);
        l.setDescription(weiboUser.description);
        l.setSina_weibo_uid(weiboUser.id);
        l.setTerminal_id(AppInfoUtil.getDeviceId());
        return l;
    }

    public static Login createMobileUser(String mobile, String password) {
        // Leaves name, gender, description and profile image null, for sign-in with just a number
        // and password.
        return createMobileUser(mobile, password, null, null, null, null);
    }

    public static Login createMobileUser(String mobile, String password, String name, String gender, String description, String profile_img_url) {
        Login l = new Login();
        l.setMobile(mobile);
        l.setPassword(password);
        l.setName(name);
        l.setGender(gender);
        l.setDescription(description);
        l.setProfile_img_url(profile_img_url);
        l.setTerminal_id(AppInfoUtil.getDeviceId());
        return l;
    }

    public static Login createWechatUser(Map<String, String> wechatUserMap) {
        Login l = new Login();
        // Reads the WeChat keys openid, nickname, sex and headimgurl; a missing key leaves the
        // matching field null, except sex, handled below.
        l.setTencent_openid(wechatUserMap.get("openid"));
        l.setName(wechatUserMap.get("nickname"));
        // Map values are Strings, so this resolves to String.valueOf(Object): a missing "sex" key
        // yields the text "null", not a null reference.
        l.setGender(String.valueOf(wechatUserMap.get("sex")));
        l.setProfile_img_url(wechatUserMap.get("headimgurl"));
        l.setTerminal_id(AppInfoUtil.getDeviceId());
        return l;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    private String description;

    public String getOpenudid() {
        // Filled from the device ID on first read and kept afterwards, so a value set earlier
        // through setOpenudid is returned unchanged.
        if (openudid == null) {
            openudid = AppInfoUtil.getDeviceId();
        }

        return openudid;
    }

    public void setOpenudid(String openudid) {
        this.openudid = openudid;
    }

    public String getSina_weibo_uid() {
        return sina_weibo_uid;
    }

    public void setSina_weibo_uid(String sina_weibo_uid) {
        this.sina_weibo_uid = sina_weibo_uid;
    }

    public String getTencent_openid() {
        return tencent_openid;
    }

    public void setTencent_openid(String tencent_openid) {
        this.tencent_openid = tencent_openid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfile_img_url() {
        return profile_img_url;
    }

    public void setProfile_img_url(String profile_img_url) {
        this.profile_img_url = profile_img_url;
    }


    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }


    public String getBundle_version() {
        // Same pattern as getOpenudid: the app version name is stored on first read unless a
        // version was already set.
        if (bundle_version == null) {
            bundle_version = AppInfoUtil.getVersionName();
        }

        return bundle_version;
    }

    public void setBundle_version(String bundle_version) {
        this.bundle_version = bundle_version;
    }

    public String getSina_weibo_oauth2_token() {
        return sina_weibo_oauth2_token;
    }

    public void setSina_weibo_oauth2_token(String sina_weibo_oauth2_token) {
        this.sina_weibo_oauth2_token = sina_weibo_oauth2_token;
    }
}
