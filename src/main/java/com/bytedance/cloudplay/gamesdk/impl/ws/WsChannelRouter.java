package com.bytedance.cloudplay.gamesdk.impl.ws;

/**
 * The routes of the websocket channel: Open carries the open-platform commands (auth, pay, exit,
 * versions), Live the live-room ones.
 */
public enum WsChannelRouter {
    Open,
    Live
}
