/*
 * Fetches device information for the cloud-game session from the server, fills blank fields with
 * values from the cloud runtime, caches the result once, and hands it to callers as a JSON string.
 * getDeviceInfo checks the cloud environment and answers from cachedDeviceInfo when it is set.
 * Otherwise it calls requestDeviceInfoFromServer, which builds the request parameters and observes
 * the response into handleDeviceInfoResponse. A successful response is logged, then merged and
 * cached by adaptAndCacheInfo and returned through returnDeviceInfo, while failures go to the
 * callback's onFail. prefetchDeviceInfo runs the same request with no callback, so the cache can
 * be filled ahead of time.
 */
package jaldalix.optional.cloudgame

import android.content.Context
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.impl.commercialize.net.DeviceInfoNetApi
import com.google.gson.Gson
import com.volcengine.zeus.transform.ZeusTransformUtils
import org.json.JSONObject

internal object OmniDeviceInfoImpl {
    private const val TAG: String = "OmniDeviceInfoImpl"

    /**
     * These negative codes are passed to onFail for local failures. Codes taken from a server
     * response body are passed through unchanged in handleDeviceInfoResponse.
     */
    private const val CODE_NOT_IN_CLOUD: Int = -1

    private const val CODE_INVALID_STATE: Int = -2

    private const val CODE_NOT_LOGGED_IN: Int = -3

    private const val CODE_REQUEST_FAILED: Int = -4

    /**
     * Used only by buildServerJson, to serialize a DeviceInfo for the server-result log event.
     */
    private val gson: Gson = Gson()

    @Volatile
    private var cachedDeviceInfo: DeviceInfoResponse.DeviceInfo? = null

    /**
     * With a null callback, a successful response only fills cachedDeviceInfo and a failure is
     * only logged. Any exception thrown here is discarded.
     */
    fun prefetchDeviceInfo() {
        runCatching {
            requestDeviceInfoFromServer(null)
        }
    }

