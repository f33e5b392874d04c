package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Binder interface named by DESCRIPTOR. connect hands a binder to the remote side and gets a
 * binder back.
 */
public interface IConnectInterface extends IInterface {

    IBinder connect(String think, String roomId, String connectTicket, IBinder binder) throws RemoteException;

    void disconnect(String ticket) throws RemoteException;

    abstract class ConnectInterfaceStub extends Binder implements IConnectInterface {
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface";
        static final int TRANSACTION_connect = 1;
        static final int TRANSACTION_disconnect = 2;

        public static IConnectInterface asInterface(IBinder binder) {
            binder = (IBinder) ZeusTransformUtils.wrapperContextForParams(binder, IBinder.class, "jaldalix.plugin.cloudgame");
            if (binder == null) {
                return null;
            }
            IInterface iInterface = binder.queryLocalInterface("com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface");
            if (iInterface != null && ZeusTransformUtils.instanceOf(iInterface, IConnectInterface.class)) {
                return (IConnectInterface) ZeusTransformUtils.preCheckCast(iInterface, IConnectInterface.class, "jaldalix.plugin.cloudgame");
            }
            return new ConnectInterfaceProxy(binder);
        }

        /**
         * Codes: 1 is connect, 2 is disconnect, and 1598968902 (IBinder.INTERFACE_TRANSACTION)
         * replies with the descriptor. disconnect writes no reply because the proxy sends it
         * one-way with no reply parcel.
         */
        public boolean onTransact(int i11, Parcel parcel, Parcel parcel2, int i12) throws RemoteException {
            if (i11 != 1) {
                if (i11 != 2) {
                    if (i11 != 1598968902) {
                        return super.onTransact(i11, parcel, parcel2, i12);
                    }
                    parcel2.writeString("com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface");
                    return true;
                }
                parcel.enforceInterface("com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface");
                disconnect(parcel.readString());
                return true;
            }
            parcel.enforceInterface("com.bytedance.cloudplay.bytemsgsdk.protocol.IConnectInterface");
            // Java evaluates arguments left to right, so the three strings and the binder are read
            // in the order the proxy writes them.
            IBinder connect = connect(parcel.readString(), parcel.readString(), parcel.readString(), parcel.readStrongBinder());
            parcel2.writeNoException();
            // writeNoException must come before the binder, because the proxy calls readException
            // before readStrongBinder.
            parcel2.writeStrongBinder(connect);
            return true;
        }

        public static boolean setDefaultImpl(IConnectInterface iConnectInterface) {
            iConnectInterface = (IConnectInterface) ZeusTransformUtils.wrapperContextForParams(iConnectInterface, IConnectInterface.class, "jaldalix.plugin.cloudgame");
            // The & operator evaluates both sides, but neither test has side effects, so the
            // result matches &&. Only the first non-null implementation is stored.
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
            public IBinder connect(String thing, String roomID, String teaTicket, IBinder mStub) throws RemoteException {
                IBinder mStub2 = (IBinder) ZeusTransformUtils.wrapperContextForParams(mStub, IBinder.class, "jaldalix.plugin.cloudgame");
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(thing);
                    obtain.writeString(roomID);
                    obtain.writeString(teaTicket);
                    obtain.writeStrongBinder(mStub2);
                    // The reply is read when the remote handled the call, or when there is no
                    // default implementation to fall back to. Only an unhandled call with a
                    // default set is redirected.
                    if (mRemote.transact(1, obtain, obtain2, 0) || (ConnectInterfaceStub.getDefaultImpl() == null)) {
                        obtain2.readException();
                        return obtain2.readStrongBinder();
                    }
                    return ConnectInterfaceStub.getDefaultImpl().connect(thing, roomID, teaTicket, mStub2);
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            @Override
            public void disconnect(String ticket) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(ticket);
                    // Flag 1 (FLAG_ONEWAY) returns without waiting, so there is no reply parcel
                    // and no remote exception reaches the caller. The default implementation runs
                    // only if transact returns false.
                    if (!mRemote.transact(2, obtain, null, 1) && ConnectInterfaceStub.getDefaultImpl() != null) {
                        ConnectInterfaceStub.getDefaultImpl().disconnect(ticket);
                    }
                } finally {
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * connect returns null, disconnect does nothing, and asBinder returns null.
     */
    class DefaultConnectInterface implements IConnectInterface {
        @Override
        public IBinder connect(String think, String roomId, String teaTicket, IBinder mStub) {
            mStub = (IBinder) ZeusTransformUtils.wrapperContextForParams(mStub, IBinder.class, "jaldalix.plugin.cloudgame");
            return null;
        }

        @Override
        public void disconnect(String ticket) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
