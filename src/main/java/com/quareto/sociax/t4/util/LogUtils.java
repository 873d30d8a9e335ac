/*
 * Sends debug and error lines to Android's log under one fixed tag, so all of the app's lines can
 * be filtered together.
 */
package com.quareto.sociax.t4.util;

import android.util.Log;

/** The app's debug and error log lines, under one tag. */
public class LogUtils {
    private static final String TAG = "Homie";

    public static void logD(String message) {
        Log.d(TAG, message);
    }

    public static void logE(String message) {
        Log.e(TAG, message);
    }
}
