package cn.jpush.im.android.utils;

import cn.jpush.im.android.e.SqlUtils;

/**
 * These are text helpers; the number parsing itself is left to SqlUtils.
 */
public final class StringUtils {

    /** The number in the text, 0 when there is none. */
    public static long parseLong(String text) {
        return SqlUtils.toLong(text);
    }
}
