/*
 * Callbacks a message runtime uses to report a successful init, a hand-off to the next runtime, a
 * failure with code and text, a send result, and incoming messages or commands for a user.
 */
package jaldalix.optional.cloudgame;

public interface MessageListener {

    void onInitSuccess();

    void onNextRuntime();

    void onFailed(int code, String msg);

    void onSendResult(int code, String mid, String userId);

    void onReceive(String userId, CloudMessage message);

    void onCommand(String userId, CloudMessage message);
}
