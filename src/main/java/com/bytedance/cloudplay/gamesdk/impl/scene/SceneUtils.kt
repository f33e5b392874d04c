package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig
import com.bytedance.cloudplay.gamesdk.api.scene.Scene

/**
 * Creates the scenes and finds them by type.
 */
object SceneUtils {
    private var scenes: Map<String, Scene<*>> = emptyMap()

    @JvmStatic
    fun newSdkConfig(): SdkConfig = SdkConfigImpl()

    /**
     * Creates one instance of each scene, keyed by its scene name.
     */
    @JvmStatic
    fun injectScenes(sceneMap: HashMap<String, Scene<*>>) {
        listOf<Scene<*>>(SceneCommon(), GameSceneImpl(), AccountSceneImpl(), PaySceneImpl(), MultiplayerSceneImpl()).forEach { sceneMap[it.sceneName] = it }
        scenes = sceneMap
    }

    @JvmStatic
    fun <T : Scene<*>> getScene(clazz: Class<out T>): Scene<*> =
        scenes.values.first { clazz.isInstance(it) }

    /**
     * The session's ids that every websocket command carries.
     */
    @JvmStatic
    fun getCommonParams(config: SdkConfig): Map<String, Any> = hashMapOf(
        "app_id" to config.appId,
        "game_id" to config.gameId,
        "sub_channel" to config.subChannel,
        "device_id" to config.cloudDeviceId.toString(),
        "token" to config.token,
        "open_id" to config.openId,
        "log_id" to config.logId
    )
}
