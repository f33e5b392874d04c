package jaldalix.optional.cloudgame;

/**
 * One message on a websocket channel: the frame it travels in and the id of its channel.
 */
public class ChannelMessage {

    private final int channelId;
    private final FrameMessage frame;

    public ChannelMessage(int channelId, FrameMessage frame) {
        this.channelId = channelId;
        this.frame = frame;
    }

    public ChannelMessage(ChannelMessage message) {
        this(message.channelId, message.frame);
    }

    public int getChannelId() {
        return channelId;
    }

    public FrameMessage getFrame() {
        return frame;
    }
}
