/*
 * Wraps one shared AsyncHttpClient created with the singleton, so every request uses the same
 * timeout and, after init, the same persistent cookie store. init must run before any request
 * whose session cookie matters. It must also run before clearCookie, because cookieStore stays
 * null until then.
 */
package com.galranex.wawa.net;

import android.content.Context;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.PersistentCookieStore;
import com.loopj.android.http.RequestParams;
import com.loopj.android.http.ResponseHandlerInterface;

import org.apache.http.entity.StringEntity;

/**
 * 所有网络请求的入口。会话保存在 cookie 中，PersistentCookieStore 让它在重启后仍然有效。
 */
public class RequestClient {

    /**
     * The value is in milliseconds, so 20 seconds.
     */
    private static final int TIMEOUT = 20000;

    private static volatile RequestClient INSTANCE = null;

    private final AsyncHttpClient client = new AsyncHttpClient();
    private PersistentCookieStore cookieStore;

    private RequestClient() {
        client.setTimeout(TIMEOUT);
    }

    public static RequestClient getInstance() {
        if (INSTANCE == null) {
            synchronized (RequestClient.class) {
                if (INSTANCE == null)
                    INSTANCE = new RequestClient();
            }
        }
        return INSTANCE;
    }

    // NetTool.init 调用，cookie 存在应用的 SharedPreferences 中
    void init(Context context) {
        cookieStore = new PersistentCookieStore(context);
        client.setCookieStore(cookieStore);
    }

    /**
     * Passing true lets loopj interrupt requests that are already running, not only drop queued
     * ones. NetTool.release calls this method.
     */
    void cancelAll() {
        client.cancelAllRequests(true);
    }

    public void get(String url, ResponseHandlerInterface handler) {
        client.get(url, handler);
    }

    // entity 为 null 时发送空的 POST
    public void postJson(String url, StringEntity entity, ResponseHandlerInterface handler) {
        client.post(null, url, entity, "application/json", handler);
    }

    public void postFormParams(String url, RequestParams params, ResponseHandlerInterface handler) {
        client.post(url, params, handler);
    }

    /**
     * Sends a POST that has no parameters and no body.
     */
    public void postFormParams(String url, ResponseHandlerInterface handler) {
        client.post(url, handler);
    }

    public void delete(String url, ResponseHandlerInterface handler) {
        client.delete(url, handler);
    }

    public void clearCookie() {
        cookieStore.clear();
    }
}
