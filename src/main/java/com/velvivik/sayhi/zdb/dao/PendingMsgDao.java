/*
 * Keeps a static Context for this data-access class, replaced on each setContext call.
 */
package com.velvivik.sayhi.zdb.dao;

import android.content.Context;

public class PendingMsgDao {
    private static Context context;

    public static void setContext(Context context) {
        PendingMsgDao.context = context;
    }
}
