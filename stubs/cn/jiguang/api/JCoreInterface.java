/**
 * Stands in for the push core's connection bridge: the app key and this client's uid
 * come from the settings {@code jcore.appkey} and {@code jcore.uid} (Java system properties).
 */
package cn.jiguang.api;

public final class JCoreInterface {

    public static String getAppKey() {
        return System.getProperty("jcore.appkey", "");
    }

    public static long getUid() {
        return Long.getLong("jcore.uid", 0L);
    }
}
