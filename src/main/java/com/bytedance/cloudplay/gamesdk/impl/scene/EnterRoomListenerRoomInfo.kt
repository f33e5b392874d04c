package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.BaseUserInfo
import jaldalix.optional.cloudgame.DataWrapper

/**
 * Subclassing keeps DataWrapper<BaseUserInfo> as a runtime Type, so Gson can build the generic payload
 * despite erasure.
 */
class EnterRoomListenerRoomInfo : TypeToken<DataWrapper<BaseUserInfo>>()
