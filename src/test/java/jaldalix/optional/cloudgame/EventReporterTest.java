/*
 * Tests that reports reach their sinks. One test sends an event through EventReporter to a local
 * PlatformServer and checks the JSON that arrives. The other checks that scene reports reach the
 * monitor with the common params and device id given to MonitorManager.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.framwork.core.apm.SDKMonitor;
import com.bytedance.framwork.core.apm.SDKMonitorUtils;
import com.google.gson.JsonObject;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class EventReporterTest {

    @Test
    public void queuedEventsAreSentOnceTheDeviceIdIsSet() throws Exception {
        // The Api base URL points at the local server for this test only; the finally block resets
        // it and stops the server even when an assertion fails.
        PlatformServer server = PlatformServer.start();
        Api.setBaseUrl(server.getBaseUrl());
        try {
            EventReporter reporter = new EventReporter();
            reporter.init(7, "1.0", "cloud", "g1", "Game");
            Map<String, Object> params = new HashMap<>();
            params.put("k", "v");
            // The event is reported before setDeviceId, yet it must arrive carrying "did-1", so
            // the reporter has to hold it until the id is known.
            reporter.reportEvent("first_event", params);
            reporter.setDeviceId("did-1");

            List<PlatformServer.Request> got = null;
            // Sending happens off the test thread, so this polls up to 100 times at 50 ms (about 5
            // s). If nothing arrives, got stays empty and get(0) throws.
            for (int i = 0; i < 100 && (got == null || got.isEmpty()); i++) {
                Thread.sleep(50);
                got = server.received(EventTransport.EVENT_PATH);
            }
            JsonObject event = got.get(0).json();
            assertEquals("first_event", event.get("event").getAsString());
            assertEquals("did-1", event.get("device_id").getAsString());
            assertEquals(7, event.get("app_id").getAsInt());
            JsonObject sent = event.getAsJsonObject("params");
            assertEquals("v", sent.get("k").getAsString());
            // "cl_g_id" carries the fourth init argument, "g1", added to the params beside the
            // caller's own "k".
            assertEquals("g1", sent.get("cl_g_id").getAsString());
        } finally {
            Api.setBaseUrl(null);
            server.stop();
        }
    }

    @Test
    public void sceneReportsReachTheMonitorWithItsCommonParams() throws Exception {
        Map<String, String> biz = new HashMap<>();
        biz.put("game_id", "g1");
        // The game id and device id given here are expected on every event the monitor records
        // afterwards.
        MonitorManager.getInstance().init(RuntimeEnvironment.getApplication(), biz, "did-1");

        EventReporter.reportMessageDelay(250L, "wsChannel");
        Map<String, Object> extra = new HashMap<>();
        // A null value in extra is expected to be dropped rather than sent; the has("rtcUserId")
        // check below confirms it.
        extra.put("rtcUserId", null);
        extra.put("message", "ok");
        ReportUtils.reportCallbackResult("multiplayer", "onPlayerJoin", 0, extra);

        List<SDKMonitor.Event> events = SDKMonitorUtils.getInstance("YOUR_APM_AID").getReportedEvents();
        // The two reports are read from the end of the list in call order, so events recorded
        // earlier by other code do not shift the indexes.
        SDKMonitor.Event delay = events.get(events.size() - 2);
        assertEquals("message_delay", delay.name);
        assertEquals(250L, delay.metric.getLong("delay"));
        assertEquals("wsChannel", delay.category.getString("channel"));
        assertEquals("g1", delay.commonParams.get("game_id"));
        assertEquals("did-1", delay.did);
        SDKMonitor.Event callback = events.get(events.size() - 1);
        assertEquals("onPlayerJoin", callback.category.getString("callback"));
        assertEquals("ok", callback.extra.getString("message"));
        assertFalse(callback.extra.has("rtcUserId"));
    }
}
