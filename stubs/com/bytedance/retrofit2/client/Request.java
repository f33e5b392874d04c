/*
 * Stand-in for the Retrofit fork's request: method, URL, headers and body, which an interceptor
 * may rebuild through newBuilder.
 */
package com.bytedance.retrofit2.client;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Request {

    private final String method;
    private final String url;
    private final List<Header> headers;
    private final String contentType;
    private final byte[] body;

    public Request(String method, String url, List<Header> headers, String contentType, byte[] body) {
        this.method = method;
        this.url = url;
        this.headers = Collections.unmodifiableList(new ArrayList<>(headers));
        this.contentType = contentType;
        this.body = body;
    }

    public String getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public List<Header> getHeaders() {
        return headers;
    }

    public String getContentType() {
        return contentType;
    }

    public byte[] getBody() {
        return body;
    }

    public Builder newBuilder() {
        return new Builder(this);
    }

    /**
     * In this stub the builder can only replace the header list. Method, URL, content type and
     * body are always copied from the request it came from.
     */
    public static final class Builder {
        private final Request from;
        private List<Header> headers;

        Builder(Request from) {
            this.from = from;
            this.headers = from.headers;
        }

        public Builder headers(List<Header> headers) {
            this.headers = headers;
            return this;
        }

        public Request build() {
            return new Request(from.method, from.url, headers, from.contentType, from.body);
        }
    }
}
