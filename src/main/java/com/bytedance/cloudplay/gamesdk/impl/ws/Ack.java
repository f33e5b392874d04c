package com.bytedance.cloudplay.gamesdk.impl.ws;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The answer to one command on the websocket channel. It repeats the command's seq and inst, carries
 * the command itself (req), an extra with the result, and may embed a command in answer (resp).
 */
public class Ack {

    private final String seq;
    private final String inst;
    private final String logId;
    private final WsChannelCmd req;
    private final WsChannelCmd resp;
    private final Map<String, Object> extra;

    private Ack(String seq, String inst, String logId, WsChannelCmd req, WsChannelCmd resp, Map<String, Object> extra) {
        this.seq = seq;
        this.inst = inst;
        this.logId = logId;
        this.req = req;
        this.resp = resp;
        this.extra = extra != null ? extra : new LinkedHashMap<>();
    }

    /** The plain ack that confirms a received command. */
    static Ack create(WsChannelCmd req) {
        return new Ack(req.getSeq(), req.getInst(), null, req, null, null);
    }

    static Ack fromJson(String json) {
        Map<?, ?> map = WsChannelCmd.GSON.fromJson(json, Map.class);
        return new Ack(WsChannelCmd.string(map, "seq"), WsChannelCmd.string(map, "inst"),
                WsChannelCmd.string(map, "log_id"), WsChannelCmd.fromMap(map.get("req")),
                WsChannelCmd.fromMap(map.get("resp")), WsChannelCmd.subMap(map, "extra"));
    }

    public String getSeq() {
        return seq;
    }

    public String getInst() {
        return inst;
    }

    public String getLogId() {
        return logId;
    }

    public WsChannelCmd getReq() {
        return req;
    }

    public WsChannelCmd getResp() {
        return resp;
    }

    public Object getExtra(String key) {
        return extra.get(key);
    }

    public double getExtraDouble(String key, double defValue) {
        return WsChannelCmd.number(extra, key, defValue);
    }

    public String getExtraString(String key) {
        return WsChannelCmd.string(extra, key);
    }

    public String toJson() {
        Map<String, Object> map = new LinkedHashMap<>();
        map.put("seq", seq);
        map.put("inst", inst);
        map.put("log_id", logId);
        map.put("req", req != null ? req.toMap() : null);
        map.put("resp", resp != null ? resp.toMap() : null);
        map.put("extra", extra);
        return WsChannelCmd.GSON.toJson(map);
    }
}
