/*
 * Connects the host app to an external messaging service over Android binder IPC. init records the
 * package name, accessKey and appId, then binds the one service that answers a fixed intent
 * action. When it connects, the service's connect call checks those values and returns a binder
 * that IpcClient uses for all later traffic. Outgoing messages are turned into JSON and sent as
 * GAME, and incoming ones are routed by sender label to the CloudGameListener. setCallback must
 * come before init for early failures to be reported, and destroy undoes the setup.
 */
package jaldalix.optional.cloudgame;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.IBinder;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

import jaldalix.optional.cloudgame.CloudGameConstants.MessageTarget;

import java.util.List;

public class CloudGameManager implements CloudGameApi {

    private String accessKey;
    private String appId;
    private CloudGameListener callback;
    /**
     * Kept only so destroy can call disconnect; it is set on every service connection, even one
     * whose verification then fails.
     */
    private IConnectInterface verifier;
    private String mPackageName;
    private ServiceConnection serviceConnection = new ServiceConnection() {
        // Runs on each connection to the bound service. onConnect is reported only after the
        // service returns a non-null binder; a null one reports code 5, and a RemoteException is
        // printed with no callback at all.
        @Override
        public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
            iBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder, IBinder.class, "jaldalix.plugin.cloudgame");

            ByteLog.w("onServiceConnected");
            IConnectInterface connectInterface = IConnectInterface.ConnectInterfaceStub.
                    asInterface(iBinder);
            verifier = (IConnectInterface) ZeusTransformUtils.wrapperContextForParams(connectInterface, IConnectInterface.class, "jaldalix.plugin.cloudgame");

