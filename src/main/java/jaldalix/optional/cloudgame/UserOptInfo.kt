/*
 * Adds the "op" operation string to the shared user fields.
 */
package jaldalix.optional.cloudgame

import com.google.gson.annotations.SerializedName

class UserOptInfo : BaseUserInfo() {

    @SerializedName("op")
    var op: String? = ""

}
