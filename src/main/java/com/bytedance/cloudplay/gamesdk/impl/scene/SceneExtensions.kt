/*
 * The scene hooks that GameSceneImpl, AccountSceneImpl and PaySceneImpl look up by name through
 * ReflectUtil.callExtensionFunctionInEnv.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.os.Handler
import android.os.Looper
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState

/** The command that carries a pay order to the cloud client. */
internal const val CMD_CLOUD_PAY = "cloud_pay"

/** Server codes 5030 to 5034 are the anti-addiction pay limits. */
internal val PAY_LIMIT_CODES = 5030..5034

private fun openCmd(inst: String, vararg comm: Pair<String, Any>): WsChannelCmd {
    val cmd = WsChannelCmd.create(WsChannelRouter.Open.name, inst)
        .putComm(SceneUtils.getCommonParams(ByteCloudGameSdk.inst().sdkConfig))
    comm.forEach { cmd.putComm(it.first, it.second) }
    return cmd
}

/**
 * Asks the cloud client to leave the game; the result comes as a cloud_info_transmit_result
 * command, or as a failed ack, to the callback kept here.
 */
fun GameSceneImpl.exitCloud(callBack: Scene.CallBack<Result>?) {
    mExitCallBack = callBack
    WsChannelManager.inst().sendMsg(WsChannelRouter.Open, openCmd(CMD_CLOUD_INFO_TRANSMIT, KEY_FUNC_NAME to FUNC_EXIT))
}

fun AccountSceneImpl.init() {
    LogUtils.i(TAG, "account scene ready")
}

/**
 * Asks the cloud client for authorisation; the answer is a cloud_auth_result command.
 */
fun AccountSceneImpl.requestAuthToken() {
    WsChannelManager.inst().sendMsg(WsChannelRouter.Open, openCmd(CMD_CLOUD_AUTH))
}

fun AccountSceneImpl.onWsChannelStateChange(state: ConnectionState, code: Int, old: ConnectionState) {
    LogUtils.i(TAG, "channel $old -> $state ($code)")
}

/**
 * A token request that the cloud refuses ends with the refusal.
 */
fun AccountSceneImpl.handleChannelAck(ack: Ack) {
    val inst = ack.req.inst
    val code = ack.getExtraDouble("code", 0.0).toInt()
    if ((inst == CMD_CLOUD_AUTH || inst == CMD_CHECK_TOKEN) && code != 0) {
        callBackCheckTokenResult(Result.create(code, ack.getExtraString("message")),
            ByteCloudGameSdk.inst().sdkConfig.token, null)
    }
}

fun AccountSceneImpl.callBackCheckTokenResult(result: Result, token: String?, extra: Map<String, Any?>?) {
    LogUtils.i(TAG, "token result ${result.code}")
}

fun AccountSceneImpl.onDouYinUserAuthResult(result: Result, authCode: String?) {
    callBackCheckTokenResult(result, authCode, null)
}

fun AccountSceneImpl.onDouYinPhoneAuthResult(result: Result, authCode: String?) {
    callBackCheckTokenResult(result, authCode, null)
}

fun AccountSceneImpl.onRequestAuthError(result: Result) {
    callBackCheckTokenResult(result, null, null)
}

/**
 * Sends the order to the cloud client. Its ack answers the order: success, a pay limit (shown in
 * the remind dialog, whose button answers the order), or a failure. An order without an id is
 * answered PAY_FAIL and not sent.
 */
fun PaySceneImpl.sendPayOrder(order: PayOrder) {
    if (!order.isValid) {
        callOnSendPayOrderResult(Result.PAY_FAIL, order)
        return
    }
    val cmd = openCmd(CMD_CLOUD_PAY).putExtra("order", order.toJsonObject().toString())
    val scene = this
    WsChannelManager.inst().registerWsChannelListener(object : WsChannelListener {
        override fun listenEvents(): List<String> = listOf(WsChannelRouter.Open.name)
        override fun wantReceiveInst(inst: String): Boolean = inst == CMD_CLOUD_PAY
        override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean = false
        override fun onMessageReceiveCmd(cmd: WsChannelCmd) {}
        override fun onWsChannelStateChange(state: ConnectionState, code: Int, old: ConnectionState) {}

        override fun onMessageReceiveAck(ack: Ack) {
            if (ack.req.seq != cmd.seq) return
            WsChannelManager.inst().unregisterWsChannelListener(this)
            val code = ack.getExtraDouble("code", -1.0).toInt()
            val message = ack.getExtraString("message") ?: ""
            when (code) {
                0 -> scene.callOnSendPayOrderResult(Result.SUCCESS, order)
                // The dialog belongs on the main thread; acks arrive on the channel's.
                in PAY_LIMIT_CODES -> Handler(Looper.getMainLooper()).post { scene.handlerPayAddiction(code, message, order) }
                else -> scene.callOnSendPayOrderResult(Result.create(code, message), order)
            }
        }
    })
    WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
}
