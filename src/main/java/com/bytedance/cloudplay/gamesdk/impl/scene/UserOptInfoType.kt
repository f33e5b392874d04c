package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.MessageData
import jaldalix.optional.cloudgame.OpRequestParams

/**
 * Runtime type used by UserOptRunnable to parse one operation message into OpRequestParams.
 */
class UserOptInfoType : TypeToken<MessageData<OpRequestParams>>()
