// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.listener.IWeekView;
import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.model.ScheduleEnable;

import java.util.ArrayList;
import java.util.List;

/**
 * 周次选择栏：第 1-25 周横向排列，每项显示周次和该周课程数，当前周高亮
 */
public class WeekView extends LinearLayout {
    private static final int WEEK_COUNT = 25;

    private final LinearLayout row;
    private final List<Schedule> source = new ArrayList<>();
    private int curWeek = 1;
    private IWeekView.OnWeekItemClickedListener listener;

    public WeekView(Context context, AttributeSet attrs) {
        super(context, attrs);
        HorizontalScrollView scroll = new HorizontalScrollView(context);
        scroll.setHorizontalScrollBarEnabled(false);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        row = new LinearLayout(context);
        scroll.addView(row);
    }

    public WeekView source(List<? extends ScheduleEnable> list) {
        source.clear();
        for (ScheduleEnable item : list) {
            source.add(item.getSchedule());
        }
        return this;
    }

    public WeekView curWeek(int curWeek) {
        this.curWeek = curWeek;
        return this;
    }

    public WeekView callback(IWeekView.OnWeekItemClickedListener listener) {
        this.listener = listener;
        return this;
    }

    public WeekView isShow(boolean show) {
        setVisibility(show ? VISIBLE : GONE);
        return this;
    }

    public boolean isShowing() {
        return getVisibility() == VISIBLE;
    }

    public void showView() {
        Context context = getContext();
        float density = getResources().getDisplayMetrics().density;
        int size = (int) (56 * density);
        row.removeAllViews();
        for (int week = 1; week <= WEEK_COUNT; week++) {
            int count = 0;
            for (Schedule s : source) {
                if (s.getWeekList() != null && s.getWeekList().contains(week)) count++;
            }
            LinearLayout item = new LinearLayout(context);
            item.setOrientation(VERTICAL);
            item.setGravity(Gravity.CENTER);
            item.addView(text(context, "第" + week + "周", 13));
            item.addView(text(context, count + "门课", 10));
            if (week == curWeek) {
                item.setBackgroundColor(0xFFDCEBFA);
            }
            final int clicked = week;
            item.setOnClickListener(v -> {
                if (listener != null) listener.onWeekClicked(clicked);
            });
            row.addView(item, new LayoutParams(size, size));
        }
    }

    private TextView text(Context context, String s, float size) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(size);
        tv.setTextColor(0xFF333333);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
