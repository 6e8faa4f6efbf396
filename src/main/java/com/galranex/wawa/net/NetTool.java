/*
 * A lazily created singleton, double-checked through a volatile field. It forwards application
 * start and stop to the RequestClient singleton: init installs the cookie store, and release
 * cancels every request.
 */
package com.galranex.wawa.net;

import android.content.Context;

/**
 * 网络层的初始化与释放，由 WawaApplication 调用。
 */
public class NetTool {

    private static volatile NetTool INSTANCE = null;

    private NetTool() {
    }

    public static NetTool getInstance() {
        if (INSTANCE == null) {
            synchronized (NetTool.class) {
                if (INSTANCE == null)
                    INSTANCE = new NetTool();
            }
        }
        return INSTANCE;
    }

    public void init(Context context) {
        RequestClient.getInstance().init(context);
    }

    public void release() {
        RequestClient.getInstance().cancelAll();
    }
}
