// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.model;

import java.util.ArrayList;
import java.util.List;

/**
 * 课程颜色池，课程按 colorRandom 取色
 */
public class ScheduleColorPool {
    private static final int[] DEFAULT_COLORS = {
            0xFF4FC3F7, 0xFF81C784, 0xFFFFB74D, 0xFFBA68C8, 0xFFE57373, 0xFF4DB6AC,
            0xFF7986CB, 0xFFF06292, 0xFFA1887F, 0xFF90A4AE, 0xFFAED581, 0xFFFF8A65};

    private final List<Integer> colors = new ArrayList<>();

    public ScheduleColorPool() {
        reset();
    }

    public void clear() {
        colors.clear();
    }

    //恢复默认颜色
    public void reset() {
        clear();
        for (int color : DEFAULT_COLORS) {
            colors.add(color);
        }
    }

    public void add(int color) {
        colors.add(color);
    }

    //colorRandom 对应的颜色，池为空时取默认颜色
    public int getColorAuto(int colorRandom) {
        int i = Math.abs(colorRandom);
        if (colors.isEmpty()) {
            return DEFAULT_COLORS[i % DEFAULT_COLORS.length];
        }
        return colors.get(i % colors.size());
    }
}
