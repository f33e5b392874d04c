/*
 * Holds the cloud auth toast settings, parsed from the "cloud_auth_config" settings entry on the
 * first read of instance and then kept in the companion for later reads.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

import java.util.ArrayList

class AuthConfig {

    @SerializedName("toast_enable") var toastEnable: Boolean = true
    @SerializedName("toast_code_list") var toastCodeList: List<Int> = ArrayList()

    companion object {
        private const val SETTINGS_NAME = "cloud_auth_config"

        private val lazyInstance: Lazy<AuthConfig> = lazy {
            // A null parse result falls back to the defaults: toast enabled and an empty code
            // list.
            SettingsJsonParser.parse(AuthConfig::class.java, SETTINGS_NAME) ?: AuthConfig()
        }

        val instance: AuthConfig get() = lazyInstance.value
    }
}
