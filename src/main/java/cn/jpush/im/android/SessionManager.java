package cn.jpush.im.android;

import cn.jiguang.api.JCoreInterface;

/**
 * The signed-in session. Sign-in itself is not part of the SDK here: the uid comes from the
 * push core and the username from the setting {@code jmessage.username}; a logout ends the session.
 */
public final class SessionManager {
    private static volatile boolean loggedOut;
    private static volatile int noDisturbGlobal;
    private static volatile int observerFlag;


    public static long getMyUid() {
        return loggedOut ? 0L : JCoreInterface.getUid();
    }

    public static long getUserId() {
        return getMyUid();
    }

    public static String getMyUsername() {
        return loggedOut ? null : System.getProperty("jmessage.username");
    }

    /** The user the server requests are made for. */
    public static String getCurrentUser() {
        return getMyUsername();
    }

    public static void logout() {
        loggedOut = true;
    }

    /** 1 when all notifications are silenced. */
    public static int getNoDisturbGlobal() {
        return noDisturbGlobal;
    }

    public static void setNoDisturbGlobal(int value) {
        noDisturbGlobal = value;
    }

    /** Bits: 1 sound, 2 vibrate, 4 lights; 0x80000000 shows nothing. Setting {@code jmessage.notificationFlags}. */
    public static int getNotificationFlags() {
        return Integer.getInteger("jmessage.notificationFlags", 7);
    }

    public static void setObserverFlag(int flag) {
        observerFlag = flag;
    }
}
