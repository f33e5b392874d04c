package com.bytedance.ttgame.tob.optional.cloudgame.api.callback;

/**
 * The answer of a plug-in call: the result, or a code and a message.
 */
public interface CloudGameCallback<T> {

    void onSuccess(T result);

    void onFail(int code, String msg);
}
