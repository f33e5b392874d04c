package jaldalix.optional.cloudgame;

import android.util.Log;

/**
 * Log lines of the HTTP helper, written to logcat.
 */
public class LogUtil {

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
