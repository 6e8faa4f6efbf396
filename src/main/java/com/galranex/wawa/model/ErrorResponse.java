/*
 * Failed server response carrying an ErrorData with a code and a message. It also holds a shared
 * GENERAL_ERROR instance that the client builds itself rather than reading from a server.
 */
package com.galranex.wawa.model;

/**
 * Description: 错误返回结果。
 *
 */
public class ErrorResponse extends ServerResponse {

    // 客户端构造的通用错误
    public static ErrorResponse GENERAL_ERROR = null;

    static {
        // Runs once when the class is initialized, filling GENERAL_ERROR with success false and a
        // fixed client-side code and message; the field is not final, so other code can still
        // replace it.
        ErrorData errorData = new ErrorData();
        errorData.setErrCode("CLIENT_FAKE_GENERAL_ERROR");
        errorData.setErrMsg("服务器请求失败。");

        ErrorResponse error = new ErrorResponse();
        error.setSuccess(false);
        error.setErrorResponse(errorData);

        GENERAL_ERROR = error;
    }


    private ErrorData errorResponse;

    public ErrorData getErrorResponse() {
        return errorResponse;
    }

    public void setErrorResponse(ErrorData errorResponse) {
        this.errorResponse = errorResponse;
    }

    public String getErrCode() {
        // Returns an empty string when no ErrorData is attached, but returns null when ErrorData
        // exists with no code set; getErrMsg below follows the same rule.
        return errorResponse == null ? "" : errorResponse.getErrCode();
    }

    public String getErrMsg() {
        return errorResponse == null ? "" : errorResponse.getErrMsg();
    }

    public static class ErrorData {
        private String errCode;
        private String errMsg;

        public String getErrCode() {
            return errCode;
        }

        public void setErrCode(String errCode) {
            this.errCode = errCode;
        }

        public String getErrMsg() {
            return errMsg;
        }

        public void setErrMsg(String errMsg) {
            this.errMsg = errMsg;
        }
    }
}
