/*
 * Runs the multiplayer scene as a game would use it. startGame brings up the frontier websocket
 * server, the platform HTTP server and the message service, binds the surface service, initialises
 * the SDK and the scene, and then starts a game with one player in each of two rooms. Every
 * listener callback becomes a one-line string in the events queue, and next() takes these in order
 * while idling the main looper, so each test asserts the exact sequence of callbacks. Commands the
 * SDK sends are read back from the frontier with takeCommand or from the message service with
 * command.
 */
package com.bytedance.cloudplay.gamesdk.impl.scene;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.bytedance.cloudplay.gamesdk.api.ByteCloudGameSdk;
import com.bytedance.cloudplay.gamesdk.api.base.CloudGameConfig;
import com.bytedance.cloudplay.gamesdk.api.base.Result;
import com.bytedance.cloudplay.gamesdk.api.scene.MultiplayerScene;
import com.bytedance.cloudplay.gamesdk.impl.base.Api;
import com.bytedance.cloudplay.gamesdk.impl.ws.WsChannelManager;
import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.cloudplay.message.MessageServiceRegistration;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import device.gameservice.GameSurfaceService;
import frontier.FrontierServer;
import platform.PlatformServer;

/** The multiplayer scene as a game uses it, against the message service, frontier, platform and surface stand-ins. */
@RunWith(RobolectricTestRunner.class)
public class MultiplayerSceneImplTest {
    private static final String ROOM_INFO = "{\"rtc_room_id\":\"room-A\"}";
    /**
     * The code the scene reports when a room index or user has no room info, as with a repeated
     * leave, an unknown user or a room missing from the last info.
     */
    private static final int NOT_FOUND = Result.MULTIPLAYER_ROOM_INFO_NOT_FOUND.getCode();

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Filled by listener callbacks on whatever thread they run on; the blocking queue lets next()
     * wait for them with a timeout.
     */
    private final BlockingQueue<String> events = new LinkedBlockingQueue<>();
    private final FrontierServer frontier = new FrontierServer();
    private PlatformServer platform;
    private ByteMsgService service;
    private GameSurfaceService surfaces;
    private MultiplayerScene scene;
    private ByteMsgService.ClientUser u1;
    private ByteMsgService.ClientUser u2;

    /**
     * Each callback becomes one space-separated line, so onPlayerJoin(0, "u1", success) becomes
     * "join 0 u1 0". The two onReceiveCustomMessage overloads are told apart as old and recv.
     */
    private final MultiplayerScene.SceneListener listener = new MultiplayerScene.SceneListener() {
        public void onPlayerJoin(int i, String user, Result r) { events.add("join " + i + " " + user + " " + r.getCode()); }
        public void onPlayerExit(int i, String user, Result r) { events.add("exit " + i + " " + user + " " + r.getCode()); }
        public void onPlayerOperate(int i, String user, String op) { events.add("op " + i + " " + user + " " + op); }
        public void onGameStart(List<String> rooms) { events.add("start " + rooms); }
        public void onQueryRoomInfoResult(int i, String user, String id, Result r, String ext) { events.add("query " + i + " " + user + " " + id + " " + r.getCode()); }
        public void onReceiveCustomMessage(int i, String user, String message) { events.add("old " + i + " " + user + " " + message); }
        public void onReceiveCustomMessage(int i, String user, String mid, String message) { events.add("recv " + i + " " + user + " " + message); }
        public void onSendCustomMessageResult(Result r, String mid) { events.add("sent " + r.getCode() + " " + mid); }
        public void onPlayerInput(MultiplayerScene.InputEventResponse r) { events.add("input " + r.roomIndex + " " + r.rtcUserId + " " + r.input); }
    };

