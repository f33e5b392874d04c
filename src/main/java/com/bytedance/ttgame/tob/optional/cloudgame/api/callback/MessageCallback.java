package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * Whether a custom message could be sent.
 */
public interface MessageCallback {

    void onSuccess();

    void onFail(int code, String errorMsg);
}
