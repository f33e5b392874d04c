/*
 * Parses one user-operation message and forwards it to the scene listener when the scene's
 * frequent-message handler runs it. The JSON is read as DataWrapper<UserOptInfo>, and its roomId
 * must be present and found in the scene's mRoomIdList. The roomId's position in that list becomes
 * the player index passed to callOnPlayerOperate. For example, if mRoomIdList is [a, b] and roomId
 * is b, the listener receives index 1. A missing roomId, an unknown room or any thrown exception
 * is logged, and the message is dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.util.Log
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.UserOptInfo

class UserOptRunnable(private val callback:UserOptCallback<*>,private val result:String?):Runnable {
    override fun run() {
        try {
            val userOptInfo = GsonUtil.fromJson(
                result,
                UserOptInfoType().type
            ) as DataWrapper<UserOptInfo>?
            val requestParams = userOptInfo?.data
            if (requestParams?.roomId == null) {
                LogUtils.e(
                    "MultiplayerScene",
                    "leave room roomId is null"
                )
                return
            }
            val index: Int = callback.scene.mRoomIdList.indexOf(requestParams.roomId)
            if (index < 0) {
                LogUtils.e(
                    "MultiplayerScene",
                    "user Option roomId is invalid"
                )
                return
            }
            if (callback.scene.mSceneListener != null) {
                callback.scene.mSceneListener!!.callOnPlayerOperate(
                    index,
                    requestParams.userId,
                    requestParams.op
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
