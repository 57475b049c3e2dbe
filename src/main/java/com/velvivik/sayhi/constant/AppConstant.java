/*
 * Holds shared constants: one day in milliseconds and a content-provider authority string.
 */
package com.velvivik.sayhi.constant;

public class AppConstant {
    /**
     * Evaluates left to right, so 1000*60*60 stays an int (3,600,000) and the final long 24 widens
     * the product to 86,400,000.
     */
    public static final Long ONE_DAY_MILLIS = 1000 * 60 * 60 * 24l;

    public static String getAuthority() {
        return "com.sayhi.contentprovider";
    }
}
