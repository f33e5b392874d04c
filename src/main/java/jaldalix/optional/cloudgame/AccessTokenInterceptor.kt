/*
 * Network interceptor that adds an Access-Token header to outgoing requests while the cloud game
 * service reports a logged-in user. For each request it loads CloudTokenConfig, skips URLs on its
 * black list, rebuilds the request from the copied headers plus the token, and hands the result to
 * the chain.
 */
package jaldalix.optional.cloudgame

import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Header
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService

class AccessTokenInterceptor : Interceptor {

    /**
     * Looks the service up again on every call, so a token change applies from the next request
     * on.
     */
    private fun resolveAccessToken(): String? {
        val cloudGameService =
            ServiceManager.getService(ICloudGameService::class.java)

        return cloudGameService.accessToken
    }

    override fun intercept(chain: Interceptor.Chain): SsResponse<*> {
        val request = chain.request()
        if (request != null) {
            val cloudTokenConfig = CloudTokenConfig.loadConfig()
            // Urls that are not matched get the access token header added
            if (!cloudTokenConfig.matchesBlackUrl(request.url)) {
                // Copying into a new ArrayList leaves the original request's header list
                // untouched.
                val headers: MutableList<Header> = ArrayList(request.headers)
                val token = resolveAccessToken()
                if (token != null && ServiceManager.getService(ICloudGameService::class.java).isLogin) {
                    headers.add(Header("Access-Token", token))
                }
                val newRequest: Request =
                    request.newBuilder().headers(headers).build()
                return chain.proceed(newRequest)
            }
        }
        // Reached when the request is null or its URL is black-listed; the request goes on
        // unchanged.
        return chain.proceed(request)
    }
}
