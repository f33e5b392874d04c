package jaldalix.optional.cloudgame;

import android.content.Context;

/**
 * Implemented by each runtime and by the delegate that picks one. Init reports its outcome only
 * through the listener, never through a return value.
 */
public interface MessageSdk {

    interface Callback<T> {

        void receive(T data);
    }

    void init(Context context, String callId, MessageListener messageListener);

    CloudMessage request(String method, String msg, int timeout);

    boolean send(CloudMessage message, String method, int timeout);

    CmdMessage sendCommand(String method, String msg, Callback<String> callback);

    void getGameExtra(Callback<String> callback);

    void addCmdListener(String method, Callback<String> callback);

    void removeCmdListener(String method, Callback<String> callback);

    void getRoomInfo(Callback<String> callback);

    void setArchiveInfo(String archiveUrl);

    String getVersion();

    boolean isReady();

    void setDebug(boolean debug);

    void destroy();
}
