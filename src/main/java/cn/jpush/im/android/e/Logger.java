/*
 * Thin wrappers over android.util.Log at each priority. Every message goes through String.valueOf,
 * so a null message is logged as "null". log and errorWithThrowable are aliases of debug and
 * error.
 */
package cn.jpush.im.android.e;

import android.util.Log;

/** Logging of the IM SDK. */
public final class Logger {

    public static void verbose(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, String.valueOf(msg), t);
    }

    public static void errorWithThrowable(String tag, String msg, Throwable t) {
        error(tag, msg, t);
    }

    public static void fatal(String tag, String msg) {
        // Log has no fatal method, so this writes at ASSERT, the highest priority.
        Log.println(Log.ASSERT, tag, String.valueOf(msg));
    }
}
