/*
 * Turns a raw room-info reply into a `RoomInfo`, caches it on `ByteCloudGameSdkImpl.mRoomInfo` and
 * hands that same object to the callback.
 */
package com.bytedance.cloudplay.gamesdk.impl

import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import jaldalix.optional.cloudgame.MessageSdk
import jaldalix.optional.cloudgame.JsonUtils

/**
 * Parses the room info JSON delivered by the message SDK, caches it and passes it on.
 */
class RoomInfoReceiver<T>(private val callBack: Scene.CallBack<RoomInfo>?) : MessageSdk.Callback<T> {
    /**
     * The result must be a `String`; any other type makes the cast throw.
     */
    override fun receive(result: T) {
        receive(result as String)
    }

    fun receive(result: String) {
        // Empty text leaves the cached room info untouched, and the callback is not called.
        if (!TextUtils.isEmpty(result)) {
            ByteCloudGameSdkImpl.mRoomInfo = JsonUtils.fromJson(result, RoomInfo::class.java)
            callBack?.onResult(ByteCloudGameSdkImpl.mRoomInfo)
        }
    }

}
