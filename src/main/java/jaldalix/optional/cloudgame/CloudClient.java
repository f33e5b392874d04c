/*
 * Process-wide singleton that wraps one CloudMessageClient. connect builds the client. Every other
 * method passes its call on to that client, and if connect has not run it returns false, null or
 * 0, or does nothing. Context and callback arguments are passed through ZeusTransformUtils before
 * they are handed on. destroy tears down the current client but keeps the reference to it, so
 * later calls still reach that client until connect replaces it.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public class CloudClient {
    /**
     * Created when the class loads, so getInstance returns the same object every time.
     */
    private static CloudClient INSTANCE = new CloudClient();
    private CloudMessageClient connection;

    public static final CloudClient getInstance() {
        return INSTANCE;
    }

    private CloudClient() {
    }

    /**
     * Each call destroys the previous CloudMessageClient and builds a new one. The listener is set
     * before connect so it is already in place when connecting starts.
     */
    public void connect(Context context, String appId, String accessKey, ClientCallback clientCallback) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        clientCallback = (ClientCallback) ZeusTransformUtils.wrapperContextForParams(clientCallback, ClientCallback.class, "jaldalix.plugin.cloudgame");
        if (this.connection != null) {
            this.connection.destroy();
        }
        // Each new connection gets its own fresh CloudGameManager.
        this.connection = new CloudMessageClient(context, new CloudGameManager(), appId, accessKey);
        this.connection.setListener(clientCallback);
        this.connection.connect();
    }

    public boolean isConnected() {
        // The field is copied to a local so that the null check and the call use the same client,
        // even if connect swaps the client in between.
        CloudMessageClient client = this.connection;
        if (client != null) {
            return client.isConnected();
        }
        return false;
    }

    public boolean sendMessage(Message message, String userId, int type) {
        CloudMessageClient client = this.connection;
        if (client == null) {
            return false;
        }
        // A true result only means a client existed to take the message; the outcome of the send
        // itself is not reported.
        client.sendMessage(message, userId, type);
        return true;
    }

    public CmdMessage sendCmd(String action, String content) {
        if (this.connection == null) {
            return null;
        }
        // The returned command carries the random mid and the current time set by Message's no-arg
        // constructor; its empty text is then replaced by content.
        CmdMessage cmd = new CmdMessage(action);
        cmd.text = content;
        this.connection.sendSystemMessage(cmd);
        return cmd;
    }

    public String getStringAt(int index) {
        CloudMessageClient client = this.connection;
        if (client != null) {
            // Returns null when connect has not run.
            return client.getConnectionInfo(index);
        }
        return null;
    }

    /**
     * Returns 0 when connect has not run; otherwise it returns whatever
     * CloudMessageClient.sendBytes returns.
     */
    public int sendBytes(String routePath, byte[] data, int off, int len) {
        CloudMessageClient client = this.connection;
        if (client != null) {
            return client.sendBytes(routePath, data, off, len);
        }
        return 0;
    }

    public void registerCallback(String key, DataListener dataListener) {
        dataListener = (DataListener) ZeusTransformUtils.wrapperContextForParams(dataListener, DataListener.class, "jaldalix.plugin.cloudgame");
        CloudMessageClient client = this.connection;
        // Without a client the registration is dropped rather than queued, so this must be called
        // after connect.
        if (client != null) {
            client.registerStreamListener(key, dataListener);
        }
    }

    public void unregisterCallback(String key) {
        CloudMessageClient client = this.connection;
        if (client != null) {
            client.removeChannel(key);
        }
    }

    public void destroy() {
        CloudMessageClient client = this.connection;
        if (client != null) {
            client.destroy();
        }
    }

    /**
     * This changes the shared ByteLog switch for all callers, not only for this client.
     */
    public void setDebug(boolean enable) {
        ByteLog.setDebug(enable);
    }
}
