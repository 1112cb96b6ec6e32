// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.zhuangfei.timetable.listener.ISchedule;
import com.zhuangfei.timetable.listener.OnDateBuildAapter;
import com.zhuangfei.timetable.listener.OnItemBuildAdapter;
import com.zhuangfei.timetable.listener.OnSlideBuildAdapter;
import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.model.ScheduleColorPool;
import com.zhuangfei.timetable.model.ScheduleEnable;
import com.zhuangfei.timetable.utils.ColorUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 课程表：顶部日期栏，下面是可滚动的侧边节次栏和 7 个日列，课程块按 start/step 摆放。
 * 尺寸均为 px；视图全部用代码建好，未挂到窗口时也能 measure/layout/draw。
 */
public class TimetableView extends LinearLayout {
    private static final int NOT_CUR_WEEK_COLOR = 0xAAAAAA;

    private final List<Schedule> source = new ArrayList<>();
    private int curWeek = 1;
    private int showWeek = 1;
    private int maxSlideItem = 12;
    private int itemHeight;
    private int marTop;
    private int marLeft;
    private int dateHeight;
    private int monthWidth;
    private int cornerAll;
    private float dateAlpha = 1;
    private float slideAlpha = 1;
    private float itemAlpha = 1;
    private boolean isShowNotCurWeek;
    private String curTerm;
    private String startDate;
    private final ScheduleColorPool colorPool = new ScheduleColorPool();

    private ISchedule.OnItemClickListener itemClickListener;
    private ISchedule.OnWeekChangedListener weekChangedListener;
    private ISchedule.OnFlaglayoutClickListener flaglayoutClickListener;
    private ISchedule.OnSlideBuildListener slideBuildListener = new OnSlideBuildAdapter();
    private ISchedule.OnDateBuildListener dateBuildListener = new OnDateBuildAapter();
    private ISchedule.OnItemBuildListener itemBuildListener = new OnItemBuildAdapter();

    private final LinearLayout dateRow;
    private final LinearLayout slideColumn;
    private final FrameLayout[] dayColumns = new FrameLayout[7];
    private final TextView flag;

    public TimetableView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        float density = getResources().getDisplayMetrics().density;
        itemHeight = (int) (50 * density);
        marTop = (int) (3 * density);
        marLeft = (int) (3 * density);
        dateHeight = (int) (35 * density);
        monthWidth = (int) (40 * density);

