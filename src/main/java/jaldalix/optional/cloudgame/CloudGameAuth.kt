/*
 * Runs a cloud-game authorize request over the message bus and routes the reply back to the
 * caller. cloudAuthorize fills in a missing client key from the cached douyin_key config entry,
 * reports the request and starts the tracker. It also wraps the caller's callback in
 * AuthResultCallback, which reports, tracks and may toast the outcome. realCloudAuthorize checks
 * the key and the support flag, stores the wrapped callback in pendingCallbacks under a fresh UUID
 * and sends the request. Once registerMessageHandler has added handleMessage to the bus,
 * handleMessage removes that entry when the matching cloud_authorize reply arrives, and
 * AuthMessageCallback removes it if sending fails.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.base.api.core.ICoreDataService
import com.bytedance.ttgame.tob.common.host.framework.util.CustomToast
import com.bytedance.ttgame.tob.framework.service.common.ServiceManager
import com.bytedance.ttgame.tob.optional.cloudgame.api.bean.CloudGameAuthResponse
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.CloudGameCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.GameCustomMessage
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageCallback
import com.bytedance.ttgame.tob.optional.cloudgame.api.callback.MessageHandler
import org.json.JSONObject
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

object CloudGameAuth {

    private const val TAG = "AuthImpl"

    private const val SCOPE_KEY = "scope"
    private const val CLIENT_KEY_NAME = "client_key"
    private const val DOUYIN_KEY_NAME = "douyin_key"

    private const val AUTH_DISABLED_VALUE = "0"

    private const val AUTHORIZE_TYPE = "cloud_authorize"

    private const val SUCCESS_CODE = 0
    private const val UNKNOWN_ERROR_CODE = -1

    private const val CLIENT_KEY_MISSING_CODE = -100
    private const val VERSION_UNSUPPORTED_CODE = -101

    private const val SUCCESS_MSG = "success"

    private const val AUTH_FAILED_MSG = "授权失败，请重试"

    private const val CLIENT_KEY_MISSING_MSG = "client key 为空，请检查 config.json 配置"

    private const val VERSION_UNSUPPORTED_MSG = "当前抖音版本暂不支持抖音授权能力，请升级抖音版本"

    private const val AUTHORIZE_ID_KEY = "cloud_authorize_id"

    private const val EXTRA_INFO_KEY = "extra_info"

    private const val ERROR_CODE_KEY = "error_code"

    private const val ERROR_MSG_KEY = "error_msg"

    private const val AUTH_CODE_KEY = "auth_code"

    private const val GRANTED_PERMISSIONS_KEY = "granted_permissions"

    // Callbacks waiting for an authorize result, keyed by authorize id
    private val pendingCallbacks =
        ConcurrentHashMap<String, CloudGameCallback<CloudGameAuthResponse>>(4)

    /**
     * This is resolved once, on first use, and a missing or failed lookup caches an empty string
     * for the rest of the process, so a later config change is not seen.
     */
    private val DOUYIN_KEY_LAZY: Lazy<String> = lazy { getDouyinKey() }

    private val messageHandler = MessageHandler { handleMessage(it) }

    private fun getDouyinClientKey(): String {
        return DOUYIN_KEY_LAZY.value
    }

    /**
     * An absent client-key object or a missing douyin_key gives an empty string, and any exception
     * thrown by the lookup is caught and also gives an empty string.
     */
    private fun getDouyinKey(): String {
        return runCatching {
            val dataService = ServiceManager.getService(ICoreDataService::class.java)
            val clientKeys = dataService.config.clientKey
            if (clientKeys != null && clientKeys.has(DOUYIN_KEY_NAME)) {
                clientKeys.get(DOUYIN_KEY_NAME).asString
            } else {
                ""
            }
        }.getOrNull() ?: ""
    }

    /**
     * This returns the live map rather than a copy, so AuthMessageCallback can remove entries from
     * it.
     */
    fun getPendingCallbacks() = pendingCallbacks

    fun registerMessageHandler() {
        MessageBus.instance.addMessageHandler(messageHandler)
    }

    private fun handleMessage(message: GameCustomMessage) {
        CloudGameLogger.instance.info(TAG, "handleMessage: $message")
        // Only cloud_authorize replies are handled; any other type returns without touching
        // pendingCallbacks.
        if (message.type != AUTHORIZE_TYPE) {
            return
        }

        runCatching {
            val data = JSONObject(message.data)
            val authorizeId = data.optString(AUTHORIZE_ID_KEY, "")
            var code = data.optInt(ERROR_CODE_KEY, SUCCESS_CODE)
            var msg = data.optString(ERROR_MSG_KEY, "")
            val authCode = data.optString(AUTH_CODE_KEY, "")
            val grantedPermissions = data.optString(GRANTED_PERMISSIONS_KEY, "")
            val extraInfo = data.optJSONObject(EXTRA_INFO_KEY) ?: JSONObject()
            // The outcome is decided by auth_code alone. A blank code with a missing or zero
            // error_code becomes -1, and a blank error_msg becomes the generic retry text. For
            // example, {error_code:0, auth_code:""} fails with -1.
            if (authCode.isBlank()) {
                if (code == SUCCESS_CODE) {
                    code = UNKNOWN_ERROR_CODE
                }
                if (msg.isBlank()) {
                    msg = AUTH_FAILED_MSG
                }
            } else {
                // A present auth code always counts as success
                code = SUCCESS_CODE
                msg = SUCCESS_MSG
            }
            // Removing the entry means a reply and a send failure cannot both deliver to the same
            // callback. An unknown, already-handled or missing id (read as "") finds nothing, and
            // the reply is dropped.
            val callback = pendingCallbacks.remove(authorizeId)
            CloudGameLogger.instance.info(TAG, "handleMessage callback: $callback")
            if (code == SUCCESS_CODE) {
                callback?.onSuccess(
                    CloudGameAuthResponse(
                        authCode,
                        grantedPermissions,
                        extraInfo
                    )
                )
            } else {
                callback?.onFail(code, msg)
            }
        }.onFailure {
            // If parsing fails, the entry stays in pendingCallbacks and no result is ever
            // delivered. An exception thrown by the callback itself is only logged here.
            CloudGameLogger.instance.info(TAG, "handleMessage error", it)
        }
    }

    fun cloudAuthorize(
        scope: String,
        callback: CloudGameCallback<CloudGameAuthResponse>,
        clientKey: String?,
        extraInfo: JSONObject?
    ) {

        CloudGameLogger.instance.info(
            TAG,
            "cloudAuthorize, scope: $scope, callback: $callback, clientKey: $clientKey, extraInfo: $extraInfo"
        )
        // A null or blank argument falls back to the configured key. That key may itself be empty,
        // in which case realCloudAuthorize fails with -100.
        var key = clientKey
        if (key.isNullOrBlank()) {
            key = getDouyinClientKey()
        }

        var info = extraInfo
        if (info == null) {
            info = JSONObject()
        }
        // Wrapping happens before any check, so the early failures in realCloudAuthorize are
        // reported, tracked and toasted just like bus failures.
        val resultCallback = AuthResultCallback(scope, key, callback)
        // 上报请求
        AuthEventReporter.reportRequest(scope, key)
        // start must come before realCloudAuthorize, because that call can fail synchronously and
        // call AuthTracker.fail straight away.
        AuthTracker.instance.start()
        realCloudAuthorize(scope, resultCallback, key, info)
    }

    private class AuthResultCallback(
        private val scope: String,
        private val clientKey: String,
        private val callback: CloudGameCallback<CloudGameAuthResponse>
    ) : CloudGameCallback<CloudGameAuthResponse> {

        override fun onSuccess(response: CloudGameAuthResponse) {
            // 上报结果
            AuthEventReporter.reportResult(scope, clientKey)
            AuthTracker.instance.finish()
            callback.onSuccess(response)
        }

        override fun onFail(code: Int, msg: String) {
            // 上报结果
            AuthEventReporter.reportResult(scope, clientKey, false, code, msg)
            AuthTracker.instance.fail(code, msg)
            val config = AuthConfig.instance
            // The toast shows only when it is enabled and either no code list is configured or the
            // code is listed. For example, the list [-100] toasts a missing key but not -101.
            if (config.toastEnable && (config.toastCodeList.isEmpty() || config.toastCodeList.contains(
                    code
                ))
            ) {
                CustomToast.showToast(
                    ServiceManager.getService(ICoreDataService::class.java).appContext,
                    msg
                )
            }
            callback.onFail(code, msg)
        }

    }


    private fun realCloudAuthorize(
        scope: String,
        callback: CloudGameCallback<CloudGameAuthResponse>,
        clientKey: String,
        extraInfo: JSONObject
    ) {
        CloudGameLogger.instance.info(
            TAG,
            "realCloudAuthorize, scope: $scope, callback: $callback, clientKey: $clientKey, extraInfo: $extraInfo"
        )
        if (clientKey.isBlank()) {
            callback.onFail(CLIENT_KEY_MISSING_CODE, CLIENT_KEY_MISSING_MSG)
            return
        }

        if (!isAuthorizeSupported()) {
            callback.onFail(VERSION_UNSUPPORTED_CODE, VERSION_UNSUPPORTED_MSG)
            return
        }

        val authorizeId = UUID.randomUUID().toString()
        // The random id pairs this request with its later reply in handleMessage. The entry is
        // stored before sending, so a reply or send failure that arrives immediately still finds
        // it.
        pendingCallbacks[authorizeId] = callback

        val requestBody = JSONObject()
        // A put failure is only logged, and the message is still sent with whatever fields were
        // added.
        runCatching {
            requestBody.put(AUTHORIZE_ID_KEY, authorizeId)
            requestBody.put(SCOPE_KEY, scope)
            requestBody.put(CLIENT_KEY_NAME, clientKey)
            requestBody.put(EXTRA_INFO_KEY, extraInfo)
        }.onFailure {
            CloudGameLogger.instance.info(TAG, "realCloudAuthorize build request body error", it)
        }
        val body = requestBody.toString()
        MessageBus.instance.sendMessage(
            GameCustomMessage(AUTHORIZE_TYPE, body),
            AuthMessageCallback(authorizeId)
        )
    }

    private class AuthMessageCallback(private val requestId: String) : MessageCallback {
        override fun onSuccess() {
            CloudGameLogger.instance.info(TAG, "realCloudAuthorize send message success")
        }

        override fun onFail(code: Int, errorMsg: String?) {
            CloudGameLogger.instance.info(
                TAG,
                "realCloudAuthorize send message fail, code: $code, errorMsg: $errorMsg"
            )
            // After this removal, a later reply for this id finds nothing in handleMessage. The
            // bus error code is passed through, but its text is replaced by a fixed message.
            val callback = getPendingCallbacks().remove(requestId)
            callback?.onFail(code, "授权拉起失败，请重试")
        }

    }

    /**
     * The host value must be non-blank and not "0". "0" is the default passed for a missing value,
     * so a missing value counts as unsupported, while any other string such as "1" counts as
     * supported.
     */
    private fun isAuthorizeSupported(): Boolean {
        val support = CgEnvService.getDouyinParam("support_authorize", AUTH_DISABLED_VALUE)
        return support.isNotBlank() && support != AUTH_DISABLED_VALUE
    }
}
