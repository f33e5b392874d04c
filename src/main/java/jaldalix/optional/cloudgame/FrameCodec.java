package jaldalix.optional.cloudgame;

/**
 * Turns a FrameMessage into the bytes sent on a channel, and back.
 */
public interface FrameCodec {

    FrameMessage decode(byte[] data);

    byte[] encode(FrameMessage frame);
}
