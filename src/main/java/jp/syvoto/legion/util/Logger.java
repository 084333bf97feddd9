/*
 * Thin static wrappers over android.util.Log: info lines with a given tag or the fixed tag below,
 * and error lines with a throwable.
 */
package jp.syvoto.legion.util;

import android.util.Log;

/**
 * Log output for the receivers, over android.util.Log.
 */
public class Logger {

    private static final String TAG = "legion";

    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String tag, String msg, Throwable throwable) {
        Log.e(tag, msg, throwable);
    }
}
