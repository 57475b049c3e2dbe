/*
 * Android service that keeps the message listener running. Each start command launches a new
 * thread that calls FirebaseWrapper's listenForMessages. On creation the service stores itself in
 * a static field, registers an unread-count listener with BroadCastManager and a
 * foreground/background listener with Foreground. onDestroy removes both of those listeners.
 * Binding hands out a LocalBinder around this service.
 */
package com.velvivik.sayhi.zchat;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

import com.velvivik.sayhi.util.Foreground;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zBroadcast.UnReadMessageBroadcastListener;
import com.velvivik.sayhi.zzchat.FirebaseWrapper;

public class ChatService extends Service {


    private static ChatService instance;
    private UnReadMessageBroadcastListener unReadMessageListener;
    Foreground.Listener foregroundListener = new Foreground.Listener() {
        @Override
        public void onBecameForeground() {
            Log.d("presence", "onBecameForeground() called");
        }

        @Override
        public void onBecameBackground() {
            Log.d("presence", "onBecameBackground() called");

        }
    };

    public ChatService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The binder holds the service only weakly, so its getService can return null once the
        // service is collected.
        return new LocalBinder<>(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        unReadMessageListener = new UnReadMessageBroadcastListener() {
            @Override
            public void onUnreadCountChanged(int count) {
            }
        };
        BroadCastManager.getInstance().registerUnReadMessageListener(unReadMessageListener);

        Foreground.getInstance(ChatService.this).addListener(foregroundListener);

    }

    @Override
    public void onDestroy() {

        // Unregisters the same listener instances that onCreate registered; a new instance here
        // would leave the old ones registered.
        BroadCastManager.getInstance().unregisterUnReadMessageListener(unReadMessageListener);
        Foreground.getInstance(ChatService.this).removeListener(foregroundListener);
        super.onDestroy();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // The listener setup runs off the main thread, and every start command starts another
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                FirebaseWrapper.getInstance(ChatService.this).listenForMessages();
            }
        }).start();
        // The start mode is whatever the Service superclass returns by default.
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        super.onTaskRemoved(rootIntent);
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return super.onUnbind(intent);
    }
}
