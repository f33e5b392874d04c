/*
 * Sends a custom config string to the cloud cache and reads it back. Every public entry point
 * hands its work to runOnMainThread; the queued step checks that caching is enabled and that the
 * game runs in the cloud. It then wraps the caller's callback so each outcome is logged before
 * being forwarded, and offers the request to requestLimiter. Saves pass two more checks first: the
 * time since the last accepted save, and the config length, both against limits read from
 * requestLimiter.cachedResult. lastCallTime and requestLimiter are shared by every call.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.cache.ICloudCacheProvider
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback

object CloudCacheProvider : ICloudCacheProvider {
    private const val TAG = "CloudCacheProvider"
    /**
     * Capacity handed to requestLimiter; when an offer is refused, the call fails with CODE_BUSY.
     */
    private const val MAX_PENDING_TASKS = 64

    // 初始化时预查询所需的最小功能码
    private const val FEATURE_CODE = 24600
    // 限制待处理的请求数量
    private val requestLimiter = CloudCacheQueue(MAX_PENDING_TASKS)

    // 能力不可用
    private const val CODE_UNAVAILABLE = -100
    // 非云游戏环境
    private const val CODE_NOT_CLOUD = -101
    // 接口调用过于频繁
    private const val CODE_TOO_FREQUENT = -102
    // 数据过长
    private const val CODE_TOO_LONG = -103
    // 当前待处理的操作较多
    private const val CODE_BUSY = -104

    // 能力不可用
    private const val MSG_UNAVAILABLE = "当前能力不可用"

    // 非云游戏环境
    private const val MSG_NOT_CLOUD = "非云游戏环境不支持调用当前接口"

    // 接口调用过于频繁
    private const val MSG_TOO_FREQUENT = "接口调用过于频繁，请延迟 %d ms 后重试"

    // 数据过长
    private const val MSG_TOO_LONG = "数据过长，请限制在 %d 个字符以内"

    // 当前待处理的操作较多
    private const val MSG_BUSY = "当前待处理的操作较多，请稍后重试"

    /**
     * Time in ms of the last save that requestLimiter accepted. Starting at 0 means the first save
     * always passes the interval check.
     */
    private var lastCallTime = 0L

    fun init() {
        CloudGameLogger.instance.i(TAG, "initCloudCacheProvider")
        runOnMainThread {
            internalInit()
        }
    }

    private fun internalInit() {
        CloudGameLogger.instance.i(TAG, "initCloudCacheProviderOnMainTread")
        // Runs before runCatching and before the enable and host checks, so it happens even when
        // caching is off or the host is too old.
        requestLimiter.enableHandleNode()
        // runCatching is inline, so the returns inside it leave internalInit itself, and any
        // exception from the checks is swallowed.
        runCatching {
            if (!CloudCacheConfig.instance.cacheEnable) {
                // 条件不满足，不执行任何任务
                return
            }
            // 检查宿主版本是否支持 CloudCacheProvider
            if (!CoreDataHelper.isHostVersionSupported(FEATURE_CODE)) {
                return
            }
            // 预先查询一次自定义配置
            queryCustomConfig(null)
        }
    }

    /**
     * 查询自定义云端缓存配置。
     *
     * @param callback (非必传) 接口调用结果的回调函数。
     * - callback.onSuccess(config: String): 成功时回调，config 为保存的配置字符串。
     * - callback.onFail(code: Int, msg: String): 失败时回调。
     */
    override fun queryCustomConfig(callback: CloudGameCallback<String>?) {
        CloudGameLogger.instance.i(TAG, "queryCustomConfig")
        runOnMainThread {
            queryCustomConfigOnMainThread(callback)
        }
    }

    private fun queryCustomConfigOnMainThread(callback: CloudGameCallback<String>?) {
        CloudGameLogger.instance.i(TAG, "queryCustomConfigOnMainThread")
        // 包装回调，记录日志后转发
        val loggingCallback = object : CloudGameCallback<String> {
            override fun onSuccess(result: String) {
                CloudGameLogger.instance.i(TAG, "queryCustomConfigOnMainThread onSuccess, custom config length: ${result.length}")
                callback?.onSuccess(result)
            }

            override fun onFail(code: Int, msg: String) {
                CloudGameLogger.instance.i(TAG, "queryCustomConfigOnMainThread onFail, code = $code, msg = $msg")
                callback?.onFail(code, msg)
            }
        }
        // 是否支持使用
        if (!CloudCacheConfig.instance.cacheEnable) {
            // The enable check comes before the cloud check, so a disabled cache reports -100 even
            // outside the cloud.
            loggingCallback.onFail(CODE_UNAVAILABLE, MSG_UNAVAILABLE)
            return
        }
        // 检查是否运行在云游戏环境，如果不是则返回错误
        if (!CgEnvService.isRunningCloud()) {
            loggingCallback.onFail(CODE_NOT_CLOUD, MSG_NOT_CLOUD)
            return
        }
        // Queries have no interval or length check, unlike saves; a refused offer is reported as
        // busy.
        val success = requestLimiter.offerQuery(loggingCallback);
        if (!success) {
            // 待处理任务过多，直接返回失败
            loggingCallback.onFail(CODE_BUSY, MSG_BUSY)
            return
        }
    }

    /**
     * 保存客户自定义的云端缓存信息。
     *
     * @param customConfig (非必传) 自定义云端缓存配置，以字符串形式透传，长度不可超过当前限制。
     * @param callback (非必传) 接口调用结果的回调函数。
     * - callback.onSuccess(Unit): 成功时回调。
     * - callback.onFail(code: Int, msg: String): 失败时回调。
     */
    override fun saveCustomConfig(customConfig: String?, callback: CloudGameCallback<Unit>?) {
        // A null config is logged as length 0.
        CloudGameLogger.instance.i(TAG, "saveCustomConfig, custom config length: ${customConfig?.length ?: 0}")
        runOnMainThread {
            saveCustomConfigOnMainThread(customConfig, callback)
        }
    }

    private fun saveCustomConfigOnMainThread(customConfig: String?, callback: CloudGameCallback<Unit>?) {
        CloudGameLogger.instance.i(TAG, "saveCustomConfigOnMainThread, custom config length: ${customConfig?.length ?: 0}")
        // 包装回调，记录日志后转发
        val loggingCallback = object : CloudGameCallback<Unit> {
            override fun onSuccess(result: Unit) {
                CloudGameLogger.instance.i(TAG, "saveCustomConfigOnMainThread onSuccess")
                callback?.onSuccess(result)
            }

            override fun onFail(code: Int, msg: String) {
                CloudGameLogger.instance.i(TAG, "saveCustomConfigOnMainThread onFail, code = $code, msg = $msg")
                callback?.onFail(code, msg)
            }
        }
        // 是否支持使用
        if (!CloudCacheConfig.instance.cacheEnable) {
            loggingCallback.onFail(CODE_UNAVAILABLE, MSG_UNAVAILABLE)
            return
        }
        // 检查是否运行在云游戏环境，如果不是则返回错误
        if (!CgEnvService.isRunningCloud()) {
            loggingCallback.onFail(CODE_NOT_CLOUD, MSG_NOT_CLOUD)
            return
        }
        // 检查接口调用频次，超过限制则返回错误
        val currentTime = System.currentTimeMillis()
        // Example: interval 1000, last accepted save at 5000, now 5600. The gap is 600, which is
        // less than 1000, so the call fails with a message naming the full 1000 ms, not the
        // remaining 400.
        val intervalTime = currentTime - lastCallTime
        if (intervalTime < requestLimiter.cachedResult.saveIntervalMs()) {
            val msg = MSG_TOO_FREQUENT.format(requestLimiter.cachedResult.saveIntervalMs())
            loggingCallback.onFail(CODE_TOO_FREQUENT, msg)
            return
        }
        // 检查字符串长度是否超过限制，超过则返回错误
        val length = customConfig?.length ?: 0
        // A length equal to the limit passes, and a null config counts as 0.
        if (length > requestLimiter.cachedResult.maxConfigLength()) {
            val msg = MSG_TOO_LONG.format(requestLimiter.cachedResult.maxConfigLength())
            loggingCallback.onFail(CODE_TOO_LONG, msg)
            return
        }
        // A null config is sent as an empty string.
        val success = requestLimiter.offerSave(customConfig ?: "", loggingCallback);
        if (!success) {
            // 待处理任务过多，直接返回失败
            loggingCallback.onFail(CODE_BUSY, MSG_BUSY)
            return
        }
        // Updated only after the offer is accepted, so saves refused by any check do not restart
        // the interval.
        lastCallTime = System.currentTimeMillis()
    }
}
