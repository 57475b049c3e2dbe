/*
 * Converts an IBinder into an ISignInCallbacks: Stub.asInterface returns the same-process
 * implementation registered under the interface descriptor, or otherwise wraps the binder in a
 * Proxy whose only method hands the binder back.
 */
package com.google.android.gms.auth.api.signin.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callbacks interface that the sign-in service (ISignInService) receives with each call.
 * Only asBinder is used.
 */
public interface ISignInCallbacks
  extends IInterface
{
  abstract class Stub extends Binder implements ISignInCallbacks
  {
    public static ISignInCallbacks asInterface(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
      if ((localInterface != null) && ((localInterface instanceof ISignInCallbacks))) {
        return (ISignInCallbacks)localInterface;
      }

      // A remote binder, or a local one of another type, gets a Proxy, which makes no
      // transactions.
      return new Proxy(binder);
    }

    private static class Proxy implements ISignInCallbacks {
      private IBinder remote;

      Proxy(IBinder remote) {
        this.remote = remote;
      }

      public IBinder asBinder() {
        return this.remote;
      }
    }
  }
}
