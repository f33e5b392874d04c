/*
 * Stand-in for the app-log analytics SDK (the maker's own): it holds no events here, so flush only
 * counts how often it was asked to send them.
 */
package com.bytedance.applog;

public final class AppLog {

    private static int flushes;

    private AppLog() {
    }

    public static synchronized void flush() {
        flushes++;
    }

    public static synchronized int getFlushCount() {
        return flushes;
    }
}
