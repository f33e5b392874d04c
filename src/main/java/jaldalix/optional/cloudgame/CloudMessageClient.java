/*
 * Turns a CloudGameApi connection into a messaging client. Outgoing messages are wrapped in
 * envelopes addressed to a user and sent to the client or system target, and envelopes whose send
 * returns a nonzero code are kept for the next reconnect. Incoming traffic arrives through
 * connectionCallback, where text messages are parsed and acknowledged, and is posted to a
 * main-thread handler that calls the ClientCallback listener. A disconnect, or failure code 3,
 * calls connect() again unless destroy() has run. The first successful connect reports
 * onConnected, and each later one resends the pending envelopes.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class CloudMessageClient {

    /**
     * Message.what codes that route posts from connectionCallback to the matching listener method.
     */
    private static final int MSG_MESSAGE = 1;
    private static final int MSG_ACK = 2;
    private static final int MSG_SYSTEM = 3;

    private final Context mContext;
    private final CloudGameListener connectionCallback;
    private CloudGameApi connection;
    private String appId;
    private final String accessKey;
    private ClientCallback listener;
    /**
     * Holds envelopes whose send returned a nonzero code, each with the target user the caller
     * gave (null means the default user). Failed sends add to it from the caller's thread while a
     * reconnect drains it, so it is synchronized.
     */
    private Map<MessageInfo<?>, String> pendingMessages = Collections.synchronizedMap(new HashMap<>());
    /**
     * connected turns true on each onConnect and false only on failure code 1; firstConnectDone
     * tells the first connect apart from reconnects; destroyed stops reconnecting.
     */
    private boolean connected;
    private boolean firstConnectDone;
    private boolean destroyed;
    /**
     * Bound to the main looper, so onEvent, onSendResult, onRequest, onAck and onSystemMessage
     * reach the listener on the main thread, whatever thread the connection calls back on.
     */
    private Handler mHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case MSG_MESSAGE:
                    CloudMessageClient.this.dispatchMessage((MessageInfo<?>) msg.obj);
                    break;
                case MSG_ACK:

                    if (listener != null) {
                        listener.onAck((String) msg.obj);
                    }
                    break;
                case MSG_SYSTEM:
                    if (listener != null) {
                        listener.onSystemMessage((CmdMessage) msg.obj);
                    }

                default:
                    break;
            }
        }
    };

    {
        // An instance initializer runs before the constructor body, so connectionCallback is
        // already set when the constructor passes it to connection.setCallback.
        connectionCallback = new CloudGameListener() {
            @Override
            public void onConnect() {
                connected = true;
                // Only the first connect reaches the listener; a later onConnect is a reconnect
                // and resends what failed before.
                if (!firstConnectDone) {
                    firstConnectDone = true;
                    if (listener != null) {
                        listener.onConnected();
                    }
                } else {
                    ByteLog.w("reconnect succcess, pendingSize=" + pendingMessages.size());
                    Map<MessageInfo<?>, String> tmpMap;
                    // Copy and clear under the map's lock, then resend from the copy: a resend
                    // that fails again puts its new envelope into the live map, which must not be
                    // the map being iterated.
                    synchronized (pendingMessages) {
                        tmpMap = new HashMap<>(pendingMessages);
                        pendingMessages.clear();
                    }
                    // A resend that fails again is queued once more by sendMessage or
                    // sendSystemMessageTo, so it waits for the next reconnect.
                    for (Map.Entry<MessageInfo<?>, String> entry : tmpMap.entrySet()) {
                        try {
                            MessageInfo<?> msg = entry.getKey();
                            Object innerMsg = msg.getMessage();
                            String targetUserId = entry.getValue();
                            if (innerMsg instanceof CmdMessage) {
                                sendSystemMessageTo((CmdMessage) innerMsg, targetUserId);
                            } else if (innerMsg instanceof Message) {
                                sendMessage((Message) innerMsg, targetUserId, msg.getType());
                            }
                        } catch (Exception e) {
                            ByteLog.w("send Pending fail " + Log.getStackTraceString(e));
                        }
                    }

                }

            }

            @Override
            public void onDisconnect() {
                reconnectIfNeeded();
            }

            @Override
            public void onFailed(int code, String reason) {
                switch (code) {
                    // Code 1 marks the client disconnected and is reported as code 4 with its own
                    // reason; code 3 reconnects without telling the listener; other codes pass
                    // through unchanged.
                    case 1: {
                        connected = false;
                        if (listener != null) {
                            listener.onFailed(4, "Not in cloud Runtime.");
                        }
                    }
                    break;
                    case 3:
                        reconnectIfNeeded();
                        break;
                    default:
                        if (listener != null) {
                            listener.onFailed(code, reason);
                        }
                        break;
                }

            }

            @Override
            public void onMessage(String txt) {
                MessageInfo<Message> msg = null;
                try {
                    // A hand-built generic type, so the JSON parser fills MessageInfo with a
                    // Message rather than an untyped message.
                    Type type = new ParameterizedType() {
                        @Override
                        public Type[] getActualTypeArguments() {
                            return new Type[]{Message.class};
                        }

                        @Override
                        public Type getRawType() {
                            return MessageInfo.class;
                        }

                        @Override
                        public Type getOwnerType() {
                            return null;
                        }
                    };
                    msg = (MessageInfo<Message>) JsonUtils.fromJson(txt, type);
                } catch (Exception e) {
                    e.printStackTrace();
                    if (listener != null) {
                        listener.onFailed(7, "formating string:" + txt);
                    }
                }
                if (msg != null) {
                    // text messages are acknowledged right away
                    if (msg.getType() == MessageInfo.TYPE_TEXT) {
                        // The ack goes out on the callback thread, before the message is posted to
                        // the handler.
                        sendAck(msg.getMessage(), msg.userId);
                    }
                    android.os.Message tmp = android.os.Message.obtain();
                    tmp.what = MSG_MESSAGE;
                    tmp.obj = msg;
                    mHandler.sendMessage(tmp);
                }
            }

            @Override
            public void onAck(String idAck) {
                // Acks and system messages are only passed on to the main-thread handler.
                android.os.Message tmp = android.os.Message.obtain();
                tmp.what = MSG_ACK;
                tmp.obj = idAck;
                mHandler.sendMessage(tmp);
            }

            @Override
            public void onSystemMessage(CmdMessage message) {
                android.os.Message tmp = android.os.Message.obtain();
                tmp.what = MSG_SYSTEM;
                tmp.obj = message;
                mHandler.sendMessage(tmp);

            }
        };
    }

    /**
     * Routes by envelope type: text goes to onEvent, type 1 (the type sendAck builds, carrying an
     * ack id) to onSendResult with result 0, type 3 to onRequest; any other type is dropped.
     */
    private void dispatchMessage(MessageInfo<?> msg) {
        if (msg == null) {
            ByteLog.w("msginfo is null.");
            return;
        }
        switch (msg.getType()) {
            case MessageInfo.TYPE_TEXT:
                ByteLog.w("onMessage.type:TYPE_TEXT, onMessage:" + msg);
                if (listener != null) {
                    listener.onEvent(msg.getUserId(), (Message) msg.getMessage());
                }
                break;
            case 1:
                ByteLog.w("onMessage.type:TYPE_ACK, onMessage:" + msg);
                if (listener != null) {
                    listener.onSendResult(0, msg.getAckId(), msg.getUserId());
                }
                break;
            case 3:
                if (listener != null) {
                    listener.onRequest(msg.getUserId(), (Message) msg.getMessage());
                }
                break;
        }
    }

    /**
     * Answers a received text message with a type 1 envelope holding its mid as ack id, addressed
     * to the sender's user id or appId when that is null; the send code is not checked, so a
     * failed ack is never queued.
     */
    private void sendAck(Message msg, String targetUserId) {
        MessageInfo<Message> envelope = new MessageInfo<>(1);
        envelope.setUserId(targetUserId != null ? targetUserId : appId);
        envelope.setAckId(msg.mid);
        connection.send(CloudGameConstants.MessageTarget.CLIENT, envelope);
    }



    /**
     * Serves both disconnects and failure code 3; after destroy() it does nothing.
     */
    private void reconnectIfNeeded() {
        ByteLog.w("call reconnect: mdestory=" + destroyed);
        if (!destroyed) {
            connect();
        }

    }

    public CloudMessageClient(Context context, CloudGameApi connection, String appId, String accessKey) {
        // The stored context is the application context rather than the one passed in.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        connection = (CloudGameApi) ZeusTransformUtils.wrapperContextForParams(connection, CloudGameApi.class, "jaldalix.plugin.cloudgame");
        context = (Context) ZeusTransformUtils.wrapperContext(context.getApplicationContext(), "jaldalix.plugin.cloudgame");
        mContext = (Context) ZeusTransformUtils.wrapperContext(context, "jaldalix.plugin.cloudgame");
        this.connection = connection;
        this.appId = appId;
        // Registered before any connect(), so the first onConnect already reaches this client.
        this.connection.setCallback(connectionCallback);
        this.accessKey = accessKey;

    }


    public void connect() {
        // Also the reconnect path: each call initializes the connection again with the same
        // context, key and app id.
        connection.init(mContext, accessKey, appId);
    }


    public void setListener(ClientCallback listener) {
        this.listener = (ClientCallback) ZeusTransformUtils.wrapperContextForParams(listener, ClientCallback.class, "jaldalix.plugin.cloudgame");
    }

    /*发送消息给指定的第三方用户*/
    public void sendMessage(Message msg, String targetUserId, int msgType) {
        // A null target falls back to this client's app id. The caller's original target is what
        // gets queued, so a resend resolves it the same way.
        MessageInfo<Message> envelope = new MessageInfo<>(msgType);
        envelope.setUserId(targetUserId != null ? targetUserId : appId);
        envelope.setMessage(msg);
        // On a nonzero code a type 3 envelope is dropped, while any other type waits in
        // pendingMessages for the next reconnect.
        int code = connection.send(CloudGameConstants.MessageTarget.CLIENT, envelope);
        if (code != 0) {
            if (msgType != 3) {
                pendingMessages.put(envelope, targetUserId);
            }
        }


    }

    /*发送系统消息给默认的第三方用户*/
    public void sendSystemMessage(CmdMessage msg) {
        sendSystemMessageTo(msg, null);
    }

    /*发送系统消息给指定的第三方用户*/
    public void sendSystemMessageTo(CmdMessage msg, String targetUserId) {
        MessageInfo<CmdMessage> envelope = new MessageInfo<>(2);
        envelope.setUserId(targetUserId != null ? targetUserId : appId);
        envelope.setMessage(msg);
        // System messages go to the SYSTEM target as type 2 envelopes; a failed one is queued with
        // the caller's target.
        int code = connection.send(CloudGameConstants.MessageTarget.SYSTEM, envelope);
        if (code != 0) {
            pendingMessages.put(envelope, targetUserId);
        }

    }

    public String getConnectionInfo(int type) {
        return connection.getStringValue(type);
    }

    /**
     * Returns the connection's code as is; a failed byte send is not queued.
     */
    public int sendBytes(String channel, byte[] value, int offset, int length) {
        return connection.sendData(channel, value, offset, length);
    }

    /*删除关闭本地的channel*/
    public void removeChannel(String channel) {
        connection.closeChannel(channel);
    }

    /*调用该接口获取二进制流数据*/
    public void registerStreamListener(String channel, DataListener listener) {
        listener = (DataListener) ZeusTransformUtils.wrapperContextForParams(listener, DataListener.class, "jaldalix.plugin.cloudgame");
        connection.registerChannel(channel, listener);

    }


    /**
     * 标记为已销毁，释放连接并清空待发送的消息
     **/
    public void destroy() {
        // Set first, so an onDisconnect or code 3 failure arriving during or after teardown does
        // not reconnect.
        destroyed = true;
        connection.destroy(mContext);
        pendingMessages.clear();
    }

    public boolean isConnected() {
        // Reflects the last onConnect or code 1 failure; a disconnect alone does not change it.
        return connected;
    }

}
