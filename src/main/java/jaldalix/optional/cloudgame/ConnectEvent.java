/*
 * Immutable event pairing a connection state with the channel type and numeric channel id it
 * concerns; each field is public, final and set once by the constructor.
 */
package jaldalix.optional.cloudgame;

import com.bytedance.common.wschannel.event.ConnectionState;

public class ConnectEvent {
    public final ConnectionState connectionState;

    public final ChannelType channelType;

    public final int mChannelId;

    public ConnectEvent(ConnectionState connectionState, ChannelType channelType, int channelId) {
        this.connectionState = connectionState;
        this.channelType = channelType;
        mChannelId = channelId;
    }

    /**
     * The type prints through ChannelType.toString, so the output nests as
     * mType=ChannelType{Type=1}.
     */
    @Override
    public String toString() {
        return "ConnectEvent{" +
                "mType=" + channelType +
                ", connectionState=" + connectionState +
                ", mChannelId=" + mChannelId +
                '}';
    }
}
