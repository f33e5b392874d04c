package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.bytedance.common.wschannel.event.ConnectionState;

import java.util.List;

/**
 * A receiver of the websocket channel. It gets the commands, and the acks to requests, whose route
 * is in listenEvents() and whose inst it wants; and every state change of the channel.
 */
public interface WsChannelListener {

    /** The routes (WsChannelRouter names) this listener hears. */
    List<String> listenEvents();

    boolean wantReceiveInst(String inst);

    /** True when this listener acks the command itself; otherwise WsChannelManager acks it. */
    boolean replyAckBySelf(WsChannelCmd cmd);

    void onMessageReceiveCmd(WsChannelCmd cmd);

    void onMessageReceiveAck(Ack ack);

    void onWsChannelStateChange(ConnectionState state, int code, ConnectionState old);
}
