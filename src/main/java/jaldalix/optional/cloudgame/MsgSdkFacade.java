/*
 * Provides a single process-wide MessageSdk entry point that owns one MsgSdkDelegate and forwards
 * every call to it. Context, listener and callback arguments are first wrapped with
 * ZeusTransformUtils under the plugin name. Callers get the object from getInstance and call init
 * before anything else. The other methods only reach a runtime after onInitSuccess, because until
 * then the delegate returns null or false or does nothing. Each method returns the PatchProxy
 * result early when that result is non-null.
 */
package jaldalix.optional.cloudgame;

import android.content.Context;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public class MsgSdkFacade implements MessageSdk {
    public static ChangeQuickRedirect changeQuickRedirect;
    /**
     * Declared volatile so the double-checked locking in getInstance hands other threads a fully
     * built object.
     */
    private static volatile MsgSdkFacade instance;

    public static MsgSdkFacade getInstance() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], null, changeQuickRedirect, true, "1911a8ad01894666dfeda8afe9425c87");
        if (patchProxyResult != null) {
            return (MsgSdkFacade) patchProxyResult.result;
        }
        // The outer check skips the lock once the instance exists. The inner check, under the
        // class lock, stops two threads that both saw null from building two instances.
        if (instance == null) {
            synchronized (MsgSdkFacade.class) {
                if (instance == null) {
                    instance = new MsgSdkFacade();
                }
            }
        }
        return instance;
    }

    /**
     * Created together with the facade, so the runtime list is built once, and all callers share
     * the delegate that holds the active runtime.
     */
    private MsgSdkDelegate delegate = new MsgSdkDelegate();

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private MsgSdkFacade() {
    }

    @Override
    public void init(Context context, String identifyId, MessageListener messageListener) {
        if (PatchProxy.proxy(new Object[]{context, identifyId, messageListener}, this, changeQuickRedirect, false, "d8a4321ba5fd36fc896b8308a7ce13a5") != null) {
            return;
        }
        // The context and listener are wrapped here and wrapped again inside the delegate before
        // reaching a runtime.
        delegate.init((Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame"), identifyId, (MessageListener) ZeusTransformUtils.wrapperContextForParams(messageListener, MessageListener.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public CloudMessage request(String text, String userId, int msgType) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{text, userId, new Integer(msgType)}, this, changeQuickRedirect, false, "44f38414f0958bb763cb9501603669f9");
        if (patchProxyResult != null) {
            return (CloudMessage) patchProxyResult.result;
        }
        // Returns null while no runtime has initialized.
        return delegate.request(text, userId, msgType);
    }

    @Override
    public boolean send(CloudMessage cloudMessage, String userId, int msgType) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{cloudMessage, userId, new Integer(msgType)}, this, changeQuickRedirect, false, "6abb8649b23d0c818c679ae8b31c42c4");
        if (patchProxyResult != null) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // Returns false while no runtime has initialized.
        return delegate.send(cloudMessage, userId, msgType);
    }

    @Override
    public CmdMessage sendCommand(String command, String text, MessageSdk.Callback<String> callback) {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[]{command, text, callback}, this, changeQuickRedirect, false, "3d9194336affe92a158b2859fb4c9001");
        if (patchProxyResult != null) {
            return (CmdMessage) patchProxyResult.result;
        }
        // The callback is wrapped here and again in the delegate. The delegate returns null when
        // no runtime is active.
        return delegate.sendCommand(command, text, (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void addCmdListener(String command, MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "34b01f7a6242f6e5adee50ae6c7d09d2") != null) {
            return;
        }
        // Registration is lost if it happens before init succeeds, because the delegate drops it
        // then.
        delegate.addCmdListener(command, (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void removeCmdListener(String command, MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{command, callback}, this, changeQuickRedirect, false, "02794c73bfd8222fdf5b4a9106242865") != null) {
            return;
        }
        delegate.removeCmdListener(command, (MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public boolean isReady() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "9976a8d47bc622d339a32bdf19ad8cef");
        if (patchProxyResult != null) {
            return ((Boolean) patchProxyResult.result).booleanValue();
        }
        // Returns false until a runtime has reported onInitSuccess.
        return delegate.isReady();
    }

    @Override
    public void setDebug(boolean z) {
        if (PatchProxy.proxy(new Object[]{new Byte(z ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, "b85abce7a82459d4685f51d61c5ea056") != null) {
            return;
        }
        delegate.setDebug(z);
    }

    @Override
    public void destroy() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "2a34d22815f58136b26942de927e93f3") != null) {
            return;
        }
        // The facade keeps its delegate after destroy, so getInstance keeps returning the same
        // object, still bound to the same runtime.
        delegate.destroy();
    }

    @Override
    public String getVersion() {
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, "6aed391d06911b271f9929813ef92c83");
        if (patchProxyResult != null) {
            return (String) patchProxyResult.result;
        }
        // Returns null while no runtime is active.
        return delegate.getVersion();
    }

    @Override
    public void getGameExtra(MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "fb08fb5dad8bdb6e01229a4af0807d75") != null) {
            return;
        }
        // The callback only fires when a runtime is active.
        delegate.getGameExtra((MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void getRoomInfo(MessageSdk.Callback<String> callback) {
        if (PatchProxy.proxy(new Object[]{callback}, this, changeQuickRedirect, false, "424490e1bedd96ba98a3db778932a7c2") != null) {
            return;
        }
        delegate.getRoomInfo((MessageSdk.Callback) ZeusTransformUtils.wrapperContextForParams(callback, MessageSdk.Callback.class, "jaldalix.plugin.cloudgame"));
    }

    @Override
    public void setArchiveInfo(String archiveUrl) {
        if (PatchProxy.proxy(new Object[]{archiveUrl}, this, changeQuickRedirect, false, "2371e2743391abb385ba3c8ae01f73da") != null) {
            return;
        }
        // Does nothing until a runtime is active.
        delegate.setArchiveInfo(archiveUrl);
    }
}
