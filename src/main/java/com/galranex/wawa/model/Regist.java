/*
 * Carries a server reply wrapping a SignInResponse as its user info.
 */
package com.galranex.wawa.model;

public class Regist extends ServerResponse {
    private SignInResponse userinfo;

    public SignInResponse getUserinfo() {
        return userinfo;
    }

    public void setUserinfo(SignInResponse userinfo) {
        this.userinfo = userinfo;
    }
}
