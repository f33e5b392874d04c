/*
 * Connects a game running on a cloud device with the players in several RTC rooms. It receives
 * start, enter-room, leave-room and user-operation commands from the injected message SDK, and
 * keeps the room ID list, the users of each room and the latest player info from room queries. It
 * renders game textures into surfaces handed out by a bound surface service. It sends custom
 * messages either over the data channel, tracked by message ID with a timeout, or over the WS
 * channel, correlated by command seq. A main-thread handler reports render errors and send
 * statistics on a fixed interval. The expected order is injectMessageSdk, then init, then the
 * startGame command (which binds the service and creates renders), then updateTexture calls, and
 * release last.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.opengl.GLES20
import android.os.Handler
import android.os.HandlerThread
import android.os.IBinder
import android.os.Looper
import android.os.Message
import android.os.RemoteException
import android.util.ArrayMap
import android.util.Log
import android.view.Surface
import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk
import com.bytedance.cloudplay.gamesdk.api.base.Result
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene
import com.bytedance.cloudplay.gamesdk.api.scene.Scene
import com.bytedance.cloudplay.gamesdk.api.util.GsonUtil
import com.bytedance.cloudplay.gamesdk.impl.ByteCloudGameSdkImpl
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.MapUtil
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.bytedance.cloudplay.gamesdk.impl.ws.Ack
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelCmd
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelListener
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelRouter
import com.bytedance.common.wschannel.event.ConnectionState
import com.google.gson.annotations.SerializedName
import device.gameservice.ISurfaceCallback
import device.gameservice.ISurfaceInterface
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import jaldalix.optional.cloudgame.BaseUserInfo
import jaldalix.optional.cloudgame.CloudMessage
import jaldalix.optional.cloudgame.EventReporter
import jaldalix.optional.cloudgame.DataWrapper
import jaldalix.optional.cloudgame.GameCommand
import jaldalix.optional.cloudgame.MessageSdk
import jaldalix.optional.cloudgame.RenderingObject
import jaldalix.optional.cloudgame.RoomIdListInfo
import jaldalix.optional.cloudgame.SystemMessageHandler
import java.lang.reflect.Type
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicInteger
import org.json.JSONException
import org.json.JSONObject

/**
 * Plays three roles at once: it takes data-channel traffic through onReceive and onSendResult, it
 * runs the timeout and report timers through handleMessage on the main looper, and it takes WS
 * channel commands and acks through the listener methods.
 */
class MultiplayerSceneImpl : SystemMessageHandler(), MultiplayerScene, Handler.Callback, WsChannelListener {

    /**
     * 多人房间列表
     */
    internal var mRoomIdList = listOf<String>()

    /**
     * 多人房间信息列表
     */
    private var mMultiplayerRoomInfoList: Array<MultiplayerRoomInfo> = emptyArray()

    /**
     * 连麦房间信息列表
     */
    private val mRTCRoomInfoMap =
        ConcurrentHashMap<Int, ConcurrentHashMap<String, BaseUserInfo>>()

    /**
     * 请求发送自定义DATA_CHANNEL消息id列表，key：消息id，value:发送时间
     */
    private val dataChannelMsgId = ConcurrentHashMap<String, Long>()

    /**
     * Every outgoing callback goes through this wrapper. release sets it to null, so callbacks and
     * pending timeouts that fire after release reach no one.
     */
    internal var mSceneListener: MultiplayerListenerWrapper? = null

    /**
     * Background handler that onReceive posts incoming data-channel messages to. It is null
     * between release and the next init, and onReceive checks for that before posting.
     */
    internal var mFrequentMsgHandler: Handler? = null
    private var isInit: Boolean = false
    /**
     * Binder proxy to the surface service. onServiceConnected sets it and onServiceDisconnected
     * clears it. Every call on it uses ?., so surface calls do nothing while it is null.
     */
    var mSurfaceInterface: ISurfaceInterface? = null
    /**
     * Set true only when onServiceConnected runs, not when bindService returns. canConnectSurface
     * reads it, so connectSurface refuses to connect until the service has actually connected.
     */
    private var isBindService = false
    /**
     * One render per room ID, keyed by the entries of mRoomIdList. gameStart creates them,
     * onRemoveSurface removes one, and release clears all of them.
     */
    private var mRenders = ConcurrentHashMap<String, MultiplayerRender>()
    /**
     * Maps an error code to its message. Writers add a code only if it is absent, so each code is
     * kept at most once per report interval, and REPORT_RENDER_ERROR flushes and empties the map
     * every 2 s.
     */
    private var renderErrors = ConcurrentHashMap<Int, String>()

    // 消息未被接收的超时时间 5s
    private val MESSAGE_ACK_WAIT_TIME = 5000L

    // 渲染错误上报时间间隔
    private val RENDER_ERROR_INTERVAL = 2000L

    // 自定义消息发送情况上报时间间隔
    private val REPORT_CUSTOM_INFO_INTERVAL = 5000L

    /**
     * Uses this class as the callback on the main looper, so ack timeouts and both periodic
     * reports run in handleMessage on the main thread.
     */
    private val mHandler = Handler(Looper.getMainLooper(), this)
    /**
     * Started in the init block. release quits it and init replaces it, because a quit
     * HandlerThread cannot be restarted.
     */
    private var mFrequentMsgHandlerThread = HandlerThread("frequent_msg_handler")
    // 用于发送自定义消息的成功率统计
    private var sendCustomMsgSum = AtomicInteger(0)
    /**
     * Counts the acks and send results received in the current window; sendCustomMsgSum counts the
     * sends. Both are reset by getAndSet(0) when reported. Example: 4 sends and 3 acks within 5 s
     * report success 3 out of sum 4.
     */
    private var sendCustomMsgSuccess = AtomicInteger(0)

    /**
     * Read from the SDK config on every access rather than cached, so each request carries the
     * current value.
     */
    private val mLiveRoomId: String
        get() = ByteCloudGameSdk.inst().sdkConfig.liveRoomId

    /**
     * Also read on every access; query responses echo it back to the caller as link_room_id.
     */
    private val mLinkRoomId: String
        get() = ByteCloudGameSdk.inst().sdkConfig.linkRoomId

    /**
     * Runs at construction, so WS channel registration and the background thread exist before init
     * is called. init registers again and recreates the thread only after a release.
     */
    init {
        WsChannelManager.inst().registerWsChannelListener(this)
        mFrequentMsgHandlerThread.start()
        mFrequentMsgHandler = Handler(mFrequentMsgHandlerThread.looper)
    }

    /**
     * Handles three message types: a per-message ack timeout and two self-rescheduling report
     * loops. Any other type returns false, so the handler does no more with it.
     */
    override fun handleMessage(msg: Message): Boolean {
        when (msg.what) {
            // 消息超时
            HANDLER_WAIT_FOR_ACK -> {
                // The obj is the data-channel message ID that sendCustomMessage attached when it
                // scheduled this timeout.
                val messageId = msg.obj as String
                // onSendResult removes the ID from the map and cancels this message when the
                // result arrives. The check ensures that only one of the two paths ever reports a
                // given message, so a late timeout is silent.
                if (dataChannelMsgId.containsKey(messageId)) {
                    LogUtils.i(TAG, "HANDLER_WAIT_FOR_ACK :$messageId")
                    dataChannelMsgId.remove(messageId)
                    mSceneListener?.callOnSendCustomMessageResult(
                        Result.MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT,
                        messageId,
                        MSG_DATA_CHANNEL
                    )
                }
                return true
            }

            // 上报渲染过程中的错误
            REPORT_RENDER_ERROR -> {
                // Each code present in the map is reported once, then the map is emptied so the
                // next 2 s window starts fresh.
                synchronized(renderErrors) {
                    renderErrors.entries.forEach { err ->
                        EventReporter.reportRenderError(err.key, err.value)
                    }
                    renderErrors.clear()
                }
                // Schedules itself again. The loop started by init keeps running until release
                // removes REPORT_RENDER_ERROR.
                mHandler.sendEmptyMessageDelayed(REPORT_RENDER_ERROR, RENDER_ERROR_INTERVAL)
                return true
            }

            // 上报自定义消息发送情况
            REPORT_CUSTOM_INFO -> {
                // getAndSet reads and zeroes each counter in one step, so a send counted during
                // the report lands in the next window.
                val sum: Int = sendCustomMsgSum.getAndSet(0)
                val success: Int = sendCustomMsgSuccess.getAndSet(0)
                // An idle window produces no report.
                if (sum > 0 || success > 0) {
                    // The channel label comes from the config at report time, not from the channel
                    // each counted message actually used.
                    EventReporter.reportCustomMessage(
                        if (ByteCloudGameSdk.inst()
                                .sdkConfig?.isCustomMsgUseDataChannel == true
                        ) {
                            MSG_DATA_CHANNEL
                        } else {
                            MSG_WS_CHANNEL
                        }, success, sum
                    )
                }
                // Schedules itself again, the same way as the render-error loop.
                mHandler.sendEmptyMessageDelayed(REPORT_CUSTOM_INFO, REPORT_CUSTOM_INFO_INTERVAL)
                return true
            }

            else -> {
                return false
            }
        }
    }

