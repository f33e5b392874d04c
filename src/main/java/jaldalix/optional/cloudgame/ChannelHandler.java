package jaldalix.optional.cloudgame;

/**
 * The receiver registered in ChannelRegistry for one channel id.
 */
public interface ChannelHandler extends ChannelEventReceiver {
}
