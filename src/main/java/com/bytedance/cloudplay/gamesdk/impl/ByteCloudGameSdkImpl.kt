/*
 * Acts as the single SDK entry point: it starts the message SDK, sets up monitoring and keeps
 * track of scenes that handle system messages. `init` registers lifecycle and tooling and then
 * starts the message SDK with a `CloudSceneInitCallback`. That callback runs either cloud scene
 * setup or local scene setup, depending on the outcome. Cloud setup first hands the message SDK to
 * every registered handler and sets `isMsgInjected`. `getScene` registers handlers lazily and
 * injects them itself once that flag is set, so handlers receive the message SDK whichever call
 * comes first. Incoming messages and send results are fanned out from the callback adapter to
 * every handler in `mSystemMessageHandlerMap`.
 */
package com.bytedance.cloudplay.gamesdk.impl

import android.content.Context
import android.util.Log
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdkApi
import com.bytedance.cloudplay.gamesdk.api.base.CloudGameConfig
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.RoomInfo
import com.bytedance.cloudplay.gamesdk.api.model.SdkConfig
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.debug.DebugTool
import com.bytedance.cloudplay.gamesdk.impl.model.OpenCloudGameInfo
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneCommon
import com.bytedance.cloudplay.gamesdk.impl.scene.SceneUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.Weak
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import jaldalix.optional.cloudgame.ApmCrashManager
import jaldalix.optional.cloudgame.CloudMessage
import jaldalix.optional.cloudgame.JsonUtils
import jaldalix.optional.cloudgame.MonitorManager
import jaldalix.optional.cloudgame.MonitorSession
import jaldalix.optional.cloudgame.MsgSdkFacade
import jaldalix.optional.cloudgame.MessageListener
import jaldalix.optional.cloudgame.SystemMessageHandler
import jaldalix.optional.cloudgame.TraceMonitorHelper
import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

object ByteCloudGameSdkImpl : ByteCloudGameSdkApi {

    const val TAG = "ByteCloudGameSdk"

    /**
     * Set by `injectMessageSdk`. `getScene` reads it so that a handler registered afterwards gets
     * the message SDK at once instead of waiting for another injection pass.
     */
    private var isMsgInjected = false
    /**
     * One shared instance, created when the object is first loaded and returned as is by
     * `getSdkConfig`.
     */
    internal val mSdkConfig: SdkConfig = SceneUtils.newSdkConfig()
    /**
     * Filled once by `SceneUtils.injectScenes` in the initializer. `destroy` walks it to
     * unregister websocket listeners and drop handler entries, but it never empties the map
     * itself.
     */
    private val mSceneMap = HashMap<String, Scene<*>>()
    /**
     * Keyed by scene name, and a name is added only once, so repeated `getScene` calls never
     * inject twice. Because it is a `ConcurrentHashMap`, the callback loops can iterate it while
     * `getScene` adds entries, and no `ConcurrentModificationException` is thrown.
     */
    internal val mSystemMessageHandlerMap = ConcurrentHashMap<String, SystemMessageHandler>()
    private var mCloudGameConfig: CloudGameConfig? = null

    internal var mRoomInfo: RoomInfo? = null
    internal var mExtra: JSONObject? = null
    /**
     * Backed by the `Weak` delegate. It always stores the application context rather than the
     * context passed in, and `destroy` sets it back to null.
     */
    internal var mAppCtx: Context? by Weak()
    internal val msgSdk = MsgSdkFacade.getInstance()

    /**
     * Runs on first access to the object, so the scene map is already populated before any
     * `getScene` or `destroy` call.
     */
    init {
        SceneUtils.injectScenes(mSceneMap)
    }

