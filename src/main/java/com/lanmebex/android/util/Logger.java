/*
 * Writes debug messages to the Android log under one fixed tag.
 */
package com.lanmebex.android.util;

import android.util.Log;

public final class Logger {
    private static final String TAG = "lanmebex";

    public static void debug(String message) {
        Log.d(TAG, message);
    }
}
