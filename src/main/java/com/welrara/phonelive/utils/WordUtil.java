/*
 * Looks up a string resource by id through the application-wide context.
 */
package com.welrara.phonelive.utils;

import com.welrara.phonelive.AppContext;

public class WordUtil {

    public static String getString(int res) {
        return AppContext.sInstance.getString(res);
    }
}
