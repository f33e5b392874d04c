/*
 * Carries the game scene's part of the cloud WebSocket protocol: each instance registers itself
 * with WsChannelManager on construction and then filters incoming commands and acks by instruction
 * name. checkSupportList either answers from the cached supportList or sends a check_version
 * command and parks the callback under that command's seq until handleAck fills the cache and
 * resolves it. Exit outcomes come either as an ack to a cloud_info_transmit exit command or as a
 * cloud_info_transmit_result command, and both are passed to mExitCallBack. mExitCallBack is never
 * assigned inside this class, and while it is null exit results are dropped.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.text.TextUtils
import android.widget.Toast
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.GameScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.impl.utils.AppLifecycle
import com.bytedance.cloudplay.gamesdk.impl.utils.CustomToast
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.ReflectUtil
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import jaldalix.optional.cloudgame.JsonUtils
import jaldalix.optional.cloudgame.ReportUtils
import java.util.concurrent.ConcurrentHashMap

class GameSceneImpl : GameScene, WsChannelListener {
    private val TAG = GameScene.SCENE_NAME

    internal val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"
    private val CMD_CLOUD_INFO_TRANSMIT_RESULT = "cloud_info_transmit_result"
    private val CMD_CHECK_VERSION = "check_version"

    internal val FUNC_EXIT = "exit"
    private val FUNC_ALL = "all"

    /**
     * Both handleCmd and handleAck deliver exit results here through callbackCloudExit.
     */
    var mExitCallBack: Scene.CallBack<Result>? = null
    /**
     * Concurrent map from command seq to waiting callback; entries are added in checkSupportList
     * and removed only when the matching check_version ack arrives, so a callback whose ack never
     * comes stays here.
     */
    private val mCheckSupportListCallbacks = ConcurrentHashMap<String, Scene.CallBack<Set<String>>>()
    internal val KEY_CODE = "code"
    internal val KEY_FUNC_NAME = "func_name"
    private val KEY_SUPPORT_LIST = "supported_list"

    /**
     * Stays null until a check_version ack is handled; after that checkSupportList replies at once
     * without sending anything, and nothing in this class clears it.
     */
    private var supportList:HashSet<String>? = null

    init {
        WsChannelManager.inst().registerWsChannelListener(this)
    }

    override fun setSceneListener(listener: GameScene.SceneListener?) {
    }

    override fun getSceneName(): String {
        return GameScene.SCENE_NAME
    }


    override fun exitCloud(callBack: Scene.CallBack<Result>?) {
        // Produces no result itself; exit outcomes reach mExitCallBack only through handleCmd or
        // handleAck.
        ReflectUtil.callExtensionFunctionInEnv(this, "exitCloud", callBack)
    }

    override fun checkSupportList(callback: Scene.CallBack<Set<String>>?) {
        ReportUtils.reportApiCall(getSceneName(), "checkSupportList", null)
        LogUtils.i(GameScene.SCENE_NAME, "checkHostSupport()")
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        // Without an initialised config or token the callback receives null, not an empty set.
        if (sdkConfig == null || TextUtils.isEmpty(sdkConfig.token)) {
            LogUtils.e(GameScene.SCENE_NAME, "checkHostSupport: not init sdk")
            callOnCheckSupportListResult(callback, null, "")
            return
        }
        // Cached path: the callback runs synchronously on the caller's thread.
        if(supportList != null){
            callOnCheckSupportListResult(callback,supportList!!,"")
        }else {
            // 发送查询所有支持交互API Cmd
            val cmd = WsChannelCmd.create(
                    WsChannelRouter.Open.name,
                    CMD_CHECK_VERSION
            )
                    .putComm(SceneUtils.getCommonParams(sdkConfig))
                    .putComm(KEY_FUNC_NAME, FUNC_ALL)
            // Each pending callback is kept under its command's seq, so every caller gets the
            // reply to its own command.
            if (callback != null) {
                // With a null callback the command is still sent, so the cache gets filled for
                // later calls; callers arriving before the first reply each send their own
                // command.
                mCheckSupportListCallbacks[cmd.seq] = callback
            }
            WsChannelManager.inst().sendMsg(
                    WsChannelRouter.Open,
                    cmd
            )
        }
    }


    private fun callOnCheckSupportListResult(
            callBack: Scene.CallBack<Set<String>>?,
            supportList: Set<String>?, reqId: String
    ) {
        // A null callback only causes a warning to be logged; the set is still serialised for the
        // log line.
        val s = JsonUtils.toJson(supportList)
        LogUtils.i(GameScene.SCENE_NAME, "callOnCheckHostSupportResult: support = $s")
        callBack?.onResult(supportList) ?: LogUtils.w(
                GameScene.SCENE_NAME,
                "callOnCheckHostSupportResult: callBack is null"
        )
    }

    override fun listenEvents(): List<String> {
        // Only traffic on the Open router reaches this listener.
        return listOf(WsChannelRouter.Open.name)
    }

    override fun onWsChannelStateChange(state: ConnectionState?, code: Int, old: ConnectionState?) {

    }

    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handleCmd(cmd)
    }



    /**
     * 处理上报的通用消息
     *
     * @param cmd
     */
    private fun handleCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleMessageCmd:" + cmd.toJson())
        // Only a cloud_info_transmit_result carrying func_name "exit" is handled; every other
        // command is ignored here.
        if (CMD_CLOUD_INFO_TRANSMIT_RESULT != cmd.getInst()) {
            return
        }
        if (FUNC_EXIT != cmd.getComm(KEY_FUNC_NAME)) {
            return
        }
        // The code is read as a double and truncated, so 0.0 becomes 0 and a missing code becomes
        // -1.
        val code = cmd.getExtraDouble(KEY_CODE, -1.0).toInt()
        val msg = cmd.getExtraString("message")
        // 上报游戏退出回调
        callbackCloudExit(code, msg)
    }

    override fun onMessageReceiveAck(ack: Ack) {
        handleAck(ack)
    }

    override fun wantReceiveInst(inst: String?): Boolean {
        // These three instructions are the only ones this listener asks to receive.
        return listOf(CMD_CLOUD_INFO_TRANSMIT,CMD_CHECK_VERSION, CMD_CLOUD_INFO_TRANSMIT_RESULT).contains(inst)
    }

    override fun replyAckBySelf(cmd: WsChannelCmd?): Boolean {
        return false
    }


    /**
     * 处理上报的通用消息
     *
     * @param ack
     */
    private fun handleAck(ack: Ack) {
        LogUtils.i(TAG, "handleMessageAck:" + ack.toJson())
        val req = ack.req
        val code = ack.getExtraDouble(KEY_CODE, -1.0).toInt()
        val msg = ack.getExtraString("message")

        // A success ack (code 0) is not forwarded, so success reaches mExitCallBack only through a
        // later cloud_info_transmit_result command.
        if (CMD_CLOUD_INFO_TRANSMIT == req.inst && FUNC_EXIT == req.getComm(KEY_FUNC_NAME)) {
            if (code != 0) {
                // 上报游戏退出回调
                callbackCloudExit(code, msg)
            }
            // Besides the failure callback, this code also shows a short toast on the current
            // activity asking the user to exit from the floating window.
            if (code == Result.APP_VERSION_NOT_SUPPORT.code) {
                CustomToast.makeText(AppLifecycle.getCurrentActivity(),"请在浮窗内退出游戏", Toast.LENGTH_SHORT).show()
            }
        } else if (CMD_CHECK_VERSION == req.inst) {
            if (FUNC_ALL == req.getCommString(KEY_FUNC_NAME)) {
                if (code == Result.SUCCESS.code){
                    // On success a null list becomes an empty set, and LOGIN and PAYMENT are
                    // always added, e.g. ["share"] gives {share, LOGIN, PAYMENT}.
                    val result = ack.getExtra(KEY_SUPPORT_LIST) as List<String>?
                    supportList = if(result != null) HashSet(result) else HashSet<String>()
                    supportList?.add(Scene.Function.LOGIN)
                    supportList?.add(Scene.Function.PAYMENT)
                }
                // A failed ack keeps any earlier cached set; only with no cache does it fall back
                // to every public static String field of Scene.Function.
                if(supportList == null){
                    // Fall back to every function declared in Scene.Function
                    supportList = HashSet<String>()
                    val fields = Scene.Function::class.java.fields
                    for (field in fields) {
                        try {
                            // Non-static or non-String fields throw here and are silently skipped.
                            supportList?.add(field.get(null) as String)
                        } catch (e: Exception) {
                        }
                    }
                }
                // The callback is removed with its ack, so it is called once.
                callOnCheckSupportListResult(mCheckSupportListCallbacks.remove(req.seq),supportList,req.seq)
            }
        }
    }

    /**
     * Wraps code and message into a Result; it does nothing while mExitCallBack is null.
     */
    fun callbackCloudExit(code: Int, message: String?) {
        mExitCallBack?.onResult(Result.create(code, message))
    }


}
