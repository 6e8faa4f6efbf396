/*
 * Callback contract for code that is notified when a login succeeds.
 */
package com.galranex.wawa.abs;

public interface IAuthorizable {
    public void onLoginSuccess();
}
