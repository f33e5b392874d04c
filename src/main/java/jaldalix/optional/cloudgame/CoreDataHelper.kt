/*
 * Wraps ICoreDataService queries so that any Throwable from the service lookup or the property
 * read becomes a false result instead of propagating. The omnichannel checks share one lazily
 * fetched service instance. The host-version check looks the service up through ServiceManager on
 * each call.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.util.AppInfoUtil
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager

/**
 * ICoreDataService安全调用助手
 */
object CoreDataHelper {

    /**
     * Kotlin's default lazy is synchronized. If getService throws, no value is stored, so the next
     * call retries the lookup and the caller's catch returns false.
     */
    private val coreDataLazy = lazy {
        ServiceManager.getService(ICoreDataService::class.java)
    }

    /**
     * 获取CoreDataService
     * @return ICoreDataService实例
     */
    private fun getCoreData(): ICoreDataService {
        return coreDataLazy.value
    }

    /**
     * 安全判断是否为全渠道版本
     * @return 是否全渠道，调用失败时返回false
     */
    fun isOmnichannel(): Boolean {
        return try {
            getCoreData().isOmnichannel
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 当前osdkType是否为Omnichannel_DataLink
     */
    fun isOmnichannelDataLink(): Boolean {
        // The literal sits on the left, so a null osdkType simply compares unequal and yields
        // false.
        return try {
            "Omnichannel_DataLink" == getCoreData().osdkType
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 当前osdkType是否为Omnichannel_ActivityLink
     */
    fun isOmnichannelActivityLink(): Boolean {
        return try {
            "Omnichannel_ActivityLink" == getCoreData().osdkType
        } catch (e: Throwable) {
            false
        }
    }

    /**
     * 当前宿主版本是否支持某个特性或事件
     *
     * @param needVersion 需要支持的版本号
     * @return true 支持，false不支持
     */
    fun isHostVersionSupported(needVersion: Int): Boolean {
        try {
            // 本地测试环境直接视为支持
            if (AppInfoUtil.isLocalTest(ServiceManager.getService(ICoreDataService::class.java).appContext)) {
                return true
            }
            // Only the second element of hostVersion is compared. For needVersion 5, a value of 5
            // or 7 gives true, while 4 gives false.
            val version: Int = ServiceManager.getService(ICoreDataService::class.java).hostVersion.second
            if (version >= needVersion) {//版本一致也生效
                return true
            } else {
                return false
            }
        } catch (e: Throwable) {
            // Any failure, including the service lookup itself, is reported as unsupported.
            return false
        }
    }
}
