package jaldalix.optional.cloudgame;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The monitoring session of one start: begin empties it, setLogId and putParam fill it, and
 * commit reports it as one monitor event whose categories are the params. A null value is not
 * kept.
 */
public final class MonitorSession {
    static final String EVENT_SESSION = "sdk_session";

    private static final Map<String, String> params = new LinkedHashMap<>();

    private MonitorSession() {
    }

    public static synchronized void begin() {
        params.clear();
    }

    public static void setLogId(String logId) {
        putParam("log_id", logId);
    }

    public static synchronized void putParam(String key, String value) {
        if (value != null) {
            params.put(key, value);
        }
    }

    public static synchronized void commit() {
        MonitorEvent.create(EVENT_SESSION).addCategories(params).flush();
    }
}
