package jaldalix.optional.cloudgame;

/**
 * The settings a push channel is set up with (PushChannel.setup).
 */
public class PushConfig {
}
