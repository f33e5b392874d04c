/*
 * Holds URL prefixes read from a settings entry and tests URLs against them. loadConfig parses the
 * entry again on every call, with no caching, and returns an empty default object when parsing
 * yields null.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

/**
 * 云游戏token黑名单url配置
 */
class CloudTokenConfig {
    companion object {
        private const val SETTINGS_NAME = "cloudgame_token_config"

        fun loadConfig(): CloudTokenConfig {
            return SettingsJsonParser.parse(
                CloudTokenConfig::class.java,
                SETTINGS_NAME
            ) ?: return CloudTokenConfig()
        }
    }

    @SerializedName("cloud_game_inject_black_url")
    var blackUrls: List<String>? = null

    init {
        blackUrls = ArrayList()
    }

    /**
     * Prefix test: returns true at the first entry that url starts with, and false for a null or
     * empty list.
     */
    fun matchesBlackUrl(url: String): Boolean {
        blackUrls?.forEach {
            if (url.startsWith(it)) {
                return true
            }
        }
        return false
    }
}
