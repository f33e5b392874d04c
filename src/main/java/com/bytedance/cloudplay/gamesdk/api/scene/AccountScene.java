package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Map;

/**
 * 账号场景: the cloud token check and tickets. {@code setSceneListener} takes either listener.
 */
public interface AccountScene extends Scene<Scene.Listener> {
    String SCENE_NAME = "AccountScene";

    interface SceneListener extends Scene.Listener {
        void onCheckTokenResult(Result result, String token, Map<String, Object> extra);
    }

    interface TicketListener extends Scene.Listener {
        void onCheckTicketResult(Result result, String ticket);
    }

    void requestAuthToken();
}
