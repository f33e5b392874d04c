/*
 * Stand-in for the host framework's app info helper: the app's label and version from the package
 * manager, and whether the host runs as a local test build (host setting "local_test").
 */
package com.bytedance.ttgame.tob.common.host.framework.util;

import android.content.Context;
import android.content.pm.PackageInfo;

import com.bytedance.ttgame.tob.common.host.framework.cache.SettingsJsonParser;

public final class AppInfoUtil {

    private AppInfoUtil() {
    }

    public static String getAppName(Context context) {
        return String.valueOf(context.getApplicationInfo().loadLabel(context.getPackageManager()));
    }

    public static String getAppVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? null : info.versionName;
    }

    public static long getAppVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.getLongVersionCode();
    }

    public static boolean isLocalTest(Context context) {
        return Boolean.parseBoolean(SettingsJsonParser.getString("local_test"));
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (Exception e) {
            return null;
        }
    }
}
