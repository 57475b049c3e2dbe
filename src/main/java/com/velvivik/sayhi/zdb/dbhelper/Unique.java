package com.velvivik.sayhi.zdb.dbhelper;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * All Columns which are unique should be annotated with @Unique
 */
@Retention(RetentionPolicy.RUNTIME)
public @interface Unique {
}