            try {
                // IpcClient's binder goes out in connect and the binder that comes back is stored
                // in IpcClient, so IpcClient holds both ends of the link.
                IBinder clientBinder = ipcClient.getClientBinder();
                IBinder serviceBinder = connectInterface.connect(appId, mPackageName, accessKey, clientBinder);
                if (serviceBinder == null) {
                    if (callback != null) {
                        callback.onFailed(5, "Verified failed, check the accessKey");
                    }
                    return;
                }
                ipcClient.setRemoteBinder(serviceBinder);
            } catch (RemoteException e) {
                e.printStackTrace();
                return;
            }
            if (callback != null) {
                callback.onConnect();
            }
        }

        // Reports loss of the connection; the remote binder already stored in IpcClient is not
        // touched here.
        @Override
        public void onServiceDisconnected(ComponentName componentName) {
            ByteLog.w("onServiceDisconnected thread:" + Thread.currentThread());

            if (callback != null) {
                callback.onDisconnect();
            }
        }
    };
    /**
     * Declared after serviceConnection without trouble: the anonymous connection reads ipcClient
     * only when Android calls it, after construction has finished.
     */
    private final IpcClient ipcClient = new IpcClient();
    /**
     * Never reassigned here, so every send is labelled GAME as its sender.
     */
    private MessageTarget senderType = MessageTarget.GAME;

    /**
     * Routes IpcClient events to whatever listener is set when each event arrives; with no
     * listener set, events are dropped.
     */
    public CloudGameManager() {
        ipcClient.setCallback(new IpcClient.IpcCallback() {
            @Override
            public void onFailed(int code, String msg) {
                if (callback != null) {
                    callback.onFailed(code, msg);
                }
            }

            // The to label is ignored. A CLIENT sender passes the raw body on as JSON; SYSTEM is
            // parsed into a CmdMessage and dropped if parsing yields null; GAME or an unknown
            // label (fromLabel gives null) is dropped.
            @Override
            public void onReceive(String from, String to, String body) {
                if (callback != null) {
                    MessageTarget fromLabel = MessageTarget.fromLabel(from);
                    if (fromLabel == MessageTarget.CLIENT) {
                        callback.onMessage(body);
                    } else if (fromLabel == MessageTarget.SYSTEM) {
                        CmdMessage cmdMessage = (CmdMessage) ZeusTransformUtils.preCheckCast(JsonUtils.fromJson(body, CmdMessage.class), CmdMessage.class, "jaldalix.plugin.cloudgame");

                        if (cmdMessage != null) {
                            callback.onSystemMessage(cmdMessage);
                        }
                    }
                }
            }

            @Override
            public void onAck(String id) {
                if (callback != null) {
                    callback.onAck(id);
                }
            }
        });
    }

    /**
     * Call setCallback first, or a "service not found"
     * failure (code 1) is not reported.
     */
    @Override
    public void init(Context context, String accessKey, String appId) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");

        // Stored before binding because onServiceConnected reads all three when the connection
        // arrives.
        this.mPackageName = context.getPackageName();
        this.accessKey = accessKey;
        this.appId = appId;
        if (!bindService(context) &&
                callback != null) {
            callback.onFailed(1, "service not found");
        }
    }

    /**
     * Returns true only if exactly one service answers the action and the bind call succeeds; any
     * exception counts as failure.
     */
    private boolean bindService(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");

        try {
            PackageManager packageManager = context.getPackageManager();
            Intent intent = new Intent("com.bytedance.cloudplay.message.bytemsgsservice");
            List<ResolveInfo> queryIntentServices = packageManager.queryIntentServices(intent, 0);
            // Zero matches means no service is installed; more than one is refused rather than
            // picking one.
            if (queryIntentServices.size() != 1) {
                return false;
            }
            ResolveInfo resolveInfo = (ResolveInfo) ZeusTransformUtils.preCheckCast(queryIntentServices.get(0), ResolveInfo.class, "jaldalix.plugin.cloudgame");
            intent.setComponent(new ComponentName(resolveInfo.serviceInfo.packageName, resolveInfo.serviceInfo.name));
            // BIND_AUTO_CREATE creates the service if it is not running.
            return ZeusTransformUtils.bindService(context, intent, serviceConnection, Context.BIND_AUTO_CREATE, "jaldalix.plugin.cloudgame");
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns whatever IpcClient.send reports; the whole MessageInfo, not just its payload,
     * becomes the JSON body.
     */
    @Override
    public int send(MessageTarget target, MessageInfo<? extends Message> message) {
        ByteLog.w("send:" + message);
        return this.ipcClient.send(senderType, target, JsonUtils.toJson(message));
    }

    @Override
    public void setCallback(CloudGameListener cloudGameListener) {
        cloudGameListener = (CloudGameListener) ZeusTransformUtils.wrapperContextForParams(cloudGameListener, CloudGameListener.class, "jaldalix.plugin.cloudgame");

        callback = cloudGameListener;
    }

    /**
     * Teardown order: local IPC first, then a disconnect for appId if a connection was ever made,
     * then unbind; failures in the last two are only logged.
     */
    @Override
    public void destroy(Context context) {
        context = (Context) ZeusTransformUtils.wrapperContextForParams(context, Context.class, "jaldalix.plugin.cloudgame");

        ipcClient.destroy();
        if (verifier != null) {
            try {
                verifier.disconnect(appId);
            } catch (RemoteException e) {
                ByteLog.w(e.getMessage());
            }
        }
        try {
            // unbindService does not trigger onServiceDisconnected, so no onDisconnect is reported
            // here.
            ZeusTransformUtils.unbindService(context, serviceConnection, "jaldalix.plugin.cloudgame");
        } catch (Exception e2) {
            ByteLog.w(e2.getMessage());
        }
        // Cleared last so any callback arriving afterwards finds no listener and is ignored.
        callback = null;
    }

    @Override
    public String getStringValue(int index) {
        return ipcClient.getStringValue(index);
    }

    @Override
    public int sendData(String channel, byte[] data, int offset, int length) {
        return this.ipcClient.sendData(channel, data, offset, length);
    }

    @Override
    public void closeChannel(String channel) {
        ipcClient.closeChannel(channel, false);
    }

    @Override
    public void registerChannel(String channel, DataListener listener) {
        listener = (DataListener) ZeusTransformUtils.wrapperContextForParams(listener, DataListener.class, "jaldalix.plugin.cloudgame");

        ipcClient.registerChannel(channel, listener);
    }
}
