/*
 * Ties one ChannelConfig to the channel client and tracks two flags. connected decides whether
 * send writes now or queues the message. closed marks a close the caller asked for and stops every
 * later reconnect. setConfig has to be called before connect and before any client event, because
 * getChannelId and the retry path read config without a null check.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;
import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import osdk.okhttp3.Response;

/**
 * Keeps one websocket channel connected through the channel library's client. Frames go out and come
 * in through FrameConverter; messages sent before the connection opens wait for it. After a close or
 * a failure it reconnects with the delays of the configured RetryPolicy until that gives none. Each
 * state change reaches the ConnectionListener as a connect event whose details hold the "code" (the
 * handshake's HTTP status, the close code, or -1 for a failure without an answer). The client's
 * events are handled on WsHandlerExecutor's thread.
 */
public class ChannelConnectionManager implements ConnectionChannel, IWsChannelClient.Listener {

    public interface ConnectionListener {
        void onReceive(ChannelMessage message);

        void onReceiveConnectEvent(ConnectEvent event, JSONObject obj);

        void onConnectionStateChanged(int channelId, ConnectionState state);

        void onSendResult(ChannelMessage message, boolean success);

        void onAck(String channel, boolean success);
    }

    private final IWsChannelClient client;
    private final ConnectionListener listener;
    private final FrameCodec codec = new FrameConverter();
    /**
     * Holds messages sent while not connected. The list is also the lock that keeps the connected
     * flag and the queue in step.
     */
    private final List<CallbackMessage> waiting = new ArrayList<>();
    private ChannelConfig config;
    private volatile boolean connected;
    private volatile boolean closed;

    public ChannelConnectionManager(IWsChannelClient client, ConnectionListener listener) {
        this.client = client;
        this.listener = listener;
    }

    @Override
    public void setConfig(ChannelConfig config) {
        this.config = config;
    }

    @Override
    public int getChannelId() {
        return config.getChannelId();
    }

    @Override
    public boolean isConnected() {
        return connected;
    }

    public void connect() {
        // Clearing closed lets a closed manager connect again; messages still queued from before
        // are flushed when it opens.
        closed = false;
        report(ConnectionState.CONNECTING, 0);
        client.connect(config.getUrl(), this);
    }

    @Override
    public void send(ChannelMessage message, SendResultCallback callback) {
        CallbackMessage pending = new CallbackMessage(message, callback);
        synchronized (waiting) {
            if (!connected) {
                waiting.add(pending);
                return;
            }
        }
        // The write happens outside the lock, so a slow sendMessage does not stop other senders
        // from checking connected.
        write(pending);
    }

    private void write(CallbackMessage message) {
        boolean success = client.sendMessage(codec.encode(message.getMessage().getFrame()));
        if (message.getCallback() != null) {
            message.getCallback().onSendResult(message, success);
        }
        listener.onSendResult(message, success);
    }

    @Override
    public void close() {
        closed = true;
        connected = false;
        client.stopConnection(WsConstants.CloseCodes.NORMAL_CLOSURE, WsConstants.CloseReasons.NORMAL_CLOSE_REASON);
        // Reported at once. The client's later onClosed is dropped by lost, because closed is
        // already true.
        report(ConnectionState.CLOSED, WsConstants.CloseCodes.NORMAL_CLOSURE);
    }

    @Override
    public void onOpen(final Response response) {
        WsHandlerExecutor.getInstance().post(() -> {
            // A successful open restarts the retry delays, so the next loss waits the first delay
            // again (500 ms with BaseRetryPolicy).
            config.getRetryPolicy().reset();
            List<CallbackMessage> held;
            // Setting connected and draining the queue under one lock means a racing send either
            // lands in held or sees connected and writes directly; it is never left behind in the
            // list.
            synchronized (waiting) {
                connected = true;
                held = new ArrayList<>(waiting);
                waiting.clear();
            }
            report(ConnectionState.CONNECTED, response.code());
            // The listener hears CONNECTED before the held messages are written and their send
            // results arrive.
            for (CallbackMessage message : held) {
                write(message);
            }
        });
    }

    @Override
    public void onMessage(final byte[] data) {
        WsHandlerExecutor.getInstance().post(() -> listener.onReceive(new ChannelMessage(getChannelId(), codec.decode(data))));
    }

    @Override
    public void onClosed(final int code, String reason) {
        WsHandlerExecutor.getInstance().post(() -> lost(ConnectionState.CLOSED, code, null));
    }

    @Override
    public void onFailure(Throwable t, final Response response) {
        WsHandlerExecutor.getInstance().post(() -> lost(ConnectionState.FAILED, response != null ? response.code() : -1, response));
    }

    private void lost(ConnectionState state, int code, Response response) {
        if (closed) {
            return;
        }
        connected = false;
        RetryPolicy policy = config.getRetryPolicy();
        // A failure with an HTTP response lets the policy look at that response. A close, or a
        // failure without a response, just takes the next delay. With BaseRetryPolicy both give
        // 500, 1000, 2000 ms and so on, capped at 30000.
        long delay = response != null ? policy.computeRetryDelay(response) : policy.nextReconnectDelay();
        if (delay != RetryPolicy.NONE) {
            WsHandlerExecutor.getInstance().postDelayed(() -> {
                // Checked again when the delay ends, since close may have been called in the
                // meantime.
                if (!closed) {
                    connect();
                }
            }, delay);
        }
        report(state, code);
    }

    private void report(ConnectionState state, int code) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("code", code);
        } catch (JSONException ignored) {
            // a plain int key cannot fail
        }
        listener.onReceiveConnectEvent(new ConnectEvent(state, ChannelType.CHANNEL_SELF, getChannelId()), obj);
    }
}
