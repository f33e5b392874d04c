/*
 * Implements the pay scene. Orders are dispatched to an environment-specific handler by
 * reflection, payment results pushed over the WebSocket channel are received, and both kinds of
 * result are passed to the registered SceneListener along with event reports. Construction
 * registers the instance with WsChannelManager, so pushed messages reach onMessageReceiveCmd,
 * which maps the server code to a Result and calls callOnClientPayResult. handlerPayAddiction
 * shows one tip dialog for a restricted order and delivers the send-order result only after its
 * button is tapped. The shared dialog field keeps a second dialog from opening while one is
 * showing.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.app.Dialog
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.model.PayOrder
import com.bytedance.cloudplay.gamesdk.api.scene.PayScene
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import jaldalix.optional.cloudgame.DialogInfo
import jaldalix.optional.cloudgame.DialogUtil
import jaldalix.optional.cloudgame.EventReporter
import org.json.JSONObject

/**
 * 支付场景的具体实现
 */
class PaySceneImpl : PayScene, WsChannelListener {

    /**
     * 日志 tag
     */
    val TAG: String = PayScene.SCENE_NAME

    /**
     * 支付结果通知推送的 Inst
     */
    private val INST_PAY_NOTIFY = "cloud_pay_notify"

    /**
     * 支付结果本地通知的 Inst
     */
    private val INST_LOCAL_PAY_NOTIFY = "local_pay_notify"

    /**
     * 场景的监听回调
     */
    private var mResultListener: PayScene.SceneListener? = null

