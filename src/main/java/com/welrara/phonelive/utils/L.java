/*
 * Writes error-level log lines under one fixed tag shared by the app.
 */
package com.welrara.phonelive.utils;

import android.util.Log;

public class L {

    private static final String TAG = "phonelive";

    public static void e(String msg) {
        Log.e(TAG, msg);
    }
}
