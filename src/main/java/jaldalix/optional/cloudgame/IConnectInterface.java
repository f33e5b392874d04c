/*
 * Defines a Binder IPC contract for opening and closing a connection: connect sends an app ID,
 * package name, access key and the caller's own binder and gets a binder back, while disconnect
 * sends an app ID one-way. ConnectInterfaceStub reads each transaction in write order and
 * dispatches it. asInterface yields either the local object or a ConnectInterfaceProxy. When
 * transact returns false and a default implementation has been registered, the proxy forwards the
 * call to it. DefaultConnectInterface returns a null binder from connect.
 */
package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public interface IConnectInterface extends IInterface {

    IBinder connect(String appId, String packageName, String accessKey, IBinder clientBinder) throws RemoteException;

    void disconnect(String appId) throws RemoteException;

    abstract class ConnectInterfaceStub extends Binder implements IConnectInterface {
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface";
        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_disconnect = 2;

        /**
         * A null binder gives null, a same-process IConnectInterface is returned directly, and any
         * other binder is wrapped in a new proxy.
         */
        public static IConnectInterface asInterface(IBinder binder) {
            binder = (IBinder) ZeusTransformUtils.wrapperContextForParams(binder, IBinder.class, "jaldalix.plugin.cloudgame");
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
            if (iInterface != null && ZeusTransformUtils.instanceOf(iInterface, IConnectInterface.class)) {
                return (IConnectInterface) ZeusTransformUtils.preCheckCast(iInterface, IConnectInterface.class, "jaldalix.plugin.cloudgame");
            }
            return new ConnectInterfaceProxy(binder);
        }

        /**
         * Codes: TRANSACTION_connect, TRANSACTION_disconnect, and INTERFACE_TRANSACTION, which
         * replies with the descriptor. disconnect writes no reply because the proxy sends it
         * one-way with no reply parcel.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_connect) {
                if (code != TRANSACTION_disconnect) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                disconnect(data.readString());
                return true;
            }
            // Reads app ID, package name, access key, then the client binder, which is the order
            // the proxy writes them.
            data.enforceInterface(DESCRIPTOR);
            IBinder serviceBinder = connect(data.readString(), data.readString(), data.readString(), data.readStrongBinder());
            // The status header must come before the binder, because the proxy calls readException
            // before readStrongBinder.
            reply.writeNoException();
            reply.writeStrongBinder(serviceBinder);
            return true;
        }

        public static boolean setDefaultImpl(IConnectInterface iConnectInterface) {
            iConnectInterface = (IConnectInterface) ZeusTransformUtils.wrapperContextForParams(iConnectInterface, IConnectInterface.class, "jaldalix.plugin.cloudgame");
            // Only the first non-null implementation is stored; the return value tells whether
            // this call stored it.
            if ((ConnectInterfaceProxy.defaultImpl == null) & (iConnectInterface != null)) {
                ConnectInterfaceProxy.defaultImpl = iConnectInterface;
                return true;
            }
            return false;
        }

        public static IConnectInterface getDefaultImpl() {
            return ConnectInterfaceProxy.defaultImpl;
        }

        public ConnectInterfaceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static class ConnectInterfaceProxy implements IConnectInterface {
            /**
             * Static fallback shared by all proxies of this interface.
             */
            public static IConnectInterface defaultImpl;
            private IBinder mRemote;

            ConnectInterfaceProxy(IBinder binder) {
                mRemote = (IBinder) ZeusTransformUtils.wrapperContextForParams(binder,IBinder.class,"jaldalix.plugin.cloudgame");
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public IBinder connect(String appId, String packageName, String accessKey, IBinder clientBinder) throws RemoteException {
                // The wrapped client binder is what gets written and also what the fallback
                // receives.
                clientBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(clientBinder, IBinder.class, "jaldalix.plugin.cloudgame");
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(appId);
                    request.writeString(packageName);
                    request.writeString(accessKey);
                    request.writeStrongBinder(clientBinder);
                    if (mRemote.transact(TRANSACTION_connect, request, reply, 0) || (ConnectInterfaceStub.getDefaultImpl() == null)) {
                        reply.readException();
                        return reply.readStrongBinder();
                    }
                    return ConnectInterfaceStub.getDefaultImpl().connect(appId, packageName, accessKey, clientBinder);
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void disconnect(String appId) throws RemoteException {
                // A one-way call needs only a request parcel, which is recycled in the finally
                // block.
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(appId);
                    // FLAG_ONEWAY returns without waiting, so there is no reply parcel
                    // and no remote exception reaches the caller. The default implementation runs
                    // only if transact returns false.
                    if (!mRemote.transact(TRANSACTION_disconnect, request, null, IBinder.FLAG_ONEWAY) && ConnectInterfaceStub.getDefaultImpl() != null) {
                        ConnectInterfaceStub.getDefaultImpl().disconnect(appId);
                    }
                } finally {
                    request.recycle();
                }
            }
        }
    }

    /**
     * Implementation with no remote effect: connect returns a null binder and disconnect does
     * nothing.
     */
    class DefaultConnectInterface implements IConnectInterface {
        @Override
        public IBinder connect(String appId, String packageName, String accessKey, IBinder clientBinder) {
            clientBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(clientBinder, IBinder.class, "jaldalix.plugin.cloudgame");
            return null;
        }

        @Override
        public void disconnect(String appId) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
