package com.bytedance.cloudplay.gamesdk.debug;

import android.content.Context;
import android.util.Log;

/**
 * The SDK's debug tool.
 */
public final class DebugTool {
    private static final DebugTool INSTANCE = new DebugTool();

    private DebugTool() {
    }

    public static DebugTool inst() {
        return INSTANCE;
    }

    public void init(Context context) {
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }
}
