/*
 * Defines the operations of a message runtime. These cover init with a listener, requesting and
 * sending messages, sending commands and registering command listeners, and querying game extra
 * data and room info through a single-method Callback. MsgSdkDelegate and MsgSdkFacade both
 * implement it, and the delegate also uses it as the type of each runtime it tries.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

public interface MessageSdk {

    /**
     * One-method sink for asynchronous results, such as the String answers to commands, game extra
     * data and room info.
     */
    interface Callback<T> {

        void receive(T data);
    }

    void init(Context context, String identifyId, MessageListener messageListener);

    CloudMessage request(String text, String userId, int msgType);

    boolean send(CloudMessage message, String userId, int msgType);

    CmdMessage sendCommand(String command, String text, Callback<String> callback);

    void getGameExtra(Callback<String> callback);

    void addCmdListener(String command, Callback<String> callback);

    void removeCmdListener(String command, Callback<String> callback);

    void getRoomInfo(Callback<String> callback);

    void setArchiveInfo(String archiveUrl);

    String getVersion();

    boolean isReady();

    void setDebug(boolean debug);

    void destroy();
}
