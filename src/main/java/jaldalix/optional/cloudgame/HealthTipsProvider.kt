package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser
import com.google.gson.annotations.SerializedName

/**
 * The texts of the anti-addiction screens, from settings "cloud_health_tips_config"; a text the
 * settings leave out keeps its default.
 */
object HealthTipsProvider {
    private const val SETTINGS_NAME = "cloud_health_tips_config"

    private val lazyTips: Lazy<HealthTips> = lazy {
        SettingsJsonParser.parse(HealthTips::class.java, SETTINGS_NAME) ?: HealthTips()
    }

    fun getTips(): HealthTips = lazyTips.value

    class HealthTips {
        // One %s: the hour at which play ends.
        @SerializedName("curfew_exit_time_tips")
        var curfewExitTimeTips: String = "根据国家相关规定，未成年人仅可在规定时段内进行游戏，本次游戏将于%s点结束。"

        @SerializedName("curfew_tips")
        var curfewTips: String = "根据国家相关规定，当前为未成年人禁玩时段，请合理安排游戏时间。"

        @SerializedName("login_tips")
        var loginTips: String = "根据国家相关规定，当前时段无法为未成年人提供游戏服务，请在规定时段内登录。"
    }
}
