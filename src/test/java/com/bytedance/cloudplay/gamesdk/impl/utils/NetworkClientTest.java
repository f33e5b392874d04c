/*
 * Exercises NetworkClient against a local PlatformServer that is started fresh for each test.
 * setUp points Api's base URL at the server, and tearDown clears that URL, resets the
 * TraceMonitorHelper singleton and stops the server. One test sends a trace report through
 * TraceMonitorHelper and polls the server's record of received requests. The other tests make
 * async GET and POST calls whose results pass through the callback helper into a
 * CompletableFuture, which the test waits on with a timeout. The callback's getType tells
 * NetworkClient which Gson type to parse the body into.
 */
package com.bytedance.cloudplay.gamesdk.impl.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;

import jaldalix.optional.cloudgame.TraceMonitorHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import platform.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class NetworkClientTest {
    private PlatformServer server;

    @Before
    public void setUp() throws Exception {
        server = PlatformServer.start();
        Api.setBaseUrl(server.getBaseUrl());
    }

    @After
    public void tearDown() {
        Api.setBaseUrl(null);
        // Resetting the singleton stops the trace id and params set in one test from being carried
        // into later reports.
        TraceMonitorHelper.INSTANCE.reset();
        server.stop();
    }

    @Test
    public void traceReportIsPostedAsJsonToTheTraceHostOfTheSetting() throws Exception {
        TraceMonitorHelper.INSTANCE.setTraceId("trace-1");
        TraceMonitorHelper.INSTANCE.putParam("game_id", "g1");
        TraceMonitorHelper.INSTANCE.reportEnterRoom(0, "success", 1, "u1");

        List<PlatformServer.Request> got = null;
        // The report is sent off the test thread, so this polls up to 100 times at 50 ms each,
        // about 5 seconds, and stops as soon as the path has any request.
        for (int i = 0; i < 100 && (got == null || got.isEmpty()); i++) {
            Thread.sleep(50);
            got = server.received("/webcast/trace/report/");
        }
        // Exactly one request must have arrived, so a duplicate report also fails here.
        assertEquals(1, got.size());
        assertEquals("POST", got.get(0).method);
        assertEquals("node", got.get(0).query.get("source"));
        // The event is the first element of the body's "data" array. The game_id put as a param is
        // expected as a field on that same event object.
        JsonObject event = got.get(0).json().getAsJsonArray("data").get(0).getAsJsonObject();
        assertEquals("trace-1", event.get("trace_id").getAsString());
        assertEquals("enter_room", event.get("step").getAsString());
        assertEquals("g1", event.get("game_id").getAsString());
    }

    @Test
    public void getSendsParamsInTheQueryAndParsesTheBodyIntoTheCallbacksType() throws Exception {
        Map<String, Object> player = new HashMap<>();
        player.put("rtc_user_id", "u1");
        player.put("room_index", 0);
        server.putPlayer("room-a", player);
        Map<String, Object> params = new HashMap<>();
        params.put("rtc_room_id", "room-a");
        params.put("room_index", 0);

        CompletableFuture<NetworkClient.HttpResponse<JsonArray>> reply = new CompletableFuture<>();
        // getFullUrl prefixes the base URL that setUp pointed at the local server.
        NetworkClient.inst().getAsync(Api.getFullUrl("/live/multiuser/query_players"), params, callback(reply));

        NetworkClient.HttpResponse<JsonArray> response = reply.get(5, TimeUnit.SECONDS);
        assertTrue(response.isSuccess());
        assertEquals(0, response.getBody().getCode());
        assertEquals("u1", response.getBody().getData().get(0).getAsJsonObject().get("rtc_user_id").getAsString());
        assertNotNull(response.getHeader("X-TT-LOGID"));
        // The integer room_index 0 must reach the server as the query string "0".
        assertEquals("0", server.received("/live/multiuser/query_players").get(0).query.get("room_index"));
    }

    @Test
    public void anUnreachableServerAnswersWithAFailedResponse() throws Exception {
        // The server is stopped before the call, so the connection fails and the client has to
        // report that through the callback instead of through a body.
        server.stop();

        CompletableFuture<NetworkClient.HttpResponse<JsonArray>> reply = new CompletableFuture<>();
        NetworkClient.inst().postJsonAsync(Api.getFullUrl("/live/multiuser/leave_room"), new HashMap<>(), callback(reply));

        // This wait is longer than the 5 seconds used above, which leaves the failing connection
        // attempt time to end.
        NetworkClient.HttpResponse<JsonArray> response = reply.get(15, TimeUnit.SECONDS);
        assertFalse(response.isSuccess());
        // A failed transport is expected to carry code -1 instead of an HTTP status.
        assertEquals(-1, response.getCode());
    }

    /**
     * Builds a callback that only completes the future. Because CompletableFuture.complete keeps
     * the first value, any later onResult calls are ignored.
     */
    private static NetworkClient.CallBack<JsonArray> callback(CompletableFuture<NetworkClient.HttpResponse<JsonArray>> reply) {
        return new NetworkClient.CallBack<JsonArray>() {
            @Override
            public Type getType() {
                // The anonymous TypeToken subclass keeps the generic argument of Body<JsonArray>,
                // which a plain class literal would lose to erasure. That is why
                // getBody().getData() comes back as a JsonArray.
                return new TypeToken<NetworkClient.Body<JsonArray>>() {}.getType();
            }

            @Override
            public void onResult(NetworkClient.HttpResponse<JsonArray> response) {
                reply.complete(response);
            }
        };
    }
}
