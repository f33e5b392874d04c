/*
 * Gson type token for reading an array of MultiplayerRoomInfo entries.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.google.gson.reflect.TypeToken

class HandleMessageAckRoomInfoList : TypeToken<Array<MultiplayerSceneImpl.Companion.MultiplayerRoomInfo>>()
