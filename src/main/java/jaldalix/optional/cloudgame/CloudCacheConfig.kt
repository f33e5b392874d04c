/*
 * Holds the cloud cache switch, parsed from the "cloud_cache_config" settings entry on the first
 * read of instance and then kept for later reads.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

class CloudCacheConfig {

    @SerializedName("cache_enable") var cacheEnable: Boolean = true

    companion object {
        private const val SETTINGS_NAME = "cloud_cache_config"

        private val lazyInstance: Lazy<CloudCacheConfig> = lazy {
            // A null parse result gives the default, with the cache enabled.
            SettingsJsonParser.parse(CloudCacheConfig::class.java, SETTINGS_NAME) ?: CloudCacheConfig()
        }

        val instance: CloudCacheConfig get() = lazyInstance.value
    }
}
