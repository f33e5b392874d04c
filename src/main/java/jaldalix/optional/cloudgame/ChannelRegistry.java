/*
 * Keeps one process-wide map from integer channel ids to handlers. The static register and
 * unregister calls fill and empty it, and getChannel reads it back as a ChannelEventReceiver.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRegistry {
    Map<Integer, ChannelListener> listeners = new ConcurrentHashMap<>();
    Map<Integer, IWsChannelClient> clients = new ConcurrentHashMap<>();
    Map<Integer, ChannelHandler> handlers = new ConcurrentHashMap<>();

    private static final ChannelRegistry INSTANCE = new ChannelRegistry();

    ChannelRegistry() {}

    /**
     * Registering an id again replaces its earlier handler. The ConcurrentHashMap rejects a null
     * handler with a NullPointerException.
     */
    public static void register(int channelId, ChannelHandler handler) {
        INSTANCE.handlers.put(channelId, handler);
    }

    public static void unregister(int channelId) {
        INSTANCE.handlers.remove(channelId);
    }

    static ChannelEventReceiver getChannel(int channelId) {
        return INSTANCE.handlers.get(channelId);
    }
}
