/*
 * Thin wrapper over Android Log at four levels, each gated on SdkConfig.logEnabled, which
 * TiSDK.setLog flips; msg.toString() is called, so a null message throws while logging is on.
 */
package cn.lanratra.sdk.util;

import android.util.Log;

import cn.lanratra.sdk.SdkConfig;

public class TiLogger {

    public static void info(String tag, Object msg) {
        if (SdkConfig.logEnabled) {
            Log.i(tag, msg.toString());
        }
    }

    public static void warn(String tag, Object msg) {
        if (SdkConfig.logEnabled) {
            Log.w(tag, msg.toString());
        }
    }

    public static void debug(String tag, Object msg) {
        if (SdkConfig.logEnabled) {
            Log.d(tag, msg.toString());
        }
    }

    public static void error(String tag, Object msg) {
        if (SdkConfig.logEnabled) {
            Log.e(tag, msg.toString());
        }
    }
}
