/*
 * Stand-in for the APM SDK's event monitor. It uploads nothing: each event is kept with the common
 * params and device id its providers give at that moment, and flushReport marks the kept events
 * as reported.
 */
package com.bytedance.framwork.core.apm;

import com.apmplus.sdk.event.SDKEventIDynamicParams;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class SDKMonitor {

    public interface IGetExtendParams {
        Map<String, String> getCommonParams();

        String getSessionId();
    }

    /** One event as the monitor was given it. */
    public static final class Event {
        public final String name;
        public final JSONObject category;
        public final JSONObject metric;
        public final JSONObject extra;
        public final Map<String, String> commonParams;
        public final String did;

        Event(String name, JSONObject category, JSONObject metric, JSONObject extra,
              Map<String, String> commonParams, String did) {
            this.name = name;
            this.category = category;
            this.metric = metric;
            this.extra = extra;
            this.commonParams = commonParams;
            this.did = did;
        }
    }

    final JSONObject header;
    private final IGetExtendParams extendParams;
    private final SDKEventIDynamicParams dynamicParams;
    private final List<Event> pending = new ArrayList<>();
    private final List<Event> reported = new ArrayList<>();

    SDKMonitor(JSONObject header, IGetExtendParams extendParams, SDKEventIDynamicParams dynamicParams) {
        this.header = header;
        this.extendParams = extendParams;
        this.dynamicParams = dynamicParams;
    }

    public synchronized void monitorEvent(String name, JSONObject category, JSONObject metric, JSONObject extra) {
        pending.add(new Event(name, category, metric, extra, extendParams.getCommonParams(), dynamicParams.getDid()));
    }

    public synchronized void flushReport() {
        reported.addAll(pending);
        pending.clear();
    }

    /** The events flushed so far, oldest first. */
    public synchronized List<Event> getReportedEvents() {
        return Collections.unmodifiableList(new ArrayList<>(reported));
    }
}
