/*
 * Stand-in for Firebase Storage's StorageTask (not served): a gms Task whose work runs on a
 * background thread and reports progress, then success or failure, to listeners (on the main
 * thread unless given an Executor). Listeners added after the end are still told of it.
 */
package com.google.firebase.storage;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.gms.tasks.RuntimeExecutionException;
import com.google.android.gms.tasks.Task;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executor;

/**
 * Completion fields are set under the lock on the main thread by finish, which hands queued ending
 * listeners their turn; addListener tells late listeners straight away, and each Ending picks its
 * own executor.
 */
public abstract class StorageTask<ResultT> extends Task<ResultT> {

    private static final Executor MAIN_THREAD = new Executor() {
        @Override
        public void execute(Runnable command) {
            new Handler(Looper.getMainLooper()).post(command);
        }
    };

    // All guarded by this.
    private boolean complete;
    private ResultT result;
    private Exception exception;
    private final List<Ending> endingListeners = new ArrayList<>();
    private final List<OnProgressListener<? super ResultT>> progressListeners = new ArrayList<>();

    /**
     * Called from the worker thread; the progress listeners present when it reaches the main
     * thread are told.
     */
    void reportProgress(final ResultT snapshot) {
        MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<OnProgressListener<? super ResultT>> listeners;
                synchronized (StorageTask.this) {
                    listeners = new ArrayList<>(progressListeners);
                }
                for (OnProgressListener<? super ResultT> listener : listeners) {
                    listener.onProgress(snapshot);
                }
            }
        });
    }

    /**
     * Called from the worker thread with the result, or with exception on failure. The task
     * ends on the main thread, after the progress already reported.
     */
    void finish(final ResultT snapshot, final Exception failure) {
        MAIN_THREAD.execute(new Runnable() {
            @Override
            public void run() {
                List<Ending> listeners;
                synchronized (StorageTask.this) {
                    complete = true;
                    result = snapshot;
                    exception = failure;
                    listeners = new ArrayList<>(endingListeners);
                    endingListeners.clear();
                }
                for (Ending listener : listeners) {
                    listener.tell();
                }
            }
        });
    }

    private synchronized StorageTask<ResultT> addListener(Executor executor,
                                                          OnSuccessListener<? super ResultT> onSuccess,
                                                          OnFailureListener onFailure) {
        Ending listener = new Ending(executor, onSuccess, onFailure);
        if (complete) {
            listener.tell();
        } else {
            endingListeners.add(listener);
        }
        return this;
    }

    public StorageTask<ResultT> addOnProgressListener(OnProgressListener<? super ResultT> listener) {
        synchronized (this) {
            progressListeners.add(listener);
        }
        return this;
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(OnSuccessListener<? super ResultT> listener) {
        return addListener(MAIN_THREAD, listener, null);
    }

    @Override
    public StorageTask<ResultT> addOnSuccessListener(Executor executor,
                                                     OnSuccessListener<? super ResultT> listener) {
        return addListener(executor, listener, null);
    }

    /**
     * The activity is ignored in this stub, so the listener stays registered after the activity
     * stops, unlike the gms Task, which removes activity-scoped listeners on stop.
     */
    @Override
    public StorageTask<ResultT> addOnSuccessListener(Activity activity,
                                                     OnSuccessListener<? super ResultT> listener) {
        return addListener(MAIN_THREAD, listener, null);
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(OnFailureListener listener) {
        return addListener(MAIN_THREAD, null, listener);
    }

    @Override
    public StorageTask<ResultT> addOnFailureListener(Executor executor, OnFailureListener listener) {
        return addListener(executor, null, listener);
    }

    /**
     * As above, the activity is ignored, so the listener is not removed when the activity stops.
     */
    @Override
    public StorageTask<ResultT> addOnFailureListener(Activity activity, OnFailureListener listener) {
        return addListener(MAIN_THREAD, null, listener);
    }

    @Override
    public synchronized boolean isComplete() {
        return complete;
    }

    @Override
    public synchronized boolean isSuccessful() {
        return complete && exception == null;
    }

    /**
     * Always false in this stub, which has no cancel, whereas the Firebase StorageTask can be
     * cancelled.
     */
    @Override
    public boolean isCanceled() {
        return false;
    }

    @Override
    public synchronized ResultT getResult() {
        if (!complete) {
            throw new IllegalStateException("Task is not yet complete");
        }
        if (exception != null) {
            throw new RuntimeExecutionException(exception);
        }
        return result;
    }

    @Override
    public synchronized <X extends Throwable> ResultT getResult(Class<X> exceptionType) throws X {
        if (exceptionType.isInstance(exception)) {
            throw exceptionType.cast(exception);
        }
        return getResult();
    }

    @Override
    public synchronized Exception getException() {
        return exception;
    }

    /**
     * A success or a failure listener, told only of its own kind of ending.
     */
    private class Ending {
        final Executor executor;
        final OnSuccessListener<? super ResultT> onSuccess;
        final OnFailureListener onFailure;

        Ending(Executor executor, OnSuccessListener<? super ResultT> onSuccess,
               OnFailureListener onFailure) {
            this.executor = executor;
            this.onSuccess = onSuccess;
            this.onFailure = onFailure;
        }

        void tell() {
            final Exception failure = getException();
            if ((onSuccess != null) != (failure == null)) {
                return;
            }
            executor.execute(new Runnable() {
                @Override
                public void run() {
                    if (onSuccess != null) {
                        onSuccess.onSuccess(getResult());
                    } else {
                        onFailure.onFailure(failure);
                    }
                }
            });
        }
    }
}
