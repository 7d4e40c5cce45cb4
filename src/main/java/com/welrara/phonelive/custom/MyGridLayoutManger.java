/*
 * GridLayoutManager subclass that only forwards the four-argument constructor (context, span
 * count, orientation, reverse layout) and adds no behavior.
 */
package com.welrara.phonelive.custom;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 视频列表的网格布局
 */
public class MyGridLayoutManger extends GridLayoutManager {

    public MyGridLayoutManger(Context context, int spanCount, int orientation, boolean reverseLayout) {
        super(context, spanCount, orientation, reverseLayout);
    }
}
