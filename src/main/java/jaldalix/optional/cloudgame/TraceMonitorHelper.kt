/*
 * Builds and posts trace events for the cloud game session. Common parameters gathered through
 * putParam and putParams, plus the id from setTraceId, are merged into every event that report
 * sends; nothing is sent until a trace id is set, and reset clears both. Each report wraps one
 * event map in a list and posts it as JSON asynchronously, only logging the reply. The reportX
 * helpers fix the event type and step and pack their own arguments into the extra JSON.
 */
package jaldalix.optional.cloudgame

import android.util.Log
import com.bytedance.cloudplay.gamesdk.impl.base.Api
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils
import com.bytedance.cloudplay.gamesdk.impl.utils.NetworkClient
import com.google.gson.JsonObject
import com.google.gson.reflect.TypeToken
import org.json.JSONObject
import java.lang.reflect.Type
import java.util.LinkedHashMap
import java.util.concurrent.ConcurrentHashMap

object TraceMonitorHelper {

    private const val TAG = "TraceMonitorHelper"

    private const val TRACE_HOST = "trace-host.example"
    private const val TRACE_REPORT_PATH = "/webcast/trace/report/"

    const val SDK_NAME = "webcast_client_game_sdk"
    const val PRODUCT_NAME = "cloudgaming"

    /**
     * Null until setTraceId runs and again after reset; while null, report logs a warning and
     * drops the event.
     */
    private var traceId: String? = null
    /**
     * A concurrent map, so params can be added from several threads; entries stay across reports
     * until reset clears them.
     */
    private val traceParams = ConcurrentHashMap<String, String>()

    /**
     * A null param is not kept (the launch data may lack it).
     */
    fun putParam(key: String, param: String?) {
        if (param != null) traceParams[key] = param
    }

    /**
     * Each value is stored through toString and replaces any existing entry with that key, so a
     * value of 3 for "level" is kept as "3".
     */
    fun putParams(params: Map<String, Any>) {
        for (entry in params) {
            traceParams[entry.key] = entry.value.toString()
        }
    }

    fun setTraceId(traceId: String) {
        this.traceId = traceId
    }

    fun reset() {
        traceParams.clear()
        traceId = null
    }

    fun report(
        eventType: String,
        step: String,
        errCode: Int,
        statusMsg: String,
        category: JSONObject?,
        metric: JSONObject?,
        extra: JSONObject?
    ) {
        // A local copy, so the null check and the later use see the same value even if setTraceId
        // or reset runs in between.
        val traceId = traceId
        if (traceId == null) {
            LogUtils.w(TAG, "traceId is null")
            return
        }
        val ts = System.currentTimeMillis()
        val body = LinkedHashMap<String, Any>()
        body["timestamp"] = ts

        try {
            val data = LinkedHashMap<String, Any>()
            // Shared params go in first, so the fixed keys set below replace any param with the
            // same name, such as one called "step".
            data.putAll(traceParams)
            data["trace_id"] = traceId
            data["event_type"] = eventType
            data["step"] = step
            data["err_code"] = errCode
            data["err_msg"] = statusMsg
            data["timestamp"] = ts
            // These three go out as JSON text strings rather than nested objects, and are left out
            // when null.
            category?.let { data["category"] = it.toString() }
            metric?.let { data["metric"] = it.toString() }
            extra?.let { data["extra"] = it.toString() }

            // The body carries a one-element list under "data", and that element shares the body's
            // timestamp.
            body["data"] = listOf(data)

            val reportUrl = Api.formatUrl(TRACE_HOST, TRACE_REPORT_PATH) + "?source=node"
            LogUtils.i(TAG, "traceReport body $body")
            // The result reaches only ReportCallback, which logs it; callers get nothing back.
            NetworkClient.inst().postJsonAsync(reportUrl, body, ReportCallback())
        } catch (e: Exception) {
            // Failures while building or posting are logged and not rethrown, so callers never see
            // them.
            LogUtils.e(TAG, Log.getStackTraceString(e))
        }
    }

