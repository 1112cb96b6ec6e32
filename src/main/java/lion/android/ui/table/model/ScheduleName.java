/*
 * LitePal row for one timetable; its courses point back at it and are fetched through getModels.
 */
package lion.android.ui.table.model;

import org.litepal.crud.DataSupport;

import java.util.List;

import lombok.Data;

/**
 * 课表，startDate 为第一周的日期(yyyy-MM-dd)，time 为上次导入的时间戳
 */
@Data
public class ScheduleName extends DataSupport {
    private int id;
    private String name;
    private long time;
    private String startDate;

    /**
     * 查询属于该课表的课程
     */
    public List<TimetableModel> getModels() {
        // Matches the link column on course rows against this id; the result is an empty list when
        // none match.
        return DataSupport.where("schedulename_id = ?", String.valueOf(id)).find(TimetableModel.class);
    }
}
