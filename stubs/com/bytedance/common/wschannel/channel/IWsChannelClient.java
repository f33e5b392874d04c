/*
 * Stand-in for the websocket-channel library's client: one websocket connection that carries binary
 * frames and tells its Listener what happens to it. Reconnecting is left to its owner.
 */
package com.bytedance.common.wschannel.channel;

import osdk.okhttp3.Response;

public interface IWsChannelClient {

    /** Opens the connection; a connection still open is dropped first. */
    void connect(String url, Listener listener);

    /** Queues one binary frame; false when the connection is not open. */
    boolean sendMessage(byte[] data);

    /** Closes the connection; its Listener hears nothing more from it. */
    void stopConnection(int code, String reason);

    interface Listener {
        void onOpen(Response response);

        void onMessage(byte[] data);

        void onClosed(int code, String reason);

        void onFailure(Throwable t, Response response);
    }
}
