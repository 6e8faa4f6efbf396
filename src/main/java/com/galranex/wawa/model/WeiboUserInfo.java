/*
 * Converts a Weibo SDK Oauth2AccessToken into four plain fields and back again.
 * createFromAccessToken copies the uid, token, refresh token and expiry out of the token.
 * createOauth2AccessToken rebuilds a token from those fields and returns it only while the SDK
 * still counts it as a valid session.
 */
package com.galranex.wawa.model;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;

/**
 * Description: 保存的微博授权信息。
 */
public class WeiboUserInfo {

    private String uid;
    private String token;
    private String refreshToken;
    private long expiresTime;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getRefreshToken() {
        return refreshToken;
    }

    public void setRefreshToken(String refreshToken) {
        this.refreshToken = refreshToken;
    }

    public long getExpiresTime() {
        return expiresTime;
    }

    public void setExpiresTime(long expiresTime) {
        this.expiresTime = expiresTime;
    }

    /**
     * token must not be null. The expiry is copied unchanged, in whatever unit the SDK uses.
     */
    public static WeiboUserInfo createFromAccessToken(Oauth2AccessToken token) {
        WeiboUserInfo info = new WeiboUserInfo();
        info.setUid(token.getUid());
        info.setToken(token.getToken());
        info.setRefreshToken(token.getRefreshToken());
        info.setExpiresTime(token.getExpiresTime());
        return info;
    }

    /**
     * Returns null when the stored token is empty or has expired.
     */
    public Oauth2AccessToken createOauth2AccessToken() {
        Oauth2AccessToken result = new Oauth2AccessToken();
        result.setUid(uid);
        result.setToken(token);
        result.setRefreshToken(refreshToken);
        result.setExpiresTime(expiresTime);
        // The validity test runs on every call, so a token that was valid when saved can come back
        // as null later.
        return result.isSessionValid() ? result : null;
    }
}
