// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.utils;

import android.content.Context;
import android.content.res.Resources;

public class ScreenUtils {

    /**
     * 屏幕高度减去状态栏高度，单位 px
     */
    public static int getScreenContentHeight(Context context) {
        Resources res = context.getResources();
        int id = res.getIdentifier("status_bar_height", "dimen", "android");
        int statusBar = id > 0 ? res.getDimensionPixelSize(id) : 0;
        return res.getDisplayMetrics().heightPixels - statusBar;
    }
}
