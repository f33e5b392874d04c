/*
 * Contract for a push channel: it receives activity callbacks, is set up with a PushConfig,
 * reports JSON events and string parameters, and hands events to a registered PushEventCallback.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import java.util.Map;

import org.json.JSONObject;

public interface PushChannel extends PushActivityCallback {
    void registerCallback(PushEventCallback callback);

    void setup(Context context, PushConfig config);

    void reportEvent(Context context, JSONObject main);

    void reportParams(Context context, Map<String, String> params);

    interface PushEventCallback {
        void onEvent(Context context, String category, String tag, String label, long value,
                     long extValue, JSONObject extJson);

        void onEventV3(String event, JSONObject params);

    }
}
