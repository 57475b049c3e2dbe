package com.velvivik.sayhi.zdb.dbhelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * Any field or method which does not have to be inserted in the database
 * or does not have to be created as a column in the relevant table should be annotated as @NotRequiredForDB
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface NotRequiredForDB {
}
