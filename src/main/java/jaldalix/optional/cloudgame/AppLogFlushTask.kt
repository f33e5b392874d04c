/*
 * Wraps a flush of the IAppLogService held by AppLogUtil as a no-argument function, so AppLogUtil
 * can pass it on as a Function0. invoke returns whatever flushAppLog returns, which is Unit unless
 * PatchProxy hands back a result.
 */
package jaldalix.optional.cloudgame

import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object AppLogFlushTask : () -> Any? {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "33a1d23927ae733a565ab696fab8100a")
        if (result != null) {
            return result.result
        }
        return flushAppLog()
    }

    fun flushAppLog() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                "33a1d23927ae733a565ab696fab8100a"
            ) != null
        ) {
            return
        }
        // The first call here makes AppLogUtil's lazy build and cache the service.
        AppLogUtil.accessAppLogService(AppLogUtil).flush()
    }


}
