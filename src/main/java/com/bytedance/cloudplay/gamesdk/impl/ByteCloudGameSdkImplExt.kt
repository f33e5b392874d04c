/*
 * The scene set-up that ByteCloudGameSdkImpl.initCloudScene / initLocalScene look up by name.
 */
package com.bytedance.cloudplay.gamesdk.impl

import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.impl.config.Config
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo
import com.bytedance.cloudplay.gamesdk.impl.scene.SdkConfigImpl
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import jaldalix.optional.cloudgame.EventReporter
import org.json.JSONObject

/**
 * In the cloud: fills the SDK config and extra from the launch data that the get-extra call
 * returns, opens the websocket channel, starts monitoring and the event reporter, and answers the
 * caller.
 */
fun ByteCloudGameSdkImpl.initCloud(appId: String, callBack: InitCallBack?) {
    msgSdk.getGameExtra { launchData: String ->
        val config = mSdkConfig as SdkConfigImpl
        try {
            config.update(JSONObject(launchData))
        } catch (e: Exception) {
            LogUtils.e(ByteCloudGameSdkImpl.TAG, "initCloud: bad launch data $launchData")
            callBack?.onResult(Result.create(Result.FAIL.code, "bad launch data"))
            return@getGameExtra
        }
        mExtra = config.extra
        ConfigHelper.setConfig(Config())
        val context = appContext
        if (context != null) {
            WsChannelManager.inst().start(context)
            initMonitor(context, config, OpenCloudGameInfo(config.cloudDeviceId.toString(), config.logId,
                config.isBoe, config.gameId, config.subChannel, config.token, config.platform))
        }
        addApmCrashTags(config)
        // The SDK config names no game, so the events go without one.
        EventReporter.getInstance().init(config.appId.toIntOrNull() ?: 0, getSdkVersionName(), config.subChannel, config.gameId, "")
        EventReporter.getInstance().setDeviceId(config.cloudDeviceId.toString())
        LogUtils.i(ByteCloudGameSdkImpl.TAG, "initCloud: appId=$appId, game=${config.gameId}")
        callBack?.onResult(Result.SUCCESS)
    }
}

/**
 * Outside the cloud there is nothing to set up.
 */
fun ByteCloudGameSdkImpl.initLocal(appId: String, callBack: InitCallBack?) {
    LogUtils.i(ByteCloudGameSdkImpl.TAG, "initLocal: appId=$appId, channel=$localChannel")
    callBack?.onResult(Result.NOT_IN_CLOUD)
}
