/*
 * Handles the reply to a leave-room request by logging it only. getType tells NetworkClient to
 * parse the body as Body<String>, and onResult logs the x-tt-logid header and the success flag.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.google.gson.reflect.TypeToken
import java.lang.reflect.Type

class LeaveRoomCallback : NetworkClient.CallBack<String> {
    override fun getType(): Type {
        return object : TypeToken<NetworkClient.Body<String>>() {}.type
    }

    public override fun onResult(response: NetworkClient.HttpResponse<String>?) {
        LogUtils.i(
            "MultiplayerScene",
            "LEAVE_ROOM logid: " + response?.getHeader("x-tt-logid") + "， isSuccess: " + response?.isSuccess
        )
    }
}