    /**
     * Registration happens in init, so every constructed instance becomes a channel listener
     * immediately.
     */
    init {
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    override fun getSceneName(): String {
        return PayScene.SCENE_NAME
    }

    public override fun setSceneListener(listener: PayScene.SceneListener?) {
        mResultListener = listener
    }

    override fun sendPayOrder(order: PayOrder) {
        // Dispatches by name through ReflectUtil rather than by a direct call; this class supplies
        // only itself and the order.
        ReflectUtil.callExtensionFunctionInEnv(this, "sendPayOrder", order)
    }

    /**
     * 将异步结果回调出去
     */
    fun callOnSendPayOrderResult(result: Result, order: PayOrder) {
        LogUtils.i(TAG, "callOnSendPayOrderResult: " + result + ", orderId: " + order.orderId)
        // The callback event is reported only when a listener is set; without one the result is
        // logged and dropped.
        if (mResultListener != null) {
            val orderId = order.orderId
            EventReporter.reportCallback(
                sceneName,
                "onSendPayOrderResult",
                MapUtil.of<String?, Any?>(
                    "result",
                    result,
                    "orderId",
                    orderId
                )
            )
            mResultListener!!.onSendPayOrderResult(result, orderId)
        } else {
            LogUtils.w(TAG, "callOnSendPayOrderResult: Scene Listener is null")
        }
    }

    /**
     * 将异步结果回调出去
     */
    fun callOnClientPayResult(
        result: Result, orderId: String,
        payTime: Long?, payChannel: String?, amount: Long?
    ) {
        LogUtils.i(TAG, "callOnClientPayResult: " + result + ", orderId=" + orderId)
        if (mResultListener != null) {
            EventReporter.reportCallback(
                sceneName,
                "onClientPayResult",
                MapUtil.of<String?, Any?>(
                    "result",
                    result,
                    "orderId",
                    orderId
                )
            )
            mResultListener!!.onClientPayResult(result, orderId)
        } else {
            LogUtils.w(TAG, "callOnClientPayResult: Scene Listener is null")
        }
        LogUtils.e(TAG, "result id:" + RealNameVerifyScene.adult)
        // Addiction statistics are sent only when RealNameVerifyScene.adult is false, and only for
        // success ("success") or PAY_CANCEL ("abandon"); other failure codes send nothing.
        if (!RealNameVerifyScene.adult) {
            //防沉迷上报统计
            if (result.isSuccess) {
                EventReporter.PayAddiction.reportPayStatus(
                    System.currentTimeMillis().toString(),
                    "success",
                    ""
                )
            } else if (result.code == Result.PAY_CANCEL.code) {
                EventReporter.PayAddiction.reportPayStatus(
                    System.currentTimeMillis().toString(),
                    "abandon",
                    ""
                )
            }
        }
    }

    /**
     * Asks the router only for the Open event; pay notifications are selected separately by
     * wantReceiveInst.
     */
    override fun listenEvents(): List<String> {
        return listOf(
            WsChannelRouter.Open.name,
        )
    }

    override fun onMessageReceiveAck(ack: Ack) {

    }

    override fun replyAckBySelf(cmd: WsChannelCmd): Boolean {
        return false
    }

    override fun wantReceiveInst(inst: String): Boolean {
        // Only the cloud_pay_notify instruction is accepted for delivery to onMessageReceiveCmd.
        return INST_PAY_NOTIFY == inst
    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        if (INST_PAY_NOTIFY == cmd.inst) {
            //解析支付结果通知的消息内容
            var serverCode = cmd.getExtraDouble("pay_result", -1.0).toInt()
            // A missing order_id becomes an empty string rather than null.
            val orderId = cmd.getExtraString("order_id") ?: ""
            val result: Result
            // Zero means success. The generic FAIL and CANCEL codes are rewritten to PAY_FAIL and
            // PAY_CANCEL, and any other code passes through unchanged with the server message. For
            // example, a code equal to Result.CANCEL.code becomes PAY_CANCEL, which then triggers
            // the "abandon" report.
            if (serverCode == 0) {
                result = Result.SUCCESS
            } else {
                //失败或是取消归一为支付的错误码
                if (serverCode == Result.FAIL.code) {
                    serverCode = Result.PAY_FAIL.code
                } else if (serverCode == Result.CANCEL.code) {
                    serverCode = Result.PAY_CANCEL.code
                }
                result = Result.create(serverCode, cmd.getExtraString("message"))
            }
            callOnClientPayResult(result, orderId, null, null,null)
        }
    }

    override fun onWsChannelStateChange(
        state: ConnectionState, code: Int,
        old: ConnectionState
    ) {
        LogUtils.d(TAG, "call onWsChannelStateChange:" + state + ", " + old)
    }

    /**
     * 处理支付风控
     */
    fun handlerPayAddiction(code: Int, message: String, order: PayOrder) {
        LogUtils.d(TAG, "call handlerPayAddiction:" + code + ", " + message)
        var objList: JSONObject? = null
        try {
            // Returns early while a dialog is showing, so an order restricted during that time
            // gets no send-order result.
            if (dialog != null && dialog!!.isShowing) {
                LogUtils.d(TAG, "is showing")
                return
            }
            // The message must be a JSON object with title, content and code. A parse failure, or
            // a failure to show the dialog, jumps to the catch, which reports the original code
            // with "obj is error".
            objList = JSONObject(message)
            val title = objList.optString("title")
            val content = objList.optString("content")
            val messageCode = objList.optInt("code")
            val required_contentRes: DialogInfo.TipsDialogInfo =
                object : DialogInfo.TipsDialogInfo() {
                    // The tap closes and clears the shared dialog first, then reports the original
                    // code with the raw message string as the send-order result.
                    override fun onTipsBtnClick() {
                        if (dialog != null && dialog!!.isShowing) {
                            dialog!!.dismiss()
                            dialog = null
                        }
                        val result = Result.create(code, message)
                        callOnSendPayOrderResult(result, order)
                    }
                }
            required_contentRes.titleRes = title
            required_contentRes.contentRes = content
            LogUtils.d(
                TAG, "call show pay Dialog:" + required_contentRes.titleRes +
                        ", " + required_contentRes.contentRes
            )
            dialog = DialogUtil.showRemindKnowDialog(AppLifecycle.getCurrentActivity(),
                required_contentRes
            )
            // The limit and intercept reports are both sent as soon as the dialog is shown, before
            // the user responds.
            EventReporter.PayAddiction.reportPayLimit(
                System.currentTimeMillis().toString(),
                order.orderAmount,
                getReportCode(messageCode),
                content
            )
            EventReporter.PayAddiction.reportPayStatus(
                System.currentTimeMillis().toString(),
                "intercept",
                content
            )
        } catch (err: Exception) {
            //解析或弹窗失败
            val result = Result.create(code, "obj is error")
            callOnSendPayOrderResult(result, order)
            LogUtils.d(TAG, "call handlerPayAddiction:" + err.message)
        }
    }

    /**
     * 用于弹窗提示
     */
    var dialog: Dialog? = null

    /**
     * 获取上报的code
     */
    private fun getReportCode(inputCode: Int): Int {
        // Maps 5030 through 5034 onto 0 through 4 in order, so 5032 gives 2; any other code gives
        // -1.
        if (inputCode == 5030) {
            return 0
        } else if (inputCode == 5031) {
            return 1
        } else if (inputCode == 5032) {
            return 2
        } else if (inputCode == 5033) {
            return 3
        } else if (inputCode == 5034) {
            return 4
        }
        return -1
    }
}
