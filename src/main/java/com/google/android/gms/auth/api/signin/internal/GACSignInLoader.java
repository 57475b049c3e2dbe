package com.google.android.gms.auth.api.signin.internal;

import android.content.Context;
import android.support.v4.content.AsyncTaskLoader;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.internal.SignInConnectionListener;

import java.util.Set;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/**
 * Loader that waits for signals from its clients; each onComplete() call releases one permit.
 */
public class GACSignInLoader extends AsyncTaskLoader implements SignInConnectionListener {
    private Set<GoogleApiClient> clients;
    private Semaphore semaphore = new Semaphore(0);

    public GACSignInLoader(Context context, Set<GoogleApiClient> clients) {
        super(context);
        this.clients = clients;
    }

    @Override
    public void onComplete() {
        this.semaphore.release();
    }

    @Override
    public Object loadInBackground() {
        return waitForSignIns();
    }

    /**
     * Waits for one permit per client whose maybeSignIn(this) returned true, at most 5 seconds.
     * It returns null whether or not all permits arrived.
     */
    public Void waitForSignIns() {
        int count = 0;
        for (GoogleApiClient apiClient : this.clients) {
            if (apiClient.maybeSignIn(this))
                count += 1;
        }
        try {
            this.semaphore.tryAcquire(count, 5, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            Log.i("GACSignInLoader", "Unexpected InterruptedException", e);
            Thread.currentThread().interrupt();
        }
        return null;
    }

    @Override
    protected void onStartLoading() {
        // Drops leftover permits from an earlier load so they can't satisfy the next wait.
        this.semaphore.drainPermits();
        forceLoad();
    }
}
