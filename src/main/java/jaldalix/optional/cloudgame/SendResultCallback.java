/*
 * Callback through which a channel reports whether sending a given ChannelMessage succeeded.
 */
package jaldalix.optional.cloudgame;

public interface SendResultCallback {

    /**
     * Reports the result of sending a message.
     *
     * @param message   the message that was sent
     * @param isSuccess whether sending succeeded
     */
    void onSendResult(ChannelMessage message, boolean isSuccess);
}
