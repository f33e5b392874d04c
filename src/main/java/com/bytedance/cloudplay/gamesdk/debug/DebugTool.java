package com.bytedance.cloudplay.gamesdk.debug;

import android.content.Context;

import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import jaldalix.optional.cloudgame.ByteLog;
import jaldalix.optional.cloudgame.DebugToolFloatView;
import jaldalix.optional.cloudgame.LogBuffer;

/**
 * The SDK's debug tool: holds the in-memory log that LogUtils and the message SDK write to, and,
 * when debugging is on, floats the log window over the app. Debugging is on when the system
 * property {@value #DEBUG_PROPERTY} is "true" at init; the window needs the overlay permission.
 */
public final class DebugTool {
    public static final String DEBUG_PROPERTY = "cloudgame.debug";

    public static final LogBuffer logger = new LogBuffer();

    private static final DebugTool INSTANCE = new DebugTool();

    private DebugToolFloatView floatView;

    private DebugTool() {
    }

    public static DebugTool inst() {
        return INSTANCE;
    }

    public static void e(String tag, String msg) {
        LogUtils.e(tag, msg);
    }

    /**
     * Runs on the main thread. A second call does not add a second window.
     */
    public void init(Context context) {
        ByteLog.setListener(new ByteLog.LogListener() {
            @Override
            public void onDebug(String tag, String msg) {
                logger.log(LogBuffer.levelDebug, tag, msg);
            }

            @Override
            public void onError(String tag, String msg) {
                logger.log(LogBuffer.levelError, tag, msg);
            }

            @Override
            public void onError(String tag, String msg, Throwable th) {
                logger.addRecord(LogBuffer.levelError, tag, msg, th);
            }

            @Override
            public void onInfo(String tag, String msg) {
                logger.log(LogBuffer.levelInfo, tag, msg);
            }

            @Override
            public void onVerbose(String tag, String msg) {
                logger.log(LogBuffer.levelDebug, tag, msg);
            }

            @Override
            public void onWarn(String tag, String msg) {
                logger.log(LogBuffer.levelWarn, tag, msg);
            }
        });
        if (floatView == null && Boolean.getBoolean(DEBUG_PROPERTY)) {
            floatView = new DebugToolFloatView(context);
            floatView.attach(context);
        }
    }
}
