/*
 * Builds and sends trace events over HTTP. initParams fills two shared maps: commonParams becomes
 * the top-level request fields, and appInfoParams is merged into each event's category JSON.
 * reportTrace records the time on the calling thread, then hands the work to the network executor.
 * There, sendTrace builds a string map and uploadTrace posts it synchronously. Call initParams
 * before reporting, or events go out without the shared fields.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.ttgame.tob.common.host.framework.network.AppExecutors
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.trace.net.TraceReportApi
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * CGTrace 上报实现
 */
object TraceReporter {

    private const val TAG = "TraceImpl"

    /**
     * Concurrent maps, because initParams and the room-info callback write them while network
     * threads read them in sendTrace.
     */
    private val commonParams = ConcurrentHashMap<String, String>()
    private val appInfoParams = ConcurrentHashMap<String, String>()

    /**
     * The Retrofit API for the cloud domain is created on first use and then reused for every
     * upload.
     */
    private val apiLazy = lazy {
        ServiceManager.getService(IRetrofitService::class.java)
            .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
            .create(TraceReportApi::class.java)
    }

    private fun getTraceApi(): TraceReportApi {
        return apiLazy.value
    }

    /**
     * Repeated calls overwrite the same keys, so the newest environment values win.
     */
    fun initParams() {
        commonParams["product_id"] = "webcast_client_game"

        commonParams["business_type"] = "cloudgaming"

        // The same trace_id value fills both trace_id and gamecp_trace_id.
        commonParams["trace_id"] = CgEnvService.getDouyinParam("trace_id")

        commonParams["gamecp_trace_id"] = CgEnvService.getDouyinParam("trace_id")

        commonParams["action_id"] = CgEnvService.getDouyinParam("action_id")

        commonParams["report_source"] = "osdk"

        // A blank room_id falls back to video_id, e.g. room_id "" and video_id "v1" give room_id
        // "v1".
        commonParams["room_id"] = CgEnvService.getDouyinParam("room_id").ifBlank {
            CgEnvService.getDouyinParam(
                "video_id"
            )
        }

        commonParams["anchor_id"] = CgEnvService.getDouyinParam("anchor_id")

        commonParams["user_id"] = CgEnvService.getDouyinParam("user_id")

        commonParams["device_id"] = CgEnvService.getDouyinParam("device_id")

        commonParams["log_id"] = ByteCloudGameSdk.inst().sdkConfig?.logId.orEmpty()

        commonParams["scene"] = CgEnvService.getDouyinParam("scene")

        commonParams["game_id"] = CgEnvService.getDouyinParam("game_id")

        commonParams["game_name"] =
            AppInfoUtil.getAppName(
                ServiceManager.getService(
                    ICoreDataService::class.java
                ).appContext
            ).orEmpty()

        commonParams["app_id"] =
            ServiceManager.getService(ICoreDataService::class.java).config?.appId.orEmpty()
        // rtc_room_id is added only when the SDK callback delivers it, so events sent earlier lack
        // that field.
        fetchRoomInfo()

        val coreService = ServiceManager.getService(ICoreDataService::class.java)

        appInfoParams["osdk_type"] =
            coreService.osdkType.orEmpty()

        appInfoParams["app_id"] =
            coreService.config?.appId.orEmpty()

        appInfoParams["app_package"] =
            coreService.appContext?.packageName.orEmpty()

        appInfoParams["app_version"] = AppInfoUtil.getAppVersionName(
            coreService.appContext
        ).orEmpty()

        appInfoParams["app_version_code"] = AppInfoUtil.getAppVersionCode(
            coreService.appContext
        ).toString()

        appInfoParams["osdk_version"] = coreService
            .hostVersion?.first.orEmpty()

        appInfoParams["osdk_cloud_game_version"] = "2.5.0.0-rc6"

        appInfoParams["host_app_id"] = CgEnvService.getDouyinParam("host_app_id")

        appInfoParams["host_app_version"] = CgEnvService.getDeviceInfo("app_version")

        appInfoParams["enable_pre_start"] = CloudPreStartConfig.isEnabled().toString()

        appInfoParams["log_id"] = ByteCloudGameSdk.inst().sdkConfig?.logId.orEmpty()

    }

