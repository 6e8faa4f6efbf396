/*
 * Callback base class in which only onSuccess must be implemented, and the other callbacks default
 * to doing nothing.
 */
package com.common.util;

public abstract class GifDownloadDelegator {
    public void onFinish() {
    }

    public abstract void onSuccess(String filePath);

    public void onUnauthorized() {
    }

    public void onFailure() {
    }

}
