package com.belratix.mandroid.tools;

import android.util.Log;

/**
 * Logging of the analytics library and the screens that share it; writes to the Android log.
 */
public final class Logger {

    private static final String TAG = "mandroid";

    private Logger() {
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        Log.d(TAG, String.valueOf(msg));
    }

    public static void log(String msg, Throwable t) {
        Log.w(TAG, String.valueOf(msg), t);
    }

    public static void log(Throwable t) {
        Log.w(TAG, "", t);
    }
}
