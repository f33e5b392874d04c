package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

/**
 * What one channel hears from its connection, as ConnectionEventDispatcher hands it on: messages,
 * connect events (with their details, such as "code"), state changes and send results.
 */
public interface ChannelEventReceiver {

    void onReceive(ChannelMessage message);

    void onReceiveConnectEvent(ConnectEvent event, JSONObject obj);

    void onConnectionStateChanged(ConnectionState state);

    void onSendResult(ChannelMessage message, boolean success);
}
