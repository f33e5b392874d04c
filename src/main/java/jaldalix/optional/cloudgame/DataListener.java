/*
 * Gets a channel's incoming byte stream: its data, its close and its failures.
 */
package jaldalix.optional.cloudgame;

public interface DataListener {
    void onClose();

    void onData(String channel, byte[] bytes);

    void onFailed(int code, String msg);
}
