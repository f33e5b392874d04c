/*
 * Decides whether the app is the cloud game build by comparing the package channel from
 * GBCommonApi with the literal "cloud_game". It is a Function0 so CloudGameLogger can use it as
 * the initializer of a lazy that caches the answer.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.api.GBCommonApi
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

object CloudGameChecker : () -> Any? {
    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null
    
    override fun invoke(): Any? {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "012bb405ce7051eb78a220af1e6b91e0")
        if (result != null) {
            return result.result
        }
        return isCloudGameChannel()
    }
    
    fun isCloudGameChannel(): Boolean {
        val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "012bb405ce7051eb78a220af1e6b91e0")
        if (result != null) {
            return result.result as Boolean
        }
        // Any other channel value, including one that differs only in letter case, yields false.
        return (ZeusTransformUtils.preCheckCast(ServiceManager.getService(GBCommonApi::class.java), GBCommonApi::class.java, "jaldalix.plugin.cloudgame") as GBCommonApi).packageChannel == "cloud_game"
    }
}
