/*
 * Keeps a static Context that setContext replaces on each call.
 */
package com.velvivik.sayhi.zdb.dao;

import android.content.Context;

public class DeletedMessageDao {
    private static Context context;

    public static void setContext(Context context) {
        DeletedMessageDao.context = context;
    }
}
