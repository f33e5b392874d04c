/*
 * Defines a Binder IPC contract for a surface service with three calls: connect by protocol ID
 * with a callback and width/height, disConnect by protocol ID, and connectWithOptions with a
 * service type, callback and options string. Stub receives transactions, reads each argument in a
 * fixed order and dispatches to the abstract methods. asInterface hands callers either the local
 * object or a SurfaceInterfaceProxy, which writes the same order and calls transact on the remote
 * binder. When transact returns false, the proxy forwards the call to a process-wide default
 * implementation registered through setDefaultImpl. Most methods first call PatchProxy.proxy, and
 * a non-null result replaces the rest of the body.
 */
package device.gameservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.volcengine.zeus.transform.ZeusTransformUtils;

public interface ISurfaceInterface extends IInterface {
  void disConnect(String protocolID);

  void connect(String protocolID, ISurfaceCallback callback, int width, int height);

  void connectWithOptions(String serviceType, ISurfaceCallback callback, String options);

  /**
   * Server side of the contract: a subclass implements the three methods, and the constructor
   * attaches this object under DESCRIPTOR so that queryLocalInterface finds it within the same
   * process.
   */
  static abstract class Stub extends Binder implements ISurfaceInterface {
    /**
     * The codes are the wire contract between proxy and stub, so a change on one side alone makes
     * the two sides disagree about which call a parcel carries.
     */
    static final int TRANSACTION_connect = 1;

    static final int TRANSACTION_disConnect = 2;

    static final int TRANSACTION_connectWithOptions = 3;

    private static final String DESCRIPTOR = "device.gameservice.ISurfaceInterface";

