// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.listener;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.model.Schedule;

import java.util.List;

/**
 * TimetableView 的回调接口
 */
public interface ISchedule {

    interface OnItemClickListener {
        //scheduleList: 该格子内的全部课程，被点击的课程在最前
        void onItemClick(View v, List<Schedule> scheduleList);
    }

    interface OnWeekChangedListener {
        void onWeekChanged(int curWeek);
    }

    interface OnFlaglayoutClickListener {
        //day: 0-6(周一开始)，start: 节次
        void onFlaglayoutClick(int day, int start);
    }

    interface OnSlideBuildListener {
        //向侧边栏 column 填入 count 个节次格子
        void onBuild(LinearLayout column, int count, int itemHeight, int marTop, float alpha);
    }

    interface OnDateBuildListener {
        //构建日期栏：月份格宽 monthWidth，之后 7 天
        void onInit(LinearLayout row, int monthWidth, float alpha, String startDate);

        //日期栏改为第 week 周的日期
        void onUpdateDate(int week);
    }

    interface OnItemBuildListener {
        //每个课程块构建后调用
        void onItemUpdate(FrameLayout layout, TextView tvName, TextView tvRoom, Schedule schedule, GradientDrawable drawable);
    }
}
