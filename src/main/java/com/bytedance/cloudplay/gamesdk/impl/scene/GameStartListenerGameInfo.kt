package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.RoomIdListInfo

/**
 * Subclassing keeps MessageData<GameInfo> as a runtime Type, so Gson can build the generic payload
 * despite erasure.
 */
class GameStartListenerGameInfo : TypeToken<DataWrapper<RoomIdListInfo>>()
