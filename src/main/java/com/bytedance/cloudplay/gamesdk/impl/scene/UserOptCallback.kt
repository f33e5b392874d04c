/*
 * Bridges MessageSdk callbacks to the scene's frequent-message handler. Each payload is cast to
 * String and posted as a UserOptRunnable. If the handler is null, the failure is logged and the
 * payload is dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import jaldalix.optional.cloudgame.MessageSdk

class UserOptCallback<T>( val scene: MultiplayerSceneImpl):MessageSdk.Callback<T> {
    override fun receive(data: T) {
        receive(data as String?)
    }

    fun receive(result: String?) {
        if (scene.mFrequentMsgHandler == null) {
            LogUtils.w(
                "MultiplayerScene",
                "userOpt callback fail."
            )
            return
        }
        scene.mFrequentMsgHandler!!.post(UserOptRunnable(this,result))
    }
}
