package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.InitInterceptor
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.cache.ICloudCacheProvider
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService

/**
 * What the host framework calls when it loads the plug-in: the plug-in's init step and services go
 * into the host's ServiceManager, and the access-token interceptor onto the host's Retrofit.
 */
object CloudGamePlugin {
    private const val TAG = "CloudGamePlugin"

    private var installed = false

    @JvmStatic
    @Synchronized
    fun install() {
        if (installed) {
            return
        }
        installed = true
        // With pre-start the host is answered before the cloud scene is ready; the latch marks
        // when the game SDK has finished.
        val latch = TagCountDownLatch { CloudGameLogger.i(TAG, "gamesdk init finished") }
        latch.putCount("gamesdk_init")
        ServiceManager.registerService(InitInterceptor::class.java, CloudGameInitInterceptor(latch))
        ServiceManager.registerService(ICloudGameService::class.java, CloudGameAccount)
        ServiceManager.registerService(ICloudCacheProvider::class.java, CloudCacheProvider)
        ServiceManager.getService(IRetrofitService::class.java).addInterceptor(AccessTokenInterceptor())
    }
}
