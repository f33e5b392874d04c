/*
 * Implements the account scene: it listens on the shared WebSocket channel for auth and ticket
 * commands and turns them into callbacks on registered listeners. Construction registers the
 * instance with WsChannelManager, so commands arrive through onMessageReceiveCmd and
 * onMessageReceiveAck, and both paths funnel into handleChannelCmd. That method turns
 * cloud_auth_result into config updates plus a token result, and cloud_info_transmit into a ticket
 * result, remapping generic fail and cancel codes to their auth variants. Many entry points only
 * forward their arguments by name to ReflectUtil.callExtensionFunctionInEnv, so their behavior
 * lives behind that call. The two listener fields are the only state shared between listener
 * registration and the callback paths.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene.SceneListener
import com.bytedance.cloudplay.gamesdk.api.scene.AccountScene.TicketListener
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.config.Config
import com.bytedance.cloudplay.gamesdk.impl.config.ConfigHelper
import com.bytedance.cloudplay.gamesdk.impl.douyinapi.DouYinAuthResultCallBack
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.volcengine.zeus.transform.ZeusTransformUtils
import jaldalix.optional.cloudgame.SceneCallbackReporter
import jaldalix.optional.cloudgame.TraceMonitorHelper

class AccountSceneImpl : AccountScene, DouYinAuthResultCallBack, WsChannelListener {

    /**
     * Reuses the scene name, so log lines carry the same name that getSceneName returns.
     */
    internal val TAG = AccountScene.SCENE_NAME

    /**
     * These instruction names make up the filter in wantReceiveInst. Only cloud_auth_result and
     * cloud_info_transmit are parsed in handleChannelCmd.
     */
    internal val CMD_CHECK_TOKEN = "check_token"
    private val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"
    /**
     * Used twice: as the key of the extras sub-object and as the field inside that sub-object
     * holding the ticket string.
     */
    private val KEY_TICKET = "ticket"

    internal val CMD_CLOUD_AUTH = "cloud_auth"

    private val CMD_CLOUD_AUTH_RESULT = "cloud_auth_result"

    /**
     * Every assigned value passes through wrapperContextForParams before it is stored. Read only
     * by callBackCheckTokenResult. While it is null, token results reach only the extension call.
     */
    var mSceneListener: SceneListener? = null
        set(value) {
            field = ZeusTransformUtils.wrapperContextForParams(
                value,
                SceneListener::class.java,
                "jaldalix.plugin.cloudgame"
            ) as SceneListener?
        }

    /**
     * Wrapped on assignment like mSceneListener. Read only by callBackCheckTicketResult, which
     * logs a warning instead of calling back while this is null.
     */
    var mTicketListener: TicketListener? = null
        set(value) {
            field = ZeusTransformUtils.wrapperContextForParams(
                value,
                TicketListener::class.java,
                "jaldalix.plugin.cloudgame"
            ) as TicketListener?
        }

    init {
        // Registering in init means each instance receives channel traffic from construction on.
        // Nothing in this class unregisters it.
        WsChannelManager.inst()
            .registerWsChannelListener(
                ZeusTransformUtils.preCheckCast(
                    this,
                    WsChannelListener::class.java,
                    "jaldalix.plugin.cloudgame"
                ) as WsChannelListener
            )
        ReflectUtil.callExtensionFunctionInEnv(this, "init")
    }

    override fun listenEvents(): List<String> {
        // Subscribes only to the channel Open event.
        return listOf(WsChannelRouter.Open.name)
    }

    override fun wantReceiveInst(inst: String): Boolean {
        // Exact string match against a list rebuilt on every call. Any other instruction is not
        // delivered to this scene.
        return listOf(
            CMD_CHECK_TOKEN,
            CMD_CLOUD_INFO_TRANSMIT,
            CMD_CLOUD_AUTH,
            CMD_CLOUD_AUTH_RESULT
        ).contains(inst)
    }

    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        // Always false, so this scene never claims ack replies for itself.
        return false
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handleChannelCmd(cmd)
    }

    override fun onMessageReceiveAck(ack: Ack) {
        // The ack goes to the extension hook first. Any embedded response is then parsed exactly
        // like a directly received command, so a cloud_auth_result can arrive by either path.
        handleChannelAck(ack)
        val resp = ack.resp
        if (resp != null) {
            handleChannelCmd(resp)
        }
    }

    override fun requestAuthToken() {
        ReflectUtil.callExtensionFunctionInEnv(this, "requestAuthToken")
    }

    override fun onWsChannelStateChange(
        state: ConnectionState,
        code: Int,
        old: ConnectionState
    ) {
        LogUtils.d(TAG, "call onWsChannelStateChange:$state, $old")
        ReflectUtil.callExtensionFunctionInEnv(
            this,
            "onWsChannelStateChange",
            state,
            code,
            old
        )
    }

    override fun getSceneName(): String {
        return AccountScene.SCENE_NAME
    }

    override fun setSceneListener(listener: Scene.Listener?) {
        // The listener is dispatched by runtime type, and TicketListener is tested first. A
        // listener implementing both interfaces is stored only as the ticket listener. One
        // implementing neither leaves both fields unchanged.
        val wrappedListener = ZeusTransformUtils.wrapperContextForParams(
            listener,
            Scene.Listener::class.java,
            "jaldalix.plugin.cloudgame"
        ) as Scene.Listener?
        if (ZeusTransformUtils.instanceOf(wrappedListener, TicketListener::class.java)) {
            mTicketListener =
                ZeusTransformUtils.preCheckCast(
                    wrappedListener,
                    TicketListener::class.java,
                    "jaldalix.plugin.cloudgame"
                ) as TicketListener?
        } else if (ZeusTransformUtils.instanceOf(wrappedListener, SceneListener::class.java)) {
            // Scene listeners are wrapped in AccountListenerWrapper before storage, and the field
            // setter then wraps the result again.
            mSceneListener = ZeusTransformUtils.preCheckCast(
                AccountListenerWrapper(
                    ZeusTransformUtils.preCheckCast(
                        wrappedListener,
                        SceneListener::class.java,
                        "jaldalix.plugin.cloudgame"
                    ) as SceneListener
                ), SceneListener::class.java, "jaldalix.plugin.cloudgame") as SceneListener?
        }
    }

    private fun handleChannelAck(ack: Ack) {
        ReflectUtil.callExtensionFunctionInEnv(
            this,
            "handleChannelAck",
            ack
        )
    }

    /**
     * Called by handleChannelCmd for auth results. A null extra becomes an empty HashMap and a
     * null token becomes "" for the listener. The extension call still receives the original,
     * possibly null, values and runs even when no listener is set.
     */
    fun callBackCheckTokenResult(result: Result, token: String?, extra: Map<String, Any?>?) {
        val map: Map<String, Any?>? = ZeusTransformUtils.wrapperContextForParams(
            extra,
            Map::class.java,
            "jaldalix.plugin.cloudgame"
        ) as Map<String, Any?>?
        LogUtils.i(TAG, "call onCheckTokenResult: $result, token: ${if (token.isNullOrEmpty()) token else "***"}")
        mSceneListener?.let {
            SceneCallbackReporter.report(getSceneName(), "onCheckTokenResult", MapUtil.of("result", result, "token", token))
            it.onCheckTokenResult(result,
                token ?: "", map ?: ZeusTransformUtils.preCheckCast(HashMap<String, Any?>(), Map::class.java, "jaldalix.plugin.cloudgame") as Map<String, Any?>)
        }
        ReflectUtil.callExtensionFunctionInEnv(this, "callBackCheckTokenResult", result, token, map)
    }

    private fun handleChannelCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleChannelCmd:${cmd.toJson()}")
        if (CMD_CLOUD_AUTH_RESULT == cmd.inst) {
            // Config is updated only when ConfigHelper already holds one. IDs come in as JSON
            // doubles and are truncated to Long, defaulting to 0 when absent; for example,
            // 1.2345E9 becomes 1234500000.
            val config: Config? = ConfigHelper.getConfig()
            if (config != null) {
                config.setUserId(cmd.getCommString("user_id"))
                config.setAppId(cmd.getCommDouble("app_id", 0.0).toLong())
                config.setDeviceId(cmd.getCommDouble("device_id", 0.0).toLong())
            }
            // A missing code defaults to -1, so an absent code is treated as a failure.
            var code: Int =
                cmd.getExtraDouble("code", -1.0).toInt()
            // The token reported is the one in the SDK config, not a value taken from the command.
            val token = ByteCloudGameSdk.inst().getSdkConfig().getToken()
            var message = Result.SUCCESS.message
            // Success passes extraObj while failure passes extraMap. On success the message stays
            // Result.SUCCESS.message.
            if (code == 0) {
                callBackCheckTokenResult(Result.SUCCESS, token, cmd.extraObj)
            } else {
                // map generic failure codes to their auth-specific variants
                if (code == Result.FAIL.code) {
                    code = Result.AUTH_FAIL.code
                } else if (code == Result.CANCEL.code) {
                    code = Result.AUTH_CANCEL.code
                }
                // The message is read from the extras and paired with the possibly remapped code.
                // Other nonzero codes, such as -1, pass through unchanged.
                message = cmd.getExtraString("message")
                callBackCheckTokenResult(Result.create(code, message), token, cmd.extraMap)
            }
            // Reported after the listener callback, with the remapped code, for success and
            // failure alike.
            TraceMonitorHelper.reportAuthResult(
                code,
                message ?: "",
                cmd.extraMap
            )
        } else if (CMD_CLOUD_INFO_TRANSMIT == cmd.inst) {
            val map = cmd.getExtraSubObj(KEY_TICKET)
            // A missing or empty ticket sub-object means the command is ignored without any
            // callback.
            if (!map.isEmpty()) {
                val message = MapUtil.string(map, "message")
                // Numeric fields arrive as doubles and are converted to Int here.
                var code = MapUtil.doubleToInt(map, "code")
                val ticket: String
                // The ticket string is read only on success; failures deliver an empty ticket.
                if (code == 0) {
                    ticket = MapUtil.string(map, KEY_TICKET)
                } else {
                    ticket = ""
                    if (code == Result.FAIL.code) {
                        code = Result.AUTH_FAIL.code
                    } else if (code == Result.CANCEL.code) {
                        code = Result.AUTH_CANCEL.code
                    }
                }
                val result =
                    if (code == 0) Result.SUCCESS else Result.create(
                        code,
                        message
                    )
                callBackCheckTicketResult(result, ticket)
            }
        }
    }

    private fun callBackCheckTicketResult(result: Result, ticket: String) {
        // Same masking as for tokens: an empty ticket is logged as is, any other as "***".
        LogUtils.i(TAG, "call onCheckTicketResult:$result, ticket=${if (ticket.isEmpty()) ticket else "***"}")
        mTicketListener?.let {
            // The report is sent only when a ticket listener exists, and it goes out before the
            // listener is called.
            SceneCallbackReporter.report(getSceneName(), "onCheckTicketResult", MapUtil.of("result", result, "ticket", ticket))
            it.onCheckTicketResult(result, ticket)
        } ?: LogUtils.w(TAG, "call onCheckTokenResult: SceneListener is null!")
    }

    override fun onDouYinUserAuthResult(result: Result, authCode: String?) {
        // The three DouYin auth callbacks are forwarded unchanged to the extension hook under
        // their own method names.
        ReflectUtil.callExtensionFunctionInEnv(this, "onDouYinUserAuthResult", result, authCode)
    }

    override fun onDouYinPhoneAuthResult(result: Result, authCode: String?) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onDouYinPhoneAuthResult", result, authCode)
    }

    override fun onRequestAuthError(result: Result) {
        ReflectUtil.callExtensionFunctionInEnv(this, "onRequestAuthError", result)
    }
}
