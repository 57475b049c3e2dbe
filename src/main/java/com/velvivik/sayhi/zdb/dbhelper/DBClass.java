package com.velvivik.sayhi.zdb.dbhelper;

/**
 * Any class which has to interact with the database should implement DBCLass
 */
public interface DBClass {
}
