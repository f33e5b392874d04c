/*
 * Stand-in for the cloud device's message service: the relay between the game and the client users
 * (the players' apps) connected to it. It checks the game's access key, passes messages both ways,
 * answers the game's system commands from the launch data and room it was started with, tells the
 * game when a client user joins, acts or leaves, and passes byte streams on. Client users are
 * driven through ClientUser; the device would start the service with the launch data as extras.
 */
package com.bytedance.cloudplay.message;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.util.Log;

import jaldalix.optional.cloudgame.DataListener;
import jaldalix.optional.cloudgame.DataStreamReader;
import jaldalix.optional.cloudgame.IByteMsgInterface;
import jaldalix.optional.cloudgame.IConnectInterface;
import jaldalix.optional.cloudgame.ILockInterface;
import jaldalix.optional.cloudgame.StreamSender;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class ByteMsgService extends Service {
    public static final String ACTION = "com.bytedance.cloudplay.message.bytemsgsservice";
    public static final String EXTRA_LAUNCH = "launch_extra";
    public static final String EXTRA_ROOM = "room_info";
    private static final String TAG = "ByteMsgService";

    /** A message, ack or command as one side sent it; cmd is null for a user message. */
    public static final class Received {
        public final String cmd;
        public final String mid;
        public final String text;

        Received(String cmd, String mid, String text) {
            this.cmd = cmd;
            this.mid = mid;
            this.text = text;
        }
    }

    private String launchExtra = "";
    private String roomInfo = "";
    private volatile IByteMsgInterface game;
    private volatile String gameAppId;
    private final Map<String, ClientUser> users = new ConcurrentHashMap<>();
    private final List<Received> commands = new CopyOnWriteArrayList<>();
    private boolean gameStarted;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            launchExtra = String.valueOf(intent.getStringExtra(EXTRA_LAUNCH));
            roomInfo = String.valueOf(intent.getStringExtra(EXTRA_ROOM));
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return connectBinder;
    }

    /** The system commands the game has sent, oldest first. */
    public List<Received> commands() {
        return commands;
    }

    /** A client user joins the game's room: the first one also starts the game. */
    public ClientUser join(String userId) throws RemoteException {
        return join(userId, roomId());
    }

    /** A client user joins one of the rooms; the game starts with the game's room if not yet started. */
    public ClientUser join(String userId, String roomId) throws RemoteException {
        ClientUser user = new ClientUser(userId, roomId);
        users.put(userId, user);
        if (!gameStarted) {
            startGame(roomId());
        }
        pushCommand("enter_room", user.info());
        return user;
    }

    /** Starts the game with these rooms (a multiplayer game has several). */
    public void startGame(String... roomIds) throws RemoteException {
        gameStarted = true;
        JSONObject session = new JSONObject();
        JSONArray list = new JSONArray();
        for (String roomId : roomIds) {
            list.put(roomId);
        }
        put(session, "room_id_list", list);
        pushCommand("start_game", wrap(session));
    }

    private final IConnectInterface.ConnectInterfaceStub connectBinder = new IConnectInterface.ConnectInterfaceStub() {
        @Override
        public IBinder connect(String appId, String packageName, String accessKey, IBinder client) {
            if (!md5Hex(packageName).equals(accessKey) || client == null) {
                return null;
            }
            gameAppId = appId;
            game = IByteMsgInterface.ByteMsgInterfaceStub.asInterface(client);
            return gameSide;
        }

        @Override
        public void disconnect(String appId) {
            if (appId != null && appId.equals(gameAppId)) {
                game = null;
            }
        }
    };

    /** What the game sends: messages and acks to client users, commands to the system, streams. */
    private final IByteMsgInterface.ByteMsgInterfaceStub gameSide = new IByteMsgInterface.ByteMsgInterfaceStub() {
        @Override
        public void sendMessage(String from, String to, String data) throws RemoteException {
            try {
                JSONObject envelope = new JSONObject(data);
                JSONObject message = envelope.optJSONObject("message");
                if ("system".equals(to) && message != null) {
                    onCommand(message.getString("cmd"), message.optString("text"));
                } else if ("client".equals(to)) {
                    for (ClientUser user : addressees(envelope.optString("user_id"))) {
                        if (envelope.getInt("type") == 1) {
                            user.acks.add(envelope.getString("ack_id"));
                        } else if (message != null) {
                            user.inbox.add(new Received(null, message.getString("mid"), message.optString("text")));
                        }
                    }
                }
            } catch (JSONException e) {
                Log.w(TAG, "dropped a message that is not an envelope: " + data);
            }
        }

        @Override
        public void sendFile(String channel, int length, ParcelFileDescriptor pfd, ILockInterface lock) {
            DataStreamReader reader = new DataStreamReader(channel, length, pfd, lock);
            reader.setDataListener(new DataListener() {
                @Override
                public void onClose() {
                    for (ClientUser user : users.values()) {
                        DataListener listener = user.streamListener;
                        if (listener != null) {
                            listener.onClose();
                        }
                    }
                }

                @Override
                public void onData(String name, byte[] bytes) {
                    for (ClientUser user : users.values()) {
                        DataListener listener = user.streamListener;
                        if (listener != null) {
                            listener.onData(name, bytes);
                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    Log.w(TAG, "stream " + channel + " failed: " + msg);
                }
            });
            reader.start();
        }

        @Override
        public void sendEvent(String event, String params) {
        }
    };

    /** The named user, or every user when the game addresses none of them (its default user). */
    private Iterable<ClientUser> addressees(String userId) {
        ClientUser user = users.get(userId);
        return user != null ? Collections.singletonList(user) : users.values();
    }

    private void onCommand(String cmd, String text) throws RemoteException {
        commands.add(new Received(cmd, null, text));
        if ("get_extra".equals(cmd)) {
            pushCommand(cmd, launchExtra);
        } else if ("get_room_info".equals(cmd)) {
            pushCommand(cmd, roomInfo);
        }
    }

    private void pushCommand(String cmd, String text) throws RemoteException {
        JSONObject message = message(text);
        put(message, "cmd", cmd);
        toGame("system", message.toString());
    }

    private void toGame(String from, String json) throws RemoteException {
        IByteMsgInterface target = game;
        if (target == null) {
            throw new IllegalStateException("no game is connected");
        }
        target.sendMessage(from, "game", json);
    }

    private String roomId() {
        try {
            return new JSONObject(roomInfo).optString("rtc_room_id");
        } catch (JSONException e) {
            return "";
        }
    }

    private static JSONObject message(String text) {
        JSONObject message = new JSONObject();
        put(message, "mid", UUID.randomUUID().toString());
        put(message, "text", text);
        put(message, "time", System.currentTimeMillis());
        return message;
    }

    /** Command contents travel as {"data": ...}. */
    private static String wrap(JSONObject data) {
        JSONObject wrapper = new JSONObject();
        put(wrapper, "data", data);
        return wrapper.toString();
    }

    private static void put(JSONObject json, String key, Object value) {
        try {
            json.put(key, value);
        } catch (JSONException e) {
            throw new IllegalArgumentException(e);
        }
    }

    static String md5Hex(String text) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(String.valueOf(text).getBytes(StandardCharsets.UTF_8));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One player's app connected to the relay. */
    public final class ClientUser {
        public final String userId;
        public final String roomId;
        final List<Received> inbox = new CopyOnWriteArrayList<>();
        final List<String> acks = new CopyOnWriteArrayList<>();
        volatile DataListener streamListener;

        ClientUser(String userId, String roomId) {
            this.userId = userId;
            this.roomId = roomId;
        }

        /** Messages the game sent to this user, oldest first. */
        public List<Received> messages() {
            return inbox;
        }

        /** Ids of this user's messages that the game acked. */
        public List<String> acks() {
            return acks;
        }

        /** Sends a text message to the game (type 0, which the game acks) and returns its id. */
        public String send(String text) throws RemoteException {
            JSONObject message = message(text);
            JSONObject envelope = new JSONObject();
            put(envelope, "type", 0);
            put(envelope, "user_id", userId);
            put(envelope, "message", message);
            toGame("client", envelope.toString());
            return message.optString("mid");
        }

        /** Acks a message the game sent (type 1 carrying its id). */
        public void ack(String mid) throws RemoteException {
            JSONObject envelope = new JSONObject();
            put(envelope, "type", 1);
            put(envelope, "user_id", userId);
            put(envelope, "ack_id", mid);
            toGame("client", envelope.toString());
        }

        /** An operation of this user in the room. */
        public void act(String op) throws RemoteException {
            JSONObject info = new JSONObject();
            put(info, "user_id", userId);
            put(info, "room_id", roomId);
            put(info, "op", op);
            pushCommand("user_opt", wrap(info));
        }

        public void leave() throws RemoteException {
            users.remove(userId);
            pushCommand("leave_room", info());
        }

        /** Streams the game sends go to the listener. */
        public void setStreamListener(DataListener listener) {
            streamListener = listener;
        }

        /** Sends the bytes to the game as one stream on the channel, then ends the stream. */
        public void sendBytes(String channel, byte[] bytes) throws RemoteException {
            IByteMsgInterface target = game;
            if (target == null) {
                throw new IllegalStateException("no game is connected");
            }
            StreamSender sender = new StreamSender(bytes.length);
            target.sendFile(channel, bytes.length, sender.getParcelFileDescriptor(), sender.getSyncCallback());
            sender.enqueue(bytes, 0, bytes.length);
            sender.close(false);
        }

        String info() {
            JSONObject info = new JSONObject();
            put(info, "user_id", userId);
            put(info, "room_id", roomId);
            return wrap(info);
        }
    }
}
