/*
 * Holds a live list in a static field for other classes.
 */
package com.welrara.phonelive.http;

import com.welrara.phonelive.bean.LiveBean;

import java.util.List;

public class TempData {
    public static List<LiveBean> TempLiveList;
}
