/*
 * Gson type token for a NetworkClient.Body whose data is a nullable array of nullable
 * MultiplayerRoomInfo.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.google.gson.reflect.TypeToken

class QueryRoomInfoType :
    TypeToken<NetworkClient.Body<Array<MultiplayerSceneImpl.Companion.MultiplayerRoomInfo?>?>?>() {
    
}
