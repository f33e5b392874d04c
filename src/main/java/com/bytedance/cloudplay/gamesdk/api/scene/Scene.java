package com.bytedance.cloudplay.gamesdk.api.scene;

/**
 * A part of the SDK that a game reaches through {@code ByteCloudGameSdk.inst().getScene(...)}.
 */
public interface Scene<L extends Scene.Listener> {

    String getSceneName();

    void setSceneListener(L listener);

    interface Listener {
    }

    interface CallBack<T> {
        void onResult(T result);
    }

    /**
     * The functions a host may support; every one is assumed when the host's list cannot be had.
     */
    class Function {
        public static final String LOGIN = "login";
        public static final String PAYMENT = "payment";
        public static final String EXIT = "exit";
    }
}
