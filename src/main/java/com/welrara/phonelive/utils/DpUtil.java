/*
 * Converts dp to pixels using the display density, rounding half up: 10 dp at density 1.5 gives 10
 * × 1.5 + 0.5 = 15.5, which becomes 15.
 */
package com.welrara.phonelive.utils;

import com.welrara.phonelive.AppContext;

public class DpUtil {

    public static int dp2px(int dpVal) {
        float scale = AppContext.sInstance.getResources().getDisplayMetrics().density;
        return (int) (dpVal * scale + 0.5f);
    }
}
