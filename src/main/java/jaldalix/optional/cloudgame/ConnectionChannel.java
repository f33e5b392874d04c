/*
 * Contract for a channel identified by an int id that sends messages with result callbacks, takes
 * configuration, reports connection and closes.
 */
package jaldalix.optional.cloudgame;

public interface ConnectionChannel {
    /**
     * Sends a message.
     *
     * @param connection message to send
     * @param callback   receives the send result
     */
    void send(ChannelMessage message, SendResultCallback callback);

    /**
     * set config
     */
    void setConfig(ChannelConfig config);

    /**
     * Get the channel id
     */
    int getChannelId();

    void close();

    boolean isConnected();
}
