/*
 * Generic Gson envelope holding a typed payload under "data" plus an "extra" string.
 */
package jaldalix.optional.cloudgame

import com.google.gson.annotations.SerializedName

open class DataWrapper<TData> {

    @SerializedName("data")
    var data: TData? = null

    @SerializedName("extra")
    var extra: String? = ""
}
