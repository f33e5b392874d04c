/*
 * Defines a two-method Binder callback and the marshalling for it. Stub is the receiving side: a
 * subclass implements onAddSurface and onRemoveSurface, and onTransact unpacks each incoming
 * transaction into one of those calls. Proxy is the sending side: it packs the same arguments in
 * the same order and blocks in transact until the reply comes back. asInterface chooses between
 * the two, so a caller in the same process reaches the object directly and a caller in another
 * process goes through Proxy.
 */
package device.gameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;
import android.view.Surface;

/**
 * Binder callback under the descriptor "device.gameservice.ISurfaceCallback", handed to
 * ISurfaceInterface.connectWithOptions: the game surface service calls back with the Surface of a
 * session (1 onAddSurface) and when it is gone (2 onRemoveSurface).
 */
public interface ISurfaceCallback extends IInterface {
    void onAddSurface(String sessionId, Surface surface) throws RemoteException;

    void onRemoveSurface(String sessionId) throws RemoteException;

    abstract class Stub extends Binder implements ISurfaceCallback {
        private static final String DESCRIPTOR = "device.gameservice.ISurfaceCallback";
        static final int TRANSACTION_onAddSurface = 1;
        static final int TRANSACTION_onRemoveSurface = 2;

        public Stub() {
            // Registers this object under DESCRIPTOR so that queryLocalInterface in asInterface
            // finds it for callers in the same process.
            attachInterface(this, DESCRIPTOR);
        }

        public static ISurfaceCallback asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the binder lives in this process, so the Stub itself is
            // returned and no parcels are used.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof ISurfaceCallback) {
                return (ISurfaceCallback) local;
            }
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // The standard descriptor query is answered with DESCRIPTOR without calling either
            // method.
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_onAddSurface) {
                data.enforceInterface(DESCRIPTOR);
                String sessionId = data.readString();
                // Reads the int flag that Proxy writes before the Surface. A 0 means null was sent
                // and no Surface data follows.
                Surface surface = data.readInt() != 0 ? Surface.CREATOR.createFromParcel(data) : null;
                onAddSurface(sessionId, surface);
                // Marks the reply as normal, so Proxy's readException returns without throwing.
                reply.writeNoException();
                return true;
            }
            if (code == TRANSACTION_onRemoveSurface) {
                data.enforceInterface(DESCRIPTOR);
                onRemoveSurface(data.readString());
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        private static class Proxy implements ISurfaceCallback {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void onAddSurface(String sessionId, Surface surface) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(sessionId);
                    if (surface != null) {
                        data.writeInt(1);
                        surface.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    // Flags 0 makes this a two-way call: the thread waits until the remote
                    // onTransact has finished.
                    remote.transact(TRANSACTION_onAddSurface, data, reply, 0);
                    // Rethrows on this side any exception the remote side wrote into the reply.
                    reply.readException();
                } finally {
                    // Both parcels came from the Parcel pool and go back to it even when transact
                    // or readException throws.
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public void onRemoveSurface(String sessionId) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(sessionId);
                    remote.transact(TRANSACTION_onRemoveSurface, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
