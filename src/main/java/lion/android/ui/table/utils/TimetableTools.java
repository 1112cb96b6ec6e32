/*
 * Static helpers for timetable dates and view settings. They cover the week number since a
 * schedule's start date, weekday names, this week's Monday, a stored flag for showing other weeks'
 * courses, and the fixed section start times. Dates use the default calendar and time zone.
 */
package lion.android.ui.table.utils;

import android.content.Context;

import com.zhuangfei.toolkit.tools.ShareTools;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 课表日期与设置工具
 */
public class TimetableTools {
    private static final String KEY_SHOW_NOT_THIS_WEEK = "key_show_not_this_week";
    private static final String[] WEEK_DAYS = {"周日", "周一", "周二", "周三", "周四", "周五", "周六"};
    /**
     * Milliseconds in a day, used to turn a time span into days.
     */
    private static final long DAY_MILLIS = 24 * 60 * 60 * 1000L;

    /**
     * 当前周：从开学日期到今天的整周数加一；开学前为 0 或负数，日期无法解析时为 1
     */
    public static int getCurWeek(String startDate) {
        Date start;
        try {
            start = new SimpleDateFormat("yyyy-MM-dd").parse(startDate);
        } catch (ParseException e) {
            return 1;
        }
        Calendar today = Calendar.getInstance();
        // Both ends now sit at midnight, because the start date also parses to midnight, so the
        // span is a whole number of days.
        clearTime(today);
        // 四舍五入消除夏令时带来的一小时误差
        long days = Math.round((today.getTimeInMillis() - start.getTime()) / (double) DAY_MILLIS);
        // Floor division by 7. 13 days gives index 1 (week 2), -1 gives -1 (week 0) and -8 gives
        // -2 (week -1). Plain division would round negatives toward zero.
        long weeks = days >= 0 ? days / 7 : (days - 6) / 7;
        return (int) weeks + 1;
    }

    /**
     * 星期几，如 周一
     */
    public static String getWeekOfDate(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, matching the array's Sunday-first
        // order.
        return WEEK_DAYS[calendar.get(Calendar.DAY_OF_WEEK) - 1];
    }

    public static String timeFormat(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * 本周一零点
     */
    public static Date getThisWeekMonday() {
        Calendar calendar = Calendar.getInstance();
        clearTime(calendar);
        // 周一为 0，周日为 6
        int offset = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        // On a Sunday, DAY_OF_WEEK 1 gives offset 6, so the date moves six days back.
        calendar.add(Calendar.DATE, -offset);
        return calendar.getTime();
    }

    /**
     * 是否显示非本周课程，默认显示
     */
    public static boolean getShowNotThisWeek(Context context) {
        // A missing value reads as 1, meaning shown.
        return ShareTools.getInt(context, KEY_SHOW_NOT_THIS_WEEK, 1) == 1;
    }

    public static void setShowNotThisWeek(Context context, boolean show) {
        ShareTools.put(context, KEY_SHOW_NOT_THIS_WEEK, show ? 1 : 0);
    }

    /**
     * 12 节课的上课时间，用于侧边栏
     */
    public static String[] getTableTime() {
        // A fresh array on each call; index 0 is section 1.
        return new String[]{"08:00", "08:55", "10:00", "10:55", "14:00", "14:55",
                "16:00", "16:55", "19:00", "19:55", "20:50", "21:45"};
    }

    private static void clearTime(Calendar calendar) {
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);
    }
}
