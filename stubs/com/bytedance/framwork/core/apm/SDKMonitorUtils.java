/*
 * Stand-in for the APM SDK's entry point: keeps, per app id, the URLs it is given and one
 * recording SDKMonitor created by initMonitor.
 */
package com.bytedance.framwork.core.apm;

import android.content.Context;

import com.apmplus.sdk.event.SDKEventIDynamicParams;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public final class SDKMonitorUtils {
    static final Map<String, List<String>> configUrls = new ConcurrentHashMap<>();
    static final Map<String, List<String>> reportUrls = new ConcurrentHashMap<>();
    private static final Map<String, SDKMonitor> monitors = new ConcurrentHashMap<>();

    private SDKMonitorUtils() {
    }

    public static void setConfigUrl(String aid, List<String> urls) {
        configUrls.put(aid, urls);
    }

    public static void setDefaultReportUrl(String aid, List<String> urls) {
        reportUrls.put(aid, urls);
    }

    public static void initMonitor(Context context, String aid, String token, JSONObject header,
                                   boolean debug, boolean overseas, SDKMonitor.IGetExtendParams extendParams,
                                   SDKEventIDynamicParams dynamicParams) {
        monitors.put(aid, new SDKMonitor(header, extendParams, dynamicParams));
    }

    /** The monitor initMonitor made for aid, or null before it. */
    public static SDKMonitor getInstance(String aid) {
        return monitors.get(aid);
    }
}
