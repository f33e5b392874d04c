/*
 * Chooses between the cloud-game SDK and a test mode. On first use it reads an account-key file,
 * and a recent timestamp in that file turns on enabled and sets accountKey. Every public call then
 * branches on enabled. In test mode the init calls succeed at once, the package name comes from
 * the host app, and the token is fetched with the key from a mock-token service. Otherwise each
 * call goes to ByteCloudGameSdk.
 */
package jaldalix.optional.cloudgame

import android.content.Context
import android.text.TextUtils
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.InitCallBack
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.network.ApiResponse
import com.bytedance.ttgame.tob.common.host.framework.network.IRetrofitService
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.impl.login.net.GetMockTokenNetApi
import java.io.BufferedReader
import java.io.File
import java.io.IOException
import java.io.InputStreamReader
import kotlin.math.abs

object MockCloudEnv {
    private const val TAG = "MockEnvProxy"

    /**
     * Only initMockLoginInfo sets this to true, and nothing here resets it to false; it selects
     * the branch of every method below.
     */
    var enabled = false
    var accountKey: String = ""

    // Read when the object is first used, which is initEnv at the start, so that the mock switch
    // is known before the environment is set up.
    init {
        initMockLoginInfo()
    }

    /**
     * Expects a file holding "seconds,key". Once read, the file is deleted whether or not its
     * content was accepted, so a later call finds nothing until a new file is written.
     */
    fun initMockLoginInfo() {
        try {
            CloudGameLogger.instance.info(TAG, "mock account initMockLoginInfo")
            val context = ServiceManager.getService(ICoreDataService::class.java).appContext
            val parent = context.getExternalFilesDir(null)
            // With no external files directory there is no mock mode, and the method returns
            // without further logging.
            val path = parent?.absolutePath ?: return
            val file = File("$path/gsdk_account_key.txt")
            CloudGameLogger.instance.info(TAG, "mock account login, file path = ${file.absolutePath}")
            if (file.exists()) {
                val inputStream = file.inputStream()
                val reader = BufferedReader(InputStreamReader(inputStream))
                val builder = StringBuilder()
                while (true) {
                    val line = reader.readLine() ?: break
                    builder.append(line)
                }
                val content = builder.toString()
                CloudGameLogger.instance.info(TAG, "mock account login, content = $content")
                if (!TextUtils.isEmpty(content)) {
                    val list = content.split(",")
                    if (list.size > 1) {
                        val expiredTime = list[0].toLongOrNull()
                        val now = System.currentTimeMillis() / 1000
                        // abs makes the window work in both directions. With now = 10000, a first
                        // field of 3000 (a gap of 7000) turns mock mode on. A first field of 2000
                        // (a gap of 8000), or one that is not a number, leaves it off.
                        if (expiredTime != null && abs(now - expiredTime) <= 7200) { // 2小时
                            enabled = true
                            accountKey = list[1]
                            CloudGameLogger.instance.info(TAG, "mock account success, key = $accountKey")
                        }
                    }
                }
                inputStream.close()
                file.delete()
            }
        } catch (ioException: IOException) {
            CloudGameLogger.instance.info(TAG, "mock account error: ${ioException.message}")
        }
    }

    /**
     * In test mode this reports running in the cloud, whatever the SDK would say.
     */
    fun isRunningCloud(): Boolean {
        if (enabled) { // 测试
            return true
        } else { // 正式
            return ByteCloudGameSdk.inst().isRunningCloud
        }
    }

    /**
     * In test mode the callback gets SUCCESS synchronously and the SDK environment is never set
     * up; the other methods also bypass the SDK while enabled.
     */
    fun initEnv(context: Context, identifyId: String, callback: InitCallBack) {
        if (enabled) { // 测试
            callback.onResult(Result.SUCCESS)
        } else { // 正式
            ByteCloudGameSdk.inst().initEnv(context, identifyId, callback)
        }
    }

    /**
     * Same shortcut as initEnv: in test mode no cloud scene is created.
     */
    fun initCloudScene(appId: String, callback: InitCallBack) {
        if (enabled) { // 测试
            callback.onResult(Result.SUCCESS)
        } else { // 正式
            ByteCloudGameSdk.inst().initCloudScene(appId, callback)
        }
    }

    /**
     * In production this takes the part of the SDK gameId before the first "###", or the whole
     * gameId if it has none; for example, "a###b" gives "a".
     */
    fun getPackageName(): String {
        var packageName: String
        if (enabled) { // 测试
            packageName = ServiceManager.getService(ICoreDataService::class.java).appContext.packageName
        } else { // 正式
            val gameId = ByteCloudGameSdk.inst().sdkConfig.gameId
            packageName = gameId.substringBefore("###")
        }
        CloudGameLogger.instance.info(TAG, "getPackageName = $packageName")
        return packageName
    }

    /**
     * In test mode the result arrives later through onMockTokenResult. On the SDK path,
     * setSceneListener is skipped when listener is null.
     */
    fun requestMockToken(listener: AccountScene.SceneListener?) {
        if (enabled) { // 测试
            handleMockToken(accountKey, listener)
        } else { // normal token: the account scene answers the listener
            val scene = ByteCloudGameSdk.inst().getScene(AccountScene::class.java)
            listener?.let { scene.setSceneListener(it) }
            scene.requestAuthToken()
        }
    }

    /**
     * mock token
     */
    private fun handleMockToken(accountKey: String, listener: AccountScene.SceneListener?) {
        CloudGameLogger.instance.info(TAG, "handleMockToken, accountKey = $accountKey")
        // Each value the returned observable emits is handed to onMockTokenResult.
        ServiceManager.getService(IRetrofitService::class.java)
            .getRetrofit("https://mock-token.example/")
            .create(GetMockTokenNetApi::class.java)
            .getMockToken(accountKey)
            .observeForever { result ->
                onMockTokenResult(listener, result)
            }
    }

    private fun onMockTokenResult(
        listener: AccountScene.SceneListener?,
        result: ApiResponse<LoginResponse?>?
    ) {
        CloudGameLogger.instance.info(TAG, "get mock token, ${result.toString()}")
        CloudGameLogger.instance.info(TAG, "logId = ${result?.logId}")
        val loginResponse = result?.body
        val token = loginResponse?.tokenData?.token
        // Success needs a body, code 0 and a non-empty token, and is reported as Result(0, "").
        // Any other case becomes code -1 with the server message, which reads "null" when the body
        // is missing; the token, possibly null, is passed either way.
        if (loginResponse != null && loginResponse.code == 0 && !TextUtils.isEmpty(token)) {
            listener?.onCheckTokenResult(Result(0, ""), token, null)
        } else {
            val failResult = Result(-1, "get mock token fail: ${loginResponse?.message}")
            listener?.onCheckTokenResult(failResult, token, null)
        }
    }
}