        dateRow = new LinearLayout(context);
        addView(dateRow, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateHeight));
        ScrollView scroll = new ScrollView(context);
        scroll.setVerticalScrollBarEnabled(false);
        addView(scroll, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        LinearLayout body = new LinearLayout(context);
        scroll.addView(body, new ScrollView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        slideColumn = new LinearLayout(context);
        slideColumn.setOrientation(VERTICAL);
        body.addView(slideColumn, new LayoutParams(monthWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        for (int i = 0; i < 7; i++) {
            dayColumns[i] = new FrameLayout(context);
            body.addView(dayColumns[i], new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
        flag = text("+", 20, 0xFF888888);
        flag.setGravity(Gravity.CENTER);
        flag.setBackgroundColor(0x22000000);
    }

    public TimetableView source(List<? extends ScheduleEnable> list) {
        source.clear();
        for (ScheduleEnable item : list) {
            source.add(item.getSchedule());
        }
        return this;
    }

    //设置当前周，显示的周随之改变
    public TimetableView curWeek(int week) {
        curWeek = week;
        showWeek = week;
        return this;
    }

    //由开始日期(yyyy-MM-dd)算当前周：到今天为止的整周数 + 1
    public TimetableView curWeek(String startDate) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
        try {
            long start = format.parse(startDate).getTime();
            long today = format.parse(format.format(new Date())).getTime();
            long days = Math.round((today - start) / 86400000.0);
            // 开学前按第 1 周显示
            return curWeek(Math.max((int) Math.floorDiv(days, 7) + 1, 1));
        } catch (ParseException e) {
            throw new IllegalArgumentException("startDate: " + startDate, e);
        }
    }

    public int curWeek() {
        return curWeek;
    }

    public TimetableView setStartDate(String startDate) {
        this.startDate = startDate;
        return this;
    }

    public TimetableView curTerm(String curTerm) {
        this.curTerm = curTerm;
        return this;
    }

    public TimetableView isShowNotCurWeek(boolean show) {
        isShowNotCurWeek = show;
        return this;
    }

    public TimetableView maxSlideItem(int maxSlideItem) {
        this.maxSlideItem = maxSlideItem;
        return this;
    }

    public int maxSlideItem() {
        return maxSlideItem;
    }

    public TimetableView itemHeight(int itemHeight) {
        this.itemHeight = itemHeight;
        return this;
    }

    public int itemHeight() {
        return itemHeight;
    }

    public TimetableView marTop(int marTop) {
        this.marTop = marTop;
        return this;
    }

    public int marTop() {
        return marTop;
    }

    public TimetableView marLeft(int marLeft) {
        this.marLeft = marLeft;
        return this;
    }

    public TimetableView dateHeight(int dateHeight) {
        this.dateHeight = dateHeight;
        return this;
    }

    public int monthWidth() {
        return monthWidth;
    }

    public TimetableView cornerAll(int cornerAll) {
        this.cornerAll = cornerAll;
        return this;
    }

    //课程块的透明度
    public TimetableView alpha(float itemAlpha) {
        this.itemAlpha = itemAlpha;
        return this;
    }

    //日期栏背景、侧边栏背景、课程块的透明度
    public TimetableView alpha(float dateAlpha, float slideAlpha, float itemAlpha) {
        this.dateAlpha = dateAlpha;
        this.slideAlpha = slideAlpha;
        this.itemAlpha = itemAlpha;
        return this;
    }

    public ScheduleColorPool colorPool() {
        return colorPool;
    }

    public TimetableView callback(ISchedule.OnItemClickListener listener) {
        itemClickListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnWeekChangedListener listener) {
        weekChangedListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnFlaglayoutClickListener listener) {
        flaglayoutClickListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnSlideBuildListener listener) {
        slideBuildListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnDateBuildListener listener) {
        dateBuildListener = listener;
        return this;
    }

    public TimetableView callback(ISchedule.OnItemBuildListener listener) {
        itemBuildListener = listener;
        return this;
    }

    public ISchedule.OnDateBuildListener onDateBuildListener() {
        return dateBuildListener;
    }

    //按当前设置重建日期栏、侧边栏和课程
    public void showView() {
        dateRow.setLayoutParams(new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dateHeight));
        dateBuildListener.onInit(dateRow, monthWidth, dateAlpha, startDate);
        updateSlideView();
        changeWeekOnly(showWeek);
    }

    //没有侧边栏监听时只显示节次
    public void updateSlideView() {
        slideColumn.setLayoutParams(new LayoutParams(monthWidth, ViewGroup.LayoutParams.MATCH_PARENT));
        ISchedule.OnSlideBuildListener listener = slideBuildListener != null ? slideBuildListener : new OnSlideBuildAdapter();
        listener.onBuild(slideColumn, maxSlideItem, itemHeight, marTop, slideAlpha);
    }

    //显示第 week 周的日期和课程，当前周不变
    public void changeWeekOnly(int week) {
        showWeek = week;
        dateBuildListener.onUpdateDate(week);
        buildCourses();
        if (weekChangedListener != null) weekChangedListener.onWeekChanged(week);
    }

    public void hideFlaglayout() {
        if (flag.getParent() != null) {
            ((ViewGroup) flag.getParent()).removeView(flag);
        }
    }

    private void buildCourses() {
        hideFlaglayout();
        for (int d = 0; d < 7; d++) {
            FrameLayout column = dayColumns[d];
            column.removeAllViews();
            column.setLayoutParams(new LayoutParams(0, (itemHeight + marTop) * maxSlideItem + marTop, 1));
            //空格子：点击后显示 "+"
            for (int s = 1; s <= maxSlideItem; s++) {
                View empty = new View(getContext());
                final int day = d, start = s;
                empty.setOnClickListener(v -> showFlag(day, start));
                column.addView(empty, cellParams(s, 1));
            }
            //本周课程在前；某节已有课程块时，从该节开始的课程不再单独显示
            List<Schedule> dayList = new ArrayList<>();
            for (Schedule s : source) {
                if (s.getDay() == d + 1) dayList.add(s);
            }
            dayList.sort((a, b) -> isThisWeek(a) != isThisWeek(b) ? (isThisWeek(a) ? -1 : 1) : a.getStart() - b.getStart());
            boolean[] used = new boolean[maxSlideItem + 1];
            for (Schedule s : dayList) {
                boolean thisWeek = isThisWeek(s);
                if ((!thisWeek && !isShowNotCurWeek) || s.getStart() < 1 || s.getStart() > maxSlideItem || used[s.getStart()]) {
                    continue;
                }
                int step = Math.max(1, Math.min(s.getStep(), maxSlideItem - s.getStart() + 1));
                for (int k = s.getStart(); k < s.getStart() + step; k++) used[k] = true;
                addBlock(column, s, step, thisWeek, dayList);
            }
        }
    }

    private void addBlock(FrameLayout column, Schedule schedule, int step, boolean thisWeek, List<Schedule> dayList) {
        Context context = getContext();
        FrameLayout layout = new FrameLayout(context);
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        int pad = (int) (2 * getResources().getDisplayMetrics().density);
        texts.setPadding(pad, pad, pad, pad);
        TextView tvName = text(thisWeek ? schedule.getName() : "[非本周]" + schedule.getName(), 12, 0xFFFFFFFF);
        TextView tvRoom = text("@" + schedule.getRoom(), 10, 0xFFFFFFFF);
        texts.addView(tvName);
        texts.addView(tvRoom);
        layout.addView(texts);

        GradientDrawable drawable = new GradientDrawable();
        drawable.setCornerRadius(cornerAll);
        layout.setBackground(drawable);
        //颜色池和透明度按构建时的值上色
        int rgb = thisWeek ? colorPool.getColorAuto(schedule.getColorRandom()) : NOT_CUR_WEEK_COLOR;
        drawable.setColor(ColorUtils.alphaColor(rgb, itemAlpha));
        //该格子内的全部课程(与本课程开始节次重叠的)，被点课程在最前
        layout.setOnClickListener(v -> {
            if (itemClickListener == null) return;
            List<Schedule> cell = new ArrayList<>();
            cell.add(schedule);
            for (Schedule s : dayList) {
                if (s != schedule && s.getStart() <= schedule.getStart() && schedule.getStart() < s.getStart() + s.getStep()) {
                    cell.add(s);
                }
            }
            itemClickListener.onItemClick(v, cell);
        });
        column.addView(layout, cellParams(schedule.getStart(), step));
        if (itemBuildListener != null) {
            itemBuildListener.onItemUpdate(layout, tvName, tvRoom, schedule, drawable);
        }
    }

    private void showFlag(int day, int start) {
        hideFlaglayout();
        flag.setOnClickListener(v -> {
            if (flaglayoutClickListener != null) flaglayoutClickListener.onFlaglayoutClick(day, start);
        });
        dayColumns[day].addView(flag, cellParams(start, 1));
    }

    private TextView text(String s, float size, int color) {
        TextView tv = new TextView(getContext());
        tv.setText(s);
        tv.setTextSize(size);
        tv.setTextColor(color);
        return tv;
    }

    private boolean isThisWeek(Schedule schedule) {
        return schedule.getWeekList() != null && schedule.getWeekList().contains(showWeek);
    }

    //第 start 节起 step 节的位置
    private FrameLayout.LayoutParams cellParams(int start, int step) {
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                itemHeight * step + marTop * (step - 1));
        lp.topMargin = marTop + (itemHeight + marTop) * (start - 1);
        lp.leftMargin = marLeft;
        return lp;
    }
}
