/*
 * Stand-in for the cloud platform's frontier server, on 127.0.0.1. It serves the game's websocket
 * channel: each binary message is a wschannel Frame whose payload is one command or ack as JSON
 * (payload type "cmd" or "ack", the route in the header "router"). It acks every command of the game
 * with the command's seq, and lets the example and the tests play the cloud-client side: send
 * commands to the game, choose the extra (and an embedded answering command) of the acks to the
 * game's commands, and read the commands and acks the game sent.
 */
package frontier;

import com.bytedance.common.wschannel.model.Frame;
import com.google.gson.Gson;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;
import org.json.JSONObject;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicLong;

import osdk.okio.ByteString;

public final class FrontierServer {

    private static final Gson GSON = new Gson();

    private final Set<WebSocket> games = ConcurrentHashMap.newKeySet();
    private final Map<String, Map<String, Object>> answers = new ConcurrentHashMap<>();
    private final BlockingQueue<Map<String, Object>> commands = new LinkedBlockingQueue<>();
    private final BlockingQueue<Map<String, Object>> acks = new LinkedBlockingQueue<>();
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());
    private WebSocketServer server;

    /** Serves on 127.0.0.1:port (0 picks a free port) and returns the URL the game connects to. */
    public synchronized String start(int port) throws InterruptedException {
        final CountDownLatch started = new CountDownLatch(1);
        server = new WebSocketServer(new InetSocketAddress("127.0.0.1", port)) {
            @Override
            public void onOpen(WebSocket conn, ClientHandshake handshake) {
                synchronized (games) {
                    games.add(conn);
                    games.notifyAll();
                }
            }

            @Override
            public void onClose(WebSocket conn, int code, String reason, boolean remote) {
                games.remove(conn);
            }

            @Override
            public void onMessage(WebSocket conn, String message) {
            }

            @Override
            public void onMessage(WebSocket conn, ByteBuffer message) {
                byte[] data = new byte[message.remaining()];
                message.get(data);
                receive(conn, Frame.ADAPTER.decode(data));
            }

            @Override
            public void onError(WebSocket conn, Exception ex) {
                ex.printStackTrace();
            }

            @Override
            public void onStart() {
                started.countDown();
            }
        };
        server.setReuseAddr(true);
        server.setDaemon(true);
        server.start();
        if (!started.await(5, TimeUnit.SECONDS)) {
            throw new IllegalStateException("frontier server did not start on port " + port);
        }
        return url();
    }

    public String url() {
        return "ws://127.0.0.1:" + server.getPort() + "/";
    }

    public int port() {
        return server.getPort();
    }

    /** Closes every connection as going away (1001) and stops serving. */
    public synchronized void stop() throws InterruptedException {
        server.stop(1000);
        games.clear();
    }

    /** Waits until a game is connected. */
    public boolean awaitConnected(long timeoutMs) throws InterruptedException {
        long end = System.currentTimeMillis() + timeoutMs;
        synchronized (games) {
            while (games.isEmpty() && System.currentTimeMillis() < end) {
                games.wait(Math.max(1, end - System.currentTimeMillis()));
            }
            return !games.isEmpty();
        }
    }

    /** Sends a command of the cloud-client side to every connected game and returns its seq. */
    public String send(String router, String inst, Map<String, ?> comm, Map<String, ?> extra) {
        if (games.isEmpty()) {
            throw new IllegalStateException("no game connected");
        }
        Map<String, Object> cmd = command(router, inst, comm, extra);
        for (WebSocket game : games) {
            write(game, router, "cmd", cmd);
        }
        return (String) cmd.get("seq");
    }

    /** The acks to the game's later commands of inst carry extra (default: code 0). */
    public void answer(String inst, Map<String, ?> extra) {
        answer(inst, extra, null);
    }

    /** As answer(inst, extra), with resp (made by command(...)) embedded in each ack. */
    public void answer(String inst, Map<String, ?> extra, Map<String, ?> resp) {
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("extra", extra);
        answer.put("resp", resp);
        answers.put(inst, answer);
    }

    /** A command as it travels: route, inst, a new seq, comm and extra. */
    public Map<String, Object> command(String router, String inst, Map<String, ?> comm, Map<String, ?> extra) {
        Map<String, Object> cmd = new LinkedHashMap<>();
        cmd.put("router", router);
        cmd.put("inst", inst);
        cmd.put("seq", String.valueOf(ids.incrementAndGet()));
        cmd.put("comm", comm != null ? comm : Collections.emptyMap());
        cmd.put("extra", extra != null ? extra : Collections.emptyMap());
        return cmd;
    }

    /** The next command the game sent, as parsed JSON (numbers are doubles), or null on timeout. */
    public Map<String, Object> takeCommand(long timeoutMs) throws InterruptedException {
        return commands.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    /** The next ack the game sent, as parsed JSON, or null on timeout. */
    public Map<String, Object> takeAck(long timeoutMs) throws InterruptedException {
        return acks.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    @SuppressWarnings("unchecked")
    private void receive(WebSocket game, Frame frame) {
        String router = null;
        for (Frame.ac header : frame.headers) {
            if ("router".equals(header.key)) {
                router = header.value;
            }
        }
        Map<String, Object> body = GSON.fromJson(new String(frame.payload.toByteArray(), StandardCharsets.UTF_8), Map.class);
        if ("ack".equals(frame.payload_type)) {
            acks.add(body);
            return;
        }
        commands.add(body);
        Map<String, Object> answer = answers.get(String.valueOf(body.get("inst")));
        Map<String, Object> ack = new LinkedHashMap<>();
        ack.put("seq", body.get("seq"));
        ack.put("inst", body.get("inst"));
        ack.put("log_id", String.valueOf(ids.incrementAndGet()));
        ack.put("req", body);
        ack.put("extra", answer != null ? answer.get("extra") : Collections.singletonMap("code", 0));
        if (answer != null && answer.get("resp") != null) {
            ack.put("resp", answer.get("resp"));
        }
        write(game, router, "ack", ack);
    }

    private void write(WebSocket game, String router, String type, Map<String, Object> body) {
        Frame frame = new Frame.ab()
                .a(ids.incrementAndGet())
                .p(Collections.singletonList(new Frame.ac.ab().bB("router").bC(router).gJ()))
                .bz("json")
                .bA(type)
                .d(ByteString.of(new JSONObject(body).toString().getBytes(StandardCharsets.UTF_8)))
                .gH();
        game.send(Frame.ADAPTER.encode(frame));
    }
}
