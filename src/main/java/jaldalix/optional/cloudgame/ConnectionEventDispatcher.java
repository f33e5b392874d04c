/*
 * Routes connection events to per-channel receivers. Each callback looks up a ChannelEventReceiver
 * in ChannelRegistry by channel id and forwards the event. When no receiver is registered for that
 * id, the event is dropped without error. A null message or connect event is ignored before the
 * lookup.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

import org.json.JSONObject;

public final class ConnectionEventDispatcher implements ChannelConnectionManager.ConnectionListener {

    @Override
    public void onReceive(final ChannelMessage message) {
        if (null == message) {
            return;
        }
        ChannelEventReceiver channel = ChannelRegistry.getChannel(message.getChannelId());
        if (channel != null) {
            channel.onReceive(message);
        }
    }

    @Override
    public void onReceiveConnectEvent(ConnectEvent event, JSONObject obj) {
        if (event == null) {
            return;
        }

        ChannelEventReceiver channel = ChannelRegistry.getChannel(event.mChannelId);
        if (channel != null) {
            channel.onReceiveConnectEvent(event, obj);
        }
    }

    @Override
    public void onConnectionStateChanged(int channelId, ConnectionState connectionState) {
        // The channel id arrives as its own argument here, so there is no object to null-check.
        ChannelEventReceiver channel = ChannelRegistry.getChannel(channelId);
        if (channel != null) {
            channel.onConnectionStateChanged(connectionState);
        }
    }

    @Override
    public void onSendResult(final ChannelMessage message, final boolean success) {
        // message must be non-null, since getChannelId is called on it without a check.
        ChannelEventReceiver channel = ChannelRegistry.getChannel(message.getChannelId());
        if (channel != null) {
            channel.onSendResult(message, success);
        }
    }

    @Override
    public void onAck(String channel, boolean success) {

    }
}
