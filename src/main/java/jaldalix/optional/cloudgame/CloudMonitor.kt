/*
 * Builds monitoring events for the cloud-game init, login and pay stages as JSON objects and sends
 * them through the core data service's sendLog. Each public method fills in the stage, status and
 * message keys, and reportInit also adds a duration. All three go through report, which adds the
 * common parameters before the event is sent and logged.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject

object CloudMonitor {
    private const val TAG: String = "CgMonitor"

    /**************************************************
     * 监控数值1：初始化
     */
    const val STAGE_INIT_ENV = "initEnv" // 初始化端侧环境
    const val STAGE_INIT_CLOUD_SCENE = "initCloudScene" // 初始化云端环境

    /**************************************************
     * 登录监控数值定义
     */
    const val STAGE_START_LOGIN = "startLogin"
    const val STAGE_GET_TOKEN = "getToken"
    const val STAGE_TOKEN_TO_SESSION = "token2Session"

    /**************************************************
     * 支付监控数值定义
     */
    const val STAGE_START_PAY = "startPay"
    const val STAGE_PRE_PAY = "prePay"
    const val STAGE_CREATE_ORDER = "createOrder"
    const val STAGE_SEND_PAY_MESSAGE = "sendPayMessage"
    const val STAGE_SEND_PAY_CALLBACK = "sendPayCallback"
    const val STAGE_RECEIVE_PAY_RESULT = "receivePayResult"

    private const val KEY_STAGE = "stage"
    private const val KEY_STATUS = "status"
    private const val KEY_MSG = "msg"
    private const val KEY_DURATION = "duration"

    fun reportInit(stage: String, status: Boolean, msg: String, duration: Long) {
        val params = JSONObject().apply {
            put(KEY_STAGE, stage)
            // Status is stored as the string "true" or "false", while duration stays a number.
            put(KEY_STATUS, status.toString())
            put(KEY_MSG, msg)
            put(KEY_DURATION, duration)
        }
        report("osdk_cg_init", params)
    }

    /**
     * Login and pay events carry no duration, and their message defaults to an empty string.
     */
    fun reportLogin(stage: String, status: Boolean, msg: String = "") {
        val params = JSONObject().apply {
            put(KEY_STAGE, stage)
            put(KEY_STATUS, status.toString())
            put(KEY_MSG, msg)
        }
        report("osdk_cg_login", params)
    }

    fun reportPay(stage: String, status: Boolean, msg: String = "") {
        val params = JSONObject().apply {
            put(KEY_STAGE, stage)
            put(KEY_STATUS, status.toString())
            put(KEY_MSG, msg)
        }
        report("osdk_cg_pay", params)
    }

    private fun report(event: String, params: JSONObject) {
        // The common parameters are written into the caller's params object itself, so both the
        // sent event and the log line include them.
        CgEnvService.appendCommonParams(params)
        ServiceManager.getService(ICoreDataService::class.java).sendLog(event, params)
        CloudGameLogger.instance.info(TAG, "$event $params")
    }
}