    override fun getSceneName(): String {
        return MultiplayerScene.SCENE_NAME
    }

    override fun setSceneListener(listener: MultiplayerScene.SceneListener?) {
        // Wraps the listener so that callers elsewhere in this class can use the wrapper's call
        // helpers. Passing null removes the listener.
        mSceneListener = if (listener != null) MultiplayerListenerWrapper(listener) else null
    }

    /**
     * Starts the two report loops. Each call queues a new self-rescheduling chain and
     * sendEmptyMessageDelayed does not remove duplicates, so a second init without a release in
     * between would make both reports run twice as often.
     */
    override fun init(): Boolean {
        LogUtils.d(TAG, "init MultiplayerScene")
        isInit = true
        // release unregistered this scene from the WS channel; registering twice is a no-op.
        WsChannelManager.inst().registerWsChannelListener(this)
        // After a release the handler thread has quit: a new one takes its place.
        if (mFrequentMsgHandler == null) {
            // Replaces the thread that release quit, along with its handler, so onReceive can post
            // again.
            mFrequentMsgHandlerThread = HandlerThread("frequent_msg_handler").apply { start() }
            mFrequentMsgHandler = Handler(mFrequentMsgHandlerThread.looper)
        }
        // The first reports fire one interval after init: 2 s for render errors and 5 s for send
        // statistics.
        mHandler.sendEmptyMessageDelayed(REPORT_RENDER_ERROR, RENDER_ERROR_INTERVAL)
        mHandler.sendEmptyMessageDelayed(REPORT_CUSTOM_INFO, REPORT_CUSTOM_INFO_INTERVAL)
        return true
    }

    /**
     * Tears down everything init, injectMessageSdk and gameStart set up. It does not clear the
     * room lists or the per-room user maps.
     */
    override fun release() {
        LogUtils.i(TAG, "release")
        try {
            // Removes the command listeners that injectMessageSdk added, so startGame, enterRoom,
            // leaveRoom and userOpt stop arriving.
            receiveCmdMap.entries.forEach { entry ->
                msgSdk?.removeCmdListener(entry.key, entry.value)
            }
            // Destroys each render's GL object and ends its surface session. A RemoteException
            // from disConnect ends the loop and jumps to the log below.
            for ((key, value) in mRenders) {
                value.renderObj?.destroy()
                mSurfaceInterface?.disConnect(key)
            }
            // Emptying the renders means later updateTexture calls only record "not connect
            // surface" until a new gameStart creates renders again.
            mRenders.clear()
        } catch (e: RemoteException) {
            LogUtils.e(TAG, Log.getStackTraceString(e))
        }
        // Stops WS commands and acks from reaching this scene; init registers it again.
        WsChannelManager.inst().unregisterWsChannelListener(this)
        // The next gameStart binds the surface service again.
        if (isBindService) {
            // Unbinds using the same connection object that bindSurfaceService bound with.
            // isBindService is cleared by hand because onServiceDisconnected is not called for an
            // unbind.
            ByteCloudGameSdk.inst().appContext.applicationContext.unbindService(mServiceConnection)
            isBindService = false
        }
        isInit = false
        mSceneListener = null
        // Ends both periodic report loops. Queued HANDLER_WAIT_FOR_ACK messages are not removed;
        // they still run, but reach no listener.
        mHandler.removeMessages(REPORT_RENDER_ERROR)
        mHandler.removeMessages(REPORT_CUSTOM_INFO)
        // Cleared before the thread quits, so onReceive stops posting to a looper that is shutting
        // down.
        mFrequentMsgHandler = null
        // quitSafely lets already-posted onReceive tasks finish. The next init starts a new thread.
        mFrequentMsgHandlerThread.quitSafely()
    }

    /**
     * Synchronized on this object. A connect goes ahead only when the service is bound, the index
     * is inside the room list, a render exists for the room ID and the render is not already
     * Creating or Rendering. It moves the render to Creating, and onAddSurface later moves it to
     * Rendering.
     */
    @Synchronized
    private fun connectSurface(roomIndex: Int) {
        if (!canConnectSurface()) {
            LogUtils.e(TAG, "connectSurface fail: can't connectSurface")
            return
        }
        // An index past the end of the list is rejected. Example: with 2 rooms, roomIndex 2 logs
        // "roomIndex invalid".
        if (mRoomIdList.size <= roomIndex) {
            LogUtils.e(TAG, "connectSurface fail: roomIndex invalid")
            return
        }
        val key = mRoomIdList[roomIndex]
        if (!mRenders.containsKey(key)) {
            LogUtils.w(
                TAG,
                "connectSurface fail: roomIndex: $roomIndex, roomId:$key not find Render."
            )
            return
        }
        val render = mRenders[key]
        if (render != null) {
            // A render in Destroy is not blocked here, so a disconnected render can connect again.
            if (render.state == RenderingState.Creating || render.state == RenderingState.Rendering) {
                LogUtils.w(
                    TAG,
                    "connectSurface fail: roomIndex: $roomIndex, roomId:$key duplicate connect."
                )
                return
            }
            try {
                render.state = RenderingState.Creating
                // The room ID is the session key that the service returns in onAddSurface and
                // onRemoveSurface. The options are an empty JSON object.
                mSurfaceInterface?.connectWithOptions(key, mCallback, JSONObject().toString())
            } catch (e: RemoteException) {
                LogUtils.e(TAG, "connectSurface fail :" + Log.getStackTraceString(e))
                // Back to None, so the next updateTexture tries to connect again.
                render.state = RenderingState.None
            }
            // Logs the render after the attempt, showing whether it is now Creating or back at
            // None.
            LogUtils.i(
                TAG,
                "connectSurface roomIndex:" + roomIndex + ", roomId " + key + ", mRender: " + mRenders[key]
            )
        }
    }

    /**
     * Sets the render to Destroy, frees its GL object and ends the service session. The render
     * stays in mRenders until onRemoveSurface removes it.
     */
    @Synchronized
    private fun disconnectSurface(roomIndex: Int) {
        if (mRoomIdList.size <= roomIndex) {
            LogUtils.e(TAG, "disconnectSurface fail: roomIndex $roomIndex  invalid")
            return
        }
        val key = mRoomIdList[roomIndex]
        if (!mRenders.containsKey(key)) {
            LogUtils.w(TAG, "disconnectSurface fail: roomIndex $roomIndex, roomId:$key not connect")
            return
        }
        val render = mRenders[key]
        // A second call for a render that is already disconnected returns here and does not call
        // disConnect again.
        if (render?.state == RenderingState.Destroy) {
            LogUtils.w(
                TAG,
                "disconnectSurface fail: roomIndex $roomIndex, roomId:$key disconnected."
            )
            return
        }
        if (render != null) {
            // The state changes before the object is destroyed, so updateTexture treats the render
            // as not rendering and leaves the freed object alone.
            render.state = RenderingState.Destroy
            render.renderObj?.destroy()
        }
        LogUtils.i(TAG, "disconnectSurface roomIndex:$roomIndex ,roomId $key")
        try {
            // The disconnect is attempted even when the render was null.
            mSurfaceInterface?.disConnect(key)
        } catch (e: RemoteException) {
            LogUtils.e(TAG, "disconnectSurface fail :" + Log.getStackTraceString(e))
        }
    }

