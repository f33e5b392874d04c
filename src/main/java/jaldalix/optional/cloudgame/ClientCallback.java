package jaldalix.optional.cloudgame;

/**
 * Events for a client connection: requests, events, send results and failures.
 */
public interface ClientCallback {
    void onAck(String str);

    void onConnected();

    void onEvent(String str, Message payload);

    void onFailed(int i, String str);

    void onRequest(String str, Message payload);

    void onSendResult(int i, String str, String str2);

    void onSystemMessage(CmdMessage cmdMessage);
}
