/*
 * Stand-in for the host framework's settings reader. The host's settings are one JSON object that
 * the host (here the example or a test) loads; parse reads the object under a name with Gson.
 */
package com.bytedance.ttgame.tob.common.host.framework.cache;

import com.google.gson.Gson;

import org.json.JSONObject;

public final class SettingsJsonParser {

    private static volatile JSONObject settings = new JSONObject();

    private SettingsJsonParser() {
    }

    public static void load(String json) {
        try {
            settings = new JSONObject(json);
        } catch (Exception e) {
            throw new IllegalArgumentException("settings are not a JSON object", e);
        }
    }

    /** The setting under name as a T, or null when it is absent or not an object of that shape. */
    public static <T> T parse(Class<T> type, String name) {
        JSONObject value = settings.optJSONObject(name);
        if (value == null) {
            return null;
        }
        try {
            return new Gson().fromJson(value.toString(), type);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /** A plain setting's text, "" when it is absent. */
    public static String getString(String name) {
        return settings.optString(name, "");
    }
}