    /**
     * Draws one texture into a room's surface. A render in None triggers a connect and the frame
     * is skipped; a render that is not yet Rendering records an error; a Rendering render creates
     * its GL object on first use and then draws. GLES20.glGetError reads the error flag of the GL
     * context current on the calling thread, so errors are checked right after each GL step.
     */
    override fun updateTexture(roomIndex: Int, textureId: Int) {
        if (mRoomIdList.size <= roomIndex) {
            LogUtils.w(TAG, "updateTexture roomidex $roomIndex fail: roomIndex invalid")
            return
        }
        val key = mRoomIdList[roomIndex]
        // No render exists for this room, either because gameStart never listed it or because
        // onRemoveSurface removed it. The frame is dropped and no connect is attempted.
        if (!mRenders.containsKey(key) || mRenders[key] == null) {
            // The containsKey check keeps at most one log line and one stored entry per code until
            // the next report clears the map.
            if (!renderErrors.containsKey(UPDATE_NOT_FIND_INDEX)) {
                LogUtils.e(TAG, "roomidex $roomIndex is userid $key not connect surface.")
                renderErrors[UPDATE_NOT_FIND_INDEX] = "not connect surface."
            }
            return
        }

        val render = mRenders[key]
        if (render != null) {
            if (render.state == RenderingState.None) {
                // 纹理更新前未建立连接
                LogUtils.i(TAG, "updateTexture roomidex $roomIndex  RenderingState.None try connectSurface ")
                // Example: on frame 1 the state goes from None to Creating. Frames 2 and 3 arrive
                // while the surface is still pending and each hits the check below. After
                // onAddSurface, frame 4 creates the object and draws.
                connectSurface(roomIndex)
                return
            }

            // This covers Creating, where the surface has not yet arrived, and Destroy, after a
            // disconnect. Neither one connects again from here.
            if (render.state != RenderingState.Rendering) {
                // 连接未创建成功
                if (!renderErrors.containsKey(UPDATE_TEXTURE_STATE_NOT_RENDERING)) {
                    LogUtils.e(TAG, "updateTexture roomidex $roomIndex not RenderingState.Rendering")
                    renderErrors[UPDATE_TEXTURE_STATE_NOT_RENDERING] =
                        "update texture state isn't rendering"
                }
                return
            }
            // The surface comes from onAddSurface. It is read once so the checks below all use the
            // same reference.
            val surface: Surface? = render.surface
            // The GL object is created only once per render, from the first surface seen while the
            // render is Rendering.
            if (surface != null && render.renderObj == null) {
                LogUtils.i(TAG, "updateTexture roomidex $roomIndex create RenderingObject")
                render.renderObj = RenderingObject(surface)
                // The new object is kept even when glGetError reports a failure, so the draw below
                // still runs on it.
                val errorCode = GLES20.glGetError()
                if (errorCode != GLES20.GL_NO_ERROR) {
                    if (!renderErrors.containsKey(INIT_RENDER_FAIL)) {
                        LogUtils.e(TAG, "updateTexture roomidex $roomIndex create RenderingObject fail $errorCode")
                        renderErrors[INIT_RENDER_FAIL] = "init render, create RenderingObject fail $errorCode"
                    }
                }
            }
            // Null only when no surface has been delivered, in which case nothing is drawn.
            val renderingObject = render.renderObj
            if (renderingObject != null) {
                // Draws the given texture ID into the room's surface.
                renderingObject.updateFrameTexture(textureId)
                val errorCode = GLES20.glGetError()
                if (errorCode != GLES20.GL_NO_ERROR) {
                    if (!renderErrors.containsKey(UPDATE_FRAME_TEXTURE_FAIL)) {
                        LogUtils.e(TAG, "updateTexture roomidex $roomIndex update fail $errorCode")
                        renderErrors[UPDATE_FRAME_TEXTURE_FAIL] =
                            "updateFrameTexture fail $errorCode"
                    }
                }
            }
        }
    }

    /**
     * 查询多人房间信息
     *
     * @param roomIndex
     */
    override fun queryRoomInfo(roomIndex: Int) {
        // Uses the WS variant with no user ID. The seq it returns is discarded, so the caller can
        // only match the result by roomIndex.
        queryRoomInfo(roomIndex, null)
    }

