/*
 * Formats a millisecond timestamp as date-and-minute text in the default locale and time zone,
 * with a fresh formatter on each call.
 */
package com.welrara.phonelive.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateUtil {

    /**
     * 毫秒时间戳转成 "yyyy-MM-dd HH:mm"
     */
    public static String getDateString(long time) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault()).format(new Date(time));
    }
}
