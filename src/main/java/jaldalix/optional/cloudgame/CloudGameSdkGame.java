/*
 * Implements MessageSdk on top of the shared CloudClient instance, which stays null until init
 * sets it. init stores the listener and connects with sdkListener, whose callbacks pass connection
 * results, send results, events and requests on to that listener. Command replies arrive in
 * onSystemMessage keyed by command name. There a one-shot callback from callBackMap is removed and
 * run, then every standing callback in commandListeners for that command runs. Most calls do
 * nothing, or return null or false, until init has set sdk, and destroy clears the listener so
 * later events are dropped.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Channel backed by CloudClient. It counts as ready only after onConnected. One-shot
 * command replies go through callBackMap, and standing subscriptions go through commandListeners.
 */
public class CloudGameSdkGame implements MessageSdk {

    /**
     * Command names passed to sendCmd and used as keys in callBackMap; a reply's cmd must equal
     * one of these for onSystemMessage to find the waiting callback.
     */
    static final String KEY_GET_EXTRA = "get_extra";
    static final String KEY_GET_ROOM_INFO = "get_room_info";
    static final String KEY_SET_ARCHIVE_INFO = "set_archive_info";


    /**
     * Read by PatchProxy.proxy at the start of each method; whenever proxy returns non-null the
     * method returns at once, with proxy.result as its value when it has one.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null until init, and each method below checks it, so calls made before init change nothing
     * except a callback registration.
     */
    private CloudClient sdk;
    /**
     * Set in init and set to null in destroy; each sdkListener callback checks it, so events that
     * arrive after destroy reach no one.
     */
    private MessageListener listener;
    /**
     * Holds one callback per command, so a second request for the same command before its reply
     * replaces the first; e.g. two getRoomInfo calls in a row leave only the second callback,
     * which gets the single reply.
     */
    private Map<String, Callback<String>> callBackMap = new HashMap<>();



    /**
     * Copy-on-write lists let onSystemMessage iterate a command's listeners while addCmdListener
     * or removeCmdListener change that list.
     */
    private ConcurrentHashMap<String, CopyOnWriteArrayList<Callback<String>>> commandListeners = new ConcurrentHashMap<>();

