/*
 * Maps each of the four methods to a logcat priority and the matching LogBuffer level, from d at
 * levelDebug to e at levelError.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.util.Log;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;

import jaldalix.optional.cloudgame.LogBuffer;

/**
 * The SDK's log: every line goes to logcat and to the debug tool's log.
 */
public final class LogUtils {

    private LogUtils() {
    }

    public static void d(String tag, String msg) {
        // String.valueOf turns a null message into the text "null" for logcat; the debug logger
        // gets msg as given.
        Log.d(tag, String.valueOf(msg));
        DebugTool.logger.log(LogBuffer.levelDebug, tag, msg);
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
        DebugTool.logger.log(LogBuffer.levelInfo, tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
        DebugTool.logger.log(LogBuffer.levelWarn, tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
        DebugTool.logger.log(LogBuffer.levelError, tag, msg);
    }
}
