/*
 * Exposes the local SQLite database through Android's ContentProvider interface. getType maps each
 * URI to a table name through the static matcher, and every operation uses that name as its table.
 * Each call fetches the shared writable database from SnatchDBHelper and then notifies observers
 * of the URI. update doubles as an upsert keyed on _id. bulkInsert runs that upsert for each row
 * inside one transaction. query special-cases the "rljq" path with a fixed join.
 */
package com.velvivik.sayhi.zdb.contentprovider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.util.Log;

import com.velvivik.sayhi.zdb.model.ChatMessage;
import com.velvivik.sayhi.zdb.model.LocalContact;
import com.velvivik.sayhi.zdb.model.Profile;
import com.velvivik.sayhi.zdb.model.Room;

public class SnatchContentProvider extends ContentProvider {

    /**
     * Registers codes 1 to 4, 8 and 9; any other match result falls to the default branch of
     * getType and yields null.
     */
    public static final UriMatcher uriMatcher;


    static {

        uriMatcher = new UriMatcher(0);

        uriMatcher.addURI(SnatchContentProviderData.appAuthority, Profile.class.getSimpleName(), 1);
        uriMatcher.addURI(SnatchContentProviderData.appAuthority, Room.class.getSimpleName(), 2);
        uriMatcher.addURI(SnatchContentProviderData.appAuthority, "rljq", 8);
        uriMatcher.addURI(SnatchContentProviderData.appAuthority, ChatMessage.class.getSimpleName(), 3);
        uriMatcher.addURI(SnatchContentProviderData.appAuthority, LocalContact.class.getSimpleName(), 4);
        uriMatcher.addURI(SnatchContentProviderData.appAuthority, "localcontact", 9);
    }

    private String tag = getClass().getSimpleName();
    /**
     * Reassigned from SnatchDBHelper at the start of each operation rather than opened once in
     * onCreate.
     */
    private SQLiteDatabase database;

    public SnatchContentProvider() {

    }

    /**
     * Each row goes through update(), which updates by _id or inserts when absent, all in one
     * transaction. The result counts the rows written: update returns -1 for an insert, which
     * counts as 1, so two updates and one insert give 3. Null values gives length -1, so no rows
     * are written.
     */
    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {

        int numInserted = 0;
        int length = values == null ? -1 : values.length;

        database = SnatchDBHelper.getDatabase(getContext());
        database.beginTransaction();

        try {
            for (int i = 0; i < length; i++) {
                // Null selection sends each row down update's upsert path: an update when its _id
                // already exists, otherwise an insert, which also happens when the row has no _id.
                int updated = update(uri, values[i], null, null);
                numInserted += Math.abs(updated);
            }

            // Reached only if every row succeeds; an exception skips it, so endTransaction rolls
            // back the whole batch. The nested insert transactions join this outer one.
            database.setTransactionSuccessful();
        } finally {
            database.endTransaction();
        }

        getContext().getContentResolver().notifyChange(uri, null);

        return numInserted;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        database = SnatchDBHelper.getDatabase(getContext());
        // The table name comes from getType, so the selection applies to the table that the URI's
        // path names.
        int deleted = database.delete(getType(uri), selection, selectionArgs);
        Log.d(tag, "deleted row :: " + deleted);

        getContext().getContentResolver().notifyChange(uri, null);
        return deleted;
    }

    @Override
    public String getType(Uri uri) {

        String type = null;

        switch (uriMatcher.match(uri)) {
            case 1:
                type = Profile.class.getSimpleName();
                break;

            case 2:
                type = Room.class.getSimpleName();
                break;

            case 8:
                type = "rljq";
                break;

            case 3:
                type = ChatMessage.class.getSimpleName();
                break;

            case 4:
                type = LocalContact.class.getSimpleName();
                break;

            case 9:
                type = "localcontact";
                break;

            default:
                type = null;
        }

        return type;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        long id = 0;

        database = SnatchDBHelper.getDatabase(getContext());

        database.beginTransaction();

        id = database.insert(getType(uri), null, values);

        database.setTransactionSuccessful();

        database.endTransaction();
        getContext().getContentResolver().notifyChange(uri, null);


        // SQLiteDatabase.insert returns -1 on failure, which becomes null; otherwise the row id is
        // appended, e.g. .../ChatMessage/42.
        return id != -1 ? Uri.withAppendedPath(uri, "" + id) : null;
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        Cursor cursor = null;
        database = SnatchDBHelper.getDatabase(getContext());

        // Here the selection is a name fragment, not an SQL clause. "an" becomes LIKE '%an%', and
        // projection, selectionArgs and sortOrder are ignored.
        if(getType(uri).equals("rljq")) {
            // Non-archived rooms with a last message, joined with their profile and filtered by name
            cursor = database.rawQuery("SELECT ar._id, ar.msg,ar.lmt,ar.unreadCount, pr._id,pr.name,pr.number, pr.image FROM Room ar JOIN Profile pr ON ar._id = pr._id WHERE ar.msg not null  AND (_isArchived IS NULL OR _isArchived == 0) AND pr.name LIKE ? order by ar.lmt desc", new String[]{"%" + selection + "%"});
        }
        else if(getType(uri).equals("localcontact")) {
            cursor = database.query(getType(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        else {
            cursor = database.query(getType(uri), projection, selection, selectionArgs, null, null, sortOrder);
        }
        // Lets observers of this URI requery when any operation here calls notifyChange for it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);

        return cursor;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int done;
        String table = getType(uri);

        database = SnatchDBHelper.getDatabase(getContext());
        // Upsert path: with no selection and an _id value, a LIMIT 1 query on _id decides between
        // update and insert.
        if (selection == null && values.get("_id") != null) {
            String[] id = new String[]{values.get("_id").toString()};
            Cursor cursor = database.query(table, new String[]{"_id"}, "_id=?", id, null, null, null, "1");
            try {
                if (cursor != null && cursor.getCount() > 0) {
                    done = database.update(table, values, "_id=?", id);
                } else {
                    // -1 marks an insert; bulkInsert counts it as one row through Math.abs.
                    // insert's returned Uri is discarded.
                    done = -1;
                    insert(uri, values);
                }
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
            }
        } else if ("*".equals(selection)) {
            done = database.update(table, values, null, null);
        } else if (selection != null) {
            done = database.update(table, values, selection, selectionArgs);
        } else {
            // No selection and no _id, so the values are inserted as a new row.
            done = -1;
            insert(uri, values);
        }
        // Inserts are not counted here because insert already notifies on its own.
        if (done > 0) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return done;
    }
}
