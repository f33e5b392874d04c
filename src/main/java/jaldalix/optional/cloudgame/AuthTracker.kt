package jaldalix.optional.cloudgame

import org.json.JSONObject

/**
 * Traces a Douyin authorisation, its end and its duration since start; report traces the result
 * of leaving the cloud.
 */
class AuthTracker private constructor() {

    @Volatile
    private var startTime = 0L

    fun start() {
        startTime = System.currentTimeMillis()
    }

    fun finish() {
        trace("finish", 0, "success")
    }

    fun fail(code: Int, msg: String) {
        trace("fail", code, msg)
    }

    private fun trace(step: String, code: Int, msg: String) {
        val metric = JSONObject()
        metric.put("duration", System.currentTimeMillis() - startTime)
        TraceReporter.reportTrace("cloud_authorize", step, code, msg, JSONObject(), metric, JSONObject())
    }

    companion object {
        val instance = AuthTracker()

        fun report(code: Int, msg: String) {
            TraceReporter.reportTrace("exit_cloud", "exit", code, msg, JSONObject(), JSONObject(), JSONObject())
        }
    }
}
