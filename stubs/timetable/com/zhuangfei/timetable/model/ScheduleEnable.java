// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.model;

/**
 * 可转换为 Schedule 的数据源
 */
public interface ScheduleEnable {
    Schedule getSchedule();
}
