/*
 * Holds the session from the last successful login and answers the host's account queries from it.
 * login only chooses the login type and hands the request to CloudGameLogin.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameLoginData
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameLoginInfo
import com.bytedance.ttgame.tob.optional.cloudgame.api.service.ICloudGameService

/**
 * The plug-in's cloud-game account and its service: the session that the last login returned.
 */
object CloudGameAccount : ICloudGameService {

    /**
     * Set only by onLogin and never cleared here, so isLogin stays true once a login has
     * succeeded.
     */
    @Volatile
    private var loginData: CloudGameLoginData? = null

    /** The session token, "" before login. */
    fun getToken(): String = loginData?.accessToken.orEmpty()

    override fun isLogin(): Boolean = loginData != null

    override fun getAccessToken(): String? = loginData?.accessToken

    override fun getDeviceInfo(callback: CloudGameCallback<String>) {
        OmniDeviceInfoImpl.getDeviceInfo(callback)
    }

    override fun login(loginInfo: CloudGameLoginInfo?, callback: CloudGameCallback<CloudGameLoginData>) {
        // A null loginInfo, or a null or blank cloudToken, gives AUTO; a token such as "abc" gives
        // TOKEN.
        val type = if (loginInfo?.cloudToken.isNullOrBlank()) LoginType.AUTO else LoginType.TOKEN
        CloudGameLogin.login(LoginRequest(type, loginInfo, callback))
    }

    internal fun onLogin(data: CloudGameLoginData) {
        loginData = data
    }
}