    /**
     * The order of steps matters here. The reporter is initialised with the common config first,
     * then a session is begun, filled with params and committed. Trace params come last.
     */
    internal fun initMonitor(appContext: Context, config: SdkConfig, cloudGameInfo: OpenCloudGameInfo) {
        val cfg = HashMap<String, String>()
        // The string template turns a null `cloudDeviceId` into the text "null" rather than
        // failing.
        cfg["device_id"] = "${config.cloudDeviceId}"
        cfg["cp_app_id"] = config.appId
        cfg["game_id"] = config.gameId
        cfg["sdk_version_code"] = getSdkVersionCode().toString()
        cfg["sdk_version_name"] = getSdkVersionName()
        cfg["sdk_build_info"] = getBuildVersion()

        MonitorManager.getInstance().init(appContext.applicationContext, cfg, cloudGameInfo.cloudDeviceId)

        LogUtils.i(TAG, "init monitor, deviceId: ${config.cloudDeviceId}" +
                ", sdk version: ${getSdkVersionName()}" +
                ", build: ${getBuildVersion()}"
        )

        MonitorSession.begin()
        MonitorSession.setLogId(cloudGameInfo.logId)
        MonitorSession.putParam("cp_app_id", config.appId)
        MonitorSession.putParam("boe", cloudGameInfo.isBoe.toString())
        MonitorSession.putParam("cloud_device_id", cloudGameInfo.cloudDeviceId)
        MonitorSession.putParam("game_id", cloudGameInfo.gameId)
        MonitorSession.putParam("channel", cloudGameInfo.subChannel)
        MonitorSession.putParam("token", cloudGameInfo.token)
        MonitorSession.putParam("client_device_platform", cloudGameInfo.clientDevicePlatform)
        MonitorSession.putParam("sdk_version", getSdkVersionName())
        MonitorSession.putParam("sdk_build_info", getBuildVersion())
        MonitorSession.commit()

        // An exception on any lookup skips the remaining `gamecp_` lookups and is only logged. The
        // common trace params after the catch are still applied.
        try {
            config.extra.run {
                val traceId = getString("gamecp_trace_id")
                LogUtils.i(TAG, "traceId is $traceId")
                if (traceId != null) {
                    TraceMonitorHelper.setTraceId(traceId)
                }

                val deviceId = getString("gamecp_device_id")
                if (deviceId != null) {
                    TraceMonitorHelper.putParam("device_id", deviceId)
                }

                val userId = getString("gamecp_user_id")
                if (userId != null) {
                    TraceMonitorHelper.putParam("user_id", userId)
                }
            }
        } catch (e: Exception) {
            LogUtils.w(
                TAG, "init" +
                        "initMonitor ${Log.getStackTraceString(e)}"
            )
        }
        // add common params for Trace Monitor
        TraceMonitorHelper.putParam("channel", cloudGameInfo.subChannel)
        TraceMonitorHelper.putParam("product_id", "webcast_client_game_sdk")
        TraceMonitorHelper.putParam("business_type", "cloudgaming")
        TraceMonitorHelper.putParam("log_id", cloudGameInfo.logId)
        TraceMonitorHelper.putParam("report_source", "gamesdk")
        TraceMonitorHelper.putParam("game_id", config.gameId)
        TraceMonitorHelper.putParam("device_platform", cloudGameInfo.clientDevicePlatform)
    }

    internal fun addApmCrashTags(config: SdkConfig) {
        ApmCrashManager.getInstance().addTag("log_id", config.logId)
    }


    /**
     * This is the full start path: lifecycle registration, APM and debug tools, then the message
     * SDK. The caller's `callBack` is reached only through `CloudSceneInitCallback`, which picks
     * cloud or local scene setup from the init outcome.
     */
    override fun init(appContext: Context, appId: String, identifyId: String, callBack: InitCallBack?) {
        AppLifecycle.register(appContext)
        mAppCtx = appContext.applicationContext
        ApmCrashManager.getInstance().init(appContext.applicationContext)
        DebugTool.inst().init(appContext.applicationContext)
        msgSdk.init(appContext.applicationContext, identifyId, CloudSceneInitCallback(appId, callBack))
    }

    /**
     * A lighter variant with no lifecycle registration and no APM init. The plain adapter reports
     * the outcome straight to `callBack`, and no scene setup runs.
     */
    override fun initEnv(appContext: Context, identifyId: String, callBack: InitCallBack?) {
        mAppCtx = appContext.applicationContext
        DebugTool.inst().init(appContext.applicationContext)
        msgSdk.init(appContext.applicationContext, identifyId, InitCallbackAdapter(callBack))
    }

    /**
     * Injection runs first so that handlers registered so far already hold the message SDK before
     * `initCloud`. `initCloud` is looked up by name at runtime through `ReflectUtil`.
     */
    override fun initCloudScene(appId: String, callBack: InitCallBack?) {
        injectMessageSdk()
        ReflectUtil.callExtensionFunction(this, "initCloud", appId, callBack)
    }

    override fun initLocalScene(appId: String, callBack: InitCallBack?) {
        ReflectUtil.callExtensionFunction(this, "initLocal", appId, callBack)
    }

    /**
     * Mirrors the message SDK's `isReady` flag; no state of its own is kept here.
     */
    override fun isRunningCloud(): Boolean {
        return msgSdk.isReady
    }

    override fun sendToClient(message: String) {
        msgSdk.request(message, null, 0)
    }

    override fun getAppContext(): Context? {
        return mAppCtx
    }

    override fun getSdkConfig(): SdkConfig {
        return mSdkConfig
    }

    /**
     * `getScene` registers the scene as a message handler on first use. If the scene is null, the
     * call is skipped and `callBack` is never invoked.
     */
    override fun getGameExtra(callBack: Scene.CallBack<JSONObject>?) {
        val scene = getScene(SceneCommon::class.java)
        scene?.getGameExtra(callBack)
    }

    override fun getRoomInfo(callBack: Scene.CallBack<RoomInfo>?) {
        msgSdk.getRoomInfo(RoomInfoReceiver<String>(callBack))
    }

