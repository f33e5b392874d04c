/*
 * Runs WsChannelManager against a local FrontierServer. PayListener records commands, acks and
 * state changes into blocking queues, and the tests poll those queues with the WAIT timeout. setUp
 * registers the listener before calling start, so no early state change is missed. tearDown stops
 * the manager before it unregisters the listener and stops the server. The tests cover routing and
 * auto-acking of incoming commands, matching an outgoing message to its ack by seq, and the
 * reconnect schedule after the server goes away, which runs on Robolectric's simulated clock.
 */
package com.bytedance.cloudplay.gamesdk.impl.ws;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import frontier.FrontierServer;

@RunWith(RobolectricTestRunner.class)
public class WsChannelManagerTest {

    /**
     * Milliseconds. Every blocking poll in this class uses it, so an event that never comes fails
     * the test after 15 s instead of hanging it.
     */
    private static final long WAIT = 15000;

    private final FrontierServer server = new FrontierServer();
    private final PayListener listener = new PayListener();
    /**
     * The manager comes from inst() and not from a constructor, so tearDown's stop and unregister
     * are what keep one test's connection and listener out of the next test.
     */
    private final WsChannelManager manager = WsChannelManager.inst();

    /** Hears the Open route and wants cloud_pay_notify and check_version only. */
    static class PayListener implements WsChannelListener {
        final BlockingQueue<WsChannelCmd> cmds = new LinkedBlockingQueue<>();
        final BlockingQueue<Ack> acks = new LinkedBlockingQueue<>();
        /**
         * Each entry is a triple of {new state, code, old state}, read by index in awaitState and
         * in the reconnect test.
         */
        final BlockingQueue<Object[]> states = new LinkedBlockingQueue<>();

        @Override
        public List<String> listenEvents() {
            return Collections.singletonList(WsChannelRouter.Open.name());
        }

        @Override
        public boolean wantReceiveInst(String inst) {
            return "cloud_pay_notify".equals(inst) || "check_version".equals(inst);
        }

        @Override
        public boolean replyAckBySelf(WsChannelCmd cmd) {
            // Returning false leaves acking of delivered commands to the manager.
            return false;
        }

        @Override
        public void onMessageReceiveCmd(WsChannelCmd cmd) {
            cmds.add(cmd);
        }

        @Override
        public void onMessageReceiveAck(Ack ack) {
            acks.add(ack);
        }

        @Override
        public void onWsChannelStateChange(ConnectionState state, int code, ConnectionState old) {
            states.add(new Object[]{state, code, old});
        }

        Object[] awaitState(ConnectionState state) throws InterruptedException {
            // Scans states in arrival order and returns the first match. Entries before the match
            // are consumed and lost to later calls. It throws once a single poll waits WAIT with
            // nothing new.
            for (Object[] s; (s = states.poll(WAIT, TimeUnit.MILLISECONDS)) != null; ) {
                if (s[0] == state) return s;
            }
            throw new AssertionError("no state " + state);
        }
    }

    @Before
    public void setUp() throws Exception {
        manager.registerWsChannelListener(listener);
        // Port 0 lets the server take any free port; the reconnect test later reads that port back
        // with port(). start must return true for setUp to pass.
        assertTrue(manager.start(RuntimeEnvironment.getApplication(), server.start(0)));
    }

    @After
    public void tearDown() throws Exception {
        manager.stop();
        manager.unregisterWsChannelListener(listener);
        server.stop();
    }

    @Test
    public void deliversOnlyWantedCommandsOfItsRouteAndAcksEachOne() throws Exception {
        // Sending only after CONNECTED makes sure the client is connected when the three commands
        // arrive.
        listener.awaitState(ConnectionState.CONNECTED);
        String seq = server.send("Open", "cloud_pay_notify", null, Collections.singletonMap("order_id", "o1"));
        // otherInst is on the listened route but is not a wanted inst. otherRoute is a wanted inst
        // on a route the listener does not hear. Neither may reach cmds.
        String otherInst = server.send("Open", "cloud_auth_result", null, null);
        String otherRoute = server.send("Live", "cloud_pay_notify", null, null);

        WsChannelCmd cmd = listener.cmds.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull(cmd);
        assertEquals(seq, cmd.getSeq());
        assertEquals("o1", cmd.getExtraString("order_id"));
        // The acks must come in send order and cover all three commands, so the filtered commands
        // are acknowledged too.
        assertEquals(seq, server.takeAck(WAIT).get("seq"));
        assertEquals(otherInst, server.takeAck(WAIT).get("seq"));
        assertEquals(otherRoute, server.takeAck(WAIT).get("seq"));
        // A short extra poll confirms that neither filtered command arrived late.
        assertNull(listener.cmds.poll(200, TimeUnit.MILLISECONDS));
    }

    @Test
    public void sendMsgGetsTheAckOfItsSeqWithTheServersExtra() throws Exception {
        // Sets up a canned reply, so the server answers check_version with this extra in its ack.
        server.answer("check_version", Collections.singletonMap("supported_list", Arrays.asList("exit")));
        WsChannelCmd cmd = WsChannelCmd.create("Open", "check_version").putComm("func_name", "all");
        // The test sends without waiting for CONNECTED, and the ack still has to arrive within
        // WAIT.
        manager.sendMsg(WsChannelRouter.Open, cmd);

        Ack ack = listener.acks.poll(WAIT, TimeUnit.MILLISECONDS);
        assertNotNull(ack);
        assertEquals(cmd.getSeq(), ack.getSeq());
        // getReq gives back the sent command, which ties the ack to the request that carried
        // func_name "all".
        assertEquals("all", ack.getReq().getCommString("func_name"));
        assertEquals(Arrays.asList("exit"), ack.getExtra("supported_list"));
        Map<String, Object> received = server.takeCommand(WAIT);
        assertEquals("check_version", received.get("inst"));
    }

    @Test
    public void serverGoingAwayIsHeardAndTheChannelRetriesWithThePolicysDelays() throws Exception {
        listener.awaitState(ConnectionState.CONNECTED);
        int port = server.port();
        // Stopping the server closes the socket from the server's side. The listener should report
        // this as CLOSED with code 1001 and CONNECTED as the prior state.
        server.stop();

        Object[] closed = listener.awaitState(ConnectionState.CLOSED);
        assertEquals(1001, closed[1]);
        assertEquals(ConnectionState.CONNECTED, closed[2]);
        // The retries wait on the looper clock: 500 ms, then 1000 ms.
        ShadowSystemClock.advanceBy(Duration.ofMillis(499));
        // With 499 of the 500 ms elapsed, a 300 ms real-time poll must see no state. This shows
        // the retry waits on the simulated clock and not on wall time.
        assertNull(listener.states.poll(300, TimeUnit.MILLISECONDS));
        // The last millisecond reaches 500 ms and fires the first retry, which fails because the
        // server is still down.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        listener.awaitState(ConnectionState.CONNECTING);
        listener.awaitState(ConnectionState.FAILED);
        // The second delay is 1000 ms, and again one millisecond short must produce nothing.
        ShadowSystemClock.advanceBy(Duration.ofMillis(999));
        assertNull(listener.states.poll(300, TimeUnit.MILLISECONDS));
        // Restarting on the saved port before the last millisecond means the second retry finds
        // the server and connects.
        server.start(port);
        ShadowSystemClock.advanceBy(Duration.ofMillis(1));
        listener.awaitState(ConnectionState.CONNECTING);
        listener.awaitState(ConnectionState.CONNECTED);
    }
}
