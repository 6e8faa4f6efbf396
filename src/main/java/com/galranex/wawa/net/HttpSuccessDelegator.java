/*
 * Turns loopj's raw byte callbacks into typed results. The HTTP success path and the HTTP failure
 * path both end in onSuccess(T) or onFailure(ErrorResponse). The body is decoded once by
 * WowResponseHandler.getResponseString and checked against the ServerResponse success flag. Only
 * after that check is it bound to the subclass's class. Failure bodies go through dispatchFailure,
 * which can also open the login dialog.
 */
package com.galranex.wawa.net;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.alibaba.fastjson.JSON;
import com.galranex.wawa.model.ErrorResponse;
import com.galranex.wawa.model.ServerResponse;
import com.galranex.wawa.view.LoginDialog;
import com.loopj.android.http.AsyncHttpResponseHandler;

import org.apache.http.Header;

/**
 * 解析 {success, errorResponse{errCode, errMsg}} 格式的返回：成功时把整个返回解析为 T 并调用
 * onSuccess(T)，否则调用 onFailure(ErrorResponse)；之后 loopj 调用 onFinish()。
 */
public abstract class HttpSuccessDelegator<T extends ServerResponse> extends AsyncHttpResponseHandler {
    private static final String TAG = "HttpSuccessDelegator";

    private final Class<T> clazz;
    protected Context context;

    public HttpSuccessDelegator(Class<T> clazz, Context context) {
        this.clazz = clazz;
        this.context = context;
    }

    public abstract void onSuccess(T result);

    public void onFailure(ErrorResponse response) {
        Log.w(TAG, response.getErrCode() + ": " + response.getErrMsg());
    }

    @Override
    public void onSuccess(int statusCode, Header[] headers, byte[] responseBytes) {
        String response = WowResponseHandler.getResponseString(responseBytes, getCharset());
        T result;
        try {
            // Parsing first as the base ServerResponse reads only the success flag. A body whose
            // flag is false goes to dispatchFailure as text and is never bound to clazz.
            ServerResponse sr = JSON.parseObject(response, ServerResponse.class);
            if (sr == null || !sr.isSuccess()) {
                dispatchFailure(response);
                return;
            }
            result = JSON.parseObject(response, clazz);
        } catch (Exception e) {
            Log.e(TAG, "Bad response: " + response, e);
            onFailure(ErrorResponse.GENERAL_ERROR);
            return;
        }
        // This call sits outside the try, so an exception thrown by the subclass's onSuccess is
        // not caught here and is not turned into a GENERAL_ERROR failure.
        onSuccess(result);
    }

    @Override
    public void onFailure(int statusCode, Header[] headers, byte[] responseBytes, Throwable error) {
        // The status code and throwable are only logged. The body may still hold the server's JSON
        // error, so it goes through the same parsing as a body whose success flag is false.
        Log.w(TAG, "Request failed, status " + statusCode, error);
        dispatchFailure(WowResponseHandler.getResponseString(responseBytes, getCharset()));
    }

    private void dispatchFailure(String response) {
        ErrorResponse errorResponse = null;
        try {
            errorResponse = JSON.parseObject(response, ErrorResponse.class);
        } catch (Exception e) {
            Log.w(TAG, "Error response is not JSON: " + response);
        }
        // A body that is not JSON, or that lacks the nested errorResponse object or its errCode,
        // is replaced by GENERAL_ERROR instead of passing a partial object to onFailure.
        if (errorResponse == null || errorResponse.getErrorResponse() == null
                || errorResponse.getErrCode() == null) {
            errorResponse = ErrorResponse.GENERAL_ERROR;
        }
        // An expired or missing session is reported as error code 401; a dialog needs an
        // Activity window, and the heartbeat runs with the application context.
        if (errorResponse.getErrCode().equals("401") && context instanceof Activity
                && !((Activity) context).isFinishing()) {
            LoginDialog.showWithinContext(context);
        }
        onFailure(errorResponse);
    }
}
