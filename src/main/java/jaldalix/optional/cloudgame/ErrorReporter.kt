package jaldalix.optional.cloudgame

import org.json.JSONObject

/**
 * Reports how the cloud set-up ended, with its duration in milliseconds, as an OSDK trace.
 */
object ErrorReporter {

    fun report(duration: Long, code: Int, message: String) {
        val metric = JSONObject()
        metric.put("duration", duration)
        TraceReporter.reportTrace("cloud_game_init", "init_cloud_scene", code, message, JSONObject(), metric, JSONObject())
    }
}