    /**
     * Passed to sdk.connect in init; it is the only path by which CloudClient results reach
     * listener.
     */
    private ClientCallback sdkListener = new ClientCallback() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onConnected() {
            if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "23a5355d3c3532b57fa57fa5eddf4bfd") != null) {
                return;
            }
            if (listener != null) {
                // The only place onInitSuccess is reported; isReady reads sdk.isConnected on its
                // own and does not depend on this call.
                listener.onInitSuccess();
            }
        }

        @Override
        public void onFailed(int code, String msg) {
            if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), msg}, this, changeQuickRedirect, false, "e985f42e83f84be716dcda6c78c5a870") != null) {
                return;
            }
            if (listener != null) {
                // Code 4 means this runtime is unavailable, so hand over to the next one
                if (code == 4) {
                    // onNextRuntime must come before destroy, because destroy sets listener to
                    // null and the handover notice would otherwise be lost.
                    listener.onNextRuntime();
                    CloudGameSdkGame.this.destroy();
                } else {
                    // Every code other than 4 is passed to onFailed unchanged, together with its
                    // message.
                    listener.onFailed(code, msg);
                }
            }
        }

        @Override
        public void onSendResult(int code, String mid, String userId) {
            if (PatchProxy.proxy(new Object[]{Integer.valueOf(code), mid, userId}, this, changeQuickRedirect, false, "e6de5d3f55b0f06509704c29aec8956c") != null) {
                return;
            }
            if (listener != null) {
                listener.onSendResult(code, mid, userId);
            }
        }

        // Acknowledgements are dropped here; no listener method is called for them.
        @Override
        public void onAck(String mid) {

        }

        @Override
        public void onEvent(String userId, Message message) {
            if (PatchProxy.proxy(new Object[]{userId, message}, this, changeQuickRedirect, false, "59a29b5f0717ca7a0abcc36726617277") != null) {
                return;
            }
            if (listener != null) {
                listener.onReceive(userId, new CloudMessage(message.mid, message.text));
            }
        }

        @Override
        public void onRequest(String userId, Message message) {
            if (PatchProxy.proxy(new Object[]{userId, message}, this, changeQuickRedirect, false, "d57f68df28fb66427b8bdb83be360e0e") != null) {
                return;
            }
            if (listener != null) {
                // Requests are wrapped as a CloudMessage just like events, but they are reported
                // through onCommand instead of onReceive.
                listener.onCommand(userId, new CloudMessage(message.mid, message.text));
            }
        }

        @Override
        public void onSystemMessage(CmdMessage cmdMessage) {
            if (PatchProxy.proxy(new Object[]{cmdMessage}, this, changeQuickRedirect, false, "dca2cf1d7144131fe091f04497e37958") != null) {
                return;
            }
            ByteLog.d("receiveCmdMap count: " + commandListeners.size() + ",onCommand: " + cmdMessage.toString());
            // The one-shot callback is removed before it runs, so a later reply with the same cmd
            // does not reach it a second time.
            Callback<String> callback = (Callback<String>) ZeusTransformUtils.preCheckCast(callBackMap.remove(cmdMessage.cmd), Callback.class, "jaldalix.plugin.cloudgame");
            if (callback != null) {
                callback.receive(cmdMessage.text);
            }
            // Standing listeners for the same cmd also get the text after the one-shot callback,
            // so one reply can reach both kinds.
            List<Callback<String>> callbacks = (List<Callback<String>>) ZeusTransformUtils.preCheckCast(commandListeners.get(cmdMessage.cmd), List.class, "jaldalix.plugin.cloudgame");
            if (callbacks != null) {
                for (Object object : callbacks) {
                    Callback<String> stringCallback = (Callback<String>) ZeusTransformUtils.preCheckCast(object, Callback.class, "jaldalix.plugin.cloudgame");
                    if (stringCallback != null) {
                        stringCallback.receive(cmdMessage.text);
                    }
                }
            }
        }
    };

    @Override
    public void init(Context context, String configId, MessageListener listener) {
        if (PatchProxy.proxy(new Object[]{context, configId, listener}, this, changeQuickRedirect, false, "851f31ca2ebfa8a6e26e10e01650e9e6") != null) {
            return;
        }
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        listener = (MessageListener) ZeusTransformUtils.wrapperContextForParams(listener, MessageListener.class, "jaldalix.plugin.cloudgame");
        // CloudClient.getInstance supplies a shared instance, so destroy and setDebug act on that
        // shared client.
        sdk = CloudClient.getInstance();
        this.listener = listener;
        // The third argument is the MD5 hex of the package name, so a given app always sends the
        // same value; the outcome arrives later through sdkListener and not from this call.
        sdk.connect(context, configId, MiscUtils.md5Hex(context.getPackageName()), sdkListener);
    }

    @Override
    public CloudMessage request(String text, String userId, int msgType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{text, userId, msgType}, this, changeQuickRedirect, false, "e4e63f594ef8ef1e288c9565add9c2b2");
        if (proxy != null) return (CloudMessage) proxy.result;

        if (sdk != null) {
            Message message = new Message();
            message.text = (text);
            sdk.sendMessage(message, userId, msgType);
            // The CloudMessage is built from message after sendMessage returns, so it carries
            // whatever mid message holds at that point.
            return new CloudMessage(message.mid, message.text);
        }
        return null;
    }

    @Override
    public boolean send(CloudMessage cloudMessage, String userId, int msgType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{cloudMessage, userId, msgType}, this, changeQuickRedirect, false, "3a75b462390ce2d84121a02e2e0b9e5b");
        if (proxy != null) return (Boolean) proxy.result;

        if (sdk != null) {
            Message message = new Message(cloudMessage.mid, cloudMessage.message);
            sdk.sendMessage(message, userId, msgType);
            // true only means the message was handed to sdk; the delivery result arrives later
            // through onSendResult.
            return true;
        }
        return false;
    }

    @Override
    public CmdMessage sendCommand(String command, String text, Callback<String> callback) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{command, text, callback}, this, changeQuickRedirect, false, "b898434f5f2cfc821441498c6b596e7a");
        if (proxy != null) return (CmdMessage) proxy.result;

        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        // A null callback leaves any earlier one-shot callback for this command in place.
        if (callback != null) {
            // The callback is stored before the command is sent, so even a quick reply in
            // onSystemMessage finds it.
            callBackMap.put(command, callback);
        }
        if (sdk != null) {
            // Returns the client's CmdMessage, or null before init, even though the callback above
            // was still stored.
            return sdk.sendCmd(command, text);
        }
        return null;
    }

    @Override
    public void addCmdListener(String command, Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "cf284e59d6025473d5405c2e70cc34f4") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        // The list is created on the first subscription to a command; removeCmdListener never
        // removes the key, even when the list is empty.
        if (!commandListeners.containsKey(command)) {
            commandListeners.put(command, new CopyOnWriteArrayList<Callback<String>>());
        }
        CopyOnWriteArrayList<Callback<String>> callbacks = (CopyOnWriteArrayList<Callback<String>>) ZeusTransformUtils.preCheckCast(commandListeners.get(command), CopyOnWriteArrayList.class, "jaldalix.plugin.cloudgame");
        if (callbacks != null) {
            // The same callback may be added twice and then runs twice per reply, and
            // CopyOnWriteArrayList.remove takes out only its first occurrence.
            callbacks.add(callback);
        }
    }

    @Override
    public void removeCmdListener(String command, Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "62063730a75fa46bd02f67e991aada94") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        if (!commandListeners.containsKey(command)) {
            // Removing from a command that never had listeners changes nothing.
            return;
        }
        CopyOnWriteArrayList<Callback<String>> callbacks = (CopyOnWriteArrayList<Callback<String>>) ZeusTransformUtils.preCheckCast(commandListeners.get(command), CopyOnWriteArrayList.class, "jaldalix.plugin.cloudgame");
        if (callbacks != null) {
            callbacks.remove(callback);
        }
    }

    @Override
    public boolean isReady() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "61e5b8cf9d917ca3530762f9d04633d6");
        if (proxy != null) return (Boolean) proxy.result;

        // Readiness is read from the client each time rather than tracked by a field here.
        return sdk != null ? sdk.isConnected() : false;
    }

    @Override
    public void setDebug(boolean enabled) {
        if (PatchProxy.proxy(new Object[]{(byte) (enabled ? 1 : 0)}, this, changeQuickRedirect, false, "e26f0579103eae80696571faa99c9d5c") != null) {
            return;
        }
        if (sdk != null) {
            sdk.setDebug(enabled);
        }
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "7d96d04eb886d243f96a2a7d004ce653") != null) {
            return;
        }
        if (sdk != null) {
            // The sdk reference is kept after the client is destroyed, so later calls still go to
            // that same instance.
            sdk.destroy();
        }
        listener = null;
    }

    @Override
    public void getGameExtra(Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "4e7e8ba604e16356f6f29d90abd37095") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        // The reply comes back through onSystemMessage under get_extra, which removes this
        // callback and runs it with the reply text.
        callBackMap.put(KEY_GET_EXTRA, callback);
        if (sdk != null) {
            // The request carries an empty payload; only the command name matters for the reply.
            sdk.sendCmd(KEY_GET_EXTRA, "");
        }
    }

    @Override
    public void getRoomInfo(Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "3a416aa8693a183f3f1acf68711a99df") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        // This registers a one-shot callback for the get_room_info reply and then requests it.
        callBackMap.put(KEY_GET_ROOM_INFO, callback);
        if (sdk != null) {
            sdk.sendCmd(KEY_GET_ROOM_INFO, "");
        }
    }

    @Override
    public void setArchiveInfo(String archiveUrl) {
        if (PatchProxy.proxy(new Object[]{archiveUrl}, this, changeQuickRedirect, false, "462e68744d298024a9c567fdd0a63370") != null) {
            return;
        }
        if (sdk != null) {
            // The payload is a one-field JSON object; e.g. archiveUrl "x" gives
            // {"archive_url":"x"}, and if put threw, "{}" would be sent instead.
            JSONObject jsonObject = new JSONObject();
            try {
                jsonObject.put("archive_url", archiveUrl);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            // No callback is stored for this command, so any reply reaches only standing listeners
            // added for set_archive_info.
            sdk.sendCmd(KEY_SET_ARCHIVE_INFO, jsonObject.toString());
        }
    }

    @Override
    public String getVersion() {
        // A constant tag that tells this channel apart from the one that returns "HMY".
        return "BTD";
    }
}
