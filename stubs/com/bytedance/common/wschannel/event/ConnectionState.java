/*
 * Stand-in for the websocket-channel library's ConnectionState: the states a channel reports.
 */
package com.bytedance.common.wschannel.event;

public enum ConnectionState {
    NONE,
    CONNECTING,
    CONNECTED,
    CLOSED,
    FAILED
}
