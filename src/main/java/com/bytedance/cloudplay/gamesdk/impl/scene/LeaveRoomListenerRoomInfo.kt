package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.MessageData
import jaldalix.optional.cloudgame.RoomInfo

/**
 * Subclassing keeps MessageData<RoomInfo> as a runtime Type, so Gson can build the generic payload
 * despite erasure.
 */
class LeaveRoomListenerRoomInfo : TypeToken<MessageData<RoomInfo>>()
