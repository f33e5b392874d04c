/*
 * Stand-in for the maker's utility library's Logger: the calls made here, written to android.util.Log.
 */
package com.bytedance.common.utility;

import android.util.Log;

public final class Logger {

    private Logger() {
    }

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
