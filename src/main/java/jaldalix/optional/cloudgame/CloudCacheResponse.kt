package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * The cloud cache server's answer; a query carries the saved config and the limits of a save.
 */
class CloudCacheResponse : BaseResponse() {

    @SerializedName("data")
    private var data: CacheResult? = null

    fun getData(): CacheResult? = data

    /**
     * Until a query has answered, the defaults hold: nothing saved, a save at most once a second,
     * configs up to 1024 characters.
     */
    class CacheResult {
        @SerializedName("custom_config")
        var customConfig: String = ""

        @SerializedName("save_interval_ms")
        private var saveInterval: Long = 1000

        @SerializedName("max_config_length")
        private var maxLength: Int = 1024

        fun saveIntervalMs(): Long = saveInterval

        fun maxConfigLength(): Int = maxLength
    }
}
