package com.google.android.gms.auth.api.signin.internal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder callbacks interface that the sign-in service (zzi) receives with each call. Only
 * asBinder is used.
 */
public interface zzh
  extends IInterface
{
  abstract class zza extends Binder implements zzh
  {
    /**
     * Returns null for a null binder. In the same process it returns the local object; otherwise
     * it wraps the binder in a proxy.
     */
    public static zzh a(IBinder binder)
    {
      if (binder == null) {
        return null;
      }
      IInterface localInterface = binder.queryLocalInterface("com.google.android.gms.auth.api.signin.internal.ISignInCallbacks");
      if ((localInterface != null) && ((localInterface instanceof zzh))) {
        return (zzh)localInterface;
      }

      return new zza_2(binder);
    }

    private static class zza_2 implements zzh {
      private IBinder a;

      zza_2(IBinder a) {
        this.a = a;
      }

      public IBinder asBinder() {
        return this.a;
      }
    }
  }
}
