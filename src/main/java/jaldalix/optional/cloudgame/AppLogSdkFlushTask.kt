/*
 * Has the same shape as AppLogFlushTask, but flushes through the static AppLog SDK entry point
 * instead of the service interface. This gives AppLogUtil a second flush path to hand over
 * alongside the first.
 */
package jaldalix.optional.cloudgame

import com.bytedance.applog.AppLog
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy

object AppLogSdkFlushTask : () -> Any? {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "85510e6aa565fe2b8b3e82ffe3fa12d6")
        if (result != null) {
            return result.result
        }
        return flushAppLogSdk()
    }

    fun flushAppLogSdk() {
        if (PatchProxy.proxy(
                arrayOf(),
                this,
                changeQuickRedirect,
                false,
                "85510e6aa565fe2b8b3e82ffe3fa12d6"
            ) != null
        ) {
            return
        }
        // Needs no service lookup, unlike the other flush task.
        AppLog.flush()
    }


}
