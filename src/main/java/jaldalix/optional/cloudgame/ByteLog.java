/*
 * Debug logging built on static methods. While the switch set by setDebug is on, each message goes
 * first to an optional LogListener and then to Android Logcat under one fixed tag. The switch and
 * the listener are shared static state, so setting either one affects every caller.
 */
package jaldalix.optional.cloudgame;

import android.util.Log;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class ByteLog {
    public static final String TAG = "ByteMsg";
    /**
     * Starts false, so d, w and e print nothing until setDebug(true) is called.
     */
    private static boolean DEBUG = false;
    private static LogListener listener;

    public interface LogListener {
        void onDebug(String tag, String msg);

        void onError(String tag, String msg);

        void onError(String tag, String msg, Throwable throwable);

        void onInfo(String tag, String msg);

        void onVerbose(String tag, String msg);

        void onWarn(String tag, String msg);
    }

    public static void d(String msg) {
        if (DEBUG) {
            // The listener is read into a local once, so a setListener(null) that runs between the
            // null check and the call cannot cause a NullPointerException.
            LogListener logListener = listener;
            if (logListener != null) {
                logListener.onDebug(TAG, msg);
            }
            // Logcat gets the current thread appended to the message, but the listener receives
            // only the bare message.
            Log.d(TAG, msg + "[" + Thread.currentThread() + "]");
        }
    }

    public static void w(String msg) {
        if (DEBUG) {
            LogListener logListener = listener;
            if (logListener != null) {
                logListener.onWarn(TAG, msg);
            }
            Log.w(TAG, msg + "[" + Thread.currentThread() + "]");
        }
    }

    public static void e(String msg) {
        if (DEBUG) {
            LogListener logListener = listener;
            if (logListener != null) {
                logListener.onError(TAG, msg);
            }
            Log.e(TAG, msg + "[" + Thread.currentThread() + "]");
        }
    }

    public static void setDebug(boolean debug) {
        DEBUG = debug;
    }

    public static void setListener(LogListener logListener) {
        listener = (LogListener) ZeusTransformUtils.wrapperContextForParams(logListener, LogListener.class, "jaldalix.plugin.cloudgame");
    }
}
