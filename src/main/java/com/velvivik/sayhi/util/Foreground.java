/*
 * Listeners hear of changes between foreground and background. A resume sets the flags and tells
 * every listener onBecameForeground only when the app had been in the background. A pause posts a
 * check to the main looper that calls onBecameBackground only if no resume arrived before it ran.
 * The two flags and the single pending check are the shared state, and each resume or pause first
 * cancels the pending check. init registers the callbacks; getInstance does this itself when given
 * a context whose application is an Application.
 */
package com.velvivik.sayhi.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tracks whether any activity of the app is resumed. A pause is only reported as going to the
 * background after a short delay, so moving from one activity to the next does not flicker.
 */
public class Foreground implements Application.ActivityLifecycleCallbacks {

    /**
     * In milliseconds. A pause at t=0 followed by the next activity's resume at t=120 cancels the
     * check, so no background change is reported.
     */
    private static final long CHECK_DELAY = 500;

    public interface Listener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static Foreground instance;

    private boolean foreground = false;
    private boolean paused = true;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Copy-on-write, so a listener may add or remove listeners while a callback is looping over
     * them.
     */
    private List<Listener> listeners = new CopyOnWriteArrayList<>();
    /**
     * Only the latest posted check is kept, so that both callbacks can cancel it.
     */
    private Runnable check;

    /**
     * Registers the lifecycle callbacks once; later calls return the same instance.
     */
    public static Foreground init(Application application) {
        if (instance == null) {
            instance = new Foreground();
            application.registerActivityLifecycleCallbacks(instance);
        }
        return instance;
    }

    /**
     * Returns the instance made by init, creating it from the application context if needed.
     */
    public static Foreground getInstance(Context context) {
        if (instance == null) {
            Context appContext = context.getApplicationContext();
            // If the application context is not an Application, nothing is registered and null is
            // returned.
            if (appContext instanceof Application) {
                init((Application) appContext);
            }
        }
        return instance;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        paused = false;
        // Read before foreground is set, so listeners hear only of a change from background to
        // foreground.
        boolean wasBackground = !foreground;
        foreground = true;

        if (check != null)
            handler.removeCallbacks(check);

        if (wasBackground) {
            for (Listener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        paused = true;

        if (check != null)
            handler.removeCallbacks(check);

        // A main-looper handler runs the check on the same thread as the lifecycle callbacks, so
        // the flags need no locking.
        handler.postDelayed(check = new Runnable() {
            @Override
            public void run() {
                // A resume after the post clears paused, and a foreground already set to false
                // means the change was reported.
                if (foreground && paused) {
                    foreground = false;
                    for (Listener listener : listeners) {
                        listener.onBecameBackground();
                    }
                }
            }
        }, CHECK_DELAY);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
