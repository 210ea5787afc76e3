/*
 * Thin wrappers over android.util.Log at info, debug and error level; String.valueOf prints a null
 * message as the text null instead of failing.
 */
package com.jalnoria.eber.driver.utils;

import android.util.Log;

public class AppLogger {

    public static void log(String tag, Object message) {
        Log.i(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        Log.d(tag, String.valueOf(message));
    }

    public static void logException(String tag, Exception e) {
        Log.e(tag, String.valueOf(e.getMessage()), e);
    }
}
