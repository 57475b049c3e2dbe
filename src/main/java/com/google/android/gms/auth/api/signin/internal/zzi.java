package com.google.android.gms.auth.api.signin.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

/**
 * Binder interface for three calls: a, b and c map to transaction codes 101, 102 and 103. Each
 * call sends a callbacks binder and optional GoogleSignInOptions.
 */
public interface zzi
  extends IInterface
{
  public abstract void a(zzh callbacks, GoogleSignInOptions options)
    throws RemoteException;
  
  public abstract void b(zzh callbacks, GoogleSignInOptions options)
    throws RemoteException;
  
  public abstract void c(zzh callbacks, GoogleSignInOptions options);

  abstract class zza extends Binder implements zzi
  {
    /**
     * Returns null for a null binder. In the same process it returns the local object; otherwise
     * it wraps the binder in a proxy.
     */
    public static zzi a(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
      if ((localInterface != null) && ((localInterface instanceof zzi))) {
        return (zzi)localInterface;
      }

      return new zza_2(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      GoogleSignInOptions options = null;
      boolean handled = true;
      switch (code) {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      // Only writes the descriptor string; no interface token is checked here.
      case 1598968902:
        reply.writeString("com.google.android.gms.auth.api.signin.internal.ISignInService");
        break;
      case 101:
        data.enforceInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        zzh callbacksForA = zzh.zza.a(data.readStrongBinder());
        // Wire layout: interface token, callbacks binder, then an int flag. Nonzero means a
        // GoogleSignInOptions parcel follows; 0 means null. This must match the 1/0 flags the
        // proxy writes.
        if (data.readInt() != 0)
          options = GoogleSignInOptions.CREATOR.createFromParcel(data);
        a(callbacksForA, options);
        reply.writeNoException();
        break;
      case 102:
        data.enforceInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        zzh callbacksForB = zzh.zza.a(data.readStrongBinder());
        if (data.readInt() != 0)
          options = GoogleSignInOptions.CREATOR.createFromParcel(data);
        b(callbacksForB, options);
        reply.writeNoException();
        break;
      case 103:
        data.enforceInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        zzh callbacksForC = zzh.zza.a(data.readStrongBinder());
        if (data.readInt() != 0)
          options = GoogleSignInOptions.CREATOR.createFromParcel(data);
        c(callbacksForC, options);
        reply.writeNoException();
      }
      // Unknown codes fall through to Binder's default handling, and its result is returned.
      return handled;
    }

    private static class zza_2 implements zzi {
      private IBinder a;

      zza_2(IBinder a) {
        this.a = a;
      }

      public IBinder asBinder() {
        return this.a;
      }

      public void a(zzh callbacks, GoogleSignInOptions options)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInService");
          IBinder callbacksBinder = null;
          if (callbacks != null)
            callbacksBinder = callbacks.asBinder();
          data.writeStrongBinder(callbacksBinder);
          if (options != null) {
            data.writeInt(1);
            options.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          this.a.transact(101, data, reply, 0);
          // readException rethrows an exception that the remote side wrote into the reply.
          reply.readException();
        }
        finally {
          // Both parcels are recycled even when transact or readException throws.
          reply.recycle();
          data.recycle();
        }
      }

      public void b(zzh callbacks, GoogleSignInOptions options)
        throws RemoteException
      {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInService");
          IBinder callbacksBinder = null;
          if (callbacks != null)
            callbacksBinder = callbacks.asBinder();
          data.writeStrongBinder(callbacksBinder);
          if (options != null) {
            data.writeInt(1);
            options.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          this.a.transact(102, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * c declares no RemoteException, so checked exceptions are rethrown unchecked through
       * rethrow$. Callers can still receive a RemoteException even though the signature doesn't
       * show it.
       */
      public void c(zzh callbacks, GoogleSignInOptions options)
      {
        try {
          Parcel data = Parcel.obtain();
          Parcel reply = Parcel.obtain();
          try {
            data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInService");
            IBinder callbacksBinder = null;
            if (callbacks != null)
              callbacksBinder = callbacks.asBinder();
            data.writeStrongBinder(callbacksBinder);
            if (options != null) {
              data.writeInt(1);
              options.writeToParcel(data, 0);
            } else {
              data.writeInt(0);
            }
            this.a.transact(103, data, reply, 0);
            reply.readException();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        catch (Throwable error)
        {
          throw rethrow$(error);
        }
      }

      // rethrows checked exceptions without declaring them
      private static <T extends Throwable> RuntimeException rethrow$(Throwable thrown) throws T {
        // The cast to T is erased, so it isn't checked at runtime and any Throwable passes through
        // unchanged.
        throw (T) thrown;
      }
    }
  }
}
