/*
 * Stand-in for the host framework's toast helper: a plain short toast, shown on the main thread.
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

public final class CustomToast {

    private CustomToast() {
    }

    public static void showToast(Context context, String msg) {
        new Handler(Looper.getMainLooper()).post(() -> Toast.makeText(context, msg, Toast.LENGTH_SHORT).show());
    }
}
