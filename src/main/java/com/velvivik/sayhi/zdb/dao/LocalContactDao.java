/*
 * Reads and writes local contacts through the app's content provider. Every method uses the
 * Context that setContext stores, so setContext must run before any other call. The search and
 * contact-list methods return support-library CursorLoaders for the UI to run. loadAllContacts,
 * findContact and updateContact query or update at once and map rows to and from LocalContact
 * through DBUtil.
 */
package com.velvivik.sayhi.zdb.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;

import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.model.LocalContact;

import java.util.List;

public class LocalContactDao {

    private static Context context;

    // CREATE SEARCH LOADER
    public static Loader<Cursor> createSearchLoader(String query) {
        // Wraps the text in % so LIKE matches it anywhere in the name: for example "an" matches
        // "Dana". Any % or _ in the query also act as wildcards. The query goes to the alternate
        // contact URI rather than the plain one.
        return new CursorLoader(context,
                SnatchCPHelper.Uris.localContactAltUri,
                null,
                "name LIKE ?",
                new String[]{"%" + query + "%"},
                "name ASC");
    }


    //LOAD ALL CONTACTS
    public static List<LocalContact> loadAllContacts() {
        return DBUtil.cursorToList(context.getContentResolver()
                .query(SnatchCPHelper.Uris.localContactUri,
                        null,
                        null,
                        null,
                        "name ASC"), LocalContact.class);
    }

    public static void setContext(Context context) {
        LocalContactDao.context = context;
    }

    //UPDATE CONTACT
    public static void updateContact(LocalContact localContact) {

        ContentValues values = DBUtil.toContentValues(localContact);
        context.getContentResolver().update(SnatchCPHelper.Uris.localContactUri,
                values, null, null);
    }

    public static Loader<Cursor> createContactsLoader() {
        // _profile IS NULL is 0 for rows with a profile, so they come before rows without one;
        // within each group names sort ignoring case (the profile's JSON text must not decide).
        return new CursorLoader(context,
                SnatchCPHelper.Uris.localContactUri,
                null,
                null,
                null,
                "_profile IS NULL,name COLLATE NOCASE ASC");
    }

    /**
     * Binds the given phone number against the _id column, so contacts are looked up by that key.
     * Returns the first matching row mapped to LocalContact, or null when the cursor is null or
     * empty, and closes the cursor in both cases.
     */
    public static LocalContact findContact(String phoneNumber) {
        Cursor cursor = context.getContentResolver().query(SnatchCPHelper.Uris.localContactUri,
                null,
                "_id = ?",
                new String[]{String.valueOf(phoneNumber)},
                null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                return DBUtil.cursorToObject(cursor, LocalContact.class);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

}
