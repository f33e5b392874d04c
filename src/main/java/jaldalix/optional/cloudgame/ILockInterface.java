/*
 * Binder interface with two argument-free calls, lock and unlock, in the standard AIDL layout.
 * Stub is the receiving side: its onTransact checks the interface token and dispatches the call.
 * Proxy is the calling side, writing the token and sending the matching transaction code.
 * asInterface gives the local Stub object when the binder lives in this process and a Proxy
 * otherwise, and Default does nothing; both peers must agree on the descriptor and the codes.
 */
package jaldalix.optional.cloudgame;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.volcengine.zeus.transform.ZeusTransformUtils;

public interface ILockInterface extends IInterface {

    public static abstract class Stub extends Binder implements ILockInterface {
        /**
         * Written by Proxy and checked by enforceInterface in Stub, so both sides must use the
         * same string.
         */
        private static final String DESCRIPTOR = "com.bytedance.cloudplay.bytemsgsdk.protocol.ILockInterface";
        /**
         * Codes shared with the remote peer; changing either value breaks calls across processes.
         */
        static final int TRANSACTION_lock = 1;
        static final int TRANSACTION_unlock = 2;

        public static class Proxy implements ILockInterface {
            /**
             * Fallback used when transact returns false; setDefaultImpl lets it be set only once.
             */
            public static ILockInterface sDefaultImpl;

            private IBinder mRemote;

            Proxy(IBinder iBinder) {
                mRemote = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder,
                        IBinder.class, "jaldalix.plugin.cloudgame");
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            @Override
            public void lock() throws RemoteException {
                // Both parcels come from a pool and are returned in finally, even when the call
                // throws.
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    // Flag 0 makes this a blocking two-way call. If transact reports false and a
                    // default exists, the default handles the call; otherwise readException
                    // rethrows any exception the remote side wrote.
                    if (!this.mRemote.transact(TRANSACTION_lock, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().lock();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }

            @Override
            public void unlock() throws RemoteException {
                Parcel request = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    request.writeInterfaceToken(Stub.DESCRIPTOR);
                    if (!this.mRemote.transact(TRANSACTION_unlock, request, reply, 0) && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().unlock();
                        return;
                    }
                    reply.readException();
                } finally {
                    reply.recycle();
                    request.recycle();
                }
            }
        }

        /**
         * attachInterface makes queryLocalInterface return this object, which lets asInterface
         * skip the proxy within one process.
         */
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ILockInterface asInterface(IBinder iBinder) {
            iBinder = (IBinder) ZeusTransformUtils.wrapperContextForParams(iBinder,
                    IBinder.class, "jaldalix.plugin.cloudgame");

            // A null binder yields null rather than a proxy.
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface(DESCRIPTOR);
            // Local object when the binder is in this process and implements the interface,
            // otherwise a Proxy that crosses processes.
            return (queryLocalInterface == null || !ZeusTransformUtils.instanceOf(queryLocalInterface, ILockInterface.class) )
                    ? new Proxy(iBinder)
                    : (ILockInterface) ZeusTransformUtils.preCheckCast(queryLocalInterface,
                    ILockInterface.class, "jaldalix.plugin.cloudgame");
        }

        public static ILockInterface getDefaultImpl() {
            return Proxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(ILockInterface iLockInterface) {
            iLockInterface = (ILockInterface) ZeusTransformUtils.wrapperContextForParams(iLockInterface,
                    ILockInterface.class, "jaldalix.plugin.cloudgame");
            // Only the first non-null implementation is kept; any later call, and any null
            // argument, returns false.
            if (Proxy.sDefaultImpl != null || iLockInterface == null) {
                return false;
            }
            Proxy.sDefaultImpl = iLockInterface;
            return true;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * TRANSACTION_lock and TRANSACTION_unlock run lock and unlock, and INTERFACE_TRANSACTION answers with the
         * descriptor. Anything else goes to Binder.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code != TRANSACTION_lock) {
                if (code != TRANSACTION_unlock) {
                    if (code != INTERFACE_TRANSACTION) {
                        return super.onTransact(code, data, reply, flags);
                    }
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                data.enforceInterface(DESCRIPTOR);
                unlock();
                reply.writeNoException();
                return true;
            }
            // enforceInterface rejects a call whose token does not match DESCRIPTOR;
            // writeNoException lets the proxy's readException pass.
            data.enforceInterface(DESCRIPTOR);
            lock();
            reply.writeNoException();
            return true;
        }
    }

    /**
     * No-op implementation whose asBinder returns null, so it has no binder of its own.
     */
    public static class Default implements ILockInterface {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void lock() {
        }

        @Override
        public void unlock() {
        }
    }

    void lock() throws RemoteException;

    void unlock() throws RemoteException;
}
