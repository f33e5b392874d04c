package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

/**
 * Binder interface named by DESCRIPTOR. Only sendMessage waits for a reply. sendFile and sendEvent
 * are sent one-way.
 */
public interface IByteMsgInterface extends IInterface {
    void sendMessage(String ticket, String channel, String data) throws RemoteException;

    void sendFile(String channel, int length, ParcelFileDescriptor pfd, ILockInterface lock) throws RemoteException;

    void sendEvent(String event, String params) throws RemoteException;

    abstract class ByteMsgInterfaceStub extends Binder implements IByteMsgInterface {
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface";
        static final int TRANSACTION_sendEvent = 3;
        static final int TRANSACTION_sendFile = 2;
        static final int TRANSACTION_sendMessage = 1;

        public static IByteMsgInterface asInterface(IBinder iBinder) {
            iBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder, IBinder.class, "jaldalix.plugin.cloudgame");
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface("com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface");
            if (iInterface == null || !ZeusTransformUtils.instanceOf(iInterface, IByteMsgInterface.class)) {
                return new ByteMsgInterfaceProxy(iBinder);
            } else {
                return (IByteMsgInterface) ZeusTransformUtils.preCheckCast(iInterface, IByteMsgInterface.class, "jaldalix.plugin.cloudgame");
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Dispatch: 1 is sendMessage, 2 is sendFile, 3 is sendEvent. 1598968902
            // (IBinder.INTERFACE_TRANSACTION) replies with the descriptor.
            if (code != 1) {
                if (code != 2) {
                    if (code != 3) {
                        if (code != 1598968902) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    sendEvent(data.readString(), data.readString());
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Read order is channel, length, a presence flag, the descriptor only when the
                // flag is non-zero, then the lock binder. This must match the writes in sendFile.
                sendFile(data.readString(), data.readInt(), data.readInt() != 0 ? (ParcelFileDescriptor) ZeusTransformUtils.preCheckCast(ParcelFileDescriptor.CREATOR.createFromParcel(data), ParcelFileDescriptor.class, "jaldalix.plugin.cloudgame") : null, ILockInterface.Stub.asInterface(data.readStrongBinder()));
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            sendMessage(data.readString(), data.readString(), data.readString());
            // Only code 1 writes a reply status, matching the proxy, which calls readException
            // only for sendMessage.
            reply.writeNoException();
            return true;
        }

        public static boolean setDefaultImpl(IByteMsgInterface iByteMsgInterface) {
            iByteMsgInterface = (IByteMsgInterface) ZeusTransformUtils.wrapperContextForParams(iByteMsgInterface, IByteMsgInterface.class, "jaldalix.plugin.cloudgame");
            if (ByteMsgInterfaceProxy.defaultImpl == null && iByteMsgInterface != null) {
                ByteMsgInterfaceProxy.defaultImpl = iByteMsgInterface;
                return true;
            }
            return false;
        }

        public static IByteMsgInterface getDefaultImpl() {
            return ByteMsgInterfaceProxy.defaultImpl;
        }

        public ByteMsgInterfaceStub() {
            attachInterface(this, DESCRIPTOR);
        }

        public IBinder asBinder() {
            return this;
        }

        public static class ByteMsgInterfaceProxy implements IByteMsgInterface {
            public static IByteMsgInterface defaultImpl;
            private IBinder mRemote;

            ByteMsgInterfaceProxy(IBinder iBinder) {
                mRemote = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder,IBinder.class,"jaldalix.plugin.cloudgame");
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            public void sendMessage(String str, String request, String data) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                Parcel obtain2 = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(request);
                    obtain.writeString(data);
                    // The call is redirected to the default implementation only when transact
                    // returns false and a default is set. Otherwise readException surfaces a
                    // remote exception.
                    if (!this.mRemote.transact(1, obtain, obtain2, 0) && ByteMsgInterfaceStub.getDefaultImpl() != null) {
                        ByteMsgInterfaceStub.getDefaultImpl().sendMessage(str, request, data);
                        return;
                    }
                    obtain2.readException();
                } finally {
                    obtain2.recycle();
                    obtain.recycle();
                }
            }

            public void sendFile(String str, int i, ParcelFileDescriptor parcelFileDescriptor, ILockInterface lockInterface) throws RemoteException {
                lockInterface = (ILockInterface) ZeusTransformUtils.wrapperContextForParams(lockInterface,ILockInterface.class,"jaldalix.plugin.cloudgame");
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeInt(i);
                    // A leading 1 or 0 marks whether a descriptor follows, so null is encoded
                    // without writing a descriptor.
                    if (parcelFileDescriptor != null) {
                        obtain.writeInt(1);
                        // Flags 0 leave the descriptor open after writing, so the caller still
                        // owns it.
                        parcelFileDescriptor.writeToParcel(obtain, 0);
                    } else {
                        obtain.writeInt(0);
                    }
                    obtain.writeStrongBinder(lockInterface != null ? lockInterface.asBinder() : null);
                    // With FLAG_ONEWAY this returns once the transaction is sent. The default
                    // implementation is used only when transact returns false.
                    if (this.mRemote.transact(2, obtain, null, 1) || ByteMsgInterfaceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ByteMsgInterfaceStub.getDefaultImpl().sendFile(str, i, parcelFileDescriptor, lockInterface);
                } finally {
                    obtain.recycle();
                }
            }

            public void sendEvent(String str, String str2) throws RemoteException {
                Parcel obtain = Parcel.obtain();
                try {
                    obtain.writeInterfaceToken(DESCRIPTOR);
                    obtain.writeString(str);
                    obtain.writeString(str2);
                    // One-way like sendFile: no reply parcel is passed, so a remote failure is not
                    // reported here.
                    if (!this.mRemote.transact(3, obtain, null, 1) && ByteMsgInterfaceStub.getDefaultImpl() != null) {
                        ByteMsgInterfaceStub.getDefaultImpl().sendEvent(str, str2);
                        return;
                    }
                    return;
                } finally {
                    obtain.recycle();
                }
            }
        }
    }

    /**
     * All three sends do nothing, and asBinder returns null.
     */
    class DefaultByteMsgInterface implements IByteMsgInterface {
        @Override
        public void sendMessage(String ticket, String channel, String data) {

        }

        @Override
        public void sendFile(String channel, int length, ParcelFileDescriptor pfd, ILockInterface lockInterface) {
            lockInterface = (ILockInterface) ZeusTransformUtils.wrapperContextForParams(lockInterface, ILockInterface.class,"jaldalix.plugin.cloudgame");
        }

        @Override
        public void sendEvent(String event, String params) {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
