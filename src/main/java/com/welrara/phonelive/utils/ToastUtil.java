/*
 * Shows a short toast through the application context, so callers need no activity.
 */
package com.welrara.phonelive.utils;

import android.widget.Toast;

import com.welrara.phonelive.AppContext;

public class ToastUtil {

    public static void show(String s) {
        Toast.makeText(AppContext.sInstance, s, Toast.LENGTH_SHORT).show();
    }
}
