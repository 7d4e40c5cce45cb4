/*
 * Hands out one lazily created shared instance and reports the screen area below the status bar as
 * a rectangle in pixels. The status bar height comes from the platform's own dimension resource.
 * When that resource is missing the identifier is 0, so the top edge stays at 0. The right and
 * bottom edges are the full display width and height.
 */
package com.welrara.phonelive.utils;

import android.content.res.Resources;
import android.graphics.Rect;
import android.util.DisplayMetrics;

import com.welrara.phonelive.AppContext;

public class ScreenDimenUtil {

    private static ScreenDimenUtil sInstance;

    public static ScreenDimenUtil getInstance() {
        if (sInstance == null) {
            sInstance = new ScreenDimenUtil();
        }
        return sInstance;
    }

    /**
     * 屏幕去掉状态栏后的内容区域
     */
    public Rect getContentViewDimens() {
        Resources res = AppContext.sInstance.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        int statusBarHeight = 0;
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        if (id > 0) {
            statusBarHeight = res.getDimensionPixelSize(id);
        }
        return new Rect(0, statusBarHeight, dm.widthPixels, dm.heightPixels);
    }
}
