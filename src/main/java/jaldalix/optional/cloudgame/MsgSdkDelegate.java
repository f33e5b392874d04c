/*
 * Picks one working message runtime from an ordered list and forwards each MessageSdk call to it.
 * Initialization starts at index 0. A runtime that calls onNextRuntime causes the next index to be
 * tried, and the first one that calls onInitSuccess is stored in proxySdk. Until then proxySdk is
 * null, and the forwarding methods return null or false or do nothing. Listener callbacks from the
 * runtime are relayed to the caller's listener, and every method returns early with the PatchProxy
 * result when that result is non-null.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

import java.util.ArrayList;
import java.util.List;

public class MsgSdkDelegate implements MessageSdk {
    /**
     * Shared by all methods here. Each one runs its own body only while PatchProxy.proxy returns
     * null.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Set only by the onInitSuccess callback inside initRuntime. It is null until then, and every
     * forwarding method checks it before use.
     */
    MessageSdk proxySdk;
    /**
     * Runtimes in trial order, filled once in the constructor. initRuntime walks this list by
     * index.
     */
    List<MessageSdk> runtimes;

    public MsgSdkDelegate() {
        runtimes = new ArrayList<>();
        // Order matters: MessageCloudGame is initialized first, and CloudGameSdkGame only if the
        // first one reports onNextRuntime.
        runtimes.add(new MessageCloudGame());
        runtimes.add(new CloudGameSdkGame());
    }

    // Initializes the runtimes in order; a runtime that reports onNextRuntime hands over to the next one.
    final void initRuntime(int index, Context context, String callId, MessageListener wrapMessageListener) {
        // Trace with the two runtimes: init calls index 0. If runtime 0 reports onNextRuntime,
        // index 1 is initialized. If that one also reports onNextRuntime, index 2 is past the end,
        // so the caller's listener gets onNextRuntime and proxySdk stays null.
        if (PatchProxy.proxy(new Object[]{new Integer(index), context, callId, wrapMessageListener}, this, changeQuickRedirect, false, "b4044f3cec67ff3a71175dc39743832a") != null) {
            return;
        }
        // The context and listener go through ZeusTransformUtils with the plugin name before use.
        // The same wrapping is applied again on each recursive call.
        Context context2 = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");
        MessageListener iMessageListener = (MessageListener) ZeusTransformUtils.wrapperContextForParams(wrapMessageListener, MessageListener.class, "jaldalix.plugin.cloudgame");
        ByteLog.d("MsgSdkDelegate:start init.");
        // While an index remains, that runtime gets a fresh listener for this attempt. The
        // listener captures index, so its callbacks act on the runtime they came from.
        if (index < runtimes.size()) {
            ((MessageSdk) ZeusTransformUtils.preCheckCast(runtimes.get(index), MessageSdk.class, "jaldalix.plugin.cloudgame")).init(context2, callId, new MessageListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onInitSuccess() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9f505c821d67c33f3ee91ba16e1f540f") != null) {
                        return;
                    }
                    // Records the runtime at the captured index as the target of all forwarding
                    // methods, before the caller is told that init succeeded.
                    proxySdk = (MessageSdk) ZeusTransformUtils.wrapperContextForParams((MessageSdk) ZeusTransformUtils.preCheckCast(runtimes.get(index), MessageSdk.class, "jaldalix.plugin.cloudgame"), MessageSdk.class, "jaldalix.plugin.cloudgame");
                    // The caller's listener may be null, so every relay below checks it first.
                    if (iMessageListener != null) {
                        iMessageListener.onInitSuccess();
                    }
                    ByteLog.d("MsgSdkDelegate:onInitSuccess");
                }

                @Override
                public void onNextRuntime() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "4a87b2b45c805cd6ae8ead11b348e1af") != null) {
                        return;
                    }
                    // Moves on to the next runtime by calling initRuntime again with index + 1,
                    // passing the same callId and the rewrapped context and listener.
                    initRuntime(index + 1, (Context) ZeusTransformUtils.wrapperContextForParams(context2, Context.class, "jaldalix.plugin.cloudgame"), callId, (MessageListener) ZeusTransformUtils.wrapperContextForParams(iMessageListener, MessageListener.class, "jaldalix.plugin.cloudgame"));
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (PatchProxy.proxy(new Object[]{new Integer(code), msg}, this, changeQuickRedirect, false, "bc58dd555fa7ffc6ebcbcaa5794db72a") != null) {
                        return;
                    }
                    // A failure is only relayed. It does not try the next runtime and does not
                    // touch proxySdk.
                    if (iMessageListener != null) {
                        iMessageListener.onFailed(code, msg);
                    }
                    ByteLog.d("MsgSdkDelegate:onFailed:code[" + code + "],msg[" + msg + "]");
                }

                @Override
                public void onSendResult(int code, String mid, String userId) {
                    if (PatchProxy.proxy(new Object[]{new Integer(code), mid, userId}, this, changeQuickRedirect, false, "e3214abc2b7f793221891a95c85a10b5") != null) {
                        return;
                    }
                    // Send results, received messages and commands pass through unchanged to the
                    // caller's listener.
                    if (iMessageListener != null) {
                        iMessageListener.onSendResult(code, mid, userId);
                    }
                }

                @Override
                public void onReceive(String userId, CloudMessage message) {
                    if (PatchProxy.proxy(new Object[]{userId, message}, this, changeQuickRedirect, false, "eeff8c19337ddc6ddf07c10acc722a5f") != null) {
                        return;
                    }
                    if (iMessageListener != null) {
                        iMessageListener.onReceive(userId, message);
                    }
                }

                @Override
                public void onCommand(String userId, CloudMessage message) {
                    if (PatchProxy.proxy(new Object[]{userId, message}, this, changeQuickRedirect, false, "790f81564c4b34e0c523afd2c4463a54") != null) {
                        return;
                    }
                    if (iMessageListener != null) {
                        iMessageListener.onCommand(userId, message);
                    }
                }
            });
            // Keeps the no-runtime path below from running once a runtime has been started.
            return;
        }
        // Reached only when the index has passed the last runtime. The caller learns this through
        // its own onNextRuntime.
        if (iMessageListener != null) {
            iMessageListener.onNextRuntime();
        }
        ByteLog.d("MsgSdkDelegate:onNotCloudRuntime");
    }

    @Override
    public void init(Context context, String identifyId, MessageListener messageListener) {
        // Starts the runtime chain at index 0 after wrapping the context and listener for the
        // plugin.
        if (PatchProxy.proxy(new Object[]{context, identifyId, messageListener}, this, changeQuickRedirect, false, "8c2679502ac0b6b0ca9b6883162d3a8e") != null) {
            return;
        }
        initRuntime(0, (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), identifyId, (MessageListener) ZeusTransformUtils.wrapperContextForParams(messageListener, MessageListener.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public CloudMessage request(String text, String userId, int msgType) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{text, userId, new Integer(msgType)}, this, changeQuickRedirect, false, "22cf70ac0fca4f0fdff16c9e4b498b6a");
        if (patchProxyResult != null) {
            return (CloudMessage) patchProxyResult.result;
        }
        // Before any runtime has initialized, this logs a warning and returns null instead of
        // throwing.
        if (proxySdk == null) {
            ByteLog.w("MsgSdkDelegate：mProxySdk is null.");
            return null;
        }
        return proxySdk.request(text, userId, msgType);
    }

    @Override
    public boolean send(CloudMessage cloudMessage, String userId, int msgType) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{cloudMessage, userId, new Integer(msgType)}, this, changeQuickRedirect, false, "d047e009bb1eec523d83aff04e71cb9d");
        if (patchProxyResult != null) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // Here false means there is no active runtime, not a send failure reported by a runtime.
        if (proxySdk == null) {
            ByteLog.w("MsgSdkDelegate：mProxySdk is null.");
            return false;
        }
        return proxySdk.send(cloudMessage, userId, msgType);
    }

    @Override
    public CmdMessage sendCommand(String command, String text, MessageSdk.Callback<String> callback) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{command, text, callback}, this, changeQuickRedirect, false, "0d71f3690aaa9c3c7bce8106cd031b79");
        if (patchProxyResult != null) {
            return (CmdMessage) patchProxyResult.result;
        }
        // The callback is wrapped before the null check, so it is wrapped even when the call is
        // then dropped.
        Callback<String> wrappedCallback = (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame");
        ByteLog.d("sendCommandToSystem: " + command);
        if (proxySdk == null) {
            ByteLog.w("MsgSdkDelegate：mProxySdk is null.");
            return null;
        }
        return proxySdk.sendCommand(command, text, wrappedCallback);
    }

    @Override
    public void addCmdListener(String command, MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "80755faf7f8ae7a497f02c25a2389b33") != null) {
            return;
        }
        MessageSdk.Callback wrappedCallback = (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame");
        ByteLog.d("addReceiveCmdListener: " + command);
        // Before init succeeds, the listener is dropped rather than kept, so a listener added
        // early is never registered with any runtime.
        if (proxySdk != null) {
            proxySdk.addCmdListener(command, wrappedCallback);
        }
    }

    @Override
    public void removeCmdListener(String command, MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "be8aae91d0afb783f0f9c1a7faa0618d") != null) {
            return;
        }
        MessageSdk.Callback wrappedCallback = (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame");
        ByteLog.d("removeReceiveCmdListener: " + command);
        // With no active runtime there is nothing to remove from, and the call does nothing.
        if (proxySdk != null) {
            proxySdk.removeCmdListener(command, wrappedCallback);
        }
    }

    @Override
    public boolean isReady() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "bb22c5f969a4108e47e0e5b0781d6b94");
        if (patchProxyResult != null) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // Reports not ready whenever no runtime is active, without asking any runtime.
        if (proxySdk != null) {
            return proxySdk.isReady();
        }
        return false;
    }

    @Override
    public void setDebug(boolean z) {
        // The flag is boxed as a Byte for PatchProxy, 1 for true and 0 for false.
        if (PatchProxy.proxy(new Object[]{new Byte(z ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "e8017251efab23a0d42da044f365dac2") != null) {
            return;
        }
        if (proxySdk != null) {
            proxySdk.setDebug(z);
        }
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "83c00036b9a974c783c9a1dcecfa54f2") != null) {
            return;
        }
        // proxySdk is not cleared here, so later calls still go to the same runtime.
        if (proxySdk != null) {
            proxySdk.destroy();
        }
    }

    @Override
    public String getVersion() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "948930a67acb013e87b47fe72d3cb0bd");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // Returns null when no runtime is active.
        if (proxySdk != null) {
            return proxySdk.getVersion();
        }
        return null;
    }

    @Override
    public void getGameExtra(MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "dbba8cabcb2d3d8fff6befd7e86a0896") != null) {
            return;
        }
        MessageSdk.Callback wrappedCallback = (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame");
        // Without an active runtime, the callback is never invoked.
        if (proxySdk != null) {
            proxySdk.getGameExtra(wrappedCallback);
        }
    }

    @Override
    public void getRoomInfo(MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "a5beeb444b74bf7c047e4c03f40fa1ab") != null) {
            return;
        }
        MessageSdk.Callback wrappedCallback = (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame");
        if (proxySdk != null) {
            proxySdk.getRoomInfo(wrappedCallback);
        }
    }

    @Override
    public void setArchiveInfo(String archiveUrl) {
        if (PatchProxy.proxy(new Object[]{archiveUrl}, this, changeQuickRedirect, false, "3a3f4bdc3ea598cea726df6874d8719f") != null) {
            return;
        }
        // Ignored until a runtime is active.
        if (proxySdk != null) {
            proxySdk.setArchiveInfo(archiveUrl);
        }
    }
}
