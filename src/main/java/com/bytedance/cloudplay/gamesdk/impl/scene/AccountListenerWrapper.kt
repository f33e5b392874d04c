/*
 * Sits between a caller and an account scene listener and adds only a log line, so the wrapper can
 * be passed wherever the listener is expected.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils

/**
 * wrapped SceneListener: logs each token result before handing it on.
 */
class AccountListenerWrapper(val sceneListener: AccountScene.SceneListener) : AccountScene.SceneListener {
    private val TAG = "AccountListenerWrap"

    override fun onCheckTokenResult(result: Result, token: String?, extra: Map<String, Any?>?) {
        LogUtils.i(TAG, "onCheckTokenResult : $result")
        // The result, token and extra go on unchanged.
        sceneListener.onCheckTokenResult(result, token, extra)
    }
}
