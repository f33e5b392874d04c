/*
 * Decorates a MultiplayerScene.SceneListener: each override forwards to the wrapped listener, and
 * some also log and report the event through ReportUtils. The call* helpers are entry points that
 * fan one event out to both overloads of an interface method, then report where needed. Calling an
 * override directly instead of its call* helper skips that helper's reporting. The companion
 * helper answers a per-query callback without needing any scene listener.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import jaldalix.optional.cloudgame.ReportUtils

/**
 * wrapped SceneListener
 */
class MultiplayerListenerWrapper(val sceneListener: MultiplayerScene.SceneListener) : MultiplayerScene.SceneListener {
    private val TAG = "MultiplayerListenerWrap"

    /**
     * Only logs and forwards; reporting happens in callOnSendCustomMessageResult.
     */
    override fun onSendCustomMessageResult(result: Result, messageId: String?) {
        LogUtils.i(TAG, "onSendCustomMessageResult : $result , id: $messageId")
        sceneListener.onSendCustomMessageResult(result, messageId)
    }

    /**
     * channel is used only for the report, which runs after the listener returns.
     */
    fun callOnSendCustomMessageResult(result: Result, messageId: String?, channel: String) {
        onSendCustomMessageResult(result, messageId)
        ReportUtils.reportCustomMessageResult(result.code, channel)
    }

    override fun onReceiveCustomMessage(roomIndex: Int, rtcUserId: String, message: String) {
        sceneListener.onReceiveCustomMessage(roomIndex, rtcUserId, message)
    }

    override fun onReceiveCustomMessage(roomIndex: Int, rtcUserId: String?, messageId: String?, message: String?) {
        sceneListener.onReceiveCustomMessage(roomIndex, rtcUserId, messageId, message)
    }

    /**
     * Both overloads are invoked so that a listener implementing either one receives the message.
     * The three-argument form drops messageId.
     */
    fun callOnReceiveCustomMessage(roomIndex: Int, rtcUserId: String, messageId: String, message: String) {
        onReceiveCustomMessage(roomIndex, rtcUserId, message)
        onReceiveCustomMessage(roomIndex, rtcUserId, messageId, message)
    }

    override fun onGameStart(roomIdList: List<String>) {
        LogUtils.i(TAG, "onGameStart")
        sceneListener.onGameStart(roomIdList)
        // Reported after the listener call, so an exception thrown by the listener prevents the
        // report.
        ReportUtils.reportCallback(MultiplayerScene.SCENE_NAME, "onGameStart", MapUtil.of("roomIdList", roomIdList))
    }

    /**
     * A listener that overrides both overloads is called twice, yet only one report is sent, and
     * that report includes queryId.
     */
    fun callOnQueryRoomInfoResult(roomIndex: Int, rtcUserId: String?, queryId: String, result: Result, extra: String?) {
        LogUtils.i(TAG, "onQueryRoomInfoResult")
        onQueryRoomInfoResult(roomIndex, result, extra)
        onQueryRoomInfoResult(roomIndex, rtcUserId, queryId, result, extra)
        ReportUtils.reportCallbackResult(MultiplayerScene.SCENE_NAME, "onQueryRoomInfoResult", result.code,
                MapUtil.of("queryId", queryId, "roomId", roomIndex, "rtcUserId", rtcUserId, "message", result.message, "extra", extra))
    }

    override fun onQueryRoomInfoResult(roomIndex: Int, result: Result, extra: String?) {
        sceneListener.onQueryRoomInfoResult(roomIndex, result, extra)
    }

    override fun onQueryRoomInfoResult(roomIndex: Int, rtcUserId: String?, queryId: String, result: Result, extra: String?) {
        sceneListener.onQueryRoomInfoResult(roomIndex, rtcUserId, queryId, result, extra)
    }

    override fun onPlayerJoin(roomIndex: Int, rtcUserId: String, result: Result) {
        LogUtils.i(TAG, "onPlayerJoin")
        sceneListener.onPlayerJoin(roomIndex, rtcUserId, result)
        // roomIndex is reported under the key "roomId".
        ReportUtils.reportCallbackResult(MultiplayerScene.SCENE_NAME, "onPlayerJoin", result.code,
                MapUtil.of("roomId", roomIndex, "rtcUserId", rtcUserId, "message", result.message))
    }

    override fun onPlayerExit(roomIndex: Int, rtcUserId: String, result: Result) {
        LogUtils.i(TAG, "onPlayerExit")
        sceneListener.onPlayerExit(roomIndex, rtcUserId, result)
        // Same report shape as onPlayerJoin, under the name "onPlayerExit".
        ReportUtils.reportCallbackResult(MultiplayerScene.SCENE_NAME, "onPlayerExit", result.code,
                MapUtil.of("roomId", roomIndex, "rtcUserId", rtcUserId, "message", result.message))
    }

    override fun onPlayerOperate(roomIndex: Int, opt: String?) {
        // Operate events are forwarded without logging or reporting.
        sceneListener.onPlayerOperate(roomIndex, opt)
    }

    override fun onPlayerOperate(roomIndex: Int, rtcUserId: String?, opt: String?) {
        sceneListener.onPlayerOperate(roomIndex, rtcUserId, opt)
    }

    /**
     * The two-argument overload runs first and drops rtcUserId.
     */
    fun callOnPlayerOperate(roomIndex: Int, rtcUserId: String?, opt: String?) {
        onPlayerOperate(roomIndex, opt)
        onPlayerOperate(roomIndex, rtcUserId, opt)
    }

    override fun onPlayerInput(res: MultiplayerScene.InputEventResponse) {
        // Input events are passed on unchanged and not reported.
        sceneListener.onPlayerInput(res)
    }

    companion object {
        /**
         * A null callback is not invoked, but the result is still reported. It needs no scene
         * listener, so the caller's own callback is answered whether or not one is set.
         */
        fun callOnQueryRoomInfoResult(roomIndex: Int, rtcUserId: String?, result: Result, extra: String?, callback: MultiplayerScene.QueryRoomInfoCallback?) {
            callback?.onResult(roomIndex, rtcUserId, result, extra)
            // Uses the same report name as the instance helper but carries no queryId.
            ReportUtils.reportCallbackResult(MultiplayerScene.SCENE_NAME, "onQueryRoomInfoResult", result.code,
                    MapUtil.of("roomId", roomIndex, "rtcUserId", rtcUserId, "message", result.message, "extra", extra))
        }
    }
}
