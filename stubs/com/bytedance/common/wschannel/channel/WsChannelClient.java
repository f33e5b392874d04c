/*
 * Stand-in for the websocket-channel library's client implementation: it hands the socket work to
 * OkHttp's WebSocket. Events of a connection that was replaced or stopped are dropped.
 */
package com.bytedance.common.wschannel.channel;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;
import okio.ByteString;
import osdk.okhttp3.Response;

public final class WsChannelClient implements IWsChannelClient {

    private static final OkHttpClient HTTP = new OkHttpClient();

    private volatile WebSocket socket;
    /** The attempt whose events count; a quick failure can arrive before newWebSocket returns. */
    private volatile Object attempt;
    private volatile boolean open;

    @Override
    public void connect(String url, final Listener listener) {
        stopConnection(1000, null);
        final Object current = new Object();
        attempt = current;
        socket = HTTP.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
            @Override
            public void onOpen(WebSocket ws, okhttp3.Response response) {
                if (attempt != current) return;
                open = true;
                listener.onOpen(new Response(response.code(), response.message()));
            }

            @Override
            public void onMessage(WebSocket ws, ByteString bytes) {
                if (attempt == current) listener.onMessage(bytes.toByteArray());
            }

            @Override
            public void onClosing(WebSocket ws, int code, String reason) {
                ws.close(code, null);
            }

            @Override
            public void onClosed(WebSocket ws, int code, String reason) {
                if (attempt != current) return;
                open = false;
                listener.onClosed(code, reason);
            }

            @Override
            public void onFailure(WebSocket ws, Throwable t, okhttp3.Response response) {
                if (attempt != current) return;
                open = false;
                listener.onFailure(t, response == null ? null : new Response(response.code(), response.message()));
            }
        });
    }

    @Override
    public boolean sendMessage(byte[] data) {
        WebSocket ws = socket;
        return open && ws != null && ws.send(ByteString.of(data));
    }

    @Override
    public void stopConnection(int code, String reason) {
        WebSocket ws = socket;
        socket = null;
        attempt = null;
        open = false;
        if (ws != null && !ws.close(code, reason)) {
            ws.cancel();
        }
    }
}
