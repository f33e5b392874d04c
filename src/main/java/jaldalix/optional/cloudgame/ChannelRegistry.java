package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.channel.IWsChannelClient;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ChannelRegistry {
    /**
     * The three maps share an Integer id key; ConcurrentHashMap rejects null keys and values.
     */
    Map<Integer, ChannelListener> listeners = new ConcurrentHashMap<>();
    Map<Integer, IWsChannelClient> clients = new ConcurrentHashMap<>();
    Map<Integer, ChannelHandler> handlers = new ConcurrentHashMap<>();

    ChannelRegistry() {}
}
