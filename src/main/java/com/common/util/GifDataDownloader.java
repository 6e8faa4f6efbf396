/*
 * Fetches GIF data over HTTP through a shared singleton client and gives the caller a local file
 * path through a GifDownloadDelegator. A request first looks in the GIF cache directory for a file
 * named by the MD5 of the URL. Only when that file is absent does it start an asynchronous GET,
 * whose DrawableHandler saves the body and passes success, failure and finish events back to the
 * delegator.
 */
package com.common.util;

import android.content.Context;
import android.util.Log;

import com.galranex.wawa.net.RequestClient;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.io.File;
import java.io.IOException;
import java.util.regex.Pattern;

import org.apache.http.Header;
import org.apache.http.HttpStatus;

public class GifDataDownloader {

    /**
     * Timeout in milliseconds for the loopj client, so 20000 means twenty seconds.
     */
    public static final int TIMEOUT = 20000;
    private static Pattern successPattern = Pattern.compile("\"success\": +true");
    private static String TAG = "GifDataDownloader";
    private static GifDataDownloader _instance = null;
    private Context context;
    private AsyncHttpClient client;

    private GifDataDownloader() {
        client = new AsyncHttpClient();
    }

    /**
     * Lazily creates the instance, checking again inside the lock so that two threads racing past
     * the first check still create only one.
     */
    public static GifDataDownloader getInstance() {
        if (_instance != null) {
            return _instance;
        }
        synchronized (RequestClient.class) {
            if (_instance == null) {
                _instance = new GifDataDownloader();
            } else {
                return _instance;
            }
        }
        return _instance;
    }

    /**
     * 下载GIF文件到本地缓存，已缓存时直接返回本地路径
     * 
     * @param url
     * @param delegator
     */
    public void get(String url, final GifDownloadDelegator delegator) {

        // The MD5 of the URL is the cache file name, so the same URL always maps to the same file.
        String filename = MD5Util.getMD5(url);
        File file = new File(FileUtils.getInst().getGifCachePath(), filename);
        if (file.exists()) {
            // On a cache hit the delegator gets onSuccess at once on the calling thread, and
            // onFinish is not called.
            delegator.onSuccess(file.getPath());
        } else {
            this.get(url, null, newHandler(url, delegator));
        }
    }

    private void get(String url, RequestParams params, AsyncHttpResponseHandler responseHandler) {
        // The timeout is set on the shared client before each request.
        client.setTimeout(TIMEOUT);
        client.get(url, params, responseHandler);
    }

    private DrawableHandler newHandler(String url, final GifDownloadDelegator delegator) {
        return new DrawableHandler(url, delegator);
    }

    class DrawableHandler extends AsyncHttpResponseHandler {
        private String url;
        private GifDownloadDelegator delegator;

        public DrawableHandler(String url, final GifDownloadDelegator delegator) {
            this.url = url;
            this.delegator = delegator;
        }

        @Override
        public void onFinish() {
            delegator.onFinish();
        }

        @Override
        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
            // Any status other than 200, such as 204, is treated as a failure even though the
            // library reported success.
            boolean isFailure = !(statusCode == 200);
            if (isFailure) {
                onFailure(statusCode, headers, responseBody, null);
            } else {
                try {
                    String filePath = ImageUtils.saveCacheGifToFile(url, responseBody);
                    delegator.onSuccess(filePath);
                    Log.d(TAG, String.format("RequestURL('%s') might be succeed", url));
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed save is reported through onFailure with a null error, after the
                    // stack trace is printed.
                    onFailure(statusCode, headers, responseBody, null);
                }

            }
        }

        @Override
        public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
                              Throwable error) {
            String bodyText = responseBody == null ? "" : new String(responseBody);
            Log.w(TAG, String.format(
                    "RequestURL('%s') failed, with statusCode: %d, response: %s",
                    url, statusCode, bodyText));
            if (error != null) {
                Log.e(TAG, String.format("RequestURL('%s') failed, with error: ", url), error);
            }

            delegator.onFailure();
            // onFailure always fires first, and a 401 then also triggers onUnauthorized.
            switch (statusCode) {
            case HttpStatus.SC_UNAUTHORIZED:
                delegator.onUnauthorized();
                break;
            }
        }

    }
}