    /**
     * When reporting is disabled, it only logs and returns, and no network work is queued.
     */
    fun reportTrace(
        eventType: String,
        step: String,
        errCode: Int,
        statusMsg: String,
        category: JSONObject,
        metric: JSONObject,
        extra: JSONObject
    ) {
        (TraceReportConfig.isReportEnabled).also {
            if (!it) {
                CloudGameLogger.i(TAG, "trace report $eventType $step, but config disable")
                return
            }
        }


        // The time is taken before dispatch, so "timestamp" is the moment of the call, not of the
        // send.
        val time = System.currentTimeMillis()
        AppExecutors.getInstance().networkIO()
            .execute {
                sendTrace(eventType, step, errCode, statusMsg, time, category, metric, extra)
            }
    }

    /**
     * Works on a copy made by a JSON round-trip, so the caller's object is never changed. App
     * info, then CgEnvService common params, then the log extra are put in that order, so a later
     * source overwrites a same-named key. If anything throws, the original object is returned
     * without the extra fields.
     */
    private fun attachParams(param: JSONObject): JSONObject {
        return kotlin.runCatching {
            val json = JSONObject(param.toString())
            appInfoParams.forEach {
                json.put(it.key, it.value)
            }

            CgEnvService.getCommonParams().forEach {
                json.put(it.key, it.value)
            }

            CgEnvService.getCgLogExtra().forEach {
                json.put(it.key, it.value)
            }

            json
        }.getOrElse { param }
    }

    /**
     * Copies the object and adds "timestamp" as a string. If that fails, the input is returned
     * without a timestamp.
     */
    private fun withTimestamp(info: JSONObject, time: String): JSONObject {
        return kotlin.runCatching {
            val json = JSONObject(info.toString())

            json.put("timestamp", time)

            json
        }.getOrElse { info }

    }


    /**
     * execute() blocks, so this must run off the main thread, as it does through reportTrace. An
     * upload counts as a success only when the HTTP status succeeds and the body is a
     * CloudCacheResponse with isSuccess. Every other outcome is only logged.
     */
    private fun uploadTrace(params: Map<String, String>) {

        runCatching {
            val response = getTraceApi().traceReport(params)?.execute()
            var isSuccess = false
            if (response?.isSuccessful == true) {
                val body = response.body() as? CloudCacheResponse
                if (body != null && body.isSuccess) {
                    CloudGameLogger.i(TAG, "trace report success, body = ${response.body()}")
                    isSuccess = true
                }
            }

            if (!isSuccess) {
                CloudGameLogger.w(
                    TAG,
                    "trace report fail, errorBody = ${response?.errorBody()}, body = ${
                        response?.body() as? CloudCacheResponse
                    }"
                )
            }
        }.onFailure {
            // Exceptions from the call, such as I/O errors, are logged here, and the event is
            // dropped without a retry.
            CloudGameLogger.w(TAG, "trace report network error!!", it)
        }

    }

    private fun fetchRoomInfo() {

        // Any exception from getRoomInfo is swallowed, and rtc_room_id then stays absent.
        runCatching {
            ByteCloudGameSdk.inst().getRoomInfo {
                putRtcRoomId(it)
            }
        }


    }

    private fun putRtcRoomId(info: RoomInfo?) {

        // A null RoomInfo or rtcRoomId leaves any earlier rtc_room_id in place.
        info?.rtcRoomId?.let { it ->
            commonParams["rtc_room_id"] = it
        }
    }


    private fun sendTrace(
        type: String,
        step: String,
        errCode: Int,
        errMsg: String,
        time: Long,
        category: JSONObject,
        metric: JSONObject,
        extra: JSONObject
    ) {
        runCatching {
            val finalParams: MutableMap<String, String> = mutableMapOf()

            // commonParams goes in first, so the event fields set below override any key of the
            // same name.
            finalParams.putAll(commonParams)

            finalParams["event_type"] = type

            finalParams["step"] = step

            finalParams["err_code"] = errCode.toString()

            finalParams["err_msg"] = errMsg

            finalParams["timestamp"] = time.toString()

            // Only category gets the app and environment fields merged in, while metric is sent
            // unchanged.
            finalParams["category"] = attachParams(category).toString()

            finalParams["metric"] = metric.toString()

            // extra also carries the call time, e.g. "timestamp":"1700000000000" inside the extra
            // JSON string.
            val finalExtra = withTimestamp(extra, time.toString())

            finalParams["extra"] = finalExtra.toString()

            uploadTrace(finalParams)
        }.onFailure {
            // A failure while building the map is logged here, and the event is not sent.
            CloudGameLogger.w(TAG, "trace report error!!", it)
        }

    }

}
