/*
 * Gathers the cloud-game environment from the SDK config's extra JSON into three concurrent maps:
 * log extras, common report parameters and device info. init fills them once, in a fixed order,
 * because the common parameters read values the log-extra step has already stored. Callers then
 * merge these values into outgoing maps or JSON, skipping blank entries. getDouyinParam looks a
 * key up in the common parameters, then the log extras, then the raw config. The object also wraps
 * exiting the cloud, building the risk-control JSON and reporting a random uuid.
 */
package jaldalix.optional.cloudgame

import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 *  云游戏SDK 环境相关参数收集
 */
object CgEnvService {

    const val KEY_GAME_ID = "game_id"
    const val KEY_SCENE = "scene"
    const val KEY_TRACE_ID = "trace_id"
    const val KEY_VIDEO_ID = "video_id"
    const val KEY_ANCHOR_ID = "anchor_id"
    const val KEY_ROOM_ID = "room_id"
    const val KEY_ACTION_ID = "action_id"
    const val KEY_CLICK_ID = "click_id"
    private const val KEY_CLICK_STABLE_ID = "click_stable_id"
    const val KEY_PRE_START_ENABLE = "pre_start_enable"
    const val KEY_CLICK_ID_NATURE = "click_id_nature"
    const val KEY_OS_TYPE = "os_type"
    const val KEY_BIZ_MODE = "biz_mode"
    const val KEY_DEVICE_INFO = "device_info"
    const val KEY_LAUNCH_SCENE = "launch_scene"
    const val KEY_SUPPORT_AUTHORIZE = "support_authorize"
    const val KEY_CP_EXTRA = "cpExtra"
    const val KEY_DEVICE_ID = "device_id"
    const val KEY_HOST_APP_ID = "host_app_id"
    const val KEY_USER_ID = "user_id"
    const val KEY_DY_INNER_EXTRA = "dy_inner_extra"
    private const val KEY_CG_LOG_EXTRA = "cg_log_extra"
    const val KEY_CG_GAME_ID = "cg_gameid"
    private const val KEY_LINK_ID = "link_id"
    const val KEY_NON_PRIVACY_COMMON_EXTRA = "non_privacy_common_extra"
    const val KEY_IS_ADS = "is_ads"
    const val KEY_REQ_ID = "req_id"
    private const val VALUE_CLOUD = "cloud"
    private const val VALUE_MOBILE = "mobile"
    private const val EXTRA_PREFIX = "gamecp_"

    const val KEY_GAME_USER_ID = "game_user_id"
    const val KEY_CG_LOGIN_TYPE = "cg_login_type"
    const val KEY_PASSPORT_UID = "passport_uid"
    const val KEY_SDK_OPEN_ID = "sdk_open_id"


    private const val TAG = "CG.EnvService"
    /**
     * Each map may still be written after init through the put and update methods.
     * ConcurrentHashMap rejects null values, which is why every stored value is a non-null string.
     */
    private val cgLogExtra = ConcurrentHashMap<String, String>()
    private val commonParams = ConcurrentHashMap<String, String>()
    private val deviceInfo = ConcurrentHashMap<String, String>()

    const val KEY_RES = "res"
    const val KEY_IP = "ip"
    const val KEY_UA = "ua"
    const val KEY_OAID = "oaid"
    const val KEY_ANDROID_ID = "android_id"
    const val KEY_IDFA = "idfa"
    const val KEY_CAID = "caid"
    const val KEY_DEVICE_MODEL = "device_model"
    const val KEY_DEVICE_TYPE = "device_type"
    const val KEY_APP_VERSION = "app_version"

    /**
     * Order matters: initCommonParams reads click_id_nature and cg_gameid from cgLogExtra, so
     * initCgLogExtra must run first.
     */
    fun init() {
        initCgLogExtra()
        initCommonParams()
        initDeviceInfo()
    }

