package jaldalix.optional.cloudgame;

/**
 * Connection, message and ack events delivered by CloudGameManager.
 */
public interface CloudGameListener {
    void onConnect();

    void onDisconnect();

    void onFailed(int i, String str);

    void onMessage(String str);

    void onSystemMessage(CmdMessage cmdMessage);

    void onAck(String str);
}