    /** Starts the SDK in the cloud, then the game with rooms A and B, u1 joining A and u2 joining B. */
    private void startGame(boolean dataChannel) throws Exception {
        // The frontier's URL reaches the SDK through WsChannelManager's system property, and the
        // platform URL reaches it through Api.setBaseUrl.
        System.setProperty(WsChannelManager.FRONTIER_URL_PROPERTY, frontier.start(0));
        platform = PlatformServer.start();
        Api.setBaseUrl(platform.getBaseUrl());
        // Room A seats u1 at index 0 with token tk1, and room B seats u2 at index 1 with tk2; the
        // platform answers room queries from these rows.
        platform.putPlayer("room-A", player("u1", 0, "tk1"));
        platform.putPlayer("room-B", player("u2", 1, "tk2"));
        // custom_msg_use_data_channel is the test's dataChannel flag: with true, custom messages
        // reach the users directly, and with false they travel as cloud_info_transmit over the
        // websocket.
        String launch = new JSONObject().put("app_id", "42").put("game_id", "g1").put("token", "tk")
                .put("live_room_id", "live-1").put("link_room_id", "link-1")
                .put("custom_msg_use_data_channel", dataChannel).toString();
        service = MessageServiceRegistration.register(app, launch, ROOM_INFO);
        ComponentName component = new ComponentName("device.gameservice",
                "com.bytedance.clouddevice.ScreenCaptureManager.Bytedance.GameSurfaceService");
        surfaces = Robolectric.setupService(GameSurfaceService.class);
        // Binding to this component now yields the surface service's binder, which is how
        // updateTexture reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent().setComponent(component), component, surfaces.binder);

        scene = ByteCloudGameSdk.inst().getScene(MultiplayerScene.class);
        scene.release(); // the SDK and its scenes outlive a test: drop the last test's command listeners
        ByteCloudGameSdk.inst().init(app, "42", "identify-1", r -> events.add("init " + r.getCode()));
        // init must report code 0 and the websocket must connect before the scene is used.
        assertEquals("init 0", next());
        assertTrue(frontier.awaitConnected(5000));
        scene.init();
        scene.setSceneListener(listener);
        // pre_publish is set before the game starts; the first test expects it in the
        // set_game_config command.
        CloudGameConfig config = new CloudGameConfig();
        config.setPrePublish(true);
        ByteCloudGameSdk.inst().setGameConfig(config);
        // Starting the game gives onGameStart with both rooms, then one join per player in the
        // order they joined.
        service.startGame("room-A", "room-B");
        u1 = service.join("u1", "room-A");
        u2 = service.join("u2", "room-B");
        assertEquals("start [room-A, room-B]", next());
        assertEquals("join 0 u1 0", next());
        assertEquals("join 1 u2 0", next());
    }

    /**
     * One player row as the platform stores it; open_id is derived from the user, so u2's is
     * open-u2, which the HTTP query returns.
     */
    private static Map<String, Object> player(String user, int index, String token) {
        return Map.of("rtc_user_id", user, "room_index", index, "token", token, "open_id", "open-" + user);
    }

    @After
    public void tearDown() throws Exception {
        // The SDK's websocket channel is a singleton that outlives the test, so it is stopped here
        // along with both servers.
        WsChannelManager.inst().stop();
        frontier.stop();
        platform.stop();
    }

