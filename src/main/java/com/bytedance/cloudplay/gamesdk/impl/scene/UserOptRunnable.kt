package com.bytedance.cloudplay.gamesdk.impl.scene

import android.util.Log
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import jaldalix.optional.cloudgame.MessageData
import jaldalix.optional.cloudgame.OpRequestParams

/**
 * Runs on the handler that UserOptCallback posts to. It parses one operation message and forwards
 * it to the scene listener.
 */
class UserOptRunnable(private val outer:UserOptCallback<*>,private val result:String?):Runnable {
    override fun run() {
        // Any parse or listener exception is caught and logged here, so it never propagates to the
        // handler.
        try {
            val userOptInfo = GsonUtil.fromJson(
                result,
                UserOptInfoType().type
            ) as MessageData<OpRequestParams>?
            val requestParams = userOptInfo?.getData()
            // A null message, null data or null room id all end here.
            if (requestParams?.getRoomId() == null) {
                LogUtils.e(
                    "MultiplayerScene",
                    "leave room roomId is null"
                )
                return
            }
            // The listener gets the room's position in mRoomIdList, not the room id itself.
            val index: Int = outer.impl.mRoomIdList.indexOf(requestParams.getRoomId())
            if (index < 0) {
                LogUtils.e(
                    "MultiplayerScene",
                    "user Option roomId is invalid"
                )
                return
            }
            if (outer.impl.mSceneListener != null) {
                outer.impl.mSceneListener!!.callOnPlayerOperate(
                    index,
                    requestParams.userId,
                    requestParams.getOp()
                )
            }
        } catch (e: Exception) {
            LogUtils.e(
                "MultiplayerScene",
                "opt fail " + Log.getStackTraceString(e)
            )
        }
    }

}