    /**
     * Passed to every PatchProxy.proxy call in Stub; whenever that call yields a non-null
     * PatchProxyResult, the method returns early without running its own logic.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * A null binder yields null. If the binder lives in this process and queryLocalInterface
     * returns an ISurfaceInterface, that object is used directly with no parceling; otherwise a
     * new SurfaceInterfaceProxy is built on each call.
     */
    public static ISurfaceInterface asInterface(IBinder binder) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{binder}, null, changeQuickRedirect, true, "04644e0a78b662da952918ab2cb5682a");
      if (result != null)
        return (ISurfaceInterface)result.result;
      binder = (IBinder)ZeusTransformUtils.wrapperContextForParams(binder, IBinder.class, "jaldalix.plugin.cloudgame");
      if (binder == null)
        return null;
      IInterface iInterface = binder.queryLocalInterface(DESCRIPTOR);
      if (iInterface != null && ZeusTransformUtils.instanceOf(iInterface, ISurfaceInterface.class))
        return (ISurfaceInterface)ZeusTransformUtils.preCheckCast(iInterface, ISurfaceInterface.class, "jaldalix.plugin.cloudgame");
      return new SurfaceInterfaceProxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
      try {
        // Code and flags are boxed so they fit the Object[] argument array.
        PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[] { new Integer(code), data, reply, new Integer(flags) }, this, changeQuickRedirect, false, "7e6c17edd8f4464b67a852d5e1ff7716");
        if (patchProxyResult != null)
          return ((Boolean)patchProxyResult.result).booleanValue();
        // Each TRANSACTION_ code runs its call, and INTERFACE_TRANSACTION is answered with the
        // descriptor. Any other code falls through to Binder.
        if (code != TRANSACTION_connect) {
          if (code != TRANSACTION_disConnect) {
            if (code != TRANSACTION_connectWithOptions) {
              if (code != INTERFACE_TRANSACTION)
                return super.onTransact(code, data, reply, flags);
              reply.writeString(DESCRIPTOR);
              return true;
            }
            // Reads must mirror the proxy's writes: service type, callback binder, then options.
            // enforceInterface throws SecurityException when the token at the head of the parcel
            // is not DESCRIPTOR.
            data.enforceInterface(DESCRIPTOR);
            String serviceType = data.readString();
            ISurfaceCallback callback = ISurfaceCallback.Stub.asInterface(data.readStrongBinder());
            String options = data.readString();
            connectWithOptions(serviceType, callback, options);
            // Writing the no-exception header lets the proxy's readException return normally.
            reply.writeNoException();
            return true;
          }
          // disConnect carries a single string, the protocol ID.
          data.enforceInterface(DESCRIPTOR);
          String protocolId = data.readString();
          disConnect(protocolId);
          reply.writeNoException();
          return true;
        }
        // Order for connect is protocol ID, callback binder, width, then height; swapping the two
        // readInt calls would swap the dimensions.
        data.enforceInterface(DESCRIPTOR);
        String protocolId = data.readString();
        ISurfaceCallback callback = ISurfaceCallback.Stub.asInterface(data.readStrongBinder());
        int width = data.readInt();
        int height = data.readInt();
        connect(protocolId, callback, width, height);
        reply.writeNoException();
        return true;
      } catch (Throwable throwable) {
        // Catching Throwable keeps onTransact free of a throws clause while any exception from the
        // dispatch still propagates unchanged.
        throw sneakyThrow(throwable);
      }
    }

    @Override
    public IBinder asBinder() {
      return this;
    }

    /**
     * Only the first non-null implementation is kept. A null argument, or any call after one has
     * been stored, returns false and leaves the stored value as it was.
     */
    public static boolean setDefaultImpl(ISurfaceInterface impl) {
      PatchProxyResult result = PatchProxy.proxy(new Object[]{impl}, null, changeQuickRedirect, true, "948bff19c58656f14d865b6619982093");
      if (result != null)
        return ((Boolean)result.result).booleanValue();
      impl = (ISurfaceInterface)ZeusTransformUtils.wrapperContextForParams(impl, ISurfaceInterface.class, "jaldalix.plugin.cloudgame");
      if (SurfaceInterfaceProxy.defaultImpl == null && impl != null) {
        SurfaceInterfaceProxy.defaultImpl = impl;
        return true;
      }
      return false;
    }

    public static ISurfaceInterface getDefaultImpl() {
      return SurfaceInterfaceProxy.defaultImpl;
    }

    public Stub() {
      attachInterface(this, DESCRIPTOR);
    }

    // Rethrows any throwable, checked or not, without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T) thrown;
    }

    /**
     * Client side: each method writes the arguments in the order the stub reads them and runs a
     * synchronous transact.
     */
    public static class SurfaceInterfaceProxy implements ISurfaceInterface {
      private IBinder mRemote;

      /**
       * Static, so one fallback is shared by every proxy of this interface; it is read through
       * Stub.getDefaultImpl.
       */
      public static ISurfaceInterface defaultImpl;

      public static ChangeQuickRedirect changeQuickRedirect;

      SurfaceInterfaceProxy(IBinder remote) {
        this.mRemote = (IBinder)ZeusTransformUtils.wrapperContextForParams(remote, IBinder.class, "jaldalix.plugin.cloudgame");
      }

      @Override
      public IBinder asBinder() {
        return this.mRemote;
      }

      public String getInterfaceDescriptor() {
        return DESCRIPTOR;
      }

      @Override
      public void disConnect(String protocolID) {
        try {
          PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[] { protocolID }, this, changeQuickRedirect, false, "7cd495d9a4bf14ed14e9ff28f6feb20d");
          if (patchProxyResult != null)
            return;
          // Both parcels are recycled in the finally block, whether the call returns normally,
          // falls back or throws.
          Parcel parcel1 = Parcel.obtain();
          Parcel parcel2 = Parcel.obtain();
          try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(protocolID);
            // Flags 0 makes the call synchronous, so the reply parcel is filled before transact
            // returns.
            boolean handled = this.mRemote.transact(TRANSACTION_disConnect, parcel1, parcel2, 0);
            // The fallback runs only when the remote reports the code unhandled and a default
            // exists; in that case the reply is never read.
            if (!handled && ISurfaceInterface.Stub.getDefaultImpl() != null) {
              ISurfaceInterface.Stub.getDefaultImpl().disConnect(protocolID);
              return;
            }
            // readException rethrows an exception that the remote side recorded in the reply
            // header, and otherwise returns.
            parcel2.readException();
            return;
          } finally {
            parcel2.recycle();
            parcel1.recycle();
          }
        } catch (Throwable throwable) {
          throw sneakyThrow(throwable);
        }
      }

      @Override
      public void connect(String protocolID, ISurfaceCallback callback, int width, int height) {
        try {
          IBinder iBinder;
          PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[] { protocolID, callback, new Integer(width), new Integer(height) }, this, changeQuickRedirect, false, "26986036eea4f004043d050f9173920f");
          if (patchProxyResult != null)
            return;
          // The callback is wrapped before it is written, and the wrapped value is also what the
          // default implementation receives.
          callback = (ISurfaceCallback)ZeusTransformUtils.wrapperContextForParams(callback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame");
          Parcel parcel1 = Parcel.obtain();
          Parcel parcel2 = Parcel.obtain();
          try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(protocolID);
            // A null callback is sent as a null binder, so the remote side reads null in that
            // slot.
            if (callback != null) {
              iBinder = callback.asBinder();
            } else {
              iBinder = null;
            }
            parcel1.writeStrongBinder(iBinder);
            parcel1.writeInt(width);
            parcel1.writeInt(height);
            // Example: for connect("p", cb, 1280, 720) the request holds the token, "p", cb's
            // binder, 1280 and 720, in that order.
            boolean handled = this.mRemote.transact(TRANSACTION_connect, parcel1, parcel2, 0);
            if (!handled && ISurfaceInterface.Stub.getDefaultImpl() != null) {
              ISurfaceInterface.Stub.getDefaultImpl().connect(protocolID, callback, width, height);
              return;
            }
            parcel2.readException();
            return;
          } finally {
            parcel2.recycle();
            parcel1.recycle();
          }
        } catch (Throwable throwable) {
          throw sneakyThrow(throwable);
        }
      }

      @Override
      public void connectWithOptions(String serviceType, ISurfaceCallback callback, String options) {
        try {
          IBinder iBinder;
          PatchProxyResult patchProxyResult = PatchProxy.proxy(new Object[] { serviceType, callback, options }, this, changeQuickRedirect, false, "dcf521e2df5333289df74e25a8f7b095");
          if (patchProxyResult != null)
            return;
          // Same wrapping as in connect, applied before the options are written.
          callback = (ISurfaceCallback)ZeusTransformUtils.wrapperContextForParams(callback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame");
          Parcel parcel1 = Parcel.obtain();
          Parcel parcel2 = Parcel.obtain();
          try {
            parcel1.writeInterfaceToken(DESCRIPTOR);
            parcel1.writeString(serviceType);
            if (callback != null) {
              iBinder = callback.asBinder();
            } else {
              iBinder = null;
            }
            parcel1.writeStrongBinder(iBinder);
            parcel1.writeString(options);
            // Same synchronous pattern as connect, but the last argument is written as a string
            // instead of two ints.
            boolean handled = this.mRemote.transact(TRANSACTION_connectWithOptions, parcel1, parcel2, 0);
            if (!handled && ISurfaceInterface.Stub.getDefaultImpl() != null) {
              ISurfaceInterface.Stub.getDefaultImpl().connectWithOptions(serviceType, callback, options);
              return;
            }
            parcel2.readException();
            return;
          } finally {
            parcel2.recycle();
            parcel1.recycle();
          }
        } catch (Throwable throwable) {
          throw sneakyThrow(throwable);
        }
      }

      // Rethrows any throwable, checked or not, without declaring it.
      private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
      }
    }
  }

  /**
   * Fallback-style implementation whose methods perform no remote work; asBinder returns null, so
   * it has no binder to hand to another process.
   */
  class DefaultSurfaceInterface implements ISurfaceInterface {
    public static ChangeQuickRedirect changeQuickRedirect;

    public void connect(String protocolID, ISurfaceCallback callback, int width, int height) {
      if (PatchProxy.proxy(new Object[]{protocolID, callback, new Integer(width), new Integer(height)}, this, changeQuickRedirect, false, "aaf9dcab69a8f11488afe11843120a11") != null) {
        return;
      }
      callback = (ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(callback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame");
    }

    public void disConnect(String protocolID) {
    }

    public IBinder asBinder() {
      return null;
    }

    public void connectWithOptions(String serviceType, ISurfaceCallback callback, String options) {
      if(PatchProxy.proxy(new Object[]{serviceType,callback,options},this,changeQuickRedirect,false,"540a953dfbb67d434cde260e017fc9fa") != null){
          return;
      }
      callback = (ISurfaceCallback) ZeusTransformUtils.wrapperContextForParams(callback, ISurfaceCallback.class, "jaldalix.plugin.cloudgame");
    }
  }
}
