package jaldalix.optional.cloudgame

import org.json.JSONObject
import java.util.concurrent.ConcurrentHashMap

/**
 * Carries the module's report params to the launcher. Params gathered before the cloud scene is
 * ready go together in syncParams; params reported after that go at once. It also subscribes the
 * module's message handlers and runs the flush tasks it is given.
 */
object CloudReporter {
    private const val TAG = "CloudReporter"

    private val params = ConcurrentHashMap<String, Any>()

    @Volatile
    private var synced = false

    fun setLinkId(linkId: String) {
        params["link_id"] = linkId
    }

    fun setExtraInfo(extraInfo: String) {
        params["extra_info"] = extraInfo
    }

    fun putParams(map: Map<String, Any>) {
        params.putAll(map)
    }

    fun report(map: Map<String, Any>) {
        params.putAll(map)
        if (synced) {
            send(map)
        }
    }

    fun syncParams() {
        synced = true
        send(params)
    }

    fun subscribeMessages() {
        CloudGameAuth.registerMessageHandler()
    }

    // A failing task is logged and does not stop the next one.
    fun report(vararg tasks: () -> Any?) {
        tasks.forEach { task ->
            runCatching { task() }.onFailure { CloudGameLogger.w(TAG, "report task error", it) }
        }
    }

    private fun send(map: Map<String, Any>) {
        val message = JSONObject()
        message.put("action", "report_params")
        message.put("params", JSONObject(map))
        val msgId = XplayBridge.sendMessage(message.toString())
        CloudGameLogger.i(TAG, "send params msgId = $msgId, $message")
    }
}
