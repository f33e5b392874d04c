/*
 * Stand-in for the Retrofit fork's response: the HTTP status, headers and text, and the body that
 * Retrofit parses from the text once the interceptors are done.
 */
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;

import java.util.List;

public final class SsResponse<T> {

    private final Request request;
    private final int code;
    private final List<Header> headers;
    private final String text;
    T body;

    public SsResponse(Request request, int code, List<Header> headers, String text) {
        this.request = request;
        this.code = code;
        this.headers = headers;
        this.text = text;
    }

    public Request raw() {
        return request;
    }

    public int code() {
        return code;
    }

    public boolean isSuccessful() {
        return code >= 200 && code < 300;
    }

    public String header(String name) {
        for (Header h : headers) {
            if (h.getName().equalsIgnoreCase(name)) {
                return h.getValue();
            }
        }
        return null;
    }

    public String text() {
        return text;
    }

    public T body() {
        return body;
    }

    /** The text of a failed answer, null for a successful one. */
    public String errorBody() {
        return isSuccessful() ? null : text;
    }
}
