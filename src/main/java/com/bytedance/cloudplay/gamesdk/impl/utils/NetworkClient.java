/*
 * Sends HTTP GET and JSON POST requests off the caller's thread and hands each reply to a
 * callback. getAsync folds the params into the URL's query string and postJsonAsync serialises
 * them with Gson; both queue the shared request method on a cached pool of daemon threads, so each
 * callback runs on a worker thread and not on the caller's. request fills one HttpResponse with
 * the status, the message, the first value of each header and, for a non-empty 2xx reply, the body
 * parsed into the callback's type. Any exception becomes code -1 rather than a throw.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import com.google.gson.Gson;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Type;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The SDK's HTTP client. Each request runs on a worker thread, and the callback is answered on
 * that thread with the reply body parsed by Gson into the callback's {@link CallBack#getType()}.
 */
public final class NetworkClient {
    private static final String TAG = "NetworkClient";
    /**
     * Applies separately to connecting and to reading, so a slow server can take up to about 10 s
     * in each phase, not 10 s in all.
     */
    private static final int TIMEOUT_MS = 10_000;

    private static final NetworkClient INSTANCE = new NetworkClient();

    /**
     * The cached pool creates threads on demand and reuses idle ones, so concurrent requests don't
     * queue behind each other; daemon threads don't keep the JVM alive.
     */
    private final ExecutorService executor = Executors.newCachedThreadPool(r -> {
        Thread t = new Thread(r, TAG);
        t.setDaemon(true);
        return t;
    });
    private final Gson gson = new Gson();

    private NetworkClient() {
    }

    public static NetworkClient inst() {
        return INSTANCE;
    }

    /**
     * Sends the params as the URL's query string.
     */
    public <T> void getAsync(String url, Map<String, ?> params, CallBack<T> callBack) {
        StringBuilder sb = new StringBuilder(url);
        if (params != null && !params.isEmpty()) {
            // An existing '?' means the URL already has a query, so the params continue it with
            // '&'; for example, "a?x=1" with {y: 2} gives "a?x=1&y=2".
            sb.append(url.contains("?") ? '&' : '?');
            boolean first = true;
            for (Map.Entry<String, ?> e : params.entrySet()) {
                if (!first) {
                    sb.append('&');
                }
                first = false;
                // Keys and values are form-encoded in UTF-8, so a space becomes '+', and a null
                // value is sent as the text "null".
                sb.append(encode(e.getKey())).append('=').append(encode(String.valueOf(e.getValue())));
            }
        }
        // The URL is built on the caller's thread before queuing, so later changes to params don't
        // reach the request.
        String fullUrl = sb.toString();
        executor.execute(() -> callBack.onResult(request("GET", fullUrl, null, callBack.getType())));
    }

    /**
     * Sends the params as a JSON object in the request body.
     */
    public <T> void postJsonAsync(String url, Map<String, ?> params, CallBack<T> callBack) {
        // Serialised on the caller's thread; a null params map becomes the JSON text "null".
        String json = gson.toJson(params);
        executor.execute(() -> callBack.onResult(request("POST", url, json, callBack.getType())));
    }

    private <T> HttpResponse<T> request(String method, String url, String json, Type type) {
        HttpResponse<T> response = new HttpResponse<>();
        HttpURLConnection conn = null;
        try {
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setRequestMethod(method);
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            if (json != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(json.getBytes(StandardCharsets.UTF_8));
                }
            }
            response.code = conn.getResponseCode();
            response.message = conn.getResponseMessage();
            for (Map.Entry<String, List<String>> h : conn.getHeaderFields().entrySet()) {
                // The status line is reported under a null key and is skipped here; for a repeated
                // header only its first value is kept.
                if (h.getKey() != null && !h.getValue().isEmpty()) {
                    response.headers.put(h.getKey(), h.getValue().get(0));
                }
            }
            // For codes of 400 and above the body comes from the error stream, which can be null
            // when the server sent none.
            InputStream in = response.code < 400 ? conn.getInputStream() : conn.getErrorStream();
            String text = in == null ? "" : readAll(in);
            // An error body is read but never parsed, so body stays null; a JSON parse failure
            // here is caught below and turns the whole response into code -1.
            if (response.code >= 200 && response.code < 300 && !text.isEmpty()) {
                response.body = gson.fromJson(text, type);
            }
        } catch (Exception e) {
            LogUtils.e(TAG, method + " " + url + " failed: " + e);
            // Overwrites any status already read, so -1 means no usable reply even when the server
            // did answer.
            response.code = -1;
            response.message = String.valueOf(e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
        return response;
    }

    private static String readAll(InputStream in) throws IOException {
        try (InputStream is = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            int n;
            while ((n = is.read(buf)) != -1) {
                out.write(buf, 0, n);
            }
            // The bytes are decoded only after all of them are read, so a UTF-8 character split
            // across two 4096-byte reads stays intact.
            return out.toString("UTF-8");
        }
    }

    private static String encode(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (IOException e) {
            // UTF-8 is always supported, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    public interface CallBack<T> {
        /**
         * The type of the whole reply body, a {@code Body<T>}.
         */
        Type getType();

        /**
         * Called once per request on a pool thread, whether the request succeeded or failed.
         */
        void onResult(HttpResponse<T> response);
    }

    public static class HttpResponse<T> {
        /** The HTTP status, or -1 when no reply came. */
        private int code;
        private String message;
        private Body<T> body;
        /**
         * Keys are case-insensitive, so getHeader("content-type") finds "Content-Type".
         */
        private final Map<String, String> headers = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);

        /**
         * A 2xx reply whose body was parsed.
         */
        public boolean isSuccess() {
            // Also false for a 2xx reply whose body was empty or that Gson parsed to null.
            return code >= 200 && code < 300 && body != null;
        }

        public Body<T> getBody() {
            return body;
        }

        public String getHeader(String name) {
            return headers.get(name);
        }

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }
    }

    /**
     * Gson fills this envelope from the fields code, message and data; its code is the server's
     * own result, separate from the HTTP status.
     */
    public static class Body<T> {
        private int code;
        private String message;
        private T data;

        public int getCode() {
            return code;
        }

        public String getMessage() {
            return message;
        }

        public T getData() {
            return data;
        }
    }
}
