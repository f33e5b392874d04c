package com.bytedance.cloudplay.gamesdk.impl.utils;

import java.util.HashMap;
import java.util.Map;

/**
 * Small helpers for the maps that reports and websocket commands carry.
 */
public final class MapUtil {

    private MapUtil() {
    }

    /** A map of alternating keys and values. */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keyValues) {
        Map<K, V> map = new HashMap<>();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }

    /** The value as text, or "" when it is absent. */
    public static String string(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value == null ? "" : String.valueOf(value);
    }

    /** A JSON number (parsed as a double) as an int, or 0 when it is absent. */
    public static int doubleToInt(Map<String, ?> map, String key) {
        Object value = map == null ? null : map.get(key);
        return value instanceof Number ? ((Number) value).intValue() : 0;
    }
}
