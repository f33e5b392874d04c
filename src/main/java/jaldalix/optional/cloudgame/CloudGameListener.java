/*
 * Listener to which CloudGameManager forwards connection, failure, client message JSON, system
 * command and ack events.
 */
package jaldalix.optional.cloudgame;

public interface CloudGameListener {
    void onConnect();

    void onDisconnect();

    void onFailed(int code, String msg);

    void onMessage(String json);

    void onSystemMessage(CmdMessage cmdMessage);

    void onAck(String ackId);
}
