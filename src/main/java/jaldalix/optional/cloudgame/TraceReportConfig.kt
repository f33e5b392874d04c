/*
 * Reads the trace-report switches from a settings entry the first time either flag is queried, and
 * caches the object so the entry is parsed only once per process. When parsing yields null, a
 * default object applies, which leaves report enabled and message report disabled. Both getters
 * read the same cached instance.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

class TraceReportConfig {
    companion object {
        private const val SETTINGS_NAME = "cloud_trace_report_config"
        private val lazyInstance: Lazy<TraceReportConfig> = lazy {
            val config: TraceReportConfig? = SettingsJsonParser.parse(
                TraceReportConfig::class.java,
                SETTINGS_NAME
            )
            config ?: TraceReportConfig()
        }

        private fun loadConfig(): TraceReportConfig {
            return lazyInstance.value
        }

        val isReportEnabled: Boolean
            get() {
                val config = loadConfig()
                return config.reportEnabled
            }

        val isMessageReportEnabled: Boolean
            get() {
                val config = loadConfig()
                return config.messageReportEnabled
            }
    }

    @SerializedName("report_enable")
    var reportEnabled = true

    @SerializedName("message_report_enable")
    var messageReportEnabled = false
}