    /**
     * Every outcome reaches outerCallback through DeviceInfoCallbackWrapper, so success and
     * failure are both also logged as the osdk_cg_get_device_info_sdk event.
     */
    fun getDeviceInfo(outerCallback: CloudGameCallback<String>) {
        CloudGameLogger.i(TAG, "getDeviceInfo")
        val wrappedCallback: DeviceInfoCallbackWrapper =
            DeviceInfoCallbackWrapper(outerCallback)
        // Outside the cloud environment the call fails at once with CODE_NOT_IN_CLOUD (-1),
        // without touching the cache or the network.
        if (!CgEnvService.isRunningCloud()) {
            wrappedCallback.onFail(CODE_NOT_IN_CLOUD, "非云游戏环境不支持调用当前接口")
            return
        }
        // The volatile field is read once into a local, so the null check and the use see the same
        // value.
        val cached: DeviceInfoResponse.DeviceInfo? = cachedDeviceInfo
        if (cached != null) {
            returnDeviceInfo(
                cached,
                ZeusTransformUtils.preCheckCast(wrappedCallback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>
            )
            return
        }
        // On a cache miss, each call issues its own request. If several requests run at once,
        // adaptAndCacheInfo keeps only the first result and returns it to all of them.
        requestDeviceInfoFromServer(
            ZeusTransformUtils.preCheckCast(wrappedCallback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>
        )
    }

    /**
     * The request is only sent and observed here; the result arrives later in
     * handleDeviceInfoResponse. If building the parameters or creating the API throws, runCatching
     * drops the exception and the callback gets no answer.
     */
    private fun requestDeviceInfoFromServer(callback: CloudGameCallback<String>?) {
        val callback1 = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?

        runCatching {
            // LinkedHashMap keeps the parameters in insertion order.
            val params: MutableMap<String, String> = ZeusTransformUtils.preCheckCast(
                LinkedHashMap<String, String>(),
                Map::class.java, "jaldalix.plugin.cloudgame"
            ) as MutableMap<String, String>
            var appId: String = (ZeusTransformUtils.preCheckCast(
                ServiceManager.getService(
                    ICoreDataService::class.java
                ), ICoreDataService::class.java, "jaldalix.plugin.cloudgame"
            ) as ICoreDataService).getConfig().appId
            params.put("app_id", appId)
            // A blank account token falls back to the SDK config token, and a null result becomes
            // an empty string. For example, token "  " with a null config token sends
            // cloud_game_token "".
            val cgToken: String = CloudGameAccount.getToken()
            var cloudGameToken: String? =
                if ((ZeusTransformUtils.preCheckCast(cgToken, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                    ByteCloudGameSdk.inst().getSdkConfig()?.getToken()
                } else {
                    cgToken
                }
            if (cloudGameToken == null) {
                cloudGameToken = ""
            }
            params.put("cloud_game_token", cloudGameToken)
            // app_package uses the SDK config's game id, or the application's package name when
            // the config or the id is null.
            var gameId: String? =
                if (ByteCloudGameSdk.inst().getSdkConfig() != null) ByteCloudGameSdk.inst()
                    .getSdkConfig().getGameId() else null
            if (gameId == null) {
                val appContext: Context? = ((ZeusTransformUtils.preCheckCast(
                    ServiceManager.getService(
                        ICoreDataService::class.java
                    ), ICoreDataService::class.java, "jaldalix.plugin.cloudgame"
                ) as ICoreDataService).getAppContext() as Context?)
                gameId = (ZeusTransformUtils.preCheckCast(
                    ZeusTransformUtils.wrapperContext(appContext, "jaldalix.plugin.cloudgame"),
                    Context::class.java, "jaldalix.plugin.cloudgame"
                ) as Context).getPackageName()
            }
            params.put("app_package", gameId!!)
            // sub_channel and log_id default to an empty string when the SDK config or the value
            // is null.
            var subChannel: String? =
                if (ByteCloudGameSdk.inst().getSdkConfig() != null) ByteCloudGameSdk.inst()
                    .getSdkConfig().getSubChannel() else null
            if (subChannel == null) {
                subChannel = ""
            }
            params.put("sub_channel", subChannel)
            var log_id: String? =
                if (ByteCloudGameSdk.inst().getSdkConfig() != null) ByteCloudGameSdk.inst()
                    .getSdkConfig().getLogId() else null
            if (log_id == null) {
                log_id = ""
            }
            params.put("log_id", log_id)
            // appId is reused here to hold the osdk type. The app_id entry was stored earlier, so
            // overwriting the variable does not change it.
            appId = (ZeusTransformUtils.preCheckCast(
                ServiceManager.getService(
                    ICoreDataService::class.java
                ), ICoreDataService::class.java, "jaldalix.plugin.cloudgame"
            ) as ICoreDataService).getOsdkType()
            params.put("osdk_type", appId)
            // params is passed to CgEnvService.withCgLogExtra before the API call, so anything
            // added to it there is sent too.
            CgEnvService.withCgLogExtra(params)
            // The API service is created on the Retrofit instance for the cloud domain taken from
            // NetworkSettingsConfig.
            val api: DeviceInfoNetApi = ZeusTransformUtils.preCheckCast(
                (ZeusTransformUtils.preCheckCast(
                    ServiceManager.getService(
                        IRetrofitService::class.java
                    ), IRetrofitService::class.java, "jaldalix.plugin.cloudgame"
                ) as IRetrofitService).getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
                    .create(DeviceInfoNetApi::class.java),
                DeviceInfoNetApi::class.java, "jaldalix.plugin.cloudgame"
            ) as DeviceInfoNetApi
            // The log id is passed as its own argument and is also inside params. Each response
            // delivered to the observer is handled with the same callback.
            api.getDeviceInfo(
                ByteCloudGameSdk.inst().getSdkConfig()?.getLogId() ?: "",
                params
            ).observeForever { response ->
                handleDeviceInfoResponse(callback1, response)
            }
        }
    }

    /**
     * Success needs all four conditions: a non-null response, isSuccessful(), a body whose
     * isSuccess() is true, and non-null info. Anything else takes the failure branch.
     */
    private fun handleDeviceInfoResponse(
        callback: CloudGameCallback<String>?,
        response: ApiResponse<*>?
    ) {
        val callback1 = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?
        CloudGameLogger.i(
            TAG, "get device info response, response: " + response + ", device info: " + (if (response != null) ZeusTransformUtils.preCheckCast(response.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoResponse? else null)
        )
        if (response != null && response.isSuccessful() &&
            (ZeusTransformUtils.preCheckCast(response.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoResponse?)?.isSuccess() == true &&
            (ZeusTransformUtils.preCheckCast(response.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame") as DeviceInfoResponse?)?.getInfo() != null
        ) {
            // The server result is logged before adapting, so the logged fields are the raw server
            // values, not the runtime overrides. An exception in either step reaches onFail with
            // CODE_INVALID_STATE.
            runCatching {
                val info: DeviceInfoResponse.DeviceInfo = (ZeusTransformUtils.preCheckCast(
                    response.body!!, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame"
                ) as DeviceInfoResponse).getInfo()!!
                reportServerResult(info)
                adaptAndCacheInfo(
                    (ZeusTransformUtils.preCheckCast(
                        response.body!!, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame"
                    ) as DeviceInfoResponse).getInfo()!!, callback1
                )
            }.onFailure {
                callback1?.onFail(CODE_INVALID_STATE, it.toString())
            }
        } else {
            // The code and message come from the body when there is one. With no response or no
            // body they are CODE_REQUEST_FAILED (-4) and the fixed retry message. A body with a
            // null message still gets the fixed message, but its own code is kept.
            var code: Int =
                if (response != null && response.body != null) (ZeusTransformUtils.preCheckCast(
                    response.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame"
                ) as DeviceInfoResponse).code else CODE_REQUEST_FAILED
            var msg: String =
                (if (response != null && response.body != null) (ZeusTransformUtils.preCheckCast(
                    response.body, DeviceInfoResponse::class.java, "jaldalix.plugin.cloudgame"
                ) as DeviceInfoResponse).message else null) ?: "获取设备信息失败，请重试"
            reportServerResult(null, code, msg)
            // A null callback, as in prefetch, means a failure is only logged.
            if (callback1 != null) {
                callback1.onFail(code, msg)
            }
        }
    }

    @Synchronized()
    private fun adaptAndCacheInfo(
        deviceInfo: DeviceInfoResponse.DeviceInfo,
        callback: CloudGameCallback<String>?
    ) {
        val callback1 = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?
        if (cachedDeviceInfo == null) {
            CloudGameLogger.i(TAG, "before adapt, info = " + deviceInfo)
            var res: String? =
                CgEnvService.getDeviceInfo("res")
            if ((ZeusTransformUtils.preCheckCast(res, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                res = deviceInfo.getRes()
            }
            deviceInfo.setRes(ZeusTransformUtils.preCheckCast(res, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            // did, click_id, ad_channel and os_type come from getDouyinParam, while res, ip, ua,
            // app_version and the model keys come from getDeviceInfo.
            var did: String? = CgEnvService.getDouyinParam("device_id")
            if ((ZeusTransformUtils.preCheckCast(did, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                did = deviceInfo.getDid()
            }
            deviceInfo.setDid(ZeusTransformUtils.preCheckCast(did, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            var ip: String? = CgEnvService.getDeviceInfo("ip")
            if ((ZeusTransformUtils.preCheckCast(ip, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                ip = deviceInfo.getIp()
            }
            deviceInfo.setIp(ZeusTransformUtils.preCheckCast(ip, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            var ua: String? = CgEnvService.getDeviceInfo("ua")
            if ((ZeusTransformUtils.preCheckCast(ua, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                ua = deviceInfo.getUa()
            }
            deviceInfo.setUa(ZeusTransformUtils.preCheckCast(ua, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            var clickId: String? = CgEnvService.getDouyinParam("click_id")
            if ((ZeusTransformUtils.preCheckCast(clickId, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                clickId = deviceInfo.getClickId()
            }
            deviceInfo.setClickId(ZeusTransformUtils.preCheckCast(clickId, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            var channel: String? = CgEnvService.getDouyinParam("ad_channel")
            if ((ZeusTransformUtils.preCheckCast(channel, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                channel = deviceInfo.getAdChannel()
            }
            deviceInfo.setAdChannel(ZeusTransformUtils.preCheckCast(channel, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            var os: String? = CgEnvService.getDouyinParam("os_type")
            if ((ZeusTransformUtils.preCheckCast(os, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                os = deviceInfo.getOsType()
            }
            deviceInfo.setOsType(ZeusTransformUtils.preCheckCast(os, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            var version: String? = CgEnvService.getDeviceInfo("app_version")
            if ((ZeusTransformUtils.preCheckCast(version, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                version = deviceInfo.getAppVersion()
            }
            deviceInfo.setAppVersion(ZeusTransformUtils.preCheckCast(version, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            // The model follows a four-step chain: runtime device_model, runtime device_type,
            // server device model, then server device type. The first non-blank value wins and is
            // stored as the device model.
            var model: String? = CgEnvService.getDeviceInfo("device_model")
            if ((ZeusTransformUtils.preCheckCast(model, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                model = CgEnvService.getDeviceInfo("device_type")
            }
            if ((ZeusTransformUtils.preCheckCast(model, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                model = deviceInfo.getDeviceModel()
            }
            if ((ZeusTransformUtils.preCheckCast(model, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence).isBlank()) {
                model = deviceInfo.getDeviceType()
            }
            deviceInfo.setDeviceModel(ZeusTransformUtils.preCheckCast(model, String::class.java, "jaldalix.plugin.cloudgame") as String?)
            CloudGameLogger.i(TAG, "after adapt, info = " + deviceInfo)
            // The object is assigned to the cache only after every field is merged, so readers of
            // the volatile field get the fully adapted object.
            cachedDeviceInfo = deviceInfo
        }
        // This runs for the first response and for later ones alike, so every waiting callback
        // gets the cached info.
        val cached: DeviceInfoResponse.DeviceInfo? = cachedDeviceInfo
        if (cached != null) {
            returnDeviceInfo(cached, callback1)
        }
    }

    /**
     * A null callback returns without doing anything, so the login check is skipped in that case
     * as well.
     */
    private fun returnDeviceInfo(
        info: DeviceInfoResponse.DeviceInfo,
        callback: CloudGameCallback<String>?
    ) {
        var callback = callback
        callback = ZeusTransformUtils.wrapperContextForParams(callback, CloudGameCallback::class.java, "jaldalix.plugin.cloudgame") as CloudGameCallback<String>?
        if (callback == null) {
            return
        }
        // Unless the info is marked login-free, a user who is not logged in gets
        // CODE_NOT_LOGGED_IN (-3), even when the info is already cached.
        if (!info.isLoginFree() && !CloudGameAccount.isLogin()) {
            callback.onFail(CODE_NOT_LOGGED_IN, "用户未登录，请登录后获取")
            return
        }
        // JSONObject.put with a null value leaves the key out, so fields with no value do not
        // appear in the string sent to the caller.
        val jsonObject: JSONObject = JSONObject()
        jsonObject.put("res", info.getRes())
        jsonObject.put("did", info.getDid())
        jsonObject.put("ip", info.getIp())
        jsonObject.put("ua", info.getUa())
        jsonObject.put("encrypt_oaid", info.getEncryptOaid())
        jsonObject.put("encrypt_android_id", info.getEncryptAndroidId())
        jsonObject.put("encrypt_imei", info.getEncryptImei())
        jsonObject.put("click_id", info.getClickId())
        jsonObject.put("ad_channel", info.getAdChannel())
        jsonObject.put("encrypt_idfa", info.getEncryptIdfa())
        jsonObject.put("encrypt_caid", info.getEncryptCaid())
        jsonObject.put("os_type", info.getOsType())
        jsonObject.put("device_model", info.getDeviceModel())
        jsonObject.put("app_version", info.getAppVersion())
        jsonObject.put("ocean_channel", info.getOceanChannel())
        jsonObject.put("extra_info", info.getExtraInfo())
        CloudGameLogger.i(TAG, "get device info with callback, params = " + jsonObject)
        callback.onSuccess(jsonObject.toString())
    }

    /**
     * The defaults describe success: failStatus 0 and failMsg "success". The failure path passes a
     * null deviceInfo, so its log holds only the result fields.
     */
    private fun reportServerResult(
        deviceInfo: DeviceInfoResponse.DeviceInfo?,
        failStatus: Int = 0,
        failMsg: String? = "success"
    ) {
        val data: JSONObject = buildServerJson(deviceInfo)
        putResultFields(data, failStatus, failMsg)
        (ZeusTransformUtils.preCheckCast(
            ServiceManager.getService(
                ICoreDataService::class.java
            ), ICoreDataService::class.java, "jaldalix.plugin.cloudgame"
        ) as ICoreDataService).sendLog("osdk_cg_get_device_info_from_server", data)
    }

    /**
     * Called by DeviceInfoCallbackWrapper. On success it receives the JSON string sent to the
     * caller; on failure it receives null data with the code and message.
     */
    fun sendSdkDeviceInfoLog(
        data: String?,
        failStatus: Int = 0,
        failMsg: String? = "success"
    ) {
        val json: JSONObject = parseJsonObject(data)
        putResultFields(json, failStatus, failMsg)
        (ZeusTransformUtils.preCheckCast(
            ServiceManager.getService(
                ICoreDataService::class.java
            ), ICoreDataService::class.java, "jaldalix.plugin.cloudgame"
        ) as ICoreDataService).sendLog("osdk_cg_get_device_info_sdk", json)
    }

    /**
     * result is "success" only when failStatus is 0. Any other value, including server codes,
     * gives "fail". Exceptions from put are discarded.
     */
    private fun putResultFields(
        data: JSONObject,
        failStatus: Int,
        failMsg: String?
    ) {
        runCatching {
            data.put("result", if ((failStatus == 0)) "success" else "fail")
            data.put("fail_status", failStatus)
            data.put("fail_msg", failMsg)
        }
    }

    /**
     * A null deviceInfo serializes to the text null, which JSONObject rejects. The catch then
     * returns an empty object.
     */
    private fun buildServerJson(deviceInfo: DeviceInfoResponse.DeviceInfo?): JSONObject {
        try {
            return parseJsonObject(gson.toJson(deviceInfo))
        } catch (throwable: Throwable) {
            return JSONObject()
        }
    }

    /**
     * Null, empty or blank input, and text that is not a JSON object, all give an empty
     * JSONObject. The logging callers therefore always have an object to add result fields to.
     */
    private fun parseJsonObject(data: String?): JSONObject {
        if ((ZeusTransformUtils.preCheckCast(data, CharSequence::class.java, "jaldalix.plugin.cloudgame") as CharSequence?).isNullOrBlank()) {
            return JSONObject()
        }

        try {
            return JSONObject(data)
        } catch (throwable: Throwable) {
            return JSONObject()
        }
    }
}
