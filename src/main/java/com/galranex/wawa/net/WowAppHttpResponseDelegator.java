/*
 * Redeclaring onFailure(ErrorResponse) as abstract removes the base class's log-only default, so
 * every subclass must supply its own.
 */
package com.galranex.wawa.net;

import android.content.Context;

import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.ServerResponse;

/**
 * 与 HttpSuccessDelegator 相同，但调用者必须自己处理失败。
 */
public abstract class WowAppHttpResponseDelegator<T extends ServerResponse> extends HttpSuccessDelegator<T> {

    public WowAppHttpResponseDelegator(Class<T> clazz, Context context) {
        super(clazz, context);
    }

    @Override
    public abstract void onFailure(ErrorResponse response);
}
