/*
 * Logs through one of two back ends, picked on first use: logcat via android.util.Log when
 * CloudGameChecker reports the cloud game channel, otherwise ALogger. Every level method first
 * lets a PatchProxy result take over, then branches on the cached isCloudGame. The first touch of
 * the object runs the channel check, because the init block reads isCloudGame and logs the
 * outcome.
 */
package jaldalix.optional.cloudgame

import com.bytedance.ttgame.tob.common.host.framework.alog.ALogger
import com.meituan.robust.ChangeQuickRedirect
import com.meituan.robust.PatchProxy
import com.volcengine.zeus.transform.ZeusTransformUtils

object CloudGameLogger {

    @JvmField
    var changeQuickRedirect: ChangeQuickRedirect? = null

    /**
     * Must stay above the init block. Kotlin runs property initializers and init blocks in source
     * order, so moving this below init would make init read the lazy while it is still null.
     */
    private val isCloudGameLazy = lazy(
        ZeusTransformUtils.preCheckCast(CloudGameChecker, Function0::class.java, "jaldalix.plugin.cloudgame") as Function0<Any?>
    )

    // Cloud game builds log to logcat, all others to ALog.
    private val isCloudGame: Boolean
        get() {
            val result = PatchProxy.proxy(arrayOf(), this, changeQuickRedirect, false, "eb1a750a07cbbde31ab6dd16961519ec")
            if (result != null) {
                return result.result as Boolean
            }
            // The lazy hands back Any?, so the value is checked against the boxed Boolean type
            // before the cast.
            return ZeusTransformUtils.preCheckCast(isCloudGameLazy.value, Boolean::class.javaObjectType, "jaldalix.plugin.cloudgame") as Boolean
        }
  
    init {
        // Always goes to logcat, whatever the channel.
        android.util.Log.i("CloudGameLog", "isCloudGameApp $isCloudGame")
    }

    // The forms the module's callers use: instance.info/error/i/e and info.
    val instance: CloudGameLogger get() = this
    fun info(tag: String, msg: String) = i(tag, msg)
    fun info(tag: String, msg: String, throwable: Throwable?) = i(tag, msg, throwable)
    fun error(tag: String, msg: String, throwable: Throwable?) = e(tag, msg, throwable)

    fun i(tag: String, msg: String) {
        if(PatchProxy.proxy(arrayOf(tag, msg),this,changeQuickRedirect,false,"6fdf3de793cbdaa112a5b65cf652c88e") != null){
            return
        }
        // isCloudGame is read on every call, but after the first read it is only a cached lookup.
        if (isCloudGame) {
            android.util.Log.i(tag, msg)
        } else {
            ALogger.i(tag, msg)
        }
    }

    fun i(tag: String, msg: String, throwable: Throwable?) {
        if(PatchProxy.proxy(arrayOf(tag, msg,throwable),this,changeQuickRedirect,false,"6b64be4cfc10aba4fb4daf9cf3b2172c") != null){
            return
        }
        // The throwable, null or not, is passed through unchanged to whichever logger is chosen.
        if (isCloudGame) {
            android.util.Log.i(tag, msg, throwable)
        } else {
            ALogger.i(tag, msg,throwable)
        }
    }

    /**
     * Debug and verbose have no throwable overloads here.
     */
    fun d(tag: String, msg: String) {
        if(PatchProxy.proxy(arrayOf(tag,msg),this,changeQuickRedirect,false,"593dc28e2e9141921f943889a186ce79") != null){
            return
        }
        if (isCloudGame) {
            android.util.Log.d(tag, msg)
        } else {
            ALogger.d(tag, msg)
        }
    }
    fun v(tag: String, msg: String) {
        if(PatchProxy.proxy(arrayOf(tag,msg),this,changeQuickRedirect,false,"18db70baf6fe4ed65edab61bb23d8c49") != null){
            return
        }
        if (isCloudGame) {
            android.util.Log.v(tag, msg)
        } else {
            ALogger.v(tag, msg)
        }
    }

    fun w(tag: String, msg: String) {
        if(PatchProxy.proxy(arrayOf(tag,msg),this,changeQuickRedirect,false,"fbf3afe5adc6cbcd9db57ea8f6552b99") != null){
            return
        }
        if (isCloudGame) {
            android.util.Log.w(tag, msg)
        } else {
            ALogger.w(tag, msg)
        }
    }

    fun w(tag: String, msg: String, throwable: Throwable?) {
        if(PatchProxy.proxy(arrayOf(tag,msg,throwable),this,changeQuickRedirect,false,"b6221cf074b30b8105baa8518aa75178") != null){
            return
        }
        if (isCloudGame) {
            android.util.Log.w(tag, msg, throwable)
        } else {
            ALogger.w(tag, msg, throwable)
        }
    }

    fun e(tag: String, msg: String) {
        if(PatchProxy.proxy(arrayOf(tag,msg),this,changeQuickRedirect,false,"64f6fa615b7a1fd2084bf83fa7e76c62") != null){
            return
        }
        if (isCloudGame) {
            android.util.Log.e(tag, msg)
        } else {
            ALogger.e(tag, msg)
        }
    }

    fun e(tag: String, msg: String, throwable: Throwable?) {
        if(PatchProxy.proxy(arrayOf(tag,msg,throwable),this,changeQuickRedirect,false,"7eb93f4ea99d3b898713f858323545f4") != null){
            return
        }
        // error() above lands here, taking the same branch as the other levels.
        if (isCloudGame) {
            android.util.Log.e(tag, msg, throwable)
        } else {
            ALogger.e(tag, msg, throwable)
        }
    }
}
