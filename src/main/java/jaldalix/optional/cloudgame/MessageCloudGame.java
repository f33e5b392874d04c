/*
 * Implements MessageSdk on the MessageSDK client from com.cloudplay.messagesdk. init gets an
 * instance keyed by package name and app id and decides at once, from isRunningCloud, between
 * onInitSuccess and onNextRuntime. It then installs a handler that forwards incoming messages to
 * the listener. Outgoing text goes out through request, and its delivery result comes back later
 * through sendCallback as onSendResult. getGameExtra answers at once from getConfigInfo, and the
 * room-info and archive calls only log a warning.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.cloudplay.messagesdk.MessageSDK;
import com.cloudplay.messagesdk.entity.MessageInfo;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class MessageCloudGame implements MessageSdk {

    /**
     * Read by PatchProxy.proxy at the start of each method; a non-null result makes the method
     * return at once, with proxy.result where it has a return value.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Null until init, and each method that uses it checks for null first.
     */
    private MessageSDK messageSdk;
    /**
     * Set in init and cleared in destroy; sendCallback reads it, so send results that arrive after
     * destroy are dropped.
     */
    private MessageListener listener;

    private static final String appId = "YOUR_MESSAGE_SDK_APP_ID";

    /**
     * One instance serves every request call. success maps to code 0 and failure to -1, the SDK's
     * message goes in as the mid argument and userId is empty; e.g. onResult(false, "err") becomes
     * onSendResult(-1, "err", "").
     */
    private ResultListener sendCallback = new ResultListener() {
        public static ChangeQuickRedirect changeQuickRedirect;

        @Override
        public void onResult(boolean success, String message) {
            if (PatchProxy.proxy(new Object[]{(byte) (success ? 1 : 0), message}, this, changeQuickRedirect, false, "d78a5ba7836b4394b1cd841ad485131b") != null) {
                return;
            }
            if (listener != null) {
                listener.onSendResult(success ? 0 : -1, message, "");
            }
        }
    };

    @Override
    public void init(Context context, String configId, MessageListener listener) {
        if (PatchProxy.proxy(new Object[]{context, configId, listener}, this, changeQuickRedirect, false, "6d1f5359b22befd2695b7f3493f481e6") != null) {
            return;
        }
        // Context and listener are wrapped for the jaldalix.plugin.cloudgame plugin before use. The
        // message handler below captures wrappedListener directly, so clearing this.listener in
        // destroy() does not affect that handler.
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        final MessageListener wrappedListener = (MessageListener) ZeusTransformUtils.wrapperContextForParams(listener, MessageListener.class, "jaldalix.plugin.cloudgame");
        // The instance is looked up by this app's package name together with appId.
        messageSdk = MessageSDK.getInstance(context.getPackageName(), appId);
        this.listener = wrappedListener;
        // Outside the cloud environment this channel is unusable, so hand over to the next runtime
        if (!messageSdk.isRunningCloud()) {
            if (this.listener != null) {
                this.listener.onNextRuntime();
            }
            // destroy runs after onNextRuntime because it sets listener to null, which would
            // otherwise drop the handover notice.
            destroy();
        } else {
            if (this.listener != null) {
                // Success is reported during init itself, with no wait for a later connection
                // callback.
                this.listener.onInitSuccess();
            }
        }
        messageSdk.setMessageHandler(new MessageHandler() {
            public static ChangeQuickRedirect changeQuickRedirect;

            @Override
            public void onMessage(MessageInfo info) {
                if (PatchProxy.proxy(new Object[]{info}, this, changeQuickRedirect, false, "2dab83b7de2f3ba7a0d10f07d0c5ad26") != null) {
                    return;
                }
                if (wrappedListener != null) {
                    // The configId given to init is passed as the userId argument of onReceive for
                    // every incoming message.
                    wrappedListener.onReceive(configId, new CloudMessage(info.getMid(), info.getPayload()));
                }
            }
        });
    }

    @Override
    public CloudMessage request(String text, String userId, int msgType) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{text, userId, msgType}, this, changeQuickRedirect, false, "85505a48b4844d0280e77596bb05ff69");
        if (proxy != null) return (CloudMessage) proxy.result;
        if (messageSdk != null) {
            // userId and msgType are not used by this call; only the text is sent, and its
            // delivery result arrives later through sendCallback.
            MessageInfo info = messageSdk.sendMessage(text, sendCallback);
            CloudMessage cloudMessage = new CloudMessage();
            cloudMessage.message = info.getPayload();
            // String.valueOf turns whatever getMid returns into text, so an id of 42 becomes "42".
            cloudMessage.mid = String.valueOf(info.getMid());
            return cloudMessage;
        }
        return null;
    }

    @Override
    public boolean send(CloudMessage cloudMessage, String userId, int msgType) {
        return true;
    }

    @Override
    public CmdMessage sendCommand(String command, String text, Callback<String> callback) {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{command, text, callback}, this, changeQuickRedirect, false, "dcc0e8e24f8df4e81c7a2951ce5603fd");
        if (proxy != null) return (CmdMessage) proxy.result;
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        return null;
    }

    @Override
    public void addCmdListener(String command, Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "0d29dca366b8ad5d6d471e17df4d4014") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public void removeCmdListener(String command, Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "28b3893f7df481707184034cfd016032") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
    }

    @Override
    public boolean isReady() {
        PatchProxyResult proxy = PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "cade0d699ca94bf6a3e1331b8a397f72");
        if (proxy != null) return (Boolean) proxy.result;
        // Ready here means running in the cloud environment, as checked in init, rather than any
        // connection state.
        return messageSdk != null ? messageSdk.isRunningCloud() : false;
    }

    @Override
    public void setDebug(boolean enabled) {
        if (PatchProxy.proxy(new Object[]{(byte) (enabled ? 1 : 0)}, this, changeQuickRedirect, false, "58364d7caf36af94b4c63d2a275ab278") != null) {
            return;
        }

        if (messageSdk != null) {
            messageSdk.setDebug(enabled);
        }
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[]{}, this, changeQuickRedirect, false, "52bf09349dbea16c3a97405f2a66c19c") != null) {
            return;
        }
        if (messageSdk != null) {
            // The messageSdk reference is kept after disConnect, so later calls still reach the
            // same instance.
            messageSdk.disConnect();
        }
        listener = null;
    }

    @Override
    public void getGameExtra(Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "4c69781fd7a2e32263f89e8037819e93") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        if (messageSdk != null && callback != null) {
            // The answer comes back at once on the caller's thread, before getGameExtra returns; a
            // null callback skips it.
            callback.receive(messageSdk.getConfigInfo());
        }
    }

    @Override
    public void getRoomInfo(Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "eecef09ff5e180020768f21c33ae0997") != null) {
            return;
        }
        callback = (Callback<String>) ZeusTransformUtils.wrapperContextForParams(callback, Callback.class, "jaldalix.plugin.cloudgame");
        // Only a warning is logged and the callback is never called, so a caller waiting on it
        // gets no reply.
        ByteLog.w("HMY no support to getRoomInfo");
    }

    @Override
    public void setArchiveInfo(String archiveUrl) {
        if (PatchProxy.proxy(new Object[]{archiveUrl}, this, changeQuickRedirect, false, "593eeb69df7af1e024d5debb7e249f90") != null) {
            return;
        }
        // Only a warning is logged, and archiveUrl is not sent anywhere.
        ByteLog.w("HMY no support to setArchiveInfo");
    }

    @Override
    public String getVersion() {
        // A constant tag that tells this channel apart from the one that returns "BTD".
        return "HMY";
    }
}
