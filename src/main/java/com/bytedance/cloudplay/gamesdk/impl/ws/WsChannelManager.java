package com.bytedance.cloudplay.gamesdk.impl.ws;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.bytedance.common.wschannel.channel.WsChannelClient;
import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

import jaldalix.optional.cloudgame.ChannelConfig;
import jaldalix.optional.cloudgame.ChannelConnectionManager;
import jaldalix.optional.cloudgame.ChannelHandler;
import jaldalix.optional.cloudgame.ChannelMessage;
import jaldalix.optional.cloudgame.ChannelRegistry;
import jaldalix.optional.cloudgame.ConnectEvent;
import jaldalix.optional.cloudgame.ConnectionEventDispatcher;
import jaldalix.optional.cloudgame.FrameMessage;
import jaldalix.optional.cloudgame.RetryTimesPolicy;

/**
 * The game's websocket channel to the cloud platform's frontier service. start() opens it, and it
 * reconnects with RetryTimesPolicy's delays when the connection is lost.
 *
 * Each frame carries one command or one ack as JSON (payload type "cmd" or "ack") and its route in
 * the header "router". A command goes to the listeners that hear its route and want its inst, and is
 * acked here unless one of them replies by itself. An ack goes to the listeners that hear its route
 * and want the inst of its request. Every state change goes to all listeners.
 */
public final class WsChannelManager implements ChannelHandler {

    /** The system property that start(Context) reads the frontier's websocket URL from. */
    public static final String FRONTIER_URL_PROPERTY = "cloudgame.frontier.url";

    static final int CHANNEL_ID = 1;
    static final String TYPE_CMD = "cmd";
    static final String TYPE_ACK = "ack";
    static final String HEADER_ROUTER = "router";
    private static final String TAG = "WsChannelManager";

    private static volatile WsChannelManager sInstance;

    private final List<WsChannelListener> listeners = new CopyOnWriteArrayList<>();
    private final AtomicLong frameSeq = new AtomicLong();
    private volatile ChannelConnectionManager connection;
    private volatile ConnectionState state = ConnectionState.NONE;

    private WsChannelManager() {
    }

    public static WsChannelManager inst() {
        if (sInstance == null) {
            synchronized (WsChannelManager.class) {
                if (sInstance == null) {
                    sInstance = new WsChannelManager();
                }
            }
        }
        return sInstance;
    }

    /** Opens the channel to the URL in the system property FRONTIER_URL_PROPERTY; false when unset. */
    public boolean start(Context context) {
        return start(context, System.getProperty(FRONTIER_URL_PROPERTY));
    }

    /** Opens the channel to url (ws://host:port/...), closing any channel open before; false when url is empty. */
    public synchronized boolean start(Context context, String url) {
        if (url == null || url.isEmpty()) {
            LogUtils.w(TAG, "start: no frontier url");
            return false;
        }
        stop();
        ChannelConnectionManager c = new ChannelConnectionManager(new WsChannelClient(), new ConnectionEventDispatcher());
        c.setConfig(new ChannelConfig(CHANNEL_ID, url, new RetryTimesPolicy(context)));
        ChannelRegistry.register(CHANNEL_ID, this);
        connection = c;
        c.connect();
        return true;
    }

    /** Closes the channel; the listeners hear it as CLOSED. */
    public synchronized void stop() {
        if (connection != null) {
            connection.close();
            connection = null;
        }
        ChannelRegistry.unregister(CHANNEL_ID);
    }

    public ConnectionState getState() {
        return state;
    }

    public void registerWsChannelListener(WsChannelListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unregisterWsChannelListener(WsChannelListener listener) {
        listeners.remove(listener);
    }

    /** Sends cmd on router; its ack comes back to the listeners of router that want its inst. */
    public void sendMsg(WsChannelRouter router, WsChannelCmd cmd) {
        String json = cmd.toJson();
        LogUtils.i(TAG, "sendMsg: " + router + " " + json);
        send(router.name(), TYPE_CMD, json);
    }

    private void send(String router, String type, String json) {
        ChannelConnectionManager c = connection;
        if (c == null) {
            LogUtils.w(TAG, "send before start, dropped: " + json);
            return;
        }
        FrameMessage.MessageHeader header = new FrameMessage.MessageHeader();
        header.setKey(HEADER_ROUTER);
        header.setValue(router);
        FrameMessage frame = new FrameMessage();
        frame.setSeqId(frameSeq.incrementAndGet());
        frame.setHeaders(Collections.singletonList(header));
        frame.setPayloadEncoding("json");
        frame.setPayloadType(type);
        frame.setPayload(json.getBytes(StandardCharsets.UTF_8));
        c.send(new ChannelMessage(CHANNEL_ID, frame), null);
    }

    @Override
    public void onReceive(ChannelMessage message) {
        FrameMessage frame = message.getFrame();
        String router = null;
        for (FrameMessage.MessageHeader header : frame.getHeaders()) {
            if (HEADER_ROUTER.equals(header.getKey())) {
                router = header.getValue();
            }
        }
        String json = new String(frame.getPayload(), StandardCharsets.UTF_8);
        if (TYPE_CMD.equals(frame.getPayloadType())) {
            onCmd(router, WsChannelCmd.fromJson(json));
        } else if (TYPE_ACK.equals(frame.getPayloadType())) {
            onAck(router, Ack.fromJson(json));
        } else {
            LogUtils.w(TAG, "unknown frame type " + frame.getPayloadType());
        }
    }

    private void onCmd(String router, WsChannelCmd cmd) {
        boolean ackedByListener = false;
        for (WsChannelListener listener : listeners) {
            if (wants(listener, router, cmd.getInst())) {
                ackedByListener |= listener.replyAckBySelf(cmd);
                listener.onMessageReceiveCmd(cmd);
            }
        }
        if (!ackedByListener) {
            send(router, TYPE_ACK, Ack.create(cmd).toJson());
        }
    }

    private void onAck(String router, Ack ack) {
        if (ack.getReq() == null) {
            LogUtils.w(TAG, "ack without its request, dropped: seq " + ack.getSeq());
            return;
        }
        for (WsChannelListener listener : listeners) {
            if (wants(listener, router, ack.getReq().getInst())) {
                listener.onMessageReceiveAck(ack);
            }
        }
    }

    private static boolean wants(WsChannelListener listener, String router, String inst) {
        List<String> events = listener.listenEvents();
        return events != null && events.contains(router) && listener.wantReceiveInst(inst);
    }

    @Override
    public void onReceiveConnectEvent(ConnectEvent event, JSONObject obj) {
        changeState(event.connectionState, obj != null ? obj.optInt("code") : 0);
    }

    @Override
    public void onConnectionStateChanged(ConnectionState newState) {
        changeState(newState, 0);
    }

    private void changeState(ConnectionState newState, int code) {
        ConnectionState old = state;
        state = newState;
        LogUtils.i(TAG, "state " + old + " -> " + newState + ", code " + code);
        for (WsChannelListener listener : listeners) {
            listener.onWsChannelStateChange(newState, code, old);
        }
    }

    @Override
    public void onSendResult(ChannelMessage message, boolean success) {
        if (!success) {
            LogUtils.w(TAG, "send failed: seq " + message.getFrame().getSeqId());
        }
    }
}
