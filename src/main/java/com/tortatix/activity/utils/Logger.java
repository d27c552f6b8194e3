/*
 * Writes error, debug, verbose and info messages to the Android log under one fixed tag.
 */
package com.tortatix.activity.utils;

import android.util.Log;

public final class Logger {
    private static final String TAG = "ImageChooser";

    private Logger() {
    }

    public static void e(String msg) {
        Log.e(TAG, msg);
    }

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void verbose(String msg) {
        Log.v(TAG, msg);
    }

    public static void info(String msg) {
        Log.i(TAG, msg);
    }
}
