/*
 * Logs in in two steps. First it gets a cloud token, taken from the request or, when that is
 * missing, asked of MockCloudEnv with this object as listener. Then it POSTs the token to get the
 * session. At most one request waits for a token at a time. onLoginResult either stores the
 * session and runs the follow-up work, or reports the failure, and then answers the request's
 * callback.
 */
package jaldalix.optional.cloudgame

import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.common.host.framework.network.settings.NetworkSettingsConfig
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.net.LoginNetApi

/**
 * The cloud-game login: gets the cloud token, exchanges it for the session through LoginNetApi and
 * keeps the session in CloudGameAccount. Each stage is reported through CloudMonitor.
 */
internal object CloudGameLogin : AccountScene.SceneListener {
    private const val TAG = "CloudGameLogin"
    private const val CODE_LOGIN_FAIL = -1

    // The login waiting for its cloud token.
    @Volatile
    private var pending: LoginRequest? = null

    fun login(request: LoginRequest) {
        CloudMonitor.reportLogin(CloudMonitor.STAGE_START_LOGIN, true)
        val token = request.loginInfo?.cloudToken
        // A TOKEN request with a blank token does not fail here; it falls through and fetches a
        // token the same way AUTO does.
        if (request.loginType == LoginType.TOKEN && !token.isNullOrBlank()) {
            exchangeToken(request, token)
            return
        }
        // A second login before the token arrives replaces this one, and the first request's
        // callback is then never answered.
        pending = request
        MockCloudEnv.requestMockToken(this)
    }

    override fun onCheckTokenResult(result: Result, token: String?, extra: MutableMap<String, Any>?) {
        // A token result with no login waiting is ignored.
        val request = pending ?: return
        pending = null
        CloudMonitor.reportLogin(CloudMonitor.STAGE_GET_TOKEN, result.isSuccess, result.message ?: "")
        if (!result.isSuccess || token.isNullOrBlank()) {
            // A successful result with a blank token fails with CODE_LOGIN_FAIL; otherwise the
            // result's own code is passed on.
            callbackOf(request).onFail(if (result.isSuccess) CODE_LOGIN_FAIL else result.code, result.message ?: "")
            return
        }
        exchangeToken(request, token)
    }

    private fun exchangeToken(request: LoginRequest, token: String) {
        val coreData = ServiceManager.getService(ICoreDataService::class.java)
        val params = HashMap<String, String>()
        params["app_id"] = coreData.config.appId.orEmpty()
        params["osdk_type"] = coreData.osdkType.orEmpty()
        params["cloud_game_token"] = token
        // The enum name in lower case, so TOKEN is sent as "token".
        params["login_type"] = request.loginType.name.lowercase()
        CgEnvService.withCgLogExtra(params)
        ServiceManager.getService(IRetrofitService::class.java)
            .getRetrofit(NetworkSettingsConfig.getInstance().cloudDomain)
            .create(LoginNetApi::class.java)
            .login(params)
            .observeForever { onLoginResult(request, it) }
    }

    private fun onLoginResult(request: LoginRequest, response: ApiResponse<CloudLoginResponse?>?) {
        CloudGameLogger.i(TAG, "login result: $response")
        val body = response?.body
        val data = body?.data
        // Success needs three things together: a successful HTTP call, a successful status in the
        // body itself, and non-null data.
        if (response?.isSuccessful == true && body != null && body.isSuccess && data != null) {
            CloudMonitor.reportLogin(CloudMonitor.STAGE_TOKEN_TO_SESSION, true)
            // The session is stored before the follow-up calls and the callback, so they already
            // see the player as logged in.
            CloudGameAccount.onLogin(data)
            CgEnvService.updateSdkOpenId(data.passportUid, data.sdkOpenId.orEmpty())
            CloudGameHealthManager.handleOsdkHealthStart(data)
            OmniDeviceInfoImpl.prefetchDeviceInfo()
            callbackOf(request).onSuccess(data)
        } else {
            // The body's code wins, then the HTTP status, then CODE_LOGIN_FAIL. No body and a 502
            // gives 502; nothing at all gives -1.
            val code = body?.code ?: response?.httpStatusCode ?: CODE_LOGIN_FAIL
            val msg = body?.message ?: response?.errorMessage ?: "login fail"
            CloudMonitor.reportLogin(CloudMonitor.STAGE_TOKEN_TO_SESSION, false, "$code $msg")
            CloudGameHealthManager.handleOsdkHealthLoginFail(code)
            callbackOf(request).onFail(code, msg)
        }
    }

    @Suppress("UNCHECKED_CAST")
    private fun callbackOf(request: LoginRequest) = request.loginCallback as CloudGameCallback<CloudGameLoginData>
}
