package com.velvivik.sayhi.zchat;

import android.os.Binder;

import java.lang.ref.WeakReference;

/**
 * Binder for in-process clients that holds the service only weakly.
 */
public class LocalBinder <S> extends Binder {

    private final WeakReference<S> reference;

    public LocalBinder(S service) {
        this.reference = new WeakReference<S>(service);
    }

    /**
     * The bound service, or null once it has been collected.
     */
    public S getService() {
        return reference.get();
    }
}
