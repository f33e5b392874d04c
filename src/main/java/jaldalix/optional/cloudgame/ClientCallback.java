/*
 * Callbacks for connection, acks, per-message send results, failures, system commands, and events
 * or requests from a user with a payload.
 */
package jaldalix.optional.cloudgame;

public interface ClientCallback {
    void onAck(String mid);

    void onConnected();

    void onEvent(String userId, Message payload);

    void onFailed(int code, String msg);

    void onRequest(String userId, Message payload);

    void onSendResult(int code, String mid, String userId);

    void onSystemMessage(CmdMessage cmdMessage);
}
