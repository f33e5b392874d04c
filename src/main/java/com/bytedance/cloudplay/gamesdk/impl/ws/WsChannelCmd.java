package com.bytedance.cloudplay.gamesdk.impl.ws;

import com.google.gson.Gson;

import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicLong;

/**
 * One command on the websocket channel: its route, its instruction (inst), a seq that its ack
 * repeats, common parameters (comm) and an extra. It travels as JSON, so numbers read back from a
 * received command are doubles: the number readers take any Number.
 */
public class WsChannelCmd {

    static final Gson GSON = new Gson();
    private static final AtomicLong SEQ = new AtomicLong(System.currentTimeMillis());

    private final String router;
    private final String inst;
    private final String seq;
    private final Map<String, Object> comm;
    private final Map<String, Object> extra;

    private WsChannelCmd(String router, String inst, String seq, Map<String, Object> comm, Map<String, Object> extra) {
        this.router = router;
        this.inst = inst;
        this.seq = seq;
        this.comm = comm != null ? comm : new LinkedHashMap<>();
        this.extra = extra != null ? extra : new LinkedHashMap<>();
    }

    public static WsChannelCmd create(String router, String inst) {
        return new WsChannelCmd(router, inst, String.valueOf(SEQ.incrementAndGet()), null, null);
    }

    /** The command in a parsed JSON object, or null when there is none. */
    static WsChannelCmd fromMap(Object value) {
        if (!(value instanceof Map)) {
            return null;
        }
        Map<?, ?> map = (Map<?, ?>) value;
        return new WsChannelCmd(string(map, "router"), string(map, "inst"), string(map, "seq"),
                subMap(map, "comm"), subMap(map, "extra"));
    }

    static WsChannelCmd fromJson(String json) {
        return fromMap(GSON.fromJson(json, Map.class));
    }

    public WsChannelCmd putComm(Map<String, ?> map) {
        if (map != null) {
            comm.putAll(map);
        }
        return this;
    }

    public WsChannelCmd putComm(String key, Object value) {
        comm.put(key, value);
        return this;
    }

    public WsChannelCmd putExtra(String key, Object value) {
        extra.put(key, value);
        return this;
    }

    public String getRouter() {
        return router;
    }

    public String getInst() {
        return inst;
    }

    public String getSeq() {
        return seq;
    }

    public Object getComm(String key) {
        return comm.get(key);
    }

    public String getCommString(String key) {
        return string(comm, key);
    }

    public double getCommDouble(String key, double defValue) {
        return number(comm, key, defValue);
    }

    public int getCommInt(String key, int defValue) {
        Object value = comm.get(key);
        return value instanceof Number ? ((Number) value).intValue() : defValue;
    }

    public long getCommLong(String key, long defValue) {
        Object value = comm.get(key);
        return value instanceof Number ? ((Number) value).longValue() : defValue;
    }

    public double getExtraDouble(String key, double defValue) {
        return number(extra, key, defValue);
    }

    public String getExtraString(String key) {
        return string(extra, key);
    }

    /** The object under key in the extra; empty when there is none. */
    public Map<String, Object> getExtraSubObj(String key) {
        Map<String, Object> map = subMap(extra, key);
        return map != null ? map : Collections.emptyMap();
    }

    public Map<String, Object> getExtraObj() {
        return extra;
    }

    public Map<String, Object> getExtraMap() {
        return extra;
    }

    Map<String, Object> toMap() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("router", router);
        map.put("inst", inst);
        map.put("seq", seq);
        map.put("comm", comm);
        map.put("extra", extra);
        return map;
    }

    public String toJson() {
        return GSON.toJson(toMap());
    }

    static double number(Map<?, ?> map, String key, double defValue) {
        Object value = map.get(key);
        return value instanceof Number ? ((Number) value).doubleValue() : defValue;
    }

    static String string(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value != null ? String.valueOf(value) : null;
    }

    @SuppressWarnings("unchecked")
    static Map<String, Object> subMap(Map<?, ?> map, String key) {
        Object value = map.get(key);
        return value instanceof Map ? (Map<String, Object>) value : null;
    }
}
