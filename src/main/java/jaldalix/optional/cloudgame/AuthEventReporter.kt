/*
 * Builds and sends analytics events for a cloud-game authorize attempt: reportRequest and
 * reportResult each fill a JSONObject with scope and client key, and reportResult also adds the
 * outcome, status and message. Both go through report, which appends the common environment
 * parameters, passes the event to the core data service's sendLog and logs it. Each public call
 * runs inside runCatching, so an exception while building or sending is dropped rather than
 * reaching the caller.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject

object AuthEventReporter {

    private const val TAG = "AuthEvent"

    private const val EVENT_REQUEST_NAME = "osdk_cg_authorize_request"
    private const val EVENT_RESULT_NAME = "osdk_cg_authorize_result"

    private const val SCOPE_KEY = "scope"
    private const val CLIENT_KEY_KEY = "client_key"
    private const val FAIL_STATUS_KEY = "fail_status"
    private const val FAIL_MSG_KEY = "fail_msg"
    private const val RESULT_KEY = "result"

    fun reportRequest(
        scope: String, clientKey: String
    ) {
        runCatching {
            val param = JSONObject()
            param.put(SCOPE_KEY, scope)
            param.put(CLIENT_KEY_KEY, clientKey)
            report(EVENT_REQUEST_NAME, param)
        }
    }

    /**
     * The defaults describe a success, so reportResult(scope, key) alone records result "success",
     * fail_status 0 and fail_msg "success".
     */
    fun reportResult(
        scope: String,
        clientKey: String,
        success: Boolean = true,
        failStatus: Int = 0,
        failMsg: String = "success"
    ) {
        runCatching {
            val param = JSONObject()
            param.put(SCOPE_KEY, scope)
            param.put(CLIENT_KEY_KEY, clientKey)
            param.put(RESULT_KEY, if (success) "success" else "fail")
            param.put(FAIL_STATUS_KEY, failStatus)
            param.put(FAIL_MSG_KEY, failMsg)
            report(EVENT_RESULT_NAME, param)
        }
    }

    private fun report(event: String, params: JSONObject) {
        CgEnvService.appendCommonParams(params)
        ServiceManager.getService(ICoreDataService::class.java).sendLog(event, params)
        CloudGameLogger.instance.info(TAG, "$event $params")
    }

}
