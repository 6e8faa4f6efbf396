// Stand-in for the Sina Weibo SDK's ErrorInfo: an error reply of the Weibo API.
package com.sina.weibo.sdk.openapi.models;

import org.json.JSONException;
import org.json.JSONObject;

public class ErrorInfo {
    private String error;
    private String errorCode = "";

    /** Text that is not a JSON error reply is kept whole as the error. */
    public static ErrorInfo parse(String text) {
        ErrorInfo info = new ErrorInfo();
        try {
            JSONObject json = new JSONObject(text);
            info.error = json.optString("error");
            info.errorCode = json.optString("error_code");
        } catch (JSONException e) {
            info.error = text;
        }
        return info;
    }

    @Override
    public String toString() {
        return errorCode.isEmpty() ? error : "error: " + error + ", error_code: " + errorCode;
    }
}
