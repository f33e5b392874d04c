/*
 * Reads values kept in the private miniapk_sp preferences file, opening it lazily from the SDK's
 * application context and caching it in a static field. Each getter first checks that the
 * preferences could be opened and otherwise returns its own default: null for the strings, 0 for
 * the device score and an empty string for the download status.
 */
package com.bytedance.cloudplay.gamesdk.api.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.ContextUtils;

import org.json.JSONObject;

public class SPUtils {
    /**
     * Cached across calls; it stays null while no context is available, so the next call tries
     * again.
     */
    private static SharedPreferences miniapk_sp;

    private static final String MiniApk_SP_NAME = "miniapk_sp";
    private static final String SP_KEY_MINI_APK_DID = "mini_apk_did";
    private static final String SP_KEY_CUSTOM_CHANNEL = "custom_channel";
    private static final String SP_KEY_OCEAN_CHANNEL = "ocean_channel";
    private static final String SP_KEY_USER_INFO = "user_info";
    private static final String SP_KEY_DOWNLOAD_STATUS = "download_status";
    private static final String SP_KEY_DEVICE_SCORE = "device_score";
    private static final String SP_KEY_DEVICE_INFO = "device_info";

    private static SharedPreferences getMiniApkSP() {
        if (miniapk_sp == null) {
            // The app context goes through ZeusTransformUtils.wrapperContext, then
            // ContextUtils.wrapContext, then wrapperContext again, with a checked cast to Context
            // after each wrap; the file is opened from the last result.
            Context rawContext = (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(ByteCloudGameSdk.inst().getAppContext(), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame");
            Context context = (Context) ZeusTransformUtils.preCheckCast(ZeusTransformUtils.wrapperContext(ContextUtils.wrapContext(rawContext), "jaldalix.plugin.cloudgame"), Context.class, "jaldalix.plugin.cloudgame");
            if (context != null) {
                // There is no locking, so two threads may both open the file on first use; Android
                // returns the same SharedPreferences object for one name within a process, so both
                // get the same instance.
                miniapk_sp = context.getSharedPreferences(MiniApk_SP_NAME, Context.MODE_PRIVATE);
            }
        }
        return miniapk_sp;
    }

    public static String getOceanChannel() {
        // getMiniApkSP is called twice per getter, but after the first success both calls return
        // the cached object.
        if (getMiniApkSP() != null)
            return getMiniApkSP().getString(SP_KEY_OCEAN_CHANNEL, null);
        return null;
    }

    public static String getCustomChannel() {
        if (getMiniApkSP() != null)
            return getMiniApkSP().getString(SP_KEY_CUSTOM_CHANNEL, null);
        return null;
    }

    public static String getDeviceInfo() {
        if (getMiniApkSP() != null)
            return getMiniApkSP().getString(SP_KEY_DEVICE_INFO, null);
        return null;
    }

    public static String getMiniApkDid() {
        if (getMiniApkSP() != null)
            return getMiniApkSP().getString(SP_KEY_MINI_APK_DID, null);
        return null;
    }

    public static float getDeviceScore() {
        // A missing entry and unavailable preferences both give 0, so callers cannot tell them
        // apart from a stored score of 0.
        if (getMiniApkSP() != null)
            return getMiniApkSP().getFloat(SP_KEY_DEVICE_SCORE, 0);
        return 0;
    }

    public static String getDownloadStatus() {
        if (getMiniApkSP() != null)
            return getMiniApkSP().getString(SP_KEY_DOWNLOAD_STATUS, "");
        return "";
    }

    /**
     * Reads the token field from the stored user_info JSON. Unavailable preferences give null. A
     * missing entry gives "", which fails to parse. That case, a missing token key or bad JSON all
     * print a stack trace and return null.
     */
    public static String getToken() {
        if (getMiniApkSP() == null)
            return null;
        String userInfo = getMiniApkSP().getString(SP_KEY_USER_INFO, "");
        try {
            return new JSONObject(userInfo).getString("token");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
