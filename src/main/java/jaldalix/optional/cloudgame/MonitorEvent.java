/*
 * Builds one monitoring event by name, collects categories, metrics and extras, and sends the
 * event with flush. Each map is created only when it is first written. Every add method returns
 * the event, so calls chain, e.g. MonitorEvent.create("x").addMetric("cost", 12).flush(). flush
 * turns the three maps into JSON objects and hands them to the shared MonitorManager, which passes
 * the event to its monitor and calls flushReport right away.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.debug.DebugTool;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONObject;

public class MonitorEvent {

    private static final String TAG = "MonitorEvent";
    private String name;

    /**
     * ConcurrentHashMap rejects null keys and values, so passing null to any add method throws
     * NullPointerException.
     */
    private ConcurrentHashMap<String, Object> categories;
    private ConcurrentHashMap<String, Object> metrics;
    private ConcurrentHashMap<String, Object> extras;

    private MonitorEvent(String name) {
        this.name = name;
    }

    public static MonitorEvent create(String name) {

        return new MonitorEvent(name);
    }

    public MonitorEvent addCategory(String key, Object value) {
        if (categories == null) {
            categories = new ConcurrentHashMap<>();
        }
        categories.put(key, value);
        return this;
    }

    public MonitorEvent addCategories(Map<String, String> category) {
        category = (Map<String, String>) ZeusTransformUtils.wrapperContextForParams(category, Map.class,
                "jaldalix.plugin.cloudgame");
        // Null or empty input leaves the field unchanged and does not create the map; the same
        // holds in addExtras.
        if (category != null && !category.isEmpty()) {
            if (categories == null){
                categories = new ConcurrentHashMap<>();
            }
            categories.putAll(category);
        }
        return this;
    }

    public MonitorEvent addMetric(String key, Object value) {
        if (metrics == null) {
            metrics = new ConcurrentHashMap<>();
        }
        metrics.put(key, value);

        return this;
    }

    public MonitorEvent addExtra(String key, Object value) {
        if (extras == null) {
            extras = new ConcurrentHashMap<>();
        }
        extras.put(key, value);

        return this;
    }

    public MonitorEvent addExtras(Map<String, Object> extra) {
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class,
                "jaldalix.plugin.cloudgame");
        if (extra != null && !extra.isEmpty()) {
            if (extras == null){
                extras = new ConcurrentHashMap<>();
            }
            extras.putAll(extra);
        }
        return this;
    }


    public void flush() {
        // Nothing is cleared afterwards, so a second flush reports the same data again; an event
        // with nothing added is still reported, with empty JSON objects.
        MonitorManager.getInstance().report(name, toJson(categories), toJson(metrics), toJsonOrEmpty(extras));
    }

    /**
     * Copies entries one at a time; an entry that JSONObject.put refuses, such as a NaN or
     * infinite Double, is logged and skipped instead of failing the whole event. A null map yields
     * an empty object.
     */
    private static JSONObject toJson(Map<String, Object> map) {
        map = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(map, Map.class,
                "jaldalix.plugin.cloudgame");
        JSONObject jObj = new JSONObject();

        if (map != null) {
            for (Object item : map.entrySet()) {
                Map.Entry entry = (Map.Entry) ZeusTransformUtils.preCheckCast(item, Map.Entry.class,
                        "jaldalix.plugin.cloudgame");
                String key = (String) ZeusTransformUtils.preCheckCast(entry.getKey(), String.class,
                        "jaldalix.plugin.cloudgame");
                Object value = entry.getValue();
                try {
                    jObj.put(key, value);
                } catch (Exception e) {
                    DebugTool.e(TAG, "map2JObj: (" + key + "," + value + ") is not report");
                }
            }
        }
        return jObj;
    }

    private static JSONObject toJsonOrEmpty(Map<String, Object> extra) {
        extra = (Map<String, Object>) ZeusTransformUtils.wrapperContextForParams(extra, Map.class,
                "jaldalix.plugin.cloudgame");
        // A null extras map becomes an empty JSON object.
        return extra == null ? toJson(new HashMap<String, Object>()) : toJson(extra);
    }

    @Override
    public String toString() {
        // Only the maps that have been created are printed, in the order metric, category, extra.
        StringBuilder builder = new StringBuilder();
        builder.append(TAG).append(":[name:").append(name);
        if (metrics != null) {
            builder.append(", metric:").append(metrics);
        }

        if (categories != null) {
            builder.append(", category:").append(categories);
        }

        if (extras != null) {
            builder.append(", extra:").append(extras);
        }
        builder.append("]");
        return builder.toString();
    }

}
