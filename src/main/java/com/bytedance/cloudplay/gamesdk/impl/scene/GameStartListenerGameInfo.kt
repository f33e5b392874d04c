package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.GameInfo
import jaldalix.optional.cloudgame.MessageData

/**
 * Subclassing keeps MessageData<GameInfo> as a runtime Type, so Gson can build the generic payload
 * despite erasure.
 */
class GameStartListenerGameInfo : TypeToken<MessageData<GameInfo>>()
