/*
 * Base of the response classes in this package; it holds only the success flag, which is false
 * until set.
 */
package com.galranex.wawa.model;

import java.io.Serializable;

/**
 * Description: 服务器返回结果的基类，{"success": true|false, ...}。
 */
public class ServerResponse implements Serializable {

    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
