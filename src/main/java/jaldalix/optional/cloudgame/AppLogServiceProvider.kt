/*
 * Supplies the IAppLogService registered with ServiceManager, shaped as a Function0 so AppLogUtil
 * can use it as the initializer of its lazy service field. invoke is what that lazy calls, and it
 * forwards to provideAppLogService.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.applog.IAppLogService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

object AppLogServiceProvider : () -> Any? {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "83aaf7c78feedd79ce5edf8b0b0cf7de")
        if (result != null) {
            return result.result
        }
        return provideAppLogService()
    }

    fun provideAppLogService(): IAppLogService {
        val result = PatchProxy.proxy(
            arrayOf(),
            this,
            changeQuickRedirect,
            false,
            "83aaf7c78feedd79ce5edf8b0b0cf7de"
        )
        if (result != null) {
            return result.result as IAppLogService
        }
        // When reached through AppLogUtil's lazy, this lookup runs on the first read, and its
        // result is then cached.
        return ZeusTransformUtils.preCheckCast(ServiceManager.getService(IAppLogService::class.java), IAppLogService::class.java, "jaldalix.plugin.cloudgame") as IAppLogService
    }


}
