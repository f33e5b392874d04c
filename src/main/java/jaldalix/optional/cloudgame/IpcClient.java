package jaldalix.optional.cloudgame;

import android.os.IBinder;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import jaldalix.optional.cloudgame.CloudGameConstants.MessageTarget;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Binder client of the message service. The game sends through the service's binder that connect
 * returned; the service calls back through the client binder: messages as
 * sendMessage(from, to, body), byte streams as sendFile, acks as sendEvent.
 */
public class IpcClient {
    /** Payload bytes one shared-memory packet holds; longer writes go out as several packets. */
    static final int STREAM_SIZE = 64 * 1024;

    public interface IpcCallback {
        void onFailed(int code, String msg);

        void onReceive(String from, String to, String body);

        void onAck(String id);
    }

    private volatile IpcCallback callback;
    private volatile IByteMsgInterface remote;
    private final Map<String, StreamSender> senders = new ConcurrentHashMap<>();
    private final Map<String, DataStreamReader> readers = new ConcurrentHashMap<>();
    private final Map<String, DataListener> listeners = new ConcurrentHashMap<>();

    private final IByteMsgInterface.ByteMsgInterfaceStub clientBinder = new IByteMsgInterface.ByteMsgInterfaceStub() {
        @Override
        public void sendMessage(String from, String to, String data) {
            IpcCallback cb = callback;
            if (cb != null) {
                cb.onReceive(from, to, data);
            }
        }

        @Override
        public void sendFile(String channel, int length, ParcelFileDescriptor pfd, ILockInterface lock) {
            DataStreamReader reader = new DataStreamReader(channel, length, pfd, lock);
            reader.setDataListener(listeners.get(channel));
            reader.setCloseCallback(name -> readers.remove(name, reader));
            readers.put(channel, reader);
            reader.start();
        }

        @Override
        public void sendEvent(String event, String params) {
            IpcCallback cb = callback;
            if (cb != null) {
                cb.onAck(params);
            }
        }
    };

    public IBinder getClientBinder() {
        return clientBinder;
    }

    public void setRemoteBinder(IBinder binder) {
        remote = IByteMsgInterface.ByteMsgInterfaceStub.asInterface(binder);
    }

    public void setCallback(IpcCallback callback) {
        this.callback = callback;
    }

    /**
     * 0 when the service took the message. Without a connection, or when the call fails, the
     * result is -1; a failed call also reports code 3 so that the client reconnects.
     */
    public int send(MessageTarget sender, MessageTarget target, String json) {
        IByteMsgInterface r = remote;
        if (r == null) {
            return -1;
        }
        try {
            r.sendMessage(sender.label, target.label, json);
            return 0;
        } catch (RemoteException e) {
            IpcCallback cb = callback;
            if (cb != null) {
                cb.onFailed(3, "send failed: " + e);
            }
            return -1;
        }
    }

    /**
     * The first write to a channel hands the service a new shared-memory stream; every write
     * queues its bytes on that stream in packets of at most STREAM_SIZE. Returns the bytes queued,
     * or -1 without a connection.
     */
    public synchronized int sendData(String channel, byte[] data, int offset, int length) {
        StreamSender sender = senders.get(channel);
        if (sender == null) {
            IByteMsgInterface r = remote;
            if (r == null) {
                return -1;
            }
            sender = new StreamSender(STREAM_SIZE);
            try {
                r.sendFile(channel, STREAM_SIZE, sender.getParcelFileDescriptor(), sender.getSyncCallback());
            } catch (RemoteException e) {
                sender.close(true);
                return -1;
            }
            senders.put(channel, sender);
        }
        int queued = 0;
        while (queued < length) {
            int n = sender.enqueue(data, offset + queued, Math.min(STREAM_SIZE, length - queued));
            if (n == 0) {
                break; // interrupted: the rest is not queued
            }
            queued += n;
        }
        return queued;
    }

    /** Streams that arrive on the channel, now or later, go to the listener. */
    public void registerChannel(String channel, DataListener listener) {
        listeners.put(channel, listener);
        DataStreamReader reader = readers.get(channel);
        if (reader != null) {
            reader.setDataListener(listener);
        }
    }

    /**
     * Ends the channel both ways: the outgoing stream ends after its queued bytes (at once when
     * userClose is set), and the incoming stream and its listener are dropped.
     */
    public void closeChannel(String channel, boolean userClose) {
        StreamSender sender = senders.remove(channel);
        if (sender != null) {
            sender.close(userClose);
        }
        listeners.remove(channel);
        DataStreamReader reader = readers.remove(channel);
        if (reader != null) {
            reader.close();
        }
    }

    /** The index-th channel with an open stream, in name order, or null. */
    public String getStringValue(int index) {
        List<String> channels = new ArrayList<>(senders.keySet());
        for (String name : readers.keySet()) {
            if (!channels.contains(name)) {
                channels.add(name);
            }
        }
        channels.sort(null);
        return index >= 0 && index < channels.size() ? channels.get(index) : null;
    }

    public void destroy() {
        remote = null;
        List<String> channels = new ArrayList<>(senders.keySet());
        channels.addAll(readers.keySet());
        for (String channel : channels) {
            closeChannel(channel, false);
        }
    }
}
