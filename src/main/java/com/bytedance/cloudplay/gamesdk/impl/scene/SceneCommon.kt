package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import jaldalix.optional.cloudgame.CloudMessage
import jaldalix.optional.cloudgame.SystemMessageHandler
import org.json.JSONObject

/**
 * Calls that need no scene of their own, such as the game's launch data.
 */
class SceneCommon : SystemMessageHandler(), Scene<Scene.Listener> {

    override fun getSceneName(): String = SCENE_NAME

    override fun setSceneListener(listener: Scene.Listener?) {
    }

    /**
     * The message SDK's get-extra call; the callback gets the launch data as JSON.
     */
    fun getGameExtra(callBack: Scene.CallBack<JSONObject>?) {
        msgSdk?.getGameExtra { extra -> callBack?.onResult(JSONObject(extra)) }
    }

    override fun onReceive(userId: String, cloudMsg: CloudMessage) {
    }

    override fun onSendResult(code: Int, messageId: String, sentUserId: String) {
    }

    companion object {
        const val SCENE_NAME = "SceneCommon"
    }
}
