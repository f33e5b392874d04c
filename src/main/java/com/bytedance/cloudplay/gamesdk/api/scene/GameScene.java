package com.bytedance.cloudplay.gamesdk.api.scene;

import com.bytedance.cloudplay.gamesdk.api.base.Result;

import java.util.Set;

/**
 * 游戏场景: leaving the cloud game and asking which functions the host supports.
 */
public interface GameScene extends Scene<GameScene.SceneListener> {
    String SCENE_NAME = "GameScene";

    interface SceneListener extends Scene.Listener {
    }

    void exitCloud(Scene.CallBack<Result> callBack);

    void checkSupportList(Scene.CallBack<Set<String>> callBack);
}
