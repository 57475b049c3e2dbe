package com.velvivik.sayhi.util;

import android.util.Log;

/**
 * Thin wrapper over android.util.Log. Callers often pass an exception message or a remote error
 * text, which can be null, so a null msg is logged as "null" instead of throwing.
 */
public class Logger {

    public static void log(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void d(String tag, String msg) {
        log(tag, msg);
    }

    public static void debug(String tag, String msg) {
        log(tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }
}
