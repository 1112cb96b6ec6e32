// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.listener;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.utils.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期栏：月份格，之后周一到周日各一格(星期和日期)。
 * 日期按开始日期所在周的周一推算，没有开始日期时以本周为第 1 周。
 */
public class OnDateBuildAapter implements ISchedule.OnDateBuildListener {
    private static final String[] WEEKDAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    protected int background = 0xFFF5F5F5;
    protected int textColor = 0xFF333333;
    protected float textSize = 13;
    //大于等于 0 时代替 TimetableView 给的月份格宽度；每天格宽小于 0 时 7 天平分剩余宽度
    protected int perMonthWidth = -1;
    protected int perDayWidth = -1;

    protected String startDate;
    protected TextView monthView;
    protected final TextView[] dateViews = new TextView[7];

    public void setBackground(int background) {
        this.background = background;
    }

    @Override
    public void onInit(LinearLayout row, int monthWidth, float alpha, String startDate) {
        Context context = row.getContext();
        this.startDate = startDate;
        row.removeAllViews();
        row.setBackgroundColor(ColorUtils.alphaColor(background, alpha));
        monthView = text(context, textSize * 0.75f);
        row.addView(monthView, new LinearLayout.LayoutParams(perMonthWidth >= 0 ? perMonthWidth : monthWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 7; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            TextView weekday = text(context, textSize);
            weekday.setText(WEEKDAYS[i]);
            cell.addView(weekday);
            dateViews[i] = text(context, textSize * 0.75f);
            cell.addView(dateViews[i]);
            row.addView(cell, perDayWidth >= 0
                    ? new LinearLayout.LayoutParams(perDayWidth, ViewGroup.LayoutParams.MATCH_PARENT)
                    : new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1));
        }
    }

    @Override
    public void onUpdateDate(int week) {
        Calendar calendar = Calendar.getInstance();
        if (startDate != null) {
            try {
                calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).parse(startDate));
            } catch (ParseException e) {
                throw new IllegalArgumentException("startDate: " + startDate, e);
            }
        }
        //回到周一，再前进 week-1 周
        int fromMonday = (calendar.get(Calendar.DAY_OF_WEEK) + 5) % 7;
        calendar.add(Calendar.DATE, (week - 1) * 7 - fromMonday);
        monthView.setText((calendar.get(Calendar.MONTH) + 1) + "\n月");
        for (int i = 0; i < 7; i++) {
            dateViews[i].setText(String.format(Locale.CHINA, "%02d-%02d",
                    calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH)));
            calendar.add(Calendar.DATE, 1);
        }
    }

    private TextView text(Context context, float size) {
        TextView tv = new TextView(context);
        tv.setTextSize(size);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
