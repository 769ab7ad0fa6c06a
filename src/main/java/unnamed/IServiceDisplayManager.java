/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package unnamed;
/**
 * Carries display calls over Binder: createDisplay from a density, width, height, layer stack and
 * Surface, removeDisplay, captureBitmap, hasDisplay, the getWidth2 and getHeight2 queries,
 * setSurface and releaseAll. Stub.asInterface returns a same-process object directly and otherwise
 * wraps the binder in Proxy. Each Proxy method writes the token and its arguments to a Parcel
 * under its own transaction code, then reads back the exception header and any result.
 * Stub.onTransact reads the same layout and calls the concrete subclass. One shared default
 * implementation, set through setDefaultImpl, answers calls the remote side leaves unhandled.
 */
public interface IServiceDisplayManager extends android.os.IInterface
{
  /** Default implementation for IServiceDisplayManager. */
  public static class Default implements unnamed.IServiceDisplayManager
  {
    /**
     * Default ignores its arguments: createDisplay returns 0, and the other queries return null,
     * false or 0, while the void calls do nothing.
     */
    @Override public int createDisplay(int densityDpi, int width, int height, int layerStack, android.view.Surface surface) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void removeDisplay(int displayId) throws android.os.RemoteException
    {
    }
    @Override public android.graphics.Bitmap captureBitmap(int displayId) throws android.os.RemoteException
    {
      return null;
    }
    @Override public void releaseAll() throws android.os.RemoteException
    {
    }
    @Override public boolean hasDisplay(int displayId) throws android.os.RemoteException
    {
      return false;
    }
    @Override public int getWidth2(int displayId) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public int getHeight2(int displayId) throws android.os.RemoteException
    {
      return 0;
    }
    @Override public void setSurface(int displayId, android.view.Surface surface) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      // With a null binder, a Default object cannot be handed to another process.
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements unnamed.IServiceDisplayManager
  {
    /**
     * Every request starts with this token, and enforceInterface in onTransact rejects a parcel
     * carrying a different one, so Proxy and Stub must share the same string.
     */
    private static final java.lang.String DESCRIPTOR = "unnamed.IServiceDisplayManager";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR lets queryLocalInterface find this object, which is how
      // asInterface avoids a Proxy for callers in the same process.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an unnamed.IServiceDisplayManager interface,
     * generating a proxy if needed.
     */
    public static unnamed.IServiceDisplayManager asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A local interface comes back only for a binder in this process that was attached under
      // this descriptor; the instanceof check still guards the cast.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof unnamed.IServiceDisplayManager))) {
        return ((unnamed.IServiceDisplayManager)iin);
      }
      // A new Proxy is built on each call for a remote binder; none is kept.
      return new unnamed.IServiceDisplayManager.Stub.Proxy(obj);
    }
    @Override public android.os.IBinder asBinder()
    {
      return this;
    }
    @Override public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException
    {
      java.lang.String descriptor = DESCRIPTOR;
      switch (code)
      {
        // This query only asks which interface the binder implements, so it is answered with the
        // descriptor and needs no token check.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_createDisplay:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          // The four ints are read as densityDpi, width, height and layerStack, the exact order
          // Proxy writes them, before the Surface marker; a mismatch on either side shifts every
          // later value.
          _arg0 = data.readInt();
          int _arg1;
          _arg1 = data.readInt();
          int _arg2;
          _arg2 = data.readInt();
          int _arg3;
          _arg3 = data.readInt();
          android.view.Surface _arg4;
          // A leading int tells whether a Surface follows: 0 gives null, and any other value means
          // the Surface is read from the bytes after it.
          if ((0!=data.readInt())) {
            _arg4 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg4 = null;
          }
          int _result = this.createDisplay(_arg0, _arg1, _arg2, _arg3, _arg4);
          // The result int goes after the no-exception header because Proxy reads them in that
          // order: readException first, then readInt.
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_removeDisplay:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          this.removeDisplay(_arg0);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_captureBitmap:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          android.graphics.Bitmap _result = this.captureBitmap(_arg0);
          reply.writeNoException();
          // A null bitmap is sent as a lone 0; otherwise a 1 precedes the bitmap, and Proxy uses
          // the marker to decide whether to unparcel anything.
          if ((_result!=null)) {
            reply.writeInt(1);
            // PARCELABLE_WRITE_RETURN_VALUE marks this write as a return value, which a Parcelable
            // may use to release resources it no longer needs once written.
            _result.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
          }
          else {
            reply.writeInt(0);
          }
          return true;
        }
        case TRANSACTION_releaseAll:
        {
          // Only the token is checked here, since releaseAll carries no arguments.
          data.enforceInterface(descriptor);
          this.releaseAll();
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_hasDisplay:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          boolean _result = this.hasDisplay(_arg0);
          reply.writeNoException();
          // A boolean travels as 1 or 0, and Proxy turns any nonzero value back into true.
          reply.writeInt(((_result)?(1):(0)));
          return true;
        }
        case TRANSACTION_getWidth2:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _result = this.getWidth2(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_getHeight2:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          int _result = this.getHeight2(_arg0);
          reply.writeNoException();
          reply.writeInt(_result);
          return true;
        }
        case TRANSACTION_setSurface:
        {
          data.enforceInterface(descriptor);
          int _arg0;
          _arg0 = data.readInt();
          android.view.Surface _arg1;
          // The Surface marker comes after the display id here, matching the order in
          // Proxy.setSurface; a 0 gives a null Surface.
          if ((0!=data.readInt())) {
            _arg1 = android.view.Surface.CREATOR.createFromParcel(data);
          }
          else {
            _arg1 = null;
          }
          this.setSurface(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          // Codes this interface does not define are left to Binder's own handling.
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements unnamed.IServiceDisplayManager
    {
      /**
       * The remote binder that every call is sent through; asBinder returns it so the Proxy can be
       * passed on like the original object.
       */
      private android.os.IBinder mRemote;
      Proxy(android.os.IBinder remote)
      {
        mRemote = remote;
      }
      @Override public android.os.IBinder asBinder()
      {
        return mRemote;
      }
      public java.lang.String getInterfaceDescriptor()
      {
        return DESCRIPTOR;
      }
      @Override public int createDisplay(int densityDpi, int width, int height, int layerStack, android.view.Surface surface) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          // The token goes first so enforceInterface on the receiving side can check it before any
          // argument is read.
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(densityDpi);
          _data.writeInt(width);
          _data.writeInt(height);
          _data.writeInt(layerStack);
          // The 1/0 marker lets a null Surface cross the boundary; onTransact reads it to choose
          // between unparcelling and null.
          if ((surface!=null)) {
            _data.writeInt(1);
            surface.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          // Flags 0 makes the call wait for the reply. A false status means the remote side did
          // not handle the code; then, if a default implementation is set, its result is returned
          // instead and the reply is not read.
          boolean _status = mRemote.transact(Stub.TRANSACTION_createDisplay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().createDisplay(densityDpi, width, height, layerStack, surface);
          }
          // The exception header must be consumed before the result, or readInt would read the
          // header instead of the returned value.
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          // Both parcels return to the pool on every exit, including the early default return and
          // any exception from transact or readException.
          _reply.recycle();
          _data.recycle();
        }
        // _result is set on every path that reaches this line, because the early default return
        // and any thrown exception both leave the method before it.
        return _result;
      }
      @Override public void removeDisplay(int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_removeDisplay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().removeDisplay(displayId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public android.graphics.Bitmap captureBitmap(int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        android.graphics.Bitmap _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_captureBitmap, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().captureBitmap(displayId);
          }
          _reply.readException();
          // A nonzero marker means a bitmap follows in the reply, and 0 means the remote side
          // returned null.
          if ((0!=_reply.readInt())) {
            _result = android.graphics.Bitmap.CREATOR.createFromParcel(_reply);
          }
          else {
            _result = null;
          }
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void releaseAll() throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // Only the token is written, since releaseAll takes no arguments.
          boolean _status = mRemote.transact(Stub.TRANSACTION_releaseAll, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().releaseAll();
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public boolean hasDisplay(int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        boolean _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_hasDisplay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().hasDisplay(displayId);
          }
          _reply.readException();
          // Any nonzero int counts as true, matching the 1/0 that onTransact writes.
          _result = (0!=_reply.readInt());
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getWidth2(int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getWidth2, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getWidth2(displayId);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public int getHeight2(int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        int _result;
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_getHeight2, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            return getDefaultImpl().getHeight2(displayId);
          }
          _reply.readException();
          _result = _reply.readInt();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
        return _result;
      }
      @Override public void setSurface(int displayId, android.view.Surface surface) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeInt(displayId);
          if ((surface!=null)) {
            _data.writeInt(1);
            surface.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          boolean _status = mRemote.transact(Stub.TRANSACTION_setSurface, _data, _reply, 0);
          // A call the remote side did not handle is repeated on the default implementation, if
          // one is set, and the reply is left unread.
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().setSurface(displayId, surface);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      /**
       * Shared by every Proxy of this interface and read through Stub.getDefaultImpl; it stays
       * null until setDefaultImpl stores a value.
       */
      public static unnamed.IServiceDisplayManager sDefaultImpl;
    }
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and Proxy and onTransact
     * must agree on them, so inserting a method changes the code of every method after it.
     */
    static final int TRANSACTION_createDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_removeDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_captureBitmap = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    static final int TRANSACTION_releaseAll = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
    static final int TRANSACTION_hasDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
    static final int TRANSACTION_getWidth2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    static final int TRANSACTION_getHeight2 = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
    static final int TRANSACTION_setSurface = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
    public static boolean setDefaultImpl(unnamed.IServiceDisplayManager impl) {
      // Only the first non-null implementation is stored; a null argument or any later call
      // returns false and leaves the stored one in place.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    /**
     * Proxy checks this for null before each fallback, so no fallback happens until setDefaultImpl
     * has succeeded.
     */
    public static unnamed.IServiceDisplayManager getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public int createDisplay(int densityDpi, int width, int height, int layerStack, android.view.Surface surface) throws android.os.RemoteException;
  public void removeDisplay(int displayId) throws android.os.RemoteException;
  /**
   * A null Bitmap crosses the boundary as a 0 marker and arrives on the caller's side as null.
   */
  public android.graphics.Bitmap captureBitmap(int displayId) throws android.os.RemoteException;
  public void releaseAll() throws android.os.RemoteException;
  public boolean hasDisplay(int displayId) throws android.os.RemoteException;
  public int getWidth2(int displayId) throws android.os.RemoteException;
  public int getHeight2(int displayId) throws android.os.RemoteException;
  public void setSurface(int displayId, android.view.Surface surface) throws android.os.RemoteException;
}
