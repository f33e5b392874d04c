package com.bytedance.cloudplay.gamesdk.api.base;

/**
 * Receives the outcome of {@code init}, {@code initEnv} and the scene set-up.
 */
public interface InitCallBack {
    void onResult(Result result);
}
