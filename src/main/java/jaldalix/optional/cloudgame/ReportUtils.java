package jaldalix.optional.cloudgame;

import java.util.HashMap;
import java.util.Map;

/**
 * Reports the scenes' API calls and callbacks as monitor events through MonitorEvent. Entries
 * whose key or value is null are left out of a report.
 */
public final class ReportUtils {
    static final String EVENT_API_CALL = "sdk_api_call";
    static final String EVENT_CALLBACK = "sdk_callback";
    static final String EVENT_CUSTOM_MESSAGE_RESULT = "custom_message_result";

    private ReportUtils() {
    }

    public static void reportApiCall(String scene, String api, Map<String, Object> params) {
        MonitorEvent.create(EVENT_API_CALL).addCategory("scene", scene).addCategory("api", api)
                .addExtras(present(params)).flush();
    }

    public static void reportCallback(String scene, String callback, Map<String, Object> params) {
        MonitorEvent.create(EVENT_CALLBACK).addCategory("scene", scene).addCategory("callback", callback)
                .addExtras(present(params)).flush();
    }

    public static void reportCallbackResult(String scene, String callback, int code, Map<String, Object> params) {
        MonitorEvent.create(EVENT_CALLBACK).addCategory("scene", scene).addCategory("callback", callback)
                .addCategory("code", code).addExtras(present(params)).flush();
    }

    public static void reportCustomMessageResult(int code, String channel) {
        MonitorEvent.create(EVENT_CUSTOM_MESSAGE_RESULT).addCategory("code", code)
                .addCategory("channel", channel).flush();
    }

    /** The entries of map with a key and a value; MonitorEvent's maps hold no nulls. */
    static Map<String, Object> present(Map<String, ?> map) {
        Map<String, Object> out = new HashMap<>();
        if (map != null) {
            for (Map.Entry<String, ?> e : map.entrySet()) {
                if (e.getKey() != null && e.getValue() != null) {
                    out.put(e.getKey(), e.getValue());
                }
            }
        }
        return out;
    }
}
