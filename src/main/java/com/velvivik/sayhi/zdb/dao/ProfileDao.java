/*
 * Looks up and writes Profile rows through the content provider, using the Context that setContext
 * stores. findProfile returns the first row whose _id matches, mapped by DBUtil, or null, and
 * closes its cursor.
 */
package com.velvivik.sayhi.zdb.dao;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.velvivik.sayhi.util.DBUtil;
import com.velvivik.sayhi.zdb.contentprovider.SnatchCPHelper;
import com.velvivik.sayhi.zdb.model.Profile;

public class ProfileDao {
    private static Context context;

    public static Profile findProfile(String id) {
        Cursor cursor = context.getContentResolver().query(SnatchCPHelper.Uris.profileUri,
                null,
                "_id = ?",
                new String[]{String.valueOf(id)},
                null);

        try {
            if (cursor != null && cursor.moveToNext()) {
                return DBUtil.cursorToObject(cursor, Profile.class);
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }

        return null;
    }

    public static void setContext(Context context) {
        ProfileDao.context = context;
    }

    public static void updateProfile(Profile profile) {
        ContentValues values = DBUtil.toContentValues(profile);
        // Passes no selection, so which rows the update reaches is left to the provider behind the
        // profile URI.
        context.getContentResolver().update(SnatchCPHelper.Uris.profileUri, values, null, null);
    }
}
