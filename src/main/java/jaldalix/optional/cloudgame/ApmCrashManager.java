/*
 * Sets up crash reporting through the MonitorCrash SDK and lets other code attach tags to crash
 * reports. One shared instance comes from getInstance. init must run before addTag, because addTag
 * forwards tags only once init has stored the SDK handle. The custom-data callback passed to the
 * SDK fills every report with fixed identifiers and the build's version.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.util.Log;

import com.apm.insight.CrashType;
import com.apm.insight.MonitorCrash;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;

public class ApmCrashManager {
    private static final String TAG = "ApmCrashManager";

    /**
     * Null until init runs; addTag checks it, so tags added earlier are logged but never reach the
     * SDK.
     */
    private MonitorCrash monitorCrash;

    public static ApmCrashManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.cloudgame");
        Log.d(TAG, "init");
        monitorCrash = MonitorCrash.initSDK(context, MonitorCrash.Config
                .sdk("YOUR_APM_AID")
                .token("YOUR_APM_TOKEN")
                .debugMode(BuildConfig.DEBUG)
                .versionCode(BuildConfig.VERSION_CODE)
                .versionName(BuildConfig.VERSION_NAME)
                .customData(crashType -> buildCustomData(crashType))
                .build());
    }

    /**
     * The crash type is ignored, so every report gets the same map; the version code is turned
     * into a string before it is stored.
     */
    private static Map buildCustomData(CrashType crashType) {
        Map map = new HashMap();
        map.put("aid", "YOUR_APM_AID");
        map.put("host_id", "YOUR_APM_AID");
        map.put("host_appid", "YOUR_APM_AID");
        map.put("channel", "cloud");
        map.put("app_version", BuildConfig.VERSION_NAME);
        map.put("version_code", String.valueOf(BuildConfig.VERSION_CODE));

        return map;
    }

    public void addTag(String key, String value) {
        LogUtils.i(TAG, "addTags - " + key + ":" + value);

        if (monitorCrash != null) {
            monitorCrash.addTags(key, value);
        }
    }

    /**
     * The static field is created the first time getInstance touches this holder class.
     */
    public static class SingletonHolder {
        static ApmCrashManager INSTANCE = new ApmCrashManager();

        private SingletonHolder() {
        }
    }
}
