// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.utils;

public class ColorUtils {

    /**
     * 给 rgb 颜色加上透明度 alpha(0-1)，返回 ARGB 颜色
     */
    public static int alphaColor(int rgb, float alpha) {
        return (Math.round(alpha * 255) << 24) | (rgb & 0x00FFFFFF);
    }
}
