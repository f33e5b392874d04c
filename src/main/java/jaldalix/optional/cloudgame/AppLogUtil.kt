/*
 * Flushes app log data twice: once at once, and again ten seconds later on the main thread. Each
 * flush hands AppLogFlushTask and AppLogSdkFlushTask to CloudReporter.report as Function0 values.
 * The service that AppLogFlushTask uses is fetched lazily through AppLogServiceProvider and kept
 * by this object.
 */
package jaldalix.optional.cloudgame

import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

object AppLogUtil {
    private const val TAG = "AppLogUtil"

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Kotlin's lazy runs AppLogServiceProvider.invoke on the first read of value and keeps the
     * result. The default mode synchronizes, so concurrent first reads get one service.
     */
    private val appLogServiceLazy = lazy(
        ZeusTransformUtils.preCheckCast(AppLogServiceProvider, Function0::class.java, "jaldalix.plugin.cloudgame") as Function0<Any?>
    )

    @JvmStatic
    fun accessAppLogService(appLogUtil: AppLogUtil): IAppLogService {
        val result = PatchProxy.proxy(arrayOf(appLogUtil), null, changeQuickRedirect, true, "d038b258582d8a4f02c4c339617ea33b")
        if (result != null) {
            return result.result as IAppLogService
        }
        return appLogUtil.appLogService
    }

    private val appLogService: IAppLogService
        get() {
            val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "3212940abf9e481d4c7620385d92ab53")
            if (result != null) {
                return result.result as IAppLogService
            }
            return ZeusTransformUtils.preCheckCast(appLogServiceLazy.value, IAppLogService::class.java, "jaldalix.plugin.cloudgame") as IAppLogService
        }

    private const val flushDelayMillis = 10000L

    // Flushes now and once more after the delay.
    fun scheduleFlush() {
        if(PatchProxy.proxy(arrayOf(),this,changeQuickRedirect,false,"504e83c08765bc9448bee84bdea4fc37") != null){
            return
        }
        flush()
        // The Handler is not stored, so this delayed flush cannot be cancelled. Two calls in quick
        // succession give four flushes, the later two about ten seconds after each call.
        Handler(Looper.getMainLooper()).postDelayed({
            flushDelayed()
        }, flushDelayMillis)
    }

    @JvmStatic
    private fun flushDelayed() {
        if(PatchProxy.proxy(arrayOf(),null,changeQuickRedirect,true,"b4bade0267ff32de47be0318daa7aa3f") != null){
            return
        }
        CloudGameLogger.i(TAG, "reflush after 10 seconds")

        flush()
    }

    private fun flush() {
        if(PatchProxy.proxy(arrayOf(),this,changeQuickRedirect,false,"50cc6605f2493155290f51295a6d9184") != null){
            return
        }
        CloudReporter.report(
            ZeusTransformUtils.preCheckCast(AppLogFlushTask, Function0::class.java, "jaldalix.plugin.cloudgame") as Function0<Any?>,
            ZeusTransformUtils.preCheckCast(AppLogSdkFlushTask, Function0::class.java, "jaldalix.plugin.cloudgame") as Function0<Any?>
        )
    }
}
