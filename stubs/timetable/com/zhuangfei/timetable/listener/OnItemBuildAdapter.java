// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.listener;

import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.model.Schedule;

/**
 * 课程块的默认处理：没有教室时不显示教室一行
 */
public class OnItemBuildAdapter implements ISchedule.OnItemBuildListener {

    @Override
    public void onItemUpdate(FrameLayout layout, TextView tvName, TextView tvRoom, Schedule schedule, GradientDrawable drawable) {
        boolean noRoom = schedule.getRoom() == null || schedule.getRoom().isEmpty();
        tvRoom.setVisibility(noRoom ? View.GONE : View.VISIBLE);
    }
}
