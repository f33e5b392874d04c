/*
 * Stand-in for the host framework's wrapper of an HTTP answer: whether it succeeded, the parsed
 * body, the HTTP status, the error text and the server's log id.
 */
package com.bytedance.ttgame.tob.common.host.framework.network;

import com.bytedance.retrofit2.SsResponse;

public class ApiResponse<T> {

    private final boolean successful;
    private final T body;
    private final int httpStatusCode;
    private final String errorMessage;
    private final String logId;

    public ApiResponse(SsResponse<T> response) {
        successful = response.isSuccessful();
        body = response.body();
        httpStatusCode = response.code();
        errorMessage = successful ? null : response.errorBody();
        logId = response.header("X-Tt-Logid");
    }

    public ApiResponse(Throwable error) {
        successful = false;
        body = null;
        httpStatusCode = -1;
        errorMessage = String.valueOf(error.getMessage());
        logId = null;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public T getBody() {
        return body;
    }

    public int getHttpStatusCode() {
        return httpStatusCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public String getLogId() {
        return logId;
    }

    @Override
    public String toString() {
        return "ApiResponse{successful=" + successful + ", httpStatusCode=" + httpStatusCode
                + ", body=" + body + ", errorMessage=" + errorMessage + ", logId=" + logId + '}';
    }
}
