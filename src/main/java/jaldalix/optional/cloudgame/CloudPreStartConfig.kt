/*
 * Parses the cloud pre-start settings entry once, on the first query, and caches the result for
 * the process. isEnabled and isPreStartEnabled give the same answer, which is false when parsing
 * yields null or when enable is false.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

class CloudPreStartConfig {
    companion object {
        private const val SETTINGS_NAME = "cloud_pre_start_config"
        private val lazyInstance: Lazy<CloudPreStartConfig?> = lazy {
            SettingsJsonParser.parse(
                CloudPreStartConfig::class.java,
                SETTINGS_NAME
            )
        }

        val isPreStartEnabled: Boolean
            get() {
                return loadConfig()?.enabled == true
            }

        fun isEnabled(): Boolean = isPreStartEnabled

        private fun loadConfig(): CloudPreStartConfig? {
            return lazyInstance.value
        }
    }

    @SerializedName("enable")
    var enabled = false
}
