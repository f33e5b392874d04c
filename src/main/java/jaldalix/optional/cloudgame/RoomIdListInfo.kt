/*
 * Gson model for the room_id_list key, null when the key is absent.
 */
package jaldalix.optional.cloudgame

import com.google.gson.annotations.SerializedName

class RoomIdListInfo {

    @SerializedName("room_id_list")
    var roomIdList: List<String>? = null

}
