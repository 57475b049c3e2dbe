package com.velvivik.sayhi;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

/**
 * The app as the tests start it: Robolectric keeps one class loader for many tests, so the app's
 * static singletons (and the stand-ins' in-memory data) are cleared before SayHiApp sets them up
 * again for the new test's Application.
 */
public class TestSayHiApp extends SayHiApp {

    private static final String[] SINGLETONS = {
            "com.velvivik.sayhi.util.FileUtil", "com.velvivik.sayhi.util.ChatAttachmentUtil",
            "com.velvivik.sayhi.util.FragmentUtil", "com.velvivik.sayhi.util.MediaUploading",
            "com.velvivik.sayhi.util.MediaPlayerManager", "com.velvivik.sayhi.util.Foreground",
            "com.velvivik.sayhi.activity.BaseActivity", "com.velvivik.sayhi.prefs.Prefs",
            "com.velvivik.sayhi.zzchat.FirebaseWrapper", "com.velvivik.sayhi.zdb.contentprovider.SnatchDBHelper",
            "com.velvivik.sayhi.zBroadcast.BroadCastManager", "com.velvivik.sayhi.zDialog.CustomDialog",
            "com.velvivik.sayhi.receiver.SmsReceiver", "com.velvivik.sayhi.zchat.ChatService",
            "com.velvivik.sayhi.view.Manager.FontManager",
            "com.google.firebase.database.FirebaseDatabase", "com.google.firebase.auth.FirebaseAuth",
            "com.google.firebase.storage.FirebaseStorage"};

    @Override
    public void onCreate() {
        try {
            for (String name : SINGLETONS) {
                for (Field field : Class.forName(name).getDeclaredFields()) {
                    int mod = field.getModifiers();
                    if (!Modifier.isStatic(mod) || Modifier.isFinal(mod)) continue;
                    field.setAccessible(true);
                    Class<?> type = field.getType();
                    field.set(null, type == boolean.class ? (Object) false : type == int.class ? (Object) 0 : null);
                }
            }
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
        super.onCreate();
    }
}
