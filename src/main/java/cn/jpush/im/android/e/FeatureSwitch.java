/*
 * checkAvailable is the single gate; isEnabled and check are aliases that call it with or without
 * a callback. A failed check logs the operation name and reports ERR_NOT_READY through
 * invokeCallback, which respond also uses.
 */
package cn.jpush.im.android.e;

import android.os.Handler;
import android.os.Looper;

import cn.jpush.im.android.SdkContext;
import cn.jpush.im.android.SessionManager;
import cn.jpush.im.api.BasicCallback;

/**
 * Guard run before each operation (its name is only logged): the SDK needs an app Context
 * and a signed-in user. Also delivers results to callbacks, on the main thread when they ask for it.
 */
public final class FeatureSwitch {
    public static final int ERR_NOT_READY = 871300;
    private static final String TAG = "FeatureSwitch";
    private static final String NOT_READY = "sdk not initialized or no user signed in";


    public static boolean checkAvailable(String operation, BasicCallback callback) {
        // A uid of 0 means no user is signed in. Both conditions are read at each call, not
        // cached.
        if (SdkContext.appContext == null || SessionManager.getMyUid() == 0) {
            Logger.warn(TAG, operation + ": " + NOT_READY);
            // With a null callback nothing is reported, and the caller relies only on the false
            // return.
            invokeCallback(callback, ERR_NOT_READY, NOT_READY);
            return false;
        }
        return true;
    }

    public static boolean isEnabled(String operation) {
        return checkAvailable(operation, null);
    }

    public static boolean isEnabled(String operation, BasicCallback callback) {
        return checkAvailable(operation, callback);
    }

    public static boolean check(String operation) {
        return checkAvailable(operation, null);
    }

    public static boolean check(String operation, BasicCallback callback) {
        return checkAvailable(operation, callback);
    }

    public static void invokeCallback(BasicCallback callback, int code, String desc) {
        invokeCallback(callback, code, desc, null);
    }

    public static void respond(BasicCallback callback, int code, String desc) {
        invokeCallback(callback, code, desc, null);
    }

    public static void invokeCallback(final BasicCallback callback, final int code, final String desc, final Object data) {
        if (callback == null) {
            return;
        }
        Runnable delivery = () -> callback.onResult(code, desc, data);
        // Posts to the main thread only when the callback asks for it and the caller is on another
        // thread. On the main thread it runs at once, with no post.
        if (callback.isRunInUIThread() && Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(delivery);
        } else {
            // Otherwise the callback runs synchronously on the calling thread before
            // invokeCallback returns.
            delivery.run();
        }
    }

    public static long currentTime() {
        return System.currentTimeMillis();
    }
}
