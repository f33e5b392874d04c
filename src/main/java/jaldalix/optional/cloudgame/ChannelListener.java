/*
 * Callbacks for one WebSocket channel's lifecycle and traffic: connect, error, close, parsed
 * ChannelMessage objects, and plain okhttp3 Response replies.
 */
package jaldalix.optional.cloudgame;

import osdk.okhttp3.Response;

public interface ChannelListener {

    /**
     * ws链接成功
     */
    void onConnected();

    /**
     * ws链接失败
     */
    void onError();

    /**
     * ws链接关闭
     */
    void onDisconnected();

    /**
     * ws链接有新消息
     */
    void onMessage(ChannelMessage message);

    /**
     * ws链接有短链消息消息
     */
    void onResponse(Response response);

}
