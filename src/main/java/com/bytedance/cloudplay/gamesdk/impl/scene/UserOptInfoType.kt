package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.UserOptInfo

/**
 * Runtime type used by UserOptRunnable to parse one operation message into UserOptInfo.
 */
class UserOptInfoType : TypeToken<DataWrapper<UserOptInfo>>()
