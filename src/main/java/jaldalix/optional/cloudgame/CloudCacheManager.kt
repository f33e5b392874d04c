/*
 * Sends cloud game cache query and save requests through one Retrofit API and turns each response
 * into a callback plus a logged event. Both requests share the parameter map from
 * buildRequestParams and differ only in custom_config, which the query sends empty. A request
 * succeeds only when the HTTP call succeeds and the body reports success. Otherwise the status and
 * message fall back from body fields to HTTP fields to fixed defaults. reportEvent runs before the
 * callback on both paths.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.pojo.BaseResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.impl.cache.net.CloudCacheApi
import org.json.JSONObject

object CloudCacheManager {

    private const val TAG = "CloudCacheManager"
    private const val DEFAULT_FAIL_STATUS = -1
    private const val NETWORK_ERROR_MESSAGE = "网络异常，请重试"

    private const val FAIL_STATUS_KEY = "fail_status"
    private const val FAIL_MSG_KEY = "fail_msg"

    private const val RESULT_KEY = "result"

    private const val QUERY_EVENT_NAME = "osdk_cg_cache_query"
    private const val SAVE_EVENT_NAME = "osdk_cg_cache_save"

    /**
     * Built when the object is first accessed, so the Retrofit service and the cloud domain
     * setting must be ready before any call here.
     */
    private val api: CloudCacheApi =
        ServiceManager.getService(IRetrofitService::class.java).getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
            .create(CloudCacheApi::class.java)

    fun queryCloudGameInfo(callback: CloudGameCallback<CloudCacheResponse.CacheResult>) {
        CloudGameLogger.info(TAG, "queryCloudGameInfo")
        api.queryCloudGameInfo(
            ByteCloudGameSdk.inst().sdkConfig?.logId ?: "",
            buildRequestParams("")
        ).observeForever { response ->
            CloudGameLogger.info(TAG, "queryCloudGameInfo result, log_id = ${response?.logId}")
            // Success needs all three checks: HTTP success, a CloudCacheResponse body with
            // isSuccess, and non-null data, so a successful body with null data is treated as a
            // failure.
            if (response?.isSuccessful == true && (response.body as? CloudCacheResponse)?.isSuccess == true && (response.body as CloudCacheResponse).getData() != null) {
                reportEvent(QUERY_EVENT_NAME, true, 0, "success")
                callback.onSuccess((response.body as CloudCacheResponse).getData()!!)
            } else {
                // Fallback example: with no parseable body and HTTP 500, failStatus is 500; with a
                // null response, it is -1 and the message is the fixed network error text.
                val failStatus = (response?.body as? CloudCacheResponse)?.code ?: response?.httpStatusCode ?: DEFAULT_FAIL_STATUS
                val failMsg = (response?.body as? CloudCacheResponse)?.message ?: response?.errorMessage ?: NETWORK_ERROR_MESSAGE
                reportEvent(QUERY_EVENT_NAME, false, failStatus, failMsg)
                callback.onFail(failStatus, failMsg)
            }
        }
    }

    fun saveCloudGameInfo(customConfig: String, callback: CloudGameCallback<Unit>) {
        CloudGameLogger.info(TAG, "saveCloudGameInfo")
        api.saveCloudGameInfo(
            ByteCloudGameSdk.inst().sdkConfig?.logId ?: "",
            buildRequestParams(customConfig)
        ).observeForever { response ->
            CloudGameLogger.info(TAG, "saveCloudGameInfo result, log_id = ${response?.logId}")
            // Save only checks BaseResponse success, since there is no payload to return.
            if (response?.isSuccessful == true && (response.body as? BaseResponse)?.isSuccess == true) {
                reportEvent(SAVE_EVENT_NAME, true, 0, "success")
                callback.onSuccess(Unit)
            } else {
                val failStatus = (response?.body as? BaseResponse)?.code ?: response?.httpStatusCode ?: DEFAULT_FAIL_STATUS
                val failMsg = (response?.body as? BaseResponse)?.message ?: response?.errorMessage ?: NETWORK_ERROR_MESSAGE
                reportEvent(SAVE_EVENT_NAME, false, failStatus, failMsg)
                callback.onFail(failStatus, failMsg)
            }
        }
    }

    /**
     * Every call puts the same keys in a fixed insertion order; only custom_config changes between
     * query and save.
     */
    private fun buildRequestParams(customConfig: String): Map<String, String> {
        return LinkedHashMap<String, String>().apply {
            put("app_id", ServiceManager.getService(ICoreDataService::class.java).config.appId)
            // Prefers the SDK config gameId and only uses the host app's package name when the
            // config or gameId is null.
            put("package_name", ByteCloudGameSdk.inst().sdkConfig?.gameId
                ?: ServiceManager.getService(ICoreDataService::class.java).appContext.packageName
            )
            put("device_platform", "android")
            put("osdk_type", ServiceManager.getService(ICoreDataService::class.java).osdkType)
            put("log_id", ByteCloudGameSdk.inst().sdkConfig?.logId ?: "")
            // Falls back to the SDK config token when the session token is blank
            put("cloud_game_token", CloudGameAccount.getToken().ifBlank {
                ByteCloudGameSdk.inst().sdkConfig?.token ?: ""
            })
            put("sub_channel", ByteCloudGameSdk.inst().sdkConfig?.subChannel ?: "")
            put("custom_config", customConfig)
            // Called last, so it receives the map with all the keys above already set.
            CgEnvService.withCgLogExtra(this)
        }
    }

    private fun reportEvent(eventName: String, resultSuccess: Boolean, failStatus: Int, failMsg: String) {
        // Any exception from building the JSON or sending the log is swallowed, so reporting
        // cannot stop the callback that follows.
        runCatching {
            val params = JSONObject()
            params.put(RESULT_KEY, if (resultSuccess) "success" else "fail")
            params.put(FAIL_STATUS_KEY, failStatus)
            params.put(FAIL_MSG_KEY, failMsg)
            ServiceManager.getService(ICoreDataService::class.java).sendLog(eventName, params)
        }
    }

}
