/*
 * Defines a Binder IPC contract for a message channel: sendMessage sends three strings and waits
 * for a reply, while sendFile (channel, length, optional file descriptor and lock callback) and
 * sendEvent (two strings) are one-way. ByteMsgInterfaceStub reads each transaction in the order
 * the proxy writes it and dispatches to the abstract methods. asInterface returns either the local
 * object or a ByteMsgInterfaceProxy. When transact returns false, the proxy forwards to a single
 * default implementation shared through setDefaultImpl. DefaultByteMsgInterface supplies methods
 * with no remote effect.
 */
package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public interface IByteMsgInterface extends IInterface {
    void sendMessage(String from, String to, String data) throws RemoteException;

    void sendFile(String channel, int length, ParcelFileDescriptor pfd, ILockInterface lock) throws RemoteException;

    void sendEvent(String event, String params) throws RemoteException;

    abstract class ByteMsgInterfaceStub extends Binder implements IByteMsgInterface {
        /**
         * Both ends must use the same descriptor string, because enforceInterface compares it
         * against the token written by writeInterfaceToken.
         */
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.IByteMsgInterface";
        static final int TRANSACTION_sendEvent = 3;
        static final int TRANSACTION_sendFile = 2;
        static final int TRANSACTION_sendMessage = 1;

        /**
         * A null binder gives null. A binder in the same process whose local interface is an
         * IByteMsgInterface is returned as is; any other binder gets a new proxy.
         */
        public static IByteMsgInterface asInterface(IBinder iBinder) {
            iBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder, IBinder.class, "jaldalix.plugin.cloudgame");
            if (iBinder == null) {
                return null;
            }
            IInterface iInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            if (iInterface == null || !ZeusTransformUtils.instanceOf(iInterface, IByteMsgInterface.class)) {
                return new ByteMsgInterfaceProxy(iBinder);
            } else {
                return (IByteMsgInterface) ZeusTransformUtils.preCheckCast(iInterface, IByteMsgInterface.class, "jaldalix.plugin.cloudgame");
            }
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {

            // Each TRANSACTION_ code runs its call; INTERFACE_TRANSACTION replies with the
            // descriptor.
            if (code != TRANSACTION_sendMessage) {
                if (code != TRANSACTION_sendFile) {
                    if (code != TRANSACTION_sendEvent) {
                        if (code != INTERFACE_TRANSACTION) {
                            return super.onTransact(code, data, reply, flags);
                        }
                        reply.writeString(DESCRIPTOR);
                        return true;
                    }
                    data.enforceInterface(DESCRIPTOR);
                    // Java evaluates arguments left to right, so the first readString is the event
                    // and the second is the params.
                    sendEvent(data.readString(), data.readString());
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                // Reads channel, length, a presence flag, the descriptor only when that flag is
                // non-zero, and then the lock binder. Example: with flag 0 the descriptor is null
                // and the next read is the lock binder, so the stream stays aligned.
                sendFile(data.readString(), data.readInt(), data.readInt() != 0 ? (ParcelFileDescriptor) ZeusTransformUtils.preCheckCast(ParcelFileDescriptor.CREATOR.createFromParcel(data), ParcelFileDescriptor.class, "jaldalix.plugin.cloudgame") : null, ILockInterface.Stub.asInterface(data.readStrongBinder()));
                return true;
            }
            data.enforceInterface(DESCRIPTOR);
            sendMessage(data.readString(), data.readString(), data.readString());
            // Only sendMessage writes a reply status, matching the proxy, which calls readException
            // only for sendMessage.
            reply.writeNoException();
            return true;
        }

        /**
         * Keeps only the first non-null implementation; later calls or a null argument return
         * false.
         */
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
            /**
             * Static fallback shared by all proxies, used only when transact reports the code
             * unhandled.
             */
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

            /**
             * Synchronous: the reply is read after transact, so a remote exception is rethrown
             * here.
             */
            public void sendMessage(String from, String to, String data) throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(from);
                    request.writeString(to);
                    request.writeString(data);
                    // On fallback the reply is skipped, and the finally block still recycles both
                    // parcels.
                    if (!this.mRemote.transact(TRANSACTION_sendMessage, request, reply, 0) && ByteMsgInterfaceStub.getDefaultImpl() != null) {
                        ByteMsgInterfaceStub.getDefaultImpl().sendMessage(from, to, data);
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            /**
             * One-way call, so only a request parcel is obtained.
             */
            public void sendFile(String channel, int length, ParcelFileDescriptor parcelFileDescriptor, ILockInterface lockInterface) throws RemoteException {
                lockInterface = (ILockInterface) ZeusTransformUtils.wrapperContextForParams(lockInterface,ILockInterface.class,"jaldalix.plugin.cloudgame");
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(channel);
                    request.writeInt(length);
                    // The int flag tells the stub whether a descriptor follows: 1 for present, 0
                    // for null, matching its check of non-zero.
                    if (parcelFileDescriptor != null) {
                        request.writeInt(1);
                        // With flags 0 the write does not close the caller's descriptor, so the
                        // caller keeps ownership of it.
                        parcelFileDescriptor.writeToParcel(request, 0);
                    } else {
                        request.writeInt(0);
                    }
                    // A null lock is sent as a null binder.
                    request.writeStrongBinder(lockInterface != null ? lockInterface.asBinder() : null);
                    // FLAG_ONEWAY returns without waiting and with no reply parcel. The method
                    // returns at once when transact succeeds or no default exists; only otherwise
                    // does the default run.
                    if (this.mRemote.transact(TRANSACTION_sendFile, request, null, IBinder.FLAG_ONEWAY) || ByteMsgInterfaceStub.getDefaultImpl() == null) {
                        return;
                    }
                    ByteMsgInterfaceStub.getDefaultImpl().sendFile(channel, length, parcelFileDescriptor, lockInterface);
                } finally {
                    request.recycle();
                }
            }

            public void sendEvent(String event, String params) throws RemoteException {
                Parcel request = Parcel.obtain();
                try {
                    request.writeInterfaceToken(DESCRIPTOR);
                    request.writeString(event);
                    request.writeString(params);
                    // One-way like sendFile, so the caller gets no remote exception; the default
                    // runs only on a false return.
                    if (!this.mRemote.transact(TRANSACTION_sendEvent, request, null, IBinder.FLAG_ONEWAY) && ByteMsgInterfaceStub.getDefaultImpl() != null) {
                        ByteMsgInterfaceStub.getDefaultImpl().sendEvent(event, params);
                        return;
                    }
                    return;
                } finally {
                    request.recycle();
                }
            }
        }
    }

    /**
     * Implementation whose methods do nothing remotely; asBinder returns null.
     */
    class DefaultByteMsgInterface implements IByteMsgInterface {
        @Override
        public void sendMessage(String from, String to, String data) {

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