    /**
     * Same pattern as `getGameExtra`: a null `GameScene` means `callBack` is never invoked.
     */
    override fun exitCloud(callBack: Scene.CallBack<Result>?) {
        val scene = getScene(GameScene::class.java)
        scene?.exitCloud(callBack)
    }

    /**
     * The cast is unchecked, so `clazz` must match the scene type that `SceneUtils` returns. A
     * handler gets the message SDK here only if injection has already happened; otherwise
     * `injectMessageSdk` supplies it later.
     */
    override fun <T : Scene<*>> getScene(clazz: Class<out T>): T {
        val scene: Scene<*> = SceneUtils.getScene(clazz)
        val name = scene.sceneName
        if (scene is SystemMessageHandler) {
            if (!mSystemMessageHandlerMap.containsKey(name)) {
                mSystemMessageHandlerMap[name] = scene
                if (isMsgInjected) {
                    scene.injectMessageSdk(msgSdk)
                }
            }
        }
        return scene as T
    }

    /**
     * Handler entries are removed using the `mSceneMap` keys. The message SDK is then destroyed
     * and the context cleared, while the scene objects themselves stay in `mSceneMap`.
     */
    override fun destroy() {
        LogUtils.i(TAG, "destroy")
        for ((key, value) in mSceneMap) {
            if (value is WsChannelListener) {
                WsChannelManager.inst()
                        .unregisterWsChannelListener(value)
            }
            if (value is SystemMessageHandler) {
                mSystemMessageHandlerMap.remove(key)
            }
        }
        msgSdk.destroy()
        mAppCtx = null
    }

    override fun setGameConfig(cloudGameConfig: CloudGameConfig?) {
        mCloudGameConfig = cloudGameConfig
    }

    /**
     * Hands the message SDK to every handler registered so far. The flag makes later registrations
     * in `getScene` inject themselves.
     */
    private fun injectMessageSdk() {
        for (handler in mSystemMessageHandlerMap.values) {
            handler.injectMessageSdk(msgSdk)
        }
        isMsgInjected = true
    }

    val cloudGameConfig: CloudGameConfig?
        get() = mCloudGameConfig

    /**
     * Maps message SDK events to `Result` values for the caller and fans send results and incoming
     * messages out to every registered handler. With a null `callBack`, results are dropped, but
     * the fan-out still happens.
     */
    open class InitCallbackAdapter(private val callBack: InitCallBack?) : MessageListener {
        override fun onInitSuccess() {
            callBack?.onResult(Result.SUCCESS)
        }

        override fun onNextRuntime() {
            callBack?.onResult(Result.NOT_IN_CLOUD)
        }

        override fun onFailed(code: Int, msg: String) {
            callBack?.onResult(Result.create(code, msg))
        }

        override fun onSendResult(code: Int, messageId: String, sentUserId: String) {
            for ((_, value) in mSystemMessageHandlerMap) {
                value.onSendResult(code, messageId, sentUserId)
            }
        }

        override fun onReceive(userId: String, msg: CloudMessage) {
            LogUtils.i(TAG, "onReceive: userId=$userId, ${JsonUtils.toJson(msg)}")
            for ((_, value) in mSystemMessageHandlerMap) {
                value.onReceive(userId, msg)
            }
        }

        override fun onCommand(userId: String, msg: CloudMessage) {
            for ((_, value) in mSystemMessageHandlerMap) {
                value.onReceive(userId, msg)
            }
        }
    }

    /**
     * Overrides only the two outcome events: success runs cloud scene setup, and next-runtime runs
     * local setup, each forwarding the caller's callback. Failures and message fan-out are
     * inherited unchanged, so `onFailed` still reports straight to the callback.
     */
    class CloudSceneInitCallback(private val appId: String,
                                 private val initCallBack: InitCallBack?)
        : InitCallbackAdapter(initCallBack) {
        override fun onInitSuccess() {
            initCloudScene(appId, initCallBack)
        }

        override fun onNextRuntime() {
            initLocalScene(appId, initCallBack)
        }
    }

    internal val localChannel: String
        get() = "101_douyin_1"

    /**
     * The build string, version code and version name are fixed constants. `initMonitor` copies
     * them into both the reporter config and the monitor session.
     */
    override fun getBuildVersion(): String {
        return "HEAD-f80f039-dirty-release"
    }

    override fun getSdkVersionCode(): Int {
        return 1031790
    }

    override fun getSdkVersionName(): String {
        return "1.3.17.cnInternalCloud"
    }

    @Deprecated("Deprecated in Java")
    override fun reportLoginResult(result: Result?) {}

    @Deprecated("Deprecated in Java")
    override fun reportLoginResult(result: Result?, message: String?) {}

    @Deprecated("Deprecated in Java")
    override fun reportOrderRequest(orderId: String?, result: Result?) {}

    @Deprecated("Deprecated in Java")
    override fun reportOrderRequest(orderId: String?, result: Result?, message: String?) {}
}
