/*
 * This file is auto-generated.  DO NOT MODIFY.
 */
package unnamed;
/**
 * Lets one process ask another, over Binder, to launch an app by label, start an Intent, or launch
 * a package, each aimed at a display id. A caller turns an IBinder into this interface with
 * Stub.asInterface, which returns a same-process object directly and otherwise wraps the binder in
 * Proxy. Proxy writes the interface token and the arguments into a Parcel under a per-method
 * transaction code. Stub.onTransact on the receiving side checks the token, reads the arguments
 * back in the same order and calls the concrete subclass. Default does nothing, and one shared
 * default set through setDefaultImpl takes over in Proxy when the remote side leaves a code
 * unhandled.
 */
public interface IActivityManagerService extends android.os.IInterface
{
  /** Default implementation for IActivityManagerService. */
  public static class Default implements unnamed.IActivityManagerService
  {
    /**
     * Each Default method ignores its arguments and does nothing, so Default can fill the
     * interface with no service behind it.
     */
    @Override public void launchAppByLabel(java.lang.String label, int displayId) throws android.os.RemoteException
    {
    }
    @Override public void startActivityOnDisplay(android.content.Intent intent, int displayId) throws android.os.RemoteException
    {
    }
    @Override public void launchPackageOnDisplay(java.lang.String packageName, int displayId) throws android.os.RemoteException
    {
    }
    @Override
    public android.os.IBinder asBinder() {
      return null;
    }
  }
  /** Local-side IPC implementation stub class. */
  public static abstract class Stub extends android.os.Binder implements unnamed.IActivityManagerService
  {
    /**
     * Every request starts with this token, and enforceInterface in onTransact rejects a parcel
     * carrying a different one, so both sides must use the same string.
     */
    private static final java.lang.String DESCRIPTOR = "unnamed.IActivityManagerService";
    /** Construct the stub at attach it to the interface. */
    public Stub()
    {
      // Attaching under DESCRIPTOR is what lets queryLocalInterface find this object, so
      // in-process callers of asInterface get it without a Proxy.
      this.attachInterface(this, DESCRIPTOR);
    }
    /**
     * Cast an IBinder object into an unnamed.IActivityManagerService interface,
     * generating a proxy if needed.
     */
    public static unnamed.IActivityManagerService asInterface(android.os.IBinder obj)
    {
      if ((obj==null)) {
        return null;
      }
      // A non-null local interface comes back only when the binder lives in this process and was
      // attached under this descriptor; the instanceof check still guards the cast.
      android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
      if (((iin!=null)&&(iin instanceof unnamed.IActivityManagerService))) {
        return ((unnamed.IActivityManagerService)iin);
      }
      return new unnamed.IActivityManagerService.Stub.Proxy(obj);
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
        // descriptor and no token check.
        case INTERFACE_TRANSACTION:
        {
          reply.writeString(descriptor);
          return true;
        }
        case TRANSACTION_launchAppByLabel:
        {
          // The string and then the int are read in the order Proxy wrote them; changing either
          // side alone shifts every later value.
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          this.launchAppByLabel(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_startActivityOnDisplay:
        {
          data.enforceInterface(descriptor);
          android.content.Intent _arg0;
          // A leading int marks whether an Intent follows: 0 gives null, and any other value means
          // the Intent is read from the bytes after it, matching the 1/0 that Proxy writes.
          if ((0!=data.readInt())) {
            _arg0 = android.content.Intent.CREATOR.createFromParcel(data);
          }
          else {
            _arg0 = null;
          }
          int _arg1;
          _arg1 = data.readInt();
          this.startActivityOnDisplay(_arg0, _arg1);
          // Void calls still write the no-exception header, because Proxy always reads it back
          // with readException.
          reply.writeNoException();
          return true;
        }
        case TRANSACTION_launchPackageOnDisplay:
        {
          data.enforceInterface(descriptor);
          java.lang.String _arg0;
          _arg0 = data.readString();
          int _arg1;
          _arg1 = data.readInt();
          this.launchPackageOnDisplay(_arg0, _arg1);
          reply.writeNoException();
          return true;
        }
        default:
        {
          return super.onTransact(code, data, reply, flags);
        }
      }
    }
    private static class Proxy implements unnamed.IActivityManagerService
    {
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
      @Override public void launchAppByLabel(java.lang.String label, int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(label);
          _data.writeInt(displayId);
          // Flags 0 makes the call wait for the reply. A false status means the remote side did
          // not handle the code; if a default implementation is set, the call is repeated on it
          // and the remote reply is ignored, otherwise the method goes on to readException as
          // usual.
          boolean _status = mRemote.transact(Stub.TRANSACTION_launchAppByLabel, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().launchAppByLabel(label, displayId);
            return;
          }
          // readException rethrows an exception the remote side wrote into the reply, so a remote
          // failure surfaces here as a local throw.
          _reply.readException();
        }
        finally {
          // The finally block returns both parcels to the pool on every exit, including the early
          // default return and any thrown exception.
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void startActivityOnDisplay(android.content.Intent intent, int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          // The 1/0 marker lets a null Intent cross the boundary; onTransact reads it back to
          // choose between unparcelling and null.
          if ((intent!=null)) {
            _data.writeInt(1);
            intent.writeToParcel(_data, 0);
          }
          else {
            _data.writeInt(0);
          }
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_startActivityOnDisplay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().startActivityOnDisplay(intent, displayId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      @Override public void launchPackageOnDisplay(java.lang.String packageName, int displayId) throws android.os.RemoteException
      {
        android.os.Parcel _data = android.os.Parcel.obtain();
        android.os.Parcel _reply = android.os.Parcel.obtain();
        try {
          _data.writeInterfaceToken(DESCRIPTOR);
          _data.writeString(packageName);
          _data.writeInt(displayId);
          boolean _status = mRemote.transact(Stub.TRANSACTION_launchPackageOnDisplay, _data, _reply, 0);
          if (!_status && getDefaultImpl() != null) {
            getDefaultImpl().launchPackageOnDisplay(packageName, displayId);
            return;
          }
          _reply.readException();
        }
        finally {
          _reply.recycle();
          _data.recycle();
        }
      }
      public static unnamed.IActivityManagerService sDefaultImpl;
    }
    /**
     * Codes count up from FIRST_CALL_TRANSACTION in declaration order, and Proxy and onTransact
     * must agree on them, so inserting a method shifts the code of every method after it.
     */
    static final int TRANSACTION_launchAppByLabel = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
    static final int TRANSACTION_startActivityOnDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
    static final int TRANSACTION_launchPackageOnDisplay = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
    public static boolean setDefaultImpl(unnamed.IActivityManagerService impl) {
      // Only the first non-null implementation is stored; a null argument or any later call
      // returns false and leaves the stored one unchanged.
      if (Stub.Proxy.sDefaultImpl == null && impl != null) {
        Stub.Proxy.sDefaultImpl = impl;
        return true;
      }
      return false;
    }
    public static unnamed.IActivityManagerService getDefaultImpl() {
      return Stub.Proxy.sDefaultImpl;
    }
  }
  public void launchAppByLabel(java.lang.String label, int displayId) throws android.os.RemoteException;
  public void startActivityOnDisplay(android.content.Intent intent, int displayId) throws android.os.RemoteException;
  public void launchPackageOnDisplay(java.lang.String packageName, int displayId) throws android.os.RemoteException;
}
