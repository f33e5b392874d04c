/*
 * Reports whether a package is installed by asking PackageManager for its info and treating
 * NameNotFoundException as not installed.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * Questions about the apps installed on the device.
 */
public final class PackageUtil {

    private PackageUtil() {
    }

    public static boolean isExist(Context context, String packageName) {
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
