// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.listener;

/**
 * WeekView 的回调接口
 */
public interface IWeekView {

    interface OnWeekItemClickedListener {
        void onWeekClicked(int week);
    }
}