    /**
     * 查询多人房间信息(https)
     *
     * @param roomIndex
     * @param rtcUserId rtcUserId,传入空时取此房间的第一个用户
     */
    override fun queryRoomInfo(roomIndex: Int, rtcUserId: String?, callback: MultiplayerScene.QueryRoomInfoCallback?) {
        // HTTP variant: the result goes to the given callback rather than being matched by seq.
        // The room must already have a joined user, because the request needs an rtc_user_id.
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "queryRoomInfo error, sdk not init")
            MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                roomIndex,
                rtcUserId,
                Result.NOT_INIT_SDK,
                null,
                callback
            )
            return
        }

        // Query parameters for the HTTP request. The app ID is sent as it is here, while leaveRoom
        // converts it to a number.
        val params = HashMap<String, Any>().apply {
            put(KEY_APP_ID, sdkConfig.appId)
            put(KEY_GAME_ID, sdkConfig.gameId)
            put(KEY_SUB_CHANNEL, sdkConfig.subChannel)
            put(KEY_DEVICE_ID, sdkConfig.cloudDeviceId)
            put(KEY_LIVE_ROOM_ID, mLiveRoomId)
            put(KEY_LINK_ROOM_ID, mLinkRoomId)
            put(KEY_ROOM_INDEX, roomIndex)
            // Before gameStart, or past the room list, there is no room ID: the lookup below then
            // finds no entry and reports MULTIPLAYER_ROOM_INFO_NOT_FOUND.
            put(KEY_RTC_ROOM_ID, mRoomIdList.getOrElse(roomIndex) { "" })
            // The SDK token is used for the query. leaveRoom and WS sends use each player's own
            // token from the room info instead.
            put(KEY_TOKEN, sdkConfig.token)
        }
        LogUtils.i(TAG, "queryRoomInfo roomIndex $roomIndex, rtcUserId $rtcUserId")
        // Because the map has one entry per roomIndex, this finds at most that room, and keeps it
        // only if no user ID was given or the room contains that user. Example: with room 0
        // holding {u1,u2}, a query for (0,u3) gets null and reports
        // MULTIPLAYER_ROOM_INFO_NOT_FOUND.
        val roomEntry =
            mRTCRoomInfoMap.entries.fold(false to null as MutableMap.MutableEntry<Int, ConcurrentHashMap<String, BaseUserInfo>>?) { (found, entry), candidate ->
                val matches = candidate.key == roomIndex && (rtcUserId.isNullOrEmpty() || candidate.value.containsKey(rtcUserId))
                if (matches && !found) {
                    true to candidate
                } else {
                    found to entry
                }
            }.second

        // With no user ID given, the request uses the first key of a ConcurrentHashMap, whose
        // iteration order is unspecified, so this is not necessarily the user who joined first.
        if (roomEntry != null && roomEntry.value.size > 0) {
            params[KEY_RTC_USER_ID] = rtcUserId.takeIf { !it.isNullOrEmpty() } ?: roomEntry.value.keys.first()

            // The response body is parsed into an array of MultiplayerRoomInfo. All outcomes,
            // success and failure, are reported through the same static callback helper.
            NetworkClient.inst().getAsync(
                Api.getFullUrl("/live/multiuser/query_players"),
                params,
                object : NetworkClient.CallBack<Array<MultiplayerRoomInfo>> {
                    // Gives the parser the full generic type of the response body.
                    override fun getType(): Type {
                        return QueryRoomInfoType().type
                    }

                    override fun onResult(response: NetworkClient.HttpResponse<Array<MultiplayerRoomInfo>>?) {
                        // Logs the server log ID header for tracing, even when the response is
                        // null.
                        LogUtils.i(TAG, "queryRoomInfo logid: ${response?.getHeader("x-tt-logid")} ")
                        // A null response or a non-success status is handled by the final else
                        // branch.
                        if (response != null && response.isSuccess) {
                            val body = response.body
                            if (body != null && body.code == 0) {
                                // On success the cached player list is replaced wholesale. When
                                // data is null, the return inside run leaves the method before the
                                // assignment, so the old list stays.
                                mMultiplayerRoomInfoList = body.data ?: run {
                                    LogUtils.e(TAG, "response fail : data is null.")
                                    MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                                        roomIndex,
                                        "",
                                        Result.MULTIPLAYER_ROOM_INFO_REQUEST_FAIL,
                                        null,
                                        callback
                                    )
                                    return
                                }
                                // Matches the user ID the caller passed, not the one picked for
                                // the request. A null or empty caller value takes the first player
                                // in the response.
                                val multiplayerRoomInfo = mMultiplayerRoomInfoList.firstOrNull {
                                    rtcUserId.isNullOrEmpty() || it.rtcUserId == rtcUserId
                                }
                                if (multiplayerRoomInfo == null) {
                                    LogUtils.e(TAG, "onPlayerJoin error, room info not found")
                                    MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                                        roomIndex,
                                        "",
                                        Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                                        null,
                                        callback
                                    )
                                    return
                                }

                                // 查询房间信息成功
                                val userInfo = JSONObject().apply {
                                    // The info string returned to the caller contains the player's
                                    // init params, the open ID and the link room ID. rtc_user_id
                                    // holds the caller's value, or empty when none was given,
                                    // while the callback's second argument is the matched player's
                                    // ID.
                                    put(KEY_INIT_PARAMS, multiplayerRoomInfo.initParams)
                                    put(KEY_OPEN_ID, multiplayerRoomInfo.openId)
                                    put(KEY_LINK_ROOM_ID, mLinkRoomId)
                                    put(KEY_RTC_USER_ID, rtcUserId ?: "")
                                }
                                // On success the server's code and message are passed through
                                // unchanged.
                                MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                                    roomIndex,
                                    multiplayerRoomInfo.rtcUserId,
                                    Result(body.code , body.message),
                                    userInfo.toString(),
                                    callback
                                )
                                return
                            } else {
                                // The HTTP call worked but the body was missing or its code was
                                // not 0.
                                LogUtils.e(TAG, "response fail code: ${body?.code} ")
                                MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                                    roomIndex,
                                    "",
                                    Result.MULTIPLAYER_ROOM_INFO_REQUEST_FAIL,
                                    null,
                                    callback
                                )
                                return
                            }
                        } else {
                            // Transport failure or no response at all.
                            LogUtils.e(TAG, "response isSuccess: ${response?.isSuccess} ")
                            MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                                roomIndex,
                                "",
                                Result.MULTIPLAYER_ROOM_INFO_REQUEST_FAIL,
                                null,
                                callback
                            )
                            return
                        }
                    }
                }
            )
        } else {
            // No joined user is known for this room, so no request is made.
            LogUtils.i(TAG, "queryRoomInfo error, room info not find")
            MultiplayerListenerWrapper.callOnQueryRoomInfoResult(
                roomIndex,
                rtcUserId,
                Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                null,
                callback
            )
        }
    }

    /**
     * WS variant: it returns the command seq right away, and the result comes later from
     * handleMessageAck under the same seq. It returns an empty string when nothing is sent.
     */
    override fun queryRoomInfo(roomIndex: Int, rtcUserId: String?): String {
        val cmd = WsChannelCmd.create(
            WsChannelRouter.Live.name,
            CMD_QUERY_ROOM_INFO
        )

        // The command is created before this check, but it is only sent after the check passes.
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "queryRoomInfo error, sdk not init")
            mSceneListener?.callOnQueryRoomInfoResult(
                roomIndex,
                rtcUserId,
                "",
                Result.NOT_INIT_SDK,
                null
            )
            return ""
        }
        // The fixed user_id of "0" is sent next to the common SDK parameters.
        cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
        cmd.putComm(KEY_USER_ID, "0")
        cmd.putComm(KEY_ROOM_INDEX, roomIndex)
        cmd.putComm(KEY_LIVE_ROOM_ID, mLiveRoomId)
        // The send time is added next, so handleMessageAck can compute the round trip from it.
        cmd.putComm(KEY_LINK_ROOM_ID, mLinkRoomId)
        // 指令发送时间戳，回包时计算延迟
        cmd.putComm(KEY_TIMESTAMP, System.currentTimeMillis())

        // Same room lookup as the HTTP variant: at most the entry for roomIndex, and only if it
        // contains rtcUserId when one is given.
        val roomEntry =
            mRTCRoomInfoMap.entries.fold(false to null as MutableMap.MutableEntry<Int, ConcurrentHashMap<String, BaseUserInfo>>?) { (found, entry), candidate ->
                val matches = candidate.key == roomIndex && (rtcUserId.isNullOrEmpty() || candidate.value.containsKey(rtcUserId))
                if (matches && !found) {
                    true to candidate
                } else {
                    found to entry
                }
            }.second

        if (roomEntry != null && roomEntry.value.size > 0) {
            // The user rule is the same as in the HTTP variant: the given ID, or the first key of
            // the room's user map.
            cmd.putComm(KEY_RTC_USER_ID, rtcUserId.takeIf { !it.isNullOrEmpty() } ?: roomEntry.value.keys.first())
            WsChannelManager.inst().sendMsg(WsChannelRouter.Live, cmd)
            // Callers keep this seq to match the later callOnQueryRoomInfoResult, which carries
            // it.
            return cmd.seq
        } else {
            LogUtils.i(TAG, "queryRoomInfo error, room info not find")
            mSceneListener?.callOnQueryRoomInfoResult(
                roomIndex,
                rtcUserId,
                "",
                Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                null
            )
            // Not-found is reported at once, through the listener.
            return ""
        }
    }

    /**
     * enable or disable audio.
     *
     * @param roomIndex
     * @param isEnable
     */
    @Throws(JSONException::class)
    override fun setAudioEnabled(roomIndex: Int, isEnable: Boolean) {
        // An index past the end of the room list returns without sending anything or calling any
        // callback.
        if (mRoomIdList.size <= roomIndex) {
            LogUtils.e(TAG, "enableVideo fail: roomIndex $roomIndex invalid")
            return
        }

        // The command is addressed by room ID, not by index.
        val roomId = mRoomIdList[roomIndex]
        val data = JSONObject().apply {
            put("roomId", roomId)
            put("audio", isEnable)
        }
        LogUtils.i(TAG, "enableVideo roomIndex $roomIndex, enable $isEnable")
        // When no message SDK has been injected, nothing is sent and no error is raised.
        msgSdk?.sendCommand(GameCommand.enableAudio, data.toString(), null)
    }

    /**
     * leave room.
     *
     * @param roomIndex
     * @param rtcUserId
     */
    private fun leaveRoom(roomIndex: Int, rtcUserId: String) {
        // Tells the server that a player left. It needs that player's entry in the cached query
        // results for the token and open ID, so a player whose room info was never queried is
        // logged and skipped.
        LogUtils.i(TAG, "leaveRoom roomIndex $roomIndex, rtcUserId $rtcUserId.")

        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        val params = HashMap<String, Any>().apply {
            // A non-numeric app ID becomes 0. Example: "abc" gives 0L, and "42" gives 42L.
            put(KEY_APP_ID, sdkConfig?.appId?.toLongOrNull() ?: 0L)
            put(KEY_GAME_ID, ByteCloudGameSdk.inst().sdkConfig.gameId)
            put(KEY_SUB_CHANNEL, ByteCloudGameSdk.inst().sdkConfig.subChannel)
            put(KEY_DEVICE_ID, "${ByteCloudGameSdk.inst().sdkConfig.cloudDeviceId}")
            put(KEY_LIVE_ROOM_ID, mLiveRoomId)
            put(KEY_LINK_ROOM_ID, mLinkRoomId)
            // mRoomIdList is indexed directly here, so roomIndex has to be inside the current room
            // list.
            put(KEY_RTC_ROOM_ID, mRoomIdList[roomIndex])
        }

        // Matches only by user ID; the room index is not checked.
        val multiplayerRoomInfo = mMultiplayerRoomInfoList.firstOrNull { it.rtcUserId == rtcUserId }
        if (multiplayerRoomInfo == null) {
            LogUtils.e(TAG, "leaveRoom error, room info not found")
            return
        }
        // The player's own token and IDs identify who leaves.
        params[KEY_TOKEN] = multiplayerRoomInfo.token
        params[KEY_OPEN_ID] = multiplayerRoomInfo.openId
        params[KEY_RTC_USER_ID] = multiplayerRoomInfo.rtcUserId

        // Posted as JSON. The response is handled by LeaveRoomCallback.
        NetworkClient.inst().postJsonAsync(
            Api.getFullUrl("/live/multiuser/leave_room"),
            params,
            LeaveRoomCallback()
        )
    }

    /**
     * PoD退出广播，告知服务端，client侧应该主动退出房间
     */
    override fun sendPodQuit() {
        // Order matters: every joined user leaves through the server first, while the room maps
        // and cached info are still filled. Then the scene is released, and then quitGame is sent.
        // release does not clear msgSdk, so the final command still goes out.
        LogUtils.i(TAG, "sendPodQuit")
        // leave room
        mRTCRoomInfoMap.entries.forEach {
            // A user listed in several rooms gets one leave request per room.
            it.value.entries.forEach { entry ->
                leaveRoom(it.key, entry.value.userId)
            }
        }
        // After this, the listeners are gone and the report loops have stopped.
        release()
        // send pod quit broadcast
        msgSdk?.sendCommand(GameCommand.quitGame, "", null)
    }

    /**
     * 发送自定义信息给RTC房间内用户
     *
     * @param roomIndex
     * @param message
     * @return
     */
    override fun sendCustomMessage(roomIndex: Int, message: String): String? {
        // Passes no user ID, so the room's first user is chosen.
        return sendCustomMessage(roomIndex, null, message)
    }

    /**
     * 发送自定义信息给指定RTC房间内用户
     *
     * @param roomIndex
     * @param rtcUserId 指定rtcUserId,传入空时取房间内第一个用户
     * @param message
     */
    override fun sendCustomMessage(roomIndex: Int, rtcUserId: String?, message: String): String? {
        // Returns the ID to match against the later result callback: the data-channel message ID
        // or the WS seq. Returns null when nothing is sent.
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "sdk not init")
            mSceneListener?.callOnSendCustomMessageResult(Result.NOT_INIT_SDK, null, "")
            return null
        }

        // 配置开启时使用datachannel发送自定义消息
        if (sdkConfig.isCustomMsgUseDataChannel() == true) {
            // The data-channel payload is a JSON object whose cmd field is CUSTOM_MESSAGE and
            // whose data field is the raw message. onReceive on the other side parses the same
            // shape.
            val data = JSONObject()
            data.put("cmd", CUSTOM_MESSAGE)
            data.put("data", message)

            // Data-channel recipients come from users who joined through enterRoom, not from query
            // results.
            val rtcInfoMap = mRTCRoomInfoMap[roomIndex]
            if (rtcInfoMap != null && rtcInfoMap.size > 0) {
                // Falls back to the first key of the room's user map when no user ID is given.
                val userIdFinal = rtcUserId.takeIf { !it.isNullOrEmpty() } ?: rtcInfoMap.keys.first()
                // The time is taken before the request, so the delay that onSendResult reports
                // includes the request call itself.
                val sendTime = System.currentTimeMillis()
                val userInfo = rtcInfoMap[userIdFinal]
                // A user ID was given that is not in this room.
                if (userInfo == null) {
                    LogUtils.i(TAG, " roomIndex $userIdFinal not find}")
                    mSceneListener?.callOnSendCustomMessageResult(
                        Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                        null,
                        MSG_DATA_CHANNEL
                    )
                    return null
                }
                // Sent with 0 as the third argument, where sendUntracked passes 3.
                val cloudMessage = msgSdk?.request(data.toString(), userInfo.userId, 0)
                // Only a non-empty message ID gets a timeout and a result callback. A null or
                // empty ID still counts as a send below but never as a success.
                if (cloudMessage?.mid != null && cloudMessage.mid.isNotEmpty()) {
                    dataChannelMsgId[cloudMessage.mid] = sendTime
                    // The timeout's obj is the same String instance used as the map key.
                    // Handler.removeMessages matches obj by reference, so onSendResult can cancel
                    // exactly this timeout by passing the map key.
                    Message.obtain().apply {
                        what = HANDLER_WAIT_FOR_ACK
                        obj = cloudMessage.mid
                    }.also {
                        // If no result arrives within 5 s, handleMessage reports
                        // MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT for this ID.
                        mHandler.sendMessageDelayed(it, MESSAGE_ACK_WAIT_TIME)
                    }
                }
                // Counted as soon as the request is made, whether or not a message ID came back.
                sendCustomMsgSum.incrementAndGet()
                return cloudMessage?.mid
            } else {
                // The room has no joined users, or no entry at all.
                LogUtils.i(TAG, " roomIndex $roomIndex not find}")
                mSceneListener?.callOnSendCustomMessageResult(
                    Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                    null,
                    MSG_DATA_CHANNEL
                )
                return null
            }
        } else {
            // WS path: the receiver is found through the cached query results. The result arrives
            // as an ack for this command and is matched by seq.
            val cmd = WsChannelCmd.create(
                WsChannelRouter.Open.name,
                CMD_CLOUD_INFO_TRANSMIT
            )
            cmd.putComm(SceneUtils.getCommonParams(sdkConfig))
            cmd.putComm(KEY_FUNC_NAME, FUNC_CUSTOM)
            cmd.putComm(KEY_LIVE_ROOM_ID, mLiveRoomId)
            cmd.putComm(KEY_ROOM_INDEX, roomIndex)

            // 满足同一roomIndex有多个多人房间传入rtcUserId选择指定用户发送
            val multiplayerRoomInfo = mMultiplayerRoomInfoList.firstOrNull {
                // Needs an earlier successful room query, because only the cached info holds the
                // token. Example: with cached players (0,u1) and (0,u2), sending (0, null) picks
                // u1, and sending (0,"u2") picks u2.
                it.roomIndex == roomIndex && (rtcUserId.isNullOrEmpty() || it.rtcUserId == rtcUserId)
            }
            if (multiplayerRoomInfo == null) {
                mSceneListener?.callOnSendCustomMessageResult(
                    Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                    null,
                    MSG_WS_CHANNEL
                )
                return null
            }
            // The token also lets handleMessageCmd identify who sent an incoming custom message.
            cmd.putComm(KEY_RTC_USER_ID, multiplayerRoomInfo.rtcUserId)
            cmd.putComm(KEY_TOKEN, multiplayerRoomInfo.token)
            // The message sits under the content key inside the custom_msg extra. handleMessageCmd
            // reads the same nesting, and an ack for a command with this extra counts as a
            // custom-message result.
            val map = ArrayMap<String, Any>(1)
            map[MSG_CONTENT] = message
            cmd.putExtra(KEY_CUSTOM_MSG, map)
            WsChannelManager.inst().sendMsg(WsChannelRouter.Open, cmd)
            // Counted on send. handleMessageAck counts the matching success.
            sendCustomMsgSum.incrementAndGet()
            // The seq comes back in the ack's req and in callOnSendCustomMessageResult.
            return cmd.seq
        }
    }

    /**
     * 发送自定义高频消息，使用datachannel发送
     * @param roomIndex
     * @param rtcUserId
     * @param message
     */
    override fun sendFrequentMessage(roomIndex: Int, rtcUserId: String, message: String) {
        // Without an SDK config the message is dropped without any callback.
        val sdkConfig = ByteCloudGameSdk.inst().sdkConfig
        if (sdkConfig == null) {
            LogUtils.e(TAG, "sendFrequentMessage sdk not init")
            return
        }

        try {
            // A config of another class throws ClassCastException, and a non-numeric version
            // string throws NumberFormatException. Both are caught below, so the message is logged
            // and dropped.
            val sdkConfigImpl = sdkConfig as SdkConfigImpl
            val clientAppVersion = sdkConfigImpl.clientAppVersion?.toLong()
            val appId = sdkConfigImpl.appId

            // 指定应用的低版本客户端改用可靠信道发送
            if ((appId == "1128" || appId == "8663" || appId == "2329") && clientAppVersion != null && clientAppVersion < MINI_VERSION) {
                // Clients of the listed apps below MINI_VERSION take the tracked path, which
                // counts the send and reports a result. Example: version 3289 takes this path,
                // while 3290 or no version at all goes untracked.
                sendCustomMessage(roomIndex, rtcUserId, message)
            } else {
                // The untracked path needs an exact user ID that exists in the room's user map.
                sendUntracked(roomIndex, rtcUserId, CUSTOM_MESSAGE, message)
            }
        } catch (e: Exception) {
            // Any exception thrown while sending is only logged.
            LogUtils.e(TAG, "sendFrequentMessage fail: " + Log.getStackTraceString(e))
        }
    }

    /**
     * 发送sei消息给指定房间的主房间下播放页客户端
     *
     * @param roomIndex
     * @param sei
     */
    @Throws(JSONException::class)
    override fun setSei(roomIndex: Int, sei: String) {
        // An index past the end of the room list is logged and ignored.
        if (mRoomIdList.size <= roomIndex) {
            LogUtils.w(TAG, "setSei roomIndex $roomIndex fail: roomIndex invalid")
            return
        }

        // SEI is addressed by room ID and sent as JSON with roomId and sei fields.
        val data = JSONObject().apply {
            put("roomId", mRoomIdList[roomIndex])
            put("sei", sei)
        }
        // Does nothing when no message SDK has been injected.
        msgSdk?.sendCommand(GameCommand.setSei, data.toString(), null)
    }

    /**
     * Sent like sendFrequentMessage: an unknown room or user silently drops the event.
     */
    override fun sendFocusEvent(roomIndex: Int, rtcUserId: String, req: MultiplayerScene.InputEventRequest) {
        // The request is serialized with Gson and sent under the FOCUS_EVENT cmd.
        sendUntracked(roomIndex, rtcUserId, FOCUS_EVENT, GsonUtil.toJson(req))
    }

    /**
     * Frequent messages and focus events are not tracked: no timeout, no result callback and no
     * counters. An unknown user or a room with no users silently drops the message.
     */
    private fun sendUntracked(roomIndex: Int, rtcUserId: String, cmd: Int, message: String) {
        // Unlike sendCustomMessage, there is no fallback to the first user: rtcUserId must match a
        // joined user exactly.
        val userInfo = mRTCRoomInfoMap[roomIndex]?.get(rtcUserId) ?: return
        // Uses the same {cmd, data} envelope that onReceive parses.
        val data = JSONObject()
        data.put("cmd", cmd)
        data.put("data", message)
        // Sent with 3 as the third argument. The returned message is ignored, so no ID is tracked.
        msgSdk?.request(data.toString(), userInfo.userId, 3)
    }

    /**
     * 绑定房间渲染surface service
     *
     * @return
     */
    private fun bindSurfaceService(): Boolean {
        // The service is named by an explicit component, so binding depends on that package being
        // installed on the device.
        val intent = Intent()
        intent.component = ComponentName(
            "device.gameservice",
            "com.bytedance.clouddevice.ScreenCaptureManager.Bytedance.GameSurfaceService"
        )
        // True means the system is binding. The connection itself arrives later in
        // onServiceConnected, which is when isBindService becomes true.
        return ByteCloudGameSdk.inst().appContext.applicationContext
            .bindService(intent, mServiceConnection, Context.BIND_AUTO_CREATE)
    }

    /**
     * Surface connects depend only on the service having connected.
     */
    private fun canConnectSurface(): Boolean {
        return isBindService
    }

    /**
     * Handles startGame in this order: push the game config, parse the room ID list, bind the
     * surface service, create a render for each new room, and notify the listener with the list.
     */
    private val gameStartListener: MessageSdk.Callback<String> = object : MessageSdk.Callback<String> {
        override fun receive(value: String?) {
            LogUtils.i(TAG, "gameStart : $value")
            var roomIdListInfo: RoomIdListInfo? = null
            try {
                // Failing to serialize or send the config is only logged, and the game start goes
                // on.
                val gameConfig = GsonUtil.toJson(ByteCloudGameSdkImpl.cloudGameConfig)
                if (gameConfig != null) {
                    LogUtils.i(TAG, "gameStart $msgSdk set game config: $gameConfig")
                    msgSdk?.sendCommand(GameCommand.setGameConfig, gameConfig, null)
                }
            } catch (e: Exception) {
                LogUtils.e(TAG, "set game config fail :$e")
            }

            // The payload is a wrapper whose data is the room ID list info. If the payload or its
            // data is missing, roomIdListInfo stays null and the room list below becomes empty.
            roomIdListInfo = GsonUtil.fromJson<DataWrapper<*>>(
                value,
                GameStartListenerGameInfo().type
            )?.data as RoomIdListInfo?

            if (!bindSurfaceService()) {
                // Reported at once with BIND_SURFACE_SERVICE_FAIL instead of waiting for the
                // batched error map. The rooms are still set up.
                LogUtils.e(TAG, "bind Surface Service fail.")
                EventReporter.reportRenderError(
                    BIND_SURFACE_SERVICE_FAIL,
                    "bind Surface Service fail."
                )
            }
            // The position of each ID in this list is the roomIndex that every other method and
            // callback uses. Example: for ["r1","r2"], roomIndex 1 means "r2".
            mRoomIdList = roomIdListInfo?.roomIdList ?: emptyList()
            // Renders are added only for IDs that have none yet. Existing renders keep their
            // state, and renders for IDs that are no longer listed stay in the map.
            mRoomIdList.forEach { roomId ->
                if (!mRenders.containsKey(roomId)) {
                    mRenders[roomId] = MultiplayerRender()
                }
            }

            // Called even when binding failed or the list is empty.
            mSceneListener?.onGameStart(mRoomIdList)
        }
    }

    /**
     * Handles enterRoom: turns the room ID into its index in the current room list and records the
     * user under that index.
     */
    private val enterRoomListener: MessageSdk.Callback<String> = object : MessageSdk.Callback<String> {
        override fun receive(value: String?) {
            LogUtils.i(TAG, "enterRoom : $value")
            val userInfo: BaseUserInfo? = GsonUtil.fromJson<DataWrapper<*>>(
                value,
                EnterRoomListenerRoomInfo().type
            )?.data as BaseUserInfo?

            val roomId = userInfo?.roomId
            // A missing user or room ID is reported as a join failure with index -1.
            if (userInfo == null || roomId == null) {
                LogUtils.e(TAG, "enterRoom error, roomId is null")
                mSceneListener?.onPlayerJoin(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            }
            // Rooms absent from the last startGame list give -1.
            val roomIndex = mRoomIdList.indexOfFirst { it == roomId }
            if (roomIndex < 0) {
                LogUtils.e(TAG, "enterRoom error, room info not found")
                mSceneListener?.onPlayerJoin(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            }
            // Creates the room's user map when its first user joins.
            if (mRTCRoomInfoMap[roomIndex] == null) {
                mRTCRoomInfoMap[roomIndex] = ConcurrentHashMap<String, BaseUserInfo>()
            }
            // Keyed by user ID, so a repeated join replaces the stored info and is still reported
            // as SUCCESS.
            mRTCRoomInfoMap[roomIndex]?.put(userInfo.userId, userInfo)
            mSceneListener?.onPlayerJoin(
                roomIndex,
                userInfo.userId,
                Result.SUCCESS
            )
        }
    }

    /**
     * Handles leaveRoom: removes the user from that room's map, reports the exit, and tells the
     * server once the user has left every room.
     */
    private val leaveRoomListener: MessageSdk.Callback<String> = object : MessageSdk.Callback<String> {
        override fun receive(value: String?) {
            LogUtils.i(TAG, "leaveRoom : $value")
            val userInfo: BaseUserInfo? =
                GsonUtil.fromJson<DataWrapper<*>>(
                    value,
                    LeaveRoomListenerRoomInfo().type
                )?.data as BaseUserInfo?

            val roomId = userInfo?.roomId
            // Malformed payloads are reported as an exit failure with index -1.
            if (userInfo == null || roomId == null) {
                LogUtils.e(TAG, "leaveRoom error, roomId is null")
                mSceneListener?.onPlayerExit(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            }
            // Same mapping from room ID to index as in enterRoom.
            val roomIndex = mRoomIdList.indexOfFirst { it == roomId }
            if (roomIndex < 0) {
                LogUtils.e(TAG, "leaveRoom error, room info not found")
                mSceneListener?.onPlayerExit(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
                return
            }

            // A user who is not recorded for this room gets a failure, not a second exit.
            if (mRTCRoomInfoMap[roomIndex]?.containsKey(userInfo.userId) == true) {
                mRTCRoomInfoMap[roomIndex]?.remove(userInfo.userId)
                mSceneListener?.onPlayerExit(
                    roomIndex,
                    userInfo.userId,
                    Result.SUCCESS
                )

                // The same user ID can be recorded under several room indices. Example: u1 is in
                // rooms 0 and 1; leaving room 0 sends nothing, and leaving room 1 then calls
                // leaveRoom(1,"u1").
                val isNotRTCRoomInfo =
                    mRTCRoomInfoMap.entries.none { it.value.containsKey(userInfo.userId) }
                if (isNotRTCRoomInfo) {
                    // The server request is made only after the listener has been told about the
                    // exit.
                    leaveRoom(roomIndex, userInfo.userId)
                }
            } else {
                LogUtils.e(TAG, "leaveRoom error, roomInfo and userId not found")
                // An unknown user and room pair is reported with index -1.
                mSceneListener?.onPlayerExit(-1, "", Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND)
            }
        }
    }

    /**
     * Registered for the userOpt command through receiveCmdMap, with this scene passed in.
     */
    private val userOptListener: MessageSdk.Callback<String> = UserOptCallback<String>(this)

    /**
     * WS commands go to handleMessageCmd, which only acts on custom messages.
     */
    override fun onMessageReceiveCmd(cmd: WsChannelCmd) {
        handleMessageCmd(cmd)
    }

    /**
     * Acks for commands this scene sent go to handleMessageAck.
     */
    override fun onMessageReceiveAck(ack: Ack) {
        handleMessageAck(ack)
    }

    /**
     * Only these four instructions are delivered to this scene.
     */
    override fun wantReceiveInst(inst: String): Boolean {
        return inst in listOf(
            CMD_CLOUD_INFO_TRANSMIT, CMD_LEAVE_ROOM,
            CMD_QUERY_ROOM_INFO, CMD_SET_GUEST_ROOM
        )
    }

    override fun onWsChannelStateChange(
        state: ConnectionState?,
        code: Int,
        old: ConnectionState?
    ) {
    }

    override fun replyAckBySelf(cmd: WsChannelCmd): Boolean {
        return false
    }

    /**
     * Subscribes to both the Open and Live routes, which sendCustomMessage and queryRoomInfo send
     * on.
     */
    override fun listenEvents(): List<String> {
        return arrayListOf(WsChannelRouter.Open.name, WsChannelRouter.Live.name)
    }

    /**
     * Properties are initialized in declaration order, so this map is built after the four
     * listener properties above it and holds non-null callbacks. Declaring it earlier would fill
     * it with nulls.
     */
    private val receiveCmdMap: Map<String, MessageSdk.Callback<String>> = hashMapOf(
        GameCommand.startGame to gameStartListener,
        GameCommand.enterRoom to enterRoomListener,
        GameCommand.leaveRoom to leaveRoomListener,
        GameCommand.userOpt to userOptListener,
    )

    /**
     * After the base call, this.msgSdk is used to register every command listener. release removes
     * the same pairs.
     */
    override fun injectMessageSdk(msgSdk: MessageSdk) {
        super.injectMessageSdk(msgSdk)
        receiveCmdMap.entries.forEach { entry ->
            this.msgSdk?.addCmdListener(entry.key, entry.value)
        }
    }

    /**
     * Only CMD_CLOUD_INFO_TRANSMIT carrying a non-empty custom_msg extra is handled. Everything
     * else is logged and ignored.
     */
    private fun handleMessageCmd(cmd: WsChannelCmd) {
        LogUtils.i(TAG, "handleMessageCmd:${cmd.toJson()}")
        when (cmd.inst) {
            CMD_CLOUD_INFO_TRANSMIT -> {
                // The same nesting that the WS branch of sendCustomMessage writes: custom_msg,
                // then content.
                if (cmd.getExtraSubObj(KEY_CUSTOM_MSG)?.isNotEmpty() == true) {
                    val token = cmd.getCommString(KEY_TOKEN)
                    val msg = MapUtil.string(cmd.getExtraSubObj(KEY_CUSTOM_MSG), MSG_CONTENT)
                    // The sender is identified by the token in the cached query results. Messages
                    // from an unknown token are dropped.
                    val multiplayerRoomInfo = mMultiplayerRoomInfoList.firstOrNull {
                        it.token == token
                    }
                    if (multiplayerRoomInfo == null) {
                        LogUtils.e(TAG, "onReceiveCustomMessage error, mMultiplayerRoomInfoList not found")
                        return
                    }
                    val roomIndex = multiplayerRoomInfo.roomIndex
                    val rtcUserId = multiplayerRoomInfo.rtcUserId
                    // The incoming command's seq serves as the message ID.
                    mSceneListener?.callOnReceiveCustomMessage(
                        roomIndex,
                        rtcUserId,
                        cmd.seq,
                        msg
                    )
                }
            }
        }
    }

    /**
     * ack.req is the command that was originally sent, so its inst and comm fields pick the branch
     * and rebuild the context.
     */
    private fun handleMessageAck(ack: Ack) {
        LogUtils.i(TAG, "handleMessageAck - logid:" + ack.logId + ",inst: " + ack.inst + "seq:" + ack.seq)
        val cmd = ack.req
        when (cmd.inst) {
            // Acks for these instructions need no handling.
            CMD_SET_GUEST_ROOM -> {}

            CMD_LEAVE_ROOM -> {}

            CMD_CLOUD_INFO_TRANSMIT -> {
                // Only acks for custom messages count. Each one raises the success counter and is
                // reported with the send's seq.
                if (cmd.getExtraSubObj(KEY_CUSTOM_MSG)?.isNotEmpty() == true) {
                    sendCustomMsgSuccess.incrementAndGet()
                    // A missing code becomes -1.
                    mSceneListener?.callOnSendCustomMessageResult(
                        Result(
                            ack.getExtraDouble("code", -1.0).toInt(),
                            ack.getExtraString("message") ?: ""
                        ),
                        cmd.seq, MSG_WS_CHANNEL
                    )
                }
            }

            CMD_QUERY_ROOM_INFO -> {
                // run is inline, so the return below exits handleMessageAck entirely.
                run {
                    val code: Int =
                        ack.getExtraDouble("code", -1.0).toInt()
                    val message: String = ack.getExtraString("message") ?: ""
                    // The room index and user ID are read back from the sent command, not from the
                    // ack.
                    val roomIndex = cmd.getCommInt(KEY_ROOM_INDEX, 0)
                    val rtcUserId = cmd.getCommString(KEY_RTC_USER_ID)
                    // Round trip measured from the send time stored in the command. Example: sent
                    // at 1000 ms and acked at 1180 ms gives 180 ms.
                    val timestamp = cmd.getCommLong(KEY_TIMESTAMP, 0)
                    EventReporter.reportMessageDelay(
                        System.currentTimeMillis() - timestamp, MSG_WS_CHANNEL
                    )
                    // A missing list is treated as empty.
                    val data: List<*> =
                        (ack.getExtra("room_info_list") as List<*>?)
                            ?: arrayListOf<Any>()

                    // Converts the untyped list to JSON and parses it into room infos. This
                    // replaces the cache, so an empty result also clears the player info used by
                    // the WS sends and by leaveRoom.
                    mMultiplayerRoomInfoList = GsonUtil.fromJson(
                        GsonUtil.toJson(data),
                        HandleMessageAckRoomInfoList().type
                    ) ?: emptyArray()

                    // Same selection as the HTTP variant: the requested user, or the first player
                    // when no user was given.
                    val multiplayerRoomInfo = mMultiplayerRoomInfoList.firstOrNull {
                        rtcUserId.isNullOrEmpty() || it.rtcUserId == rtcUserId
                    }
                    if (multiplayerRoomInfo == null) {
                        LogUtils.e(TAG, "onPlayerJoin error, room info not found")
                        mSceneListener?.callOnQueryRoomInfoResult(
                            roomIndex,
                            "",
                            cmd.seq,
                            Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND,
                            null
                        )
                        return
                    }

                    // 查询房间信息成功
                    val userInfo = JSONObject().apply {
                        // Same info JSON as the HTTP variant returns.
                        put(KEY_INIT_PARAMS, multiplayerRoomInfo.initParams)
                        put(KEY_OPEN_ID, multiplayerRoomInfo.openId)
                        put(KEY_LINK_ROOM_ID, mLinkRoomId)
                        put(KEY_RTC_USER_ID, rtcUserId ?: "")
                    }
                    // The server code and message are passed through together with the seq that
                    // the caller got back from queryRoomInfo.
                    mSceneListener?.callOnQueryRoomInfoResult(
                        roomIndex,
                        multiplayerRoomInfo.rtcUserId,
                        cmd.seq,
                        Result(code, message),
                        userInfo.toString()
                    )
                }
            }
        }
    }

    /**
     * Entry point for data-channel messages from players. The work is posted to the background
     * thread, which finds the sender's room and sends the message to either the custom-message
     * callback or the input callback.
     */
    override fun onReceive(userId: String, msg: CloudMessage) {
        if (mFrequentMsgHandler == null ) {
            LogUtils.w(TAG, "onReceive callback fail.")
            return
        }
        mFrequentMsgHandler?.post(object : Runnable {
            override fun run() {
                // The room is the first entry in iteration order whose users include the sender.
                // Messages from users who never joined through enterRoom are dropped.
                val room = mRTCRoomInfoMap.entries.firstOrNull { entry ->
                    entry.value.containsKey(userId)
                } ?: return

                try {
                    // A non-JSON payload throws and is only logged. Payloads whose cmd is neither
                    // CUSTOM_MESSAGE nor INPUT_EVENT are ignored.
                    val json = JSONObject(msg.message)
                    // A missing cmd becomes -1, which matches neither branch below.
                    val cmd: Int = json.optInt("cmd", -1)
                    val cmdData: String = json.optString("data", "")

                    if (cmd == CUSTOM_MESSAGE) {
                        mSceneListener?.callOnReceiveCustomMessage(
                            room.key,
                            userId,
                            msg.mid,
                            cmdData
                        )
                    } else if (cmd == INPUT_EVENT) {
                        // Input events are passed on with the raw data string, the room index and
                        // the sender's ID.
                        mSceneListener?.onPlayerInput(MultiplayerScene.InputEventResponse().apply {
                            this.input = cmdData
                            this.roomIndex = room.key
                            this.rtcUserId = userId
                        })
                    }
                } catch (e: Exception) {
                    LogUtils.w(TAG, "onReceive fail: " + Log.getStackTraceString(e))
                }
            }
        })
    }

    /**
     * 消息回调
     * @param code 0-成功   非0-失败
     * @param messageId 发送消息时返回的消息id
     * @param sentUserId 发送user的ID
     */
    override fun onSendResult(code: Int, messageId: String, sentUserId: String) {
        // Completes a tracked data-channel send: counts a success, cancels the timeout, reports
        // the result with its delay and drops the ID. IDs that are unknown or already timed out
        // are ignored.
        val currentTime = System.currentTimeMillis()
        // Map keys are unique, so this finds at most the entry whose key equals messageId.
        val pending = dataChannelMsgId.entries.fold(false to null as MutableMap.MutableEntry<String, Long>?) { (found, entry), candidate ->
            val matches = candidate.key == messageId
            if (matches && !found) {
                true to candidate
            } else {
                found to entry
            }
        }.second

        if (pending != null) {
            // Counted when any result arrives, whatever the code.
            sendCustomMsgSuccess.incrementAndGet()
            val sendTime = pending.value
            // Example: sent at 5000 ms and result at 5120 ms gives 120 ms.
            val consuming = currentTime - sendTime
            // Passing the map key, the same String instance as the timeout's obj, lets
            // removeMessages cancel this message's timeout.
            mHandler.removeMessages(HANDLER_WAIT_FOR_ACK, pending.key)
            // Code 0 is reported as success and any other code as failure, with a fixed message
            // for each.
            mSceneListener?.callOnSendCustomMessageResult(
                Result(
                    code,
                    if (code == 0) "Success." else "send customMessage fail."
                ), pending.key, MSG_DATA_CHANNEL
            )
            // Removing the ID means a timeout that was already queued finds no entry and stays
            // silent.
            dataChannelMsgId.remove(pending.key)
            EventReporter.reportMessageDelay(
                consuming,
                MSG_DATA_CHANNEL
            )
        }
    }

    /**
     * Render lifecycle: None becomes Creating in connectSurface, Creating becomes Rendering in
     * onAddSurface, and disconnectSurface sets Destroy. A failed connect goes back to None.
     */
    enum class RenderingState {
        None,
        Creating,
        Rendering,
        Destroy,
    }

    /**
     * Per-room render state, keyed by room ID in mRenders. surface and renderObj stay null until
     * the service delivers a surface and updateTexture draws.
     */
    class MultiplayerRender {
        var surface: Surface? = null
        var renderObj: RenderingObject? = null
        var state: RenderingState = RenderingState.None
    }

    /**
     * Called by the surface service for sessions opened in connectSurface, keyed by room ID.
     */
    private val mCallback: ISurfaceCallback = object : ISurfaceCallback.Stub() {
        override fun onAddSurface(sessionId: String, surface: Surface) {
            // A surface for a room with no render is ignored.
            val render = mRenders.entries.find { it.key == sessionId }
            if (render == null) {
                LogUtils.w(TAG, "onAddSurface fail, no find $sessionId , surface : $surface.")
                return
            }
            LogUtils.i(TAG, "onAddSurface : $sessionId , surface : $surface")
            // Storing the surface and switching to Rendering lets the next updateTexture create
            // the GL object.
            render.value?.apply {
                this.surface = surface
                this.state = RenderingState.Rendering
            }
        }

        override fun onRemoveSurface(sessionId: String) {
            // The render is removed, not reset. updateTexture for that room then finds no render
            // and does not reconnect until a later gameStart adds one again.
            val render = mRenders.remove(sessionId)
            if (render == null) {
                LogUtils.w(TAG, "onRemoveSurface fail, no find $sessionId")
                return
            }
            LogUtils.i(TAG, "onRemoveSurface : $sessionId")
            // Frees the GL object that was drawing to the removed surface.
            render.renderObj?.destroy()
        }
    }

    private val mServiceConnection: ServiceConnection = object : ServiceConnection {
        override fun onServiceConnected(componentName: ComponentName, iBinder: IBinder) {
            // Turns the service binder into a proxy, which the surface connect and disconnect
            // calls use.
            mSurfaceInterface = ISurfaceInterface.Stub.asInterface(iBinder)
            // From here on connectSurface is allowed.
            isBindService = true
        }

        override fun onServiceDisconnected(componentName: ComponentName?) {
            if (null != mSurfaceInterface) {
                mSurfaceInterface = null
            }
            // Blocks new surface connects. Render states are left as they are.
            isBindService = false
        }
    }

    companion object {
        // 消息等待确认超时
        const val HANDLER_WAIT_FOR_ACK = 0x0

        // 渲染错误上报
        const val REPORT_RENDER_ERROR = 0x1

        // 发送自定义消息情况上报
        const val REPORT_CUSTOM_INFO = 0x2

        /**
         * Negative codes used as renderErrors keys and as render-error report codes.
         */
        private const val BIND_SURFACE_SERVICE_FAIL = -1
        private const val INIT_RENDER_FAIL = -2
        private const val UPDATE_FRAME_TEXTURE_FAIL = -3
        private const val UPDATE_NOT_FIND_INDEX = -4
        private const val UPDATE_TEXTURE_STATE_NOT_RENDERING = -5

        private const val TAG = "MultiplayerScene"
        private const val CMD_SET_GUEST_ROOM = "set_guest_room"
        private const val CMD_LEAVE_ROOM = "leave_room"
        private const val CMD_QUERY_ROOM_INFO = "query_room_info"
        private const val CMD_CLOUD_INFO_TRANSMIT = "cloud_info_transmit"
        private const val KEY_CUSTOM_MSG = "custom_msg"
        private const val MSG_CONTENT = "content"
        private const val FUNC_CUSTOM = "custom"
        /**
         * Values of the cmd field in data-channel JSON payloads.
         */
        private const val CUSTOM_MESSAGE = 10000
        private const val FOCUS_EVENT = 10001
        private const val INPUT_EVENT = 10002
        private const val KEY_APP_ID = "app_id"
        private const val KEY_GAME_ID = "game_id"
        private const val KEY_SUB_CHANNEL = "sub_channel"
        private const val KEY_DEVICE_ID = "device_id"
        private const val KEY_LIVE_ROOM_ID = "live_room_id"
        private const val KEY_LINK_ROOM_ID = "link_room_id"
        private const val KEY_ROOM_INDEX = "room_index"
        private const val KEY_RTC_ROOM_ID = "rtc_room_id"
        private const val KEY_RTC_USER_ID = "rtc_user_id"
        private const val KEY_TIMESTAMP = "timestamp"
        private const val KEY_TOKEN = "token"
        private const val KEY_FUNC_NAME = "func_name"
        private const val KEY_USER_ID = "user_id"
        private const val KEY_OPEN_ID = "open_id"
        private const val KEY_INIT_PARAMS = "init_params"
        /**
         * Threshold compared with the client app version in sendFrequentMessage.
         */
        private const val MINI_VERSION = 3290

        /**
         * Channel labels passed with send results and reports.
         */
        private const val MSG_WS_CHANNEL = "wsChannel"
        private const val MSG_DATA_CHANNEL = "dataChannel"

        /**
         * One player entry from a room query. Its token identifies the sender of incoming WS
         * custom messages and authorizes leaveRoom.
         */
        data class MultiplayerRoomInfo(
            @SerializedName("open_id") val openId: String = "",
            @SerializedName("rtc_user_id") val rtcUserId: String = "",
            @SerializedName("room_index") val roomIndex: Int = 0,
            @SerializedName("user_type") val userType: Int = 1,
            @SerializedName("init_params") val initParams: String = "",
            @SerializedName("token") val token: String = "",
            @SerializedName("expect_video_config") val expectVideoConfig: String = ""
        )

        data class ExpectVideoConfig(
            @SerializedName("expect_resolution") val expectResolution: String = "720P",
            @SerializedName("expect_fps") val expectFps: Int = 60,
            @SerializedName("expect_kbps") val expectKbps: Int = 8000,
            @SerializedName("display_width") val displayWidth: Int,
            @SerializedName("display_height") val displayHeight: Int,
        )
    }
}
