/*
 * Opens the app's SQLite database at schema version 1 and creates tables for Profile, Room,
 * ChatMessage and LocalContact from SQL that DBUtil generates from each model class. A single
 * static helper, created on the first getDatabase(Context) call, is shared by all callers. Any
 * version change, up or down, drops those four tables and recreates them empty.
 */
package com.velvivik.sayhi.zdb.contentprovider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.LocalContact;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

public class SnatchDBHelper extends SQLiteOpenHelper {

    private static SnatchDBHelper instance;
    private String dbPath = "/data/data/com.velvivik.sayhi/databases/velvivik-sayhi.db";

    public SnatchDBHelper(Context context) {

        super(context,  "velvivik-sayhi.db", null, 1);
    }

    /**
     * Needs an earlier getDatabase(Context) call, since instance stays null until then.
     */
    public static SQLiteDatabase getDatabase() {
        return instance.getWritableDatabase();
    }

    public static SQLiteDatabase getDatabase(Context context) {

        // Only the first caller's context builds the helper; contexts passed later are ignored.
        if (instance == null)
            instance = new SnatchDBHelper(context);

        return instance.getWritableDatabase();
    }

    public void dropAllTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS " + Profile.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + Room.class.getSimpleName() );
        db.execSQL("DROP TABLE IF EXISTS " + ChatMessage.class.getSimpleName());
        db.execSQL("DROP TABLE IF EXISTS " + LocalContact.class.getSimpleName());

        // Recreates the four tables right after the drops, so the schema exists again but every
        // row is gone.
        onCreate(db);
    }

    @Override
    public void onCreate(SQLiteDatabase sqLiteDatabase) {

        // Each statement comes from its model class, and they run in the order Profile, Room,
        // ChatMessage, LocalContact.
        String creatProfilTable = DBUtil.createTableSql(Profile.class);
        String createRoomTable = DBUtil.createTableSql(Room.class);
        String createMessageTable = DBUtil.createTableSql(ChatMessage.class);
        String createLocalContactTable = DBUtil.createTableSql(LocalContact.class);


        sqLiteDatabase.execSQL(creatProfilTable);
        sqLiteDatabase.execSQL(createRoomTable);
        sqLiteDatabase.execSQL(createMessageTable);
        sqLiteDatabase.execSQL(createLocalContactTable);

    }

    @Override
    public void onDowngrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        dropAllTables(db);
    }


}