    private const val EVENT_BOOT = "boot"
    private const val EVENT_CUSTOM_MESSAGE = "custom_message"
    private const val EVENT_MULTIPLAYER = "multiplayer"

    private const val STEP_INIT_CLOUD = "init_cloud"
    private const val STEP_AUTH_REQUEST = "auth_request"
    private const val STEP_AUTH_RESULT = "auth_result"
    private const val STEP_SEND_CUSTOM_MSG = "send_custom_msg"
    private const val STEP_RECEIVE_CUSTOM_MSG = "receive_custom_msg"
    private const val STEP_START_GAME = "start_game"
    private const val STEP_ENTER_ROOM = "enter_room"
    private const val STEP_LEAVE_ROOM = "leave_room"

    /**
     * Sends no category, metric or extra; the two auth helpers below pass the caller's map as the
     * extra object.
     */
    fun reportInitCloud(errCode: Int, statusMsg: String) {
        report(EVENT_BOOT, STEP_INIT_CLOUD, errCode, statusMsg, null, null, null)
    }

    fun reportAuthRequest(errCode: Int, statusMsg: String, extra: Map<String, Any>) {
        report(EVENT_BOOT, STEP_AUTH_REQUEST, errCode, statusMsg, null, null, JSONObject(extra))
    }

    fun reportAuthResult(errCode: Int, statusMsg: String, extra: Map<String, Any>) {
        report(EVENT_BOOT, STEP_AUTH_RESULT, errCode, statusMsg, null, null, JSONObject(extra))
    }

    fun reportReceiveCustomMessage(errCode: Int, statusMsg: String, mid: String, content: String) {
        val extra = JSONObject()
        extra.put("mid", mid)
        extra.put("content", content)
        report(EVENT_CUSTOM_MESSAGE, STEP_RECEIVE_CUSTOM_MSG, errCode, statusMsg, null, null, extra)
    }

    fun reportSendCustomMessage(errCode: Int, statusMsg: String, mid: String, content: String) {
        val extra = JSONObject()
        extra.put("mid", mid)
        extra.put("content", content)
        report(EVENT_CUSTOM_MESSAGE, STEP_SEND_CUSTOM_MSG, errCode, statusMsg, null, null, extra)
    }

    /**
     * Always reported with code 0 and "success".
     */
    fun reportStartGame(roomIdList: List<String>) {
        val extra = JSONObject()
        extra.put("roomIdList", roomIdList)
        report(EVENT_MULTIPLAYER, STEP_START_GAME, 0, "success", null, null, extra)
    }

    /**
     * Enter and leave reports share one extra layout: the RTC user id and the room index.
     */
    fun reportEnterRoom(errCode: Int, statusMsg: String, roomIndex: Int, rtcUserId: String) {
        val extra = JSONObject()
        extra.put("rtc_user_id", rtcUserId)
        extra.put("room_index", roomIndex)
        report(EVENT_MULTIPLAYER, STEP_ENTER_ROOM, errCode, statusMsg, null, null, extra)
    }

    fun reportLeaveRoom(errCode: Int, statusMsg: String, roomIndex: Int, rtcUserId: String) {
        val extra = JSONObject()
        extra.put("rtc_user_id", rtcUserId)
        extra.put("room_index", roomIndex)
        report(EVENT_MULTIPLAYER, STEP_LEAVE_ROOM, errCode, statusMsg, null, null, extra)
    }

    /**
     * Logs the HTTP code, the message and the code in the body; the outcome is not passed on
     * anywhere else.
     */
    class ReportCallback : NetworkClient.CallBack<JsonObject?> {

        override fun onResult(response: NetworkClient.HttpResponse<JsonObject?>?) {
            val body = response?.body
            LogUtils.i(TAG, "response code ${response?.code} message ${response?.message} body code ${body?.code}")
        }

        override fun getType(): Type {
            // An anonymous TypeToken subclass keeps the generic type that erasure would otherwise
            // drop, so the client is handed the full Body<JsonObject?> type.
            return object : TypeToken<NetworkClient.Body<JsonObject?>?>() {}.type
        }
    }

}