    /** The next listener event, waiting for the main looper and the other threads. */
    private String next() throws InterruptedException {
        // Makes up to 100 rounds of at most 50 ms, about 5 s in all. Each round first runs
        // whatever is queued on the main looper and then waits for an event, and null on timeout
        // lets the assertEquals show which event was missing.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            String event = events.poll(50, TimeUnit.MILLISECONDS);
            if (event != null) {
                return event;
            }
        }
        return null;
    }

    /**
     * Checks the condition every 50 ms, up to 100 times, for state that other threads change such
     * as the platform's players, then asserts it one last time.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Skips frontier commands with any other inst until the wanted one arrives; once takeCommand
     * returns null after 5 s, the test fails with an AssertionError.
     */
    private Map<String, Object> takeCommand(String inst) throws InterruptedException {
        for (Map<String, Object> cmd; (cmd = frontier.takeCommand(5000)) != null; ) {
            if (inst.equals(cmd.get("inst"))) {
                return cmd;
            }
        }
        throw new AssertionError("no command " + inst);
    }

    /**
     * Returns the text of the first command with this name that the message service received, or
     * null if there is none.
     */
    private String command(String cmd) {
        for (ByteMsgService.Received r : service.commands()) {
            if (cmd.equals(r.cmd)) {
                return r.text;
            }
        }
        return null;
    }

    @Test
    public void gameStartSendsTheConfigAndPlayersActAndLeaveInTheirRooms() throws Exception {
        startGame(true);
        // The config set in startGame reaches the service as JSON.
        assertEquals("{\"pre_publish\":true}", command("set_game_config"));
        u2.act("jump");
        assertEquals("op 1 u2 jump", next());
        u1.leave();
        assertEquals("exit 0 u1 0", next());
        u1.leave();
        // Leaving a second time finds no room info, so the exit carries index -1, an empty user
        // and NOT_FOUND.
        assertEquals("exit -1  " + NOT_FOUND, next());
    }

    @Test
    public void httpQueryAnswersTheCallbackWithoutAListener() throws Exception {
        startGame(true);
        // With no listener set, the answer still reaches the callback passed to queryRoomInfo.
        scene.setSceneListener(null);
        MultiplayerScene.QueryRoomInfoCallback callback = (i, user, r, ext) ->
                events.add("cb " + i + " " + user + " " + r.getCode() + " " + ext);
        scene.queryRoomInfo(1, "u2", callback);
        // The HTTP answer gives u2's room info as ext, with open_id from the platform row and
        // link_room_id from the launch parameters.
        assertEquals("cb 1 u2 0 {\"init_params\":\"\",\"open_id\":\"open-u2\",\"link_room_id\":\"link-1\",\"rtc_user_id\":\"u2\"}", next());
        // Room index 1 is queried on the platform by its rtc room, room-B.
        assertEquals("room-B", platform.received("/live/multiuser/query_players").get(0).query.get("rtc_room_id"));
        scene.queryRoomInfo(1, "u1", callback);
        // u1 is not in room 1, so the result is NOT_FOUND with a null ext; index 5 with no user
        // gives NOT_FOUND as well.
        assertEquals("cb 1 u1 " + NOT_FOUND + " null", next());
        scene.queryRoomInfo(5, null, callback);
        assertEquals("cb 5 null " + NOT_FOUND + " null", next());
    }

    @Test
    public void websocketQueryGivesRoomInfoThatCustomMessagesUseBothWays() throws Exception {
        startGame(false);
        // The frontier's reply to query_room_info gives room 1's info with token tk-ws, a token
        // that only this answer carries.
        frontier.answer("query_room_info", Map.of("code", 0, "message", "ok",
                "room_info_list", List.of(Map.of("rtc_user_id", "u2", "room_index", 1, "token", "tk-ws"))));
        // Without a callback, the result arrives as onQueryRoomInfoResult carrying the id this
        // call returned.
        String queryId = scene.queryRoomInfo(1, null);
        assertEquals("query 1 u2 " + queryId + " 0", next());
        assertEquals("u2", ((Map<?, ?>) takeCommand("query_room_info").get("comm")).get("rtc_user_id"));
        // The incoming message is matched to a player by its token tk-ws, so it arrives as room 1,
        // u2, through both receive overloads with the older one first.
        frontier.send("Open", "cloud_info_transmit", Map.of("token", "tk-ws"), Map.of("custom_msg", Map.of("content", "hello")));
        assertEquals("old 1 u2 hello", next());
        assertEquals("recv 1 u2 hello", next());

        // The send uses the token from the last room info and places the text under
        // extra.custom_msg.content; the result carries the returned seq.
        String seq = scene.sendCustomMessage(1, "u2", "hi");
        Map<String, Object> sent = takeCommand("cloud_info_transmit");
        assertEquals("tk-ws", ((Map<?, ?>) sent.get("comm")).get("token"));
        assertEquals(Map.of("content", "hi"), ((Map<?, ?>) sent.get("extra")).get("custom_msg"));
        assertEquals("sent 0 " + seq, next());
        // The last room info holds room 1 alone: a message to room 0 reaches nobody.
        assertNull(scene.sendCustomMessage(0, null, "to A"));
        // A message that reaches nobody returns null and reports NOT_FOUND with a null id.
        assertEquals("sent " + NOT_FOUND + " null", next());
    }

    @Test
    public void dataChannelCustomMessagesGetTheirResultTimeOutAndArrive() throws Exception {
        startGame(true);
        String mid = scene.sendCustomMessage(0, "u1", "hi");
        // Over the data channel, the text is wrapped with cmd 10000 and is already in u1's
        // messages when the call returns.
        assertEquals("{\"cmd\":10000,\"data\":\"hi\"}", u1.messages().get(0).text);
        // The send result arrives only after u1 acknowledges the message id.
        u1.ack(mid);
        assertEquals("sent 0 " + mid, next());
        String late = scene.sendCustomMessage(1, "u2", "late");
        // Nobody acknowledges this message; moving the main looper's clock on by 5 s makes the
        // scene report a time-out for it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals("sent " + Result.MULTIPLAYER_SEND_CUSTOM_MESSAGE_TIME_OUT.getCode() + " " + late, next());
        // A message from u2 in the same wrapper arrives as room 1, u2, through both receive
        // callbacks.
        u2.send("{\"cmd\":10000,\"data\":\"yo\"}");
        assertEquals("old 1 u2 yo", next());
        assertEquals("recv 1 u2 yo", next());
    }

    @Test
    public void seiAudioAndFrequentMessagesReachTheServiceAndTheUser() throws Exception {
        startGame(true);
        // The SEI and audio commands name the room by its rtc room id: index 1 becomes room-B and
        // index 0 becomes room-A.
        scene.setSei(1, "sei-1");
        scene.setAudioEnabled(0, false);
        scene.sendFrequentMessage(1, "u2", "f");
        assertEquals("{\"roomId\":\"room-B\",\"sei\":\"sei-1\"}", command("set_sei"));
        assertEquals("{\"roomId\":\"room-A\",\"audio\":false}", command("enable_audio"));
        assertEquals("{\"cmd\":10000,\"data\":\"f\"}", u2.messages().get(0).text);
    }

    @Test
    public void focusEventsReachTheSeatedPlayerAndTheirInputComesBack() throws Exception {
        startGame(true);
        MultiplayerScene.InputEventRequest request = new MultiplayerScene.InputEventRequest();
        request.command = 1;
        request.currentText = "ab";
        scene.sendFocusEvent(1, "u1", request);
        scene.sendFocusEvent(1, "u2", request);
        // The request is serialised to JSON, and that string becomes the data of a cmd 10001
        // wrapper.
        assertEquals("{\"cmd\":10001,\"data\":\"{\\\"command\\\":1,\\\"currentText\\\":\\\"ab\\\"}\"}", u2.messages().get(0).text);
        // u1 sits in room 0, so the event addressed to u1 at index 1 is not delivered.
        assertTrue(u1.messages().isEmpty());
        // u2's cmd 10002 reply comes back through onPlayerInput as room 1, u2 and its text.
        u2.send("{\"cmd\":10002,\"data\":\"abc\"}");
        assertEquals("input 1 u2 abc", next());
    }

    @Test
    public void updateTextureConnectsTheRoomsSurfaceAndReleaseThenInitStillReceives() throws Exception {
        startGame(true);
        // The texture for room 1 binds a surface keyed by room-B; a second identical call follows,
        // and release must still leave no surfaces.
        scene.updateTexture(1, 7);
        assertEquals("[room-B]", surfaces.surfaces.keySet().toString());
        scene.updateTexture(1, 7);
        scene.release();
        assertTrue(surfaces.surfaces.isEmpty());
        u1.act("jump");
        shadowOf(Looper.getMainLooper()).idle();
        // After release, u1's action reaches no listener within 300 ms.
        assertNull(events.poll(300, TimeUnit.MILLISECONDS));
        // Calling init and setSceneListener again restores delivery of u1's messages.
        scene.init();
        scene.setSceneListener(listener);
        u1.send("{\"cmd\":10000,\"data\":\"back\"}");
        assertEquals("old 0 u1 back", next());
    }

    @Test
    public void leavingPlayersAndPodQuitAreToldToTheServer() throws Exception {
        startGame(true);
        // The query loads u1's info. After u1 leaves, the platform's room-A list must empty, and
        // pod quit must likewise empty room-B.
        scene.queryRoomInfo(0, "u1", (i, user, r, ext) -> events.add("cb " + r.getCode()));
        assertEquals("cb 0", next());
        u1.leave();
        assertEquals("exit 0 u1 0", next());
        await(() -> platform.players("room-A").isEmpty());
        scene.queryRoomInfo(1, "u2", (i, user, r, ext) -> events.add("cb " + r.getCode()));
        assertEquals("cb 0", next());
        scene.sendPodQuit();
        assertEquals("", command("quit_game"));
        await(() -> platform.players("room-B").isEmpty());
    }
}