    private fun initCgLogExtra() {
        runCatching {
            val cgLog = getSdkConfigExtra(KEY_CG_LOG_EXTRA)
            // A value that is not a JSON object throws here. onFailure logs it, the map keeps
            // whatever was added before the throw, and the steps below still run.
            val cgLogJson = JSONObject(cgLog)
            cgLogJson.keys().forEach {
                cgLogExtra[it] = cgLogJson.optString(it) ?: ""
            }
        }.onFailure {
            CloudGameLogger.instance.error(TAG, "initCgLogExtra error", it)
        }
        // The value is copied only when non-empty, so a missing config entry cannot overwrite a
        // value already parsed from the cg_log_extra JSON with "".
        if (!TextUtils.isEmpty(getSdkConfigExtra("ad_channel"))) {
            putCgLogExtra("ad_channel", getSdkConfigExtra("ad_channel"))
        }

        if (!TextUtils.isEmpty(getSdkConfigExtra(KEY_CLICK_ID_NATURE))) {
            putCgLogExtra(KEY_CLICK_ID_NATURE, getSdkConfigExtra(KEY_CLICK_ID_NATURE))
        }

        // link_id comes only from the parsed cg_log_extra JSON, and "" is passed when that JSON
        // has no such key.
        CloudReporter.setLinkId(cgLogExtra[KEY_LINK_ID] ?: "")
        CloudGameLogger.instance.info(
            TAG,
            "ad_channel: ${getSdkConfigExtra("ad_channel")}, click_id_nature: ${
                getSdkConfigExtra(KEY_CLICK_ID_NATURE)
            }"
        )
    }

    fun getCgLogExtra(): Map<String, String> = cgLogExtra

    fun putCgLogExtra(key: String, value: String) {
        cgLogExtra[key] = value
    }

    /**
     * Writes into and returns the caller's own map. Blank log extras are skipped, and any other
     * log extra overwrites an existing key of the same name.
     */
    fun withCgLogExtra(params: MutableMap<String, String>): MutableMap<String, String> {
        cgLogExtra.forEach { (key, value) ->
            if (value.isNotBlank()) {
                params[key] = value
            }
        }
        return params
    }

    private fun initCommonParams() {
        commonParams[KEY_LAUNCH_SCENE] = getCloudGameLaunchScene()
        commonParams[KEY_DEVICE_INFO] = getSdkConfigExtra(KEY_DEVICE_INFO)
        commonParams[KEY_GAME_ID] = getGameId()
        commonParams[KEY_OS_TYPE] = getSdkConfigExtra(KEY_OS_TYPE)
        commonParams[KEY_ACTION_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_ACTION_ID)
        commonParams[KEY_ANCHOR_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_ANCHOR_ID)
        commonParams[KEY_ROOM_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_ROOM_ID)
        commonParams[KEY_VIDEO_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_VIDEO_ID)
        commonParams[KEY_BIZ_MODE] = getSdkConfigExtra(EXTRA_PREFIX + KEY_BIZ_MODE)
        commonParams[KEY_IS_ADS] = getSdkConfigExtra(EXTRA_PREFIX + KEY_IS_ADS)
        commonParams[KEY_REQ_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_REQ_ID)
        commonParams[KEY_SCENE] = getSdkConfigExtra(EXTRA_PREFIX + KEY_SCENE)
        commonParams[KEY_DEVICE_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_DEVICE_ID)
        commonParams[KEY_HOST_APP_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_HOST_APP_ID)
        commonParams[KEY_USER_ID] = getSdkConfigExtra(EXTRA_PREFIX + KEY_USER_ID)
        commonParams[KEY_CLICK_ID] = getSdkConfigExtra(KEY_CLICK_STABLE_ID)
        // A value stored in cgLogExtra by initCgLogExtra wins; the raw config value is read only
        // when none was stored.
        commonParams[KEY_CLICK_ID_NATURE] = cgLogExtra[KEY_CLICK_ID_NATURE]
            ?: getSdkConfigExtra(KEY_CLICK_ID_NATURE)
        commonParams[KEY_CG_GAME_ID] = cgLogExtra[KEY_CG_GAME_ID] ?: ""
        commonParams[KEY_NON_PRIVACY_COMMON_EXTRA] =
            getSdkConfigExtra(EXTRA_PREFIX + KEY_NON_PRIVACY_COMMON_EXTRA)
        commonParams[KEY_PRE_START_ENABLE] = CloudPreStartConfig.isEnabled().toString()
        commonParams[KEY_SUPPORT_AUTHORIZE] = getSdkConfigExtra(EXTRA_PREFIX + KEY_SUPPORT_AUTHORIZE)
        // This must stay after the action_id line. For example, a blank gamecp_trace_id with
        // action_id "a1" gives trace_id "a1".
        commonParams[KEY_TRACE_ID] =
            getSdkConfigExtra(EXTRA_PREFIX + KEY_TRACE_ID).ifBlank { commonParams[KEY_ACTION_ID] ?: "" }

        // Both run after the map is filled. addPodExtra reports its own keys and does not add them
        // to commonParams.
        addPodExtra()
        injectTestLabel() // 注入宿主环境
    }

    fun getCommonParams(): Map<String, String> {
        return commonParams
    }

    fun putCommonParam(key: String, value: String) {
        commonParams[key] = value
    }

    fun updateGameUser(gameUserId: String, cgLoginType: String) {
        CloudGameLogger.instance.info(TAG, "updateGameUserId, gameUserId = $gameUserId, cgLoginType = $cgLoginType")
        commonParams[KEY_GAME_USER_ID] = gameUserId
        commonParams[KEY_CG_LOGIN_TYPE] = cgLoginType
    }

    fun updateSdkOpenId(passportUid: Long, sdkOpenId: String) {
        CloudGameLogger.instance.info(TAG, "updateSdkOpenId, passportUid = $passportUid, sdkOpenId = $sdkOpenId")
        commonParams[KEY_PASSPORT_UID] = passportUid.toString()
        commonParams[KEY_SDK_OPEN_ID] = sdkOpenId
    }

    /**
     * 将宿主传入的透传参数和组装好的统计参数 merge 后返回
     */
    fun appendCommonParams(params: JSONObject): JSONObject {
        // Blank values are skipped, so they never replace a caller's value. A put that throws is
        // swallowed and the loop continues with the next entry.
        commonParams.forEach { (k, v) ->
            if (v.isNotBlank()) {
                runCatching { params.put(k, v) }
            }
        }
        return params
    }

    private fun initDeviceInfo() {
        runCatching {
            // Each value in the parsed object is stored as its string form, so nested objects
            // become JSON text.
            val deviceInfoStr = getSdkConfigExtra(KEY_DEVICE_INFO, "{}")
            val deviceInfoJson = JSONObject(deviceInfoStr)

            deviceInfoJson.keys().forEach {
                deviceInfo[it] = deviceInfoJson.optString(it) ?: ""
            }
        }.onFailure {
            CloudGameLogger.instance.error(TAG, "initDeviceInfo error", it)
        }
    }

    fun getDeviceInfo(key: String, defaultValue: String = ""): String {
        return deviceInfo[key] ?: defaultValue
    }


    fun isRunningCloud(): Boolean {
        return MockCloudEnv.isRunningCloud()
    }

    fun exitCloud() {
        ByteCloudGameSdk.inst().exitCloud(Scene.CallBack<Result> { onExitCloudResult(it) })
    }

    private fun onExitCloudResult(result: Result?) {
        // A null result is reported as code 0 with an empty message.
        val code = result?.code ?: 0
        val msg = result?.message ?: ""
        AuthTracker.report(code, msg)

        CloudGameLogger.instance.info(TAG, result.toString())
    }

    fun getRiskControlInfo(): String {
        val params = JSONObject()
        runCatching {
            params.putOpt("is_cloud_env", true)
            params.putOpt("action_id", getDouyinParam("action_id"))
            params.putOpt(
                "osdk_type",
                ServiceManager.getService(ICoreDataService::class.java)?.osdkType ?: ""
            )
            params.putOpt("business_extra", getDouyinParam("non_privacy_common_extra"))
            // This runs after the fixed fields, so a log extra named action_id or is_cloud_env
            // replaces the value set above.
            cgLogExtra.forEach { (k, v) ->
                params.putOpt(k, v)
            }
        }
        return params.toString()
    }

    /**
     *  获取CP透传的字段
     */
    fun getCpExtra(): String {
        return getSdkConfigExtra(KEY_CP_EXTRA)
    }

    /**
     * 获取用户启动路径
     */
    fun getCloudGameLaunchScene(): String {
        // Outside the cloud the answer is always "mobile", whatever the config says. Inside the
        // cloud, a blank launch_scene gives "cloud".
        if (!isRunningCloud()) {
            return VALUE_MOBILE
        }
        return getSdkConfigExtra(KEY_LAUNCH_SCENE).ifBlank { VALUE_CLOUD }
    }

    /**
     * 通过${key}取通过SDK config 带进来的子业务数据
     */
    fun getSdkConfigExtra(key: String, defaultValue: String = ""): String {
        val sdkConfig = ByteCloudGameSdk.inst().getSdkConfig()
        if (sdkConfig == null) {
            CloudGameLogger.instance.info(TAG, "getExtra $key sdkConfig is null")
        }
        val extra = sdkConfig?.extra
        CloudGameLogger.instance.info(TAG, "getExtra $key $extra")
        // org.json's optString returns "" for a missing key, so defaultValue is returned only when
        // the config or its extra is null.
        val value = extra?.optString(key) ?: defaultValue
        CloudGameLogger.instance.info(TAG, "getExtra result $key $value")
        return value
    }

    fun getDouyinParam(key: String, defaultValue: String = ""): String {
        // The lookup stops at the first map holding the key, even when its value is blank. For
        // example, a stored "" in commonParams skips the other sources and ifBlank then returns
        // defaultValue.
        val value = commonParams[key]
            ?: (cgLogExtra[key]
                ?: getSdkConfigExtra(key, defaultValue))
        CloudGameLogger.instance.info(TAG, "getDouYinParams $key $value")
        return value.ifBlank { defaultValue }
    }

    /**
     *  获取 GameId
     */
    fun getGameId(): String {
        // Nullable values are turned into text, so gameId "123" with subChannel "abc" gives
        // "123###abc", and a missing config gives "null###null".
        val gameIdStr =
            ByteCloudGameSdk.inst().sdkConfig?.gameId + "###" + ByteCloudGameSdk.inst().sdkConfig?.subChannel
        CloudGameLogger.instance.info(TAG, "getGameId $gameIdStr")
        return gameIdStr
    }

    /**
     *  增加CP透传参数 日志
     */
    private fun addPodExtra() {
        runCatching {
            val jsonObjectStr = getSdkConfigExtra(KEY_DY_INNER_EXTRA)
            // Only a non-empty value is parsed. Each key goes through CgKeyPrefixer before the map
            // is reported, and parse errors are logged.
            if (jsonObjectStr.isNotEmpty()) {
                val jsonExtra = JSONObject(jsonObjectStr)
                val map = jsonExtra.jsonToMap(CgKeyPrefixer.PREFIXER)
                CloudGameLogger.instance.info(TAG, "podExtra $map")
                CloudReporter.report(map)
            }
        }.onFailure {
            CloudGameLogger.instance.error(TAG, "addPodExtra", it)
        }
    }

    /**
     * 注入测试宿主环境
     */
    private fun injectTestLabel() {
        // 注入宿主标签  sandbox_xxxxx
        val channel = ByteCloudGameSdk.inst().sdkConfig.subChannel
        CloudGameLogger.instance.info(TAG, "injectTestLabelToOSDK channel = $channel")
        // A sub-channel such as "sandbox_01" or "mytest" marks the host as a test environment,
        // while null or "" does not.
        ServiceManager.getService(ICoreDataService::class.java).setCloudTest(
            !channel.isNullOrEmpty() && (channel.contains("test") || channel.contains("sandbox"))
        )
    }

    /**
     *  上报随机生成的 cg_uuid
     */
    fun reportCgUuid() {
        // A new uuid is made on every call, so each call reports a different cg_uuid.
        val uuid = UUID.randomUUID().toString()
        val params = HashMap<String, Any>()
        params["cg_uuid"] = uuid
        CloudGameLogger.instance.info(TAG, "uuid = $uuid")
        CloudReporter.report(params)
    }
}
