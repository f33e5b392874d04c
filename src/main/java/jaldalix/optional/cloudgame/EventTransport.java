/*
 * Builds and posts single events to the platform's event endpoint. init stores the app id, SDK
 * version and channel that buildEventData stamps on every event. buildEventData wraps the event
 * name, params and device id into a JSON string, and send posts that string. Nothing is shared
 * between calls except those fields, so init must run before events are built or they go out
 * without identity.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.utils.LogUtils;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns EventReporter's events into JSON and posts them, one request an event, to the platform's
 * event endpoint. send blocks; EventReporter calls it on its worker threads.
 */
public class EventTransport {
    private static final String TAG = "EventTransport";
    /**
     * Passed to Api.getFullUrl to form the URL that every send posts to.
     */
    static final String EVENT_PATH = "/cloudgame/event/report/";
    /**
     * Applied to both the connect and the read phase, so one send can block for about twice this
     * long.
     */
    private static final int TIMEOUT_MS = 10_000;

    private int appId;
    private String sdkVersion;
    private String channel;
    private boolean debug;

    public void init(int appId, String sdkVersion, String channel) {
        this.appId = appId;
        this.sdkVersion = sdkVersion;
        this.channel = channel;
    }

    /**
     * In debug mode every event is logged before it is sent.
     */
    public void setDebug(boolean debug) {
        this.debug = debug;
    }

    /**
     * Before init, app_id is 0, and the null sdk_version and channel keys are left out, because
     * org.json removes a key that is put with a null value.
     */
    public String buildEventData(String eventName, JSONObject params, String deviceId) {
        JSONObject data = new JSONObject();
        try {
            data.put("event", eventName);
            data.put("params", params);
            data.put("device_id", deviceId);
            data.put("app_id", appId);
            data.put("sdk_version", sdkVersion);
            data.put("channel", channel);
            data.put("timestamp", System.currentTimeMillis());
        } catch (JSONException e) {
            // If a put fails, the object built so far is still returned.
            LogUtils.e(TAG, "buildEventData: " + e);
        }
        return data.toString();
    }

    /**
     * Returns whether the server took the event (an HTTP 2xx answer).
     */
    public boolean send(String data) throws Exception {
        if (debug) {
            LogUtils.d(TAG, "send " + data);
        }
        // Errors while connecting or writing are thrown to the caller; only an answered request
        // yields true or false.
        HttpURLConnection conn = (HttpURLConnection) new URL(Api.getFullUrl(EVENT_PATH)).openConnection();
        try {
            conn.setRequestMethod("POST");
            conn.setConnectTimeout(TIMEOUT_MS);
            conn.setReadTimeout(TIMEOUT_MS);
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            // Closing the body stream before getResponseCode completes the request; a 4xx or 5xx
            // answer returns false instead of throwing.
            try (OutputStream out = conn.getOutputStream()) {
                out.write(data.getBytes(StandardCharsets.UTF_8));
            }
            int code = conn.getResponseCode();
            return code >= 200 && code < 300;
        } finally {
            // Runs on both success and exception, so no connection outlives a send.
            conn.disconnect();
        }
    }
}
