/*
 * LitePal row for one course occurrence, which also feeds the timetable view through getSchedule.
 * Each call builds a new Schedule from the display fields.
 */
package lion.android.ui.table.model;

import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.model.ScheduleEnable;

import org.litepal.crud.DataSupport;

import java.util.List;

import lombok.Data;

/**
 * 课程，day 为 1-7(周一开始)，start 为开始节次，step 为持续节数，type 取 TimetableTypeEnum 的值
 */
@Data
public class TimetableModel extends DataSupport implements ScheduleEnable {
    private int id;
    private String name;
    private String room;
    private String teacher;
    private List<Integer> weekList;
    private int day;
    private int start;
    private int step;
    private int colorRandom;
    private Integer type;
    private ScheduleName scheduleName;

    @Override
    public Schedule getSchedule() {
        // id, type and the owning scheduleName are not carried over, so the view never sees them.
        Schedule schedule = new Schedule();
        schedule.setName(name);
        schedule.setRoom(room);
        schedule.setTeacher(teacher);
        schedule.setWeekList(weekList);
        schedule.setDay(day);
        schedule.setStart(start);
        schedule.setStep(step);
        schedule.setColorRandom(colorRandom);
        return schedule;
    }
}
