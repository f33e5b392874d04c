/*
 * Owns the event monitor and sends monitoring events through it. init takes a context, business
 * parameters and a device id. It builds an event config only to read its request and upload URLs
 * and registers them for the app id. It then starts the monitor with the parameters as its header
 * and a CommonParamsProvider for per-report fields, and keeps the resulting instance. report,
 * reached from MonitorEvent.flush, does nothing until init has stored that instance.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.apmplus.sdk.event.SDKEventIDynamicParams;
import com.apmplus.sdk.event.SDKEventInitConfig;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.Map;

import org.json.JSONObject;

public class MonitorManager {

    private static final String TAG = "MonitorManager";

    private static final String HOST_AID = "YOUR_HOST_AID";

    /**
     * Set at the end of init; null before that, which makes report a no-op.
     */
    private SDKMonitor monitor;

    private MonitorManager() {
    }

    public static MonitorManager getInstance() {
        return SingletonHolder.INSTANCE;
    }

    public void init(Context context, Map<String, String> bizDynamicParams, String did) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class,
                "jaldalix.plugin.cloudgame");
        bizDynamicParams = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(bizDynamicParams,
                Map.class, "jaldalix.plugin.cloudgame");

        SDKEventInitConfig config = SDKEventInitConfig.builder()
                .aid("YOUR_APM_AID")
                .token("YOUR_APM_TOKEN")
                .context(context)
                .setDynamicParams(new SDKEventIDynamicParams() {
                    @Override
                    public String getDid() {
                        // Returns the device id captured from init's argument each time the SDK
                        // asks for it; the same applies to the second callback below.
                        return did;
                    }

                    @Override
                    public String getUserId() {
                        return "";
                    }
                })
                .build();

        // Only the two URL lists are taken from the config built above.
        SDKMonitorUtils.setConfigUrl("YOUR_APM_AID", config.getEventRequestUrls());
        SDKMonitorUtils.setDefaultReportUrl("YOUR_APM_AID", config.getEventUploadUrls());

        SDKMonitorUtils.initMonitor(
                context,
                "YOUR_APM_AID",
                "YOUR_APM_TOKEN", new JSONObject(bizDynamicParams), false, false,
                new CommonParamsProvider(this, bizDynamicParams), new SDKEventIDynamicParams() {
                    @Override
                    public String getDid() {
                        return did;
                    }

                    @Override
                    public String getUserId() {
                        return null;
                    }
                });

        monitor = SDKMonitorUtils.getInstance("YOUR_APM_AID");
    }

    public void report(String eventName, JSONObject category, JSONObject metric, JSONObject extra) {
        if (monitor != null) {
            monitor.monitorEvent(eventName, category, metric, extra);
            // Every event is followed by flushReport.
            monitor.flushReport();
        }
    }

    public static class SingletonHolder {
        static MonitorManager INSTANCE = new MonitorManager();

        private SingletonHolder() {
        }
    }
}
