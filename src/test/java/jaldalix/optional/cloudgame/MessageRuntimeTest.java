/*
 * Tests the message SDK facade and the cloud client against a message service registered inside
 * the test process, with no real device. They cover init with and without the service, requests
 * and their acks, client messages, one-shot commands and standing command listeners, byte streams
 * both ways, destroy, a refused access key and a connect that throws. The listener turns each
 * callback into a tag in the events list, and most tests run the main looper before checking that
 * list, because callbacks are delivered there.
 */
package jaldalix.optional.cloudgame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import com.bytedance.cloudplay.message.ByteMsgService;
import com.bytedance.cloudplay.message.MessageServiceRegistration;
import com.bytedance.cloudplay.message.ShadowSharedFileDescriptor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MessageRuntimeTest {
    /**
     * Launch data handed to the registered service; the command test expects the service to echo
     * EXTRA and ROOM back unchanged.
     */
    private static final String EXTRA = "{\"sdk_config\":{\"app_id\":\"42\"}}";
    private static final String ROOM = "{\"rtc_room_id\":\"room-1\",\"frame_width\":720}";

    private final Application app = RuntimeEnvironment.getApplication();
    private final MsgSdkFacade sdk = MsgSdkFacade.getInstance();
    /**
     * A copy-on-write list allows appends from callback threads while the test thread reads it.
     */
    private final List<String> events = new CopyOnWriteArrayList<>();

    private final MessageListener listener = new MessageListener() {
        public void onInitSuccess() { events.add("init"); }
        public void onNextRuntime() { events.add("next"); }
        public void onFailed(int code, String msg) { events.add("failed " + code); }
        public void onSendResult(int code, String mid, String userId) { events.add("sent " + code + " " + mid + " " + userId); }
        public void onReceive(String userId, CloudMessage message) { events.add("receive " + userId + " " + message.message); }
        public void onCommand(String userId, CloudMessage message) { events.add("request " + userId + " " + message.message); }
    };

    /**
     * Runs everything posted to the main looper; listener callbacks land there, so assertions on
     * events come after this.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Registers the service, initialises the SDK and checks that init alone was reported. It then
     * clears the log so each test's assertions see only its own events.
     */
    private ByteMsgService startInCloud() {
        ByteMsgService service = MessageServiceRegistration.register(app, EXTRA, ROOM);
        sdk.init(app, "identify-1", listener);
        idle();
        assertEquals("[init]", events.toString());
        events.clear();
        return service;
    }

    @Test
    public void withoutTheServiceInitMovesPastBothRuntimes() {
        // With no service registered, init reports "next" instead of init success or a failure.
        sdk.init(app, "identify-1", listener);
        idle();
        assertEquals("[next]", events.toString());
    }

    @Test
    public void requestBeforeInitReturnsNull() {
        // A delegate that was never initialised has nothing to send through, so request gives
        // null.
        assertNull(new MsgSdkDelegate().request("hello", null, 0));
    }

    @Test
    public void requestReachesTheClientUserAndItsAckComesBack() throws Exception {
        ByteMsgService service = startInCloud();
        ByteMsgService.ClientUser user = service.join("user-7");
        assertTrue(sdk.isReady());

        CloudMessage sent = sdk.request("hello", "user-7", 0);
        // The user already holds the message without idling, but the send result only arrives
        // after the user acks that mid and the looper runs: code 0, the mid and "user-7".
        assertEquals("hello", user.messages().get(0).text);
        user.ack(sent.mid);
        idle();
        assertTrue(events.contains("sent 0 " + sent.mid + " user-7"));
    }

    @Test
    public void clientMessageReachesTheListenerAndIsAcked() throws Exception {
        ByteMsgService.ClientUser user = startInCloud().join("user-7");
        String mid = user.send("hi game");
        idle();
        assertEquals("[receive user-7 hi game]", events.toString());
        // The game side acks the client message with the same mid that send() returned.
        assertEquals(List.of(mid), user.acks());
    }

    @Test
    public void commandsAnswerOnceAndReachStandingListeners() throws Exception {
        ByteMsgService service = startInCloud();
        List<String> got = new CopyOnWriteArrayList<>();
        // One-shot calls get ROOM and EXTRA back as given at registration; the two addCmdListener
        // calls register standing listeners that fire on later events.
        sdk.sendCommand("get_room_info", "", value -> got.add("reply " + value));
        sdk.getGameExtra(value -> got.add("extra " + value));
        MessageSdk.Callback<String> userOpt = value -> got.add("opt " + value);
        sdk.addCmdListener("enter_room", value -> got.add("enter " + value));
        sdk.addCmdListener("user_opt", userOpt);
        idle();
        ByteMsgService.ClientUser user = service.join("user-7");
        // Joining fires "enter_room" and "jump" fires "user_opt". Both carry the user id and the
        // room id taken from ROOM's rtc_room_id.
        user.act("jump");
        idle();
        // The listener is removed before "duck", so "duck" never appears in got, while getRoomInfo
        // still answers afterwards.
        sdk.removeCmdListener("user_opt", userOpt);
        user.act("duck");
        sdk.getRoomInfo(value -> got.add("room " + value));
        sdk.setArchiveInfo("https://archive.example/a.zip");
        idle();

        // One-shot replies come first, in the order they were asked, followed by the
        // standing-listener events in the order they happened.
        assertEquals(List.of("reply " + ROOM, "extra " + EXTRA,
                "enter {\"data\":{\"user_id\":\"user-7\",\"room_id\":\"room-1\"}}",
                "opt {\"data\":{\"user_id\":\"user-7\",\"room_id\":\"room-1\",\"op\":\"jump\"}}",
                "room " + ROOM), got);
        ByteMsgService.Received archive = service.commands().get(service.commands().size() - 1);
        assertEquals("set_archive_info", archive.cmd);
        // The URL is wrapped as {"archive_url": ...} with each "/" escaped as "\/" in the command
        // text.
        assertEquals("{\"archive_url\":\"https:\\/\\/archive.example\\/a.zip\"}", archive.text);
    }

    @Test
    @Config(shadows = ShadowSharedFileDescriptor.class)
    public void bytesStreamWholeBothWaysAndTheStreamEnds() throws Exception {
        ByteMsgService.ClientUser user = startInCloud().join("user-7");
        // 200 KiB plus 10 bytes, filled with a pattern of i*31 so a lost, repeated or shifted
        // chunk changes the comparison.
        byte[] data = new byte[200 * 1024 + 10];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) (i * 31);
        }
        Collector atUser = new Collector(200 * 1024);
        user.setStreamListener(atUser);
        CloudClient client = CloudClient.getInstance();
        // Offset 10 and length 204800 send exactly the tail of the 204810-byte array. The send
        // runs on its own executor so the wait can be capped at 5 s, and it returns the byte
        // count.
        Future<Integer> sent = Executors.newSingleThreadExecutor().submit(() -> client.sendBytes("ch", data, 10, 200 * 1024));
        assertEquals(200 * 1024, (int) sent.get(5, TimeUnit.SECONDS));
        atUser.awaitBytes();
        // Unregistering the channel ends the stream, and the user's listener gets onClose.
        client.unregisterCallback("ch");
        assertTrue(atUser.closed.await(5, TimeUnit.SECONDS));
        assertArrayEquals(java.util.Arrays.copyOfRange(data, 10, data.length), atUser.bytes.toByteArray());

        // Reverse direction: all 204810 bytes the user sends on "back" must reach the game's
        // registered callback in order.
        Collector atGame = new Collector(data.length);
        client.registerCallback("back", atGame);
        user.sendBytes("back", data);
        atGame.awaitBytes();
        assertArrayEquals(data, atGame.bytes.toByteArray());
    }

    @Test
    public void afterDestroyNothingReachesTheClientUser() throws Exception {
        ByteMsgService.ClientUser user = startInCloud().join("user-7");
        sdk.destroy();
        // After destroy, the request is not delivered to the user, even once the looper has run.
        sdk.request("late", "user-7", 0);
        idle();
        assertTrue(user.messages().isEmpty());
    }

    @Test
    public void aWrongAccessKeyIsRefused() {
        MessageServiceRegistration.register(app, EXTRA, ROOM);
        List<String> failures = new CopyOnWriteArrayList<>();
        // Connecting with a key that does not match the registered service must end in one
        // onFailed with code 5 and no onConnected.
        CloudClient.getInstance().connect(app, "identify-1", "not-the-key", new ClientCallback() {
            public void onAck(String id) { }
            public void onConnected() { failures.add("connected"); }
            public void onEvent(String userId, Message message) { }
            public void onFailed(int code, String msg) { failures.add("failed " + code); }
            public void onRequest(String userId, Message message) { }
            public void onSendResult(int code, String mid, String userId) { }
            public void onSystemMessage(CmdMessage message) { }
        });
        idle();
        assertEquals("[failed 5]", failures.toString());
    }

    @Test
    public void aConnectThatThrowsIsNotReportedAsConnected() {
        android.content.ComponentName component = new android.content.ComponentName("device", "Relay");
        shadowOf(app.getPackageManager()).addServiceIfNotPresent(component);
        shadowOf(app.getPackageManager()).addIntentFilterForService(component, new android.content.IntentFilter(ByteMsgService.ACTION));
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                new android.content.Intent(ByteMsgService.ACTION).setComponent(component), component,
                new IConnectInterface.ConnectInterfaceStub() {
                    public android.os.IBinder connect(String a, String p, String k, android.os.IBinder b) throws android.os.RemoteException {
                        throw new android.os.RemoteException("gone");
                    }

                    public void disconnect(String appId) { }
                });
        sdk.init(app, "identify-1", listener);
        idle();
        assertFalse(events.contains("init"));
        assertFalse(CloudClient.getInstance().isConnected());
    }

    /**
     * Collects streamed bytes. The full latch opens once at least the expected count has arrived,
     * and the closed latch opens on onClose.
     */
    private static final class Collector implements DataListener {
        final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        final CountDownLatch closed = new CountDownLatch(1);
        private final CountDownLatch full = new CountDownLatch(1);
        private final int expected;

        Collector(int expected) {
            this.expected = expected;
        }

        /**
         * synchronized keeps the write and the size check together when chunks arrive on different
         * threads.
         */
        public synchronized void onData(String channel, byte[] data) {
            bytes.write(data, 0, data.length);
            if (bytes.size() >= expected) {
                full.countDown();
            }
        }

        public void onClose() {
            closed.countDown();
        }

        public void onFailed(int code, String msg) { }

        void awaitBytes() throws InterruptedException {
            // Fails the test if the expected byte count has not arrived within 5 s.
            assertTrue(full.await(5, TimeUnit.SECONDS));
        }
    }
}
