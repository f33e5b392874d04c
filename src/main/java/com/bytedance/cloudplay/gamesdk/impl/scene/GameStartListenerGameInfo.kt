package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.RoomIdListInfo

/**
 * Subclassing keeps DataWrapper<RoomIdListInfo> as a runtime Type, so Gson can build the generic payload
 * despite erasure.
 */
class GameStartListenerGameInfo : TypeToken<DataWrapper<RoomIdListInfo>>()
