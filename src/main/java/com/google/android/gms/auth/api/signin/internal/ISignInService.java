/*
 * Defines a Binder interface with three methods that each take a callback object and an optional
 * GoogleSignInOptions, along with the Stub that receives calls and the Proxy that sends them. A
 * caller turns an IBinder into an ISignInService through Stub.asInterface. When the binder lives
 * in the same process, the local object is returned. Otherwise a Proxy writes the arguments into a
 * Parcel and calls transact with code 101, 102 or 103. Stub.onTransact reads the same layout back
 * and calls a, b or c, so both sides must agree on the codes, the interface token and the argument
 * order.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.google.android.gms.auth.api.signin.GoogleSignInOptions;

public interface ISignInService
  extends IInterface
{
  public abstract void a(ISignInCallbacks callbacks, GoogleSignInOptions options)
    throws RemoteException;
  
  public abstract void b(ISignInCallbacks callbacks, GoogleSignInOptions options)
    throws RemoteException;
  
  public abstract void c(ISignInCallbacks callbacks, GoogleSignInOptions options);

  abstract class Stub extends Binder implements ISignInService
  {
    /**
     * Returns null for a null binder. queryLocalInterface finds an implementation registered under
     * the descriptor in this process, so in-process calls skip parceling. Any other binder is
     * wrapped in a new Proxy on each call.
     */
    public static ISignInService asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
      if ((localInterface != null) && ((localInterface instanceof ISignInService))) {
        return (ISignInService)localInterface;
      }

      return new Proxy(binder);
    }

    @Override
    public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException
    {
      // options stays null unless the sender wrote a nonzero marker int, so a null
      // GoogleSignInOptions travels as the single int 0.
      GoogleSignInOptions options = null;
      boolean handled = true;
      // Each listed transaction code maps to one method. Any other code falls to Binder's default
      // handling, whose result is returned as handled.
      switch (code) {
      default:
        handled = super.onTransact(code, data, reply, flags);
        break;
      // Answers with the descriptor so the other side can check which interface this binder
      // implements.
      case INTERFACE_TRANSACTION:
        reply.writeString("com.google.android.gms.auth.api.signin.internal.ISignInService");
        break;
      case 101:
        // enforceInterface checks the token the Proxy writes first. The reads after it must follow
        // the Proxy's write order: callback binder, then marker int, then options.
        data.enforceInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        // The callback arrives as a binder and is turned back into an ISignInCallbacks, possibly a
        // proxy to the calling process.
        ISignInCallbacks callbacksForA = ISignInCallbacks.Stub.asInterface(data.readStrongBinder());
        if (data.readInt() != 0)
          options = GoogleSignInOptions.CREATOR.createFromParcel(data);
        a(callbacksForA, options);
        // Written after the call returns, so the Proxy's readException sees a normal result.
        reply.writeNoException();
        break;
      case 102:
        data.enforceInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        ISignInCallbacks callbacksForB = ISignInCallbacks.Stub.asInterface(data.readStrongBinder());
        if (data.readInt() != 0)
          options = GoogleSignInOptions.CREATOR.createFromParcel(data);
        b(callbacksForB, options);
        reply.writeNoException();
        break;
      case 103:
        data.enforceInterface("com.google.android.gms.auth.api.signin.internal.ISignInService");
        ISignInCallbacks callbacksForC = ISignInCallbacks.Stub.asInterface(data.readStrongBinder());
        if (data.readInt() != 0)
          options = GoogleSignInOptions.CREATOR.createFromParcel(data);
        c(callbacksForC, options);
        reply.writeNoException();
      }
      return handled;
    }

    /**
     * Client side for a binder in another process. a, b and c parcel their arguments the same way
     * and differ only in the transaction code and in how c reports exceptions.
     */
    private static class Proxy implements ISignInService {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }

      public void a(ISignInCallbacks callbacks, GoogleSignInOptions options)
        throws RemoteException
      {
        // Both parcels come from Parcel's pool and are recycled in the finally block, even when
        // transact or readException throws.
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try
        {
          data.writeInterfaceToken("com.google.android.gms.auth.api.signin.internal.ISignInService");
          // A null callbacks writes a null binder, which the Stub turns back into a null
          // ISignInCallbacks.
          IBinder callbacksBinder = null;
          if (callbacks != null)
            callbacksBinder = callbacks.asBinder();
          data.writeStrongBinder(callbacksBinder);
          // Marker 1 followed by the options, or just 0 for null; the Stub reads this int before
          // deciding whether to unpack options.
          if (options != null) {
            data.writeInt(1);
            options.writeToParcel(data, 0);
          }
          else {
            data.writeInt(0);
          }
          // Flags 0 makes this a blocking two-way call. readException then throws any exception
          // the remote side wrote into reply.
          this.remote.transact(101, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      public void b(ISignInCallbacks callbacks, GoogleSignInOptions options)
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
          // Same layout as a, sent with code 102.
          this.remote.transact(102, data, reply, 0);
          reply.readException();
        }
        finally {
          reply.recycle();
          data.recycle();
        }
      }

      /**
       * c declares no RemoteException, so checked exceptions are rethrown unchecked through
       * rethrow. Callers can still receive a RemoteException even though the signature doesn't
       * show it.
       */
      public void c(ISignInCallbacks callbacks, GoogleSignInOptions options)
      {
        // The outer try catches everything thrown by parceling, transact or readException,
        // RemoteException included, and hands it to rethrow.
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
            this.remote.transact(103, data, reply, 0);
            reply.readException();
          } finally {
            reply.recycle();
            data.recycle();
          }
        }
        catch (Throwable error)
        {
          // rethrow never returns normally; the throw keyword only tells the compiler that the
          // method ends here.
          throw rethrow(error);
        }
      }

      // rethrows checked exceptions without declaring them
      private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at runtime, so the original exception is thrown
        // unchanged without being declared.
        throw (T) thrown;
      }
    }
  }
}
