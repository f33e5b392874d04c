/*
 * Gson model of the user fields shared by subclasses; each field starts non-null, so a key absent
 * from the JSON keeps its initial value.
 */
package jaldalix.optional.cloudgame

import com.google.gson.annotations.SerializedName

open class BaseUserInfo {
    @SerializedName("user_id")
    var userId: String = ""

    @SerializedName("device_id")
    var deviceId: String = ""

    @SerializedName("room_id")
    var roomId: String = ""

    @SerializedName("user_type")
    var userType: String = ""
}
