/*
 * Holds SDK start-up until cloud-game setup finishes: intercept runs MockCloudEnv.initEnv, and
 * unless the result is NOT_IN_CLOUD it goes on to initCloudScene and then starts the services that
 * depend on it. For each initEnv result, callback is reached from one place only: right after
 * initEnv when pre-start is enabled, otherwise after initCloudScene. Both stages are reported
 * through CloudMonitor with durations taken from the same start time. The shared latch is counted
 * down only when pre-start is enabled and scene init succeeds.
 */
package jaldalix.optional.cloudgame

import android.app.Activity
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import org.json.JSONObject

class CloudGameInitInterceptor(val latch: TagCountDownLatch) : InitInterceptor {

    override fun intercept(activity: Activity, callback: (Boolean, String) -> Unit) {
        val startTime = System.currentTimeMillis()
        CloudGameLogger.instance.info(TAG, "cg intercept start")
        // The env id joins APP_ID with System.nanoTime(), so each call passes a different string.
        MockCloudEnv.initEnv(activity.applicationContext, "${APP_ID} _ ${System.nanoTime()}") { result ->
            injectIsRunningCloud()
            if (result == Result.NOT_IN_CLOUD) {
                CloudGameLogger.instance.info(TAG, "cg intercept not in cloud return!")
                // Outside the cloud the host is told success (true), and scene init, parameter
                // reporting and stage monitoring are all skipped.
                callback(true, result.message)
                return@initEnv
            }
            reportInitParams()
            CloudReporter.setExtraInfo("")
            // 开启预启动时先回调初始化完成
            if (CloudPreStartConfig.isEnabled()) {
                // With pre-start on, the host gets the initEnv outcome here, and the scene init
                // below carries on whatever that outcome was.
                callback(result.isSuccess(), result.message)
            }
            CloudGameLogger.instance.info(TAG, "initCloudScene_start preStart enable = ${CloudPreStartConfig.isEnabled()}")
            MockCloudEnv.initCloudScene(APP_ID) { initResult ->
                if (initResult.isSuccess()) {
                    // onCloudSceneReady catches its own exceptions, so a failure inside it does
                    // not stop the latch, the Xplay message or the error report that follow.
                    onCloudSceneReady()
                    if (CloudPreStartConfig.isEnabled()) {
                        latch.countDown("gamesdk_init")
                    }
                    sendInitMessageToXplay()
                    CloudGameInfoQuery.queryCloudGameInfo(activity)
                    // Duration counts from the start of intercept, so it includes initEnv time:
                    // initEnv done at 300 ms and scene init at 800 ms reports 800, not 500.
                    ErrorReporter.report(
                        duration = System.currentTimeMillis() - startTime,
                        code = initResult.code,
                        message = initResult.message ?: ""
                    )
                }
                // 监控
                CloudMonitor.reportInit(
                    CloudMonitor.STAGE_INIT_CLOUD_SCENE,
                    initResult.isSuccess(),
                    initResult.toString(),
                    System.currentTimeMillis() - startTime
                )
                // 不开启预启动时需要等待onInitCloudScene完成再回调初始化完成
                if (!CloudPreStartConfig.isEnabled()) {
                    // Without pre-start this is the only callback, so the host waits for scene
                    // init and receives its result, success or not.
                    callback(initResult.isSuccess(), initResult.message)
                }
            }
            // 监控
            CloudMonitor.reportInit(
                CloudMonitor.STAGE_INIT_ENV,
                result.isSuccess(),
                result.toString(),
                System.currentTimeMillis() - startTime
            )
            // Called at the end of the initEnv branch, after the init-env monitor event has been
            // sent.
            AppLogUtil.scheduleFlush()
        }
    }

    // 注入isRunningCloud到OSDK
    private fun injectIsRunningCloud() {
        val isRunningCloud = CgEnvService.isRunningCloud()
        CloudGameLogger.instance.info(TAG, "injectIsRunningCloudToOsdk isRunningCloud = ${isRunningCloud}")
        ServiceManager.getService(ICoreDataService::class.java).setRunningCloud(isRunningCloud)
    }

    // 上报初始化参数
    private fun reportInitParams() {
        //打点 监控
        val params = hashMapOf<String, Any>(
            "cg_support_pre_start" to if(CloudPreStartConfig.isEnabled()) 1 else 0,
            "is_cloud_game_init" to 0
        )
        // is_cloud_game_init is always 0 here, while cg_support_pre_start is 1 or 0 depending on
        // the pre-start flag.
        CloudReporter.putParams(params)
    }

    // initCloudScene成功后的初始化
    private fun onCloudSceneReady() {
        // Steps run in order and stop at the first exception, which is logged; any steps after it,
        // such as CloudCacheProvider.init, are then skipped.
        runCatching {
            // 初始化CloudStateManager
            CgEnvService.init()
            // 初始化TraceReporter
            TraceReporter.initParams()
            CloudReporter.syncParams()
            CloudReporter.subscribeMessages()
            CloudCacheProvider.init()
            CloudGameLogger.instance.info(TAG, "onInitCloudScene success")
        }.onFailure {
            CloudGameLogger.instance.error(TAG, "onInitCloudScene error", it)
        }
    }

    // 发消息给Xplay
    private fun sendInitMessageToXplay() {
        val sendObj: JSONObject = JSONObject()
        sendObj.put("action", "init_from_gameCPSDK")
        // The returned message id is only logged, and no reply is awaited here.
        val msgId = XplayBridge.sendMessage(sendObj.toString())
        CloudGameLogger.instance.info(TAG, "sendInitMsgToXplay msgIg = $msgId")
    }

    companion object {
        private const val TAG: String = "InitInterceptor"
        private const val APP_ID: String = "15005"
    }
}
