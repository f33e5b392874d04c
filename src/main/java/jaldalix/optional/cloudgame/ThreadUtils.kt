/*
 * Shares one main-looper Handler for running or posting work on the main thread, and converts JSON
 * objects into string-valued maps.
 */
package jaldalix.optional.cloudgame

import android.os.Handler
import android.os.Looper
import org.json.JSONObject

private val MAIN_HANDLER: Handler = Handler(Looper.getMainLooper())

fun JSONObject.jsonToMap(keyMaps: (String) -> String): HashMap<String, Any> {
    val map = HashMap<String, Any>()

    // Each value is stored as its toString form; if keyMaps sends two keys to the same name, the
    // later key overwrites the earlier one.
    keys().forEach { key ->
        map[keyMaps(key)] = this[key].toString()
    }
    return map
}

/**
 * 获取主线程 [Handler]
 */
fun getMainHandler() = MAIN_HANDLER

/**
 * 判断是否是主线程
 *
 * @return 是：true 不是：false
 */
fun isMainThread(): Boolean {
    return Looper.getMainLooper() == Looper.myLooper()
}

/**
 * 在主线程中执行
 */
fun Any.runOnMainThread(action: () -> Unit) {
    // Runs inline on the main thread, whereas postToMainThread always queues the action.
    if (isMainThread()) {
        action.invoke()
    } else {
        MAIN_HANDLER.post(action)
    }
}

/**
 * 把方法发送到主线程执行
 */
fun Any.postToMainThread(action: () -> Unit) {
    MAIN_HANDLER.post(action)
}
