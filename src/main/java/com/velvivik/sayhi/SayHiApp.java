/*
 * Sets up app-wide state once per process. Each DAO class gets the application context first. The
 * database helper, broadcast manager, file utility, preferences and foreground tracker are then
 * initialised with that context, and the EmojiOne provider is installed for the emoji library.
 * Because of this order, the DAO contexts are set before the database is opened.
 */
package com.velvivik.sayhi;

import android.app.Application;

import com.velvivik.sayhi.prefs.Prefs;
import com.velvivik.sayhi.util.FileUtil;
import com.velvivik.sayhi.util.Foreground;
import com.velvivik.sayhi.zBroadcast.BroadCastManager;
import com.velvivik.sayhi.zdb.contentprovider.SnatchDBHelper;
import com.velvivik.sayhi.zdb.dao.DeletedMessageDao;
import com.velvivik.sayhi.zdb.dao.LocalContactDao;
import com.velvivik.sayhi.zdb.dao.MessageDao;
import com.velvivik.sayhi.zdb.dao.PendingMsgDao;
import com.velvivik.sayhi.zdb.dao.ProfileDao;
import com.velvivik.sayhi.zdb.dao.RoomDao;
import com.vanniktech.emoji.EmojiManager;
import com.vanniktech.emoji.one.EmojiOneProvider;

public class SayHiApp extends Application {
    private static final String TAG = SayHiApp.class.getSimpleName();

    /**
     * Passes the application context rather than an activity, so the six DAO classes hold a
     * context that lives as long as the process.
     */
    private void initDatabases() {
        ProfileDao.setContext(this.getApplicationContext());
        RoomDao.setContext(this.getApplicationContext());
        MessageDao.setContext(this.getApplicationContext());
        LocalContactDao.setContext(this.getApplicationContext());
        PendingMsgDao.setContext(this.getApplicationContext());
        DeletedMessageDao.setContext(this.getApplicationContext());
    }

    @Override
    public void onCreate() {
        super.onCreate();
        initDatabases();
        SnatchDBHelper.getDatabase(getApplicationContext());
        BroadCastManager.initialize(getApplicationContext());
        FileUtil.getInstance(getApplicationContext());
        Prefs.init(getApplicationContext());
        Foreground.init(this);
        EmojiManager.install(new EmojiOneProvider());
    }
}
