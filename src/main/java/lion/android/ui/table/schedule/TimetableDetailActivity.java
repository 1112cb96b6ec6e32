/*
 * Shows one card per Schedule passed in the timetable extra, filling in name, room, teacher,
 * merged week ranges, and weekday with section span. The back bar closes the screen; without the
 * extra only the title and back bar appear.
 */
package lion.android.ui.table.schedule;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.model.Schedule;

import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;

import lion.android.R;

/**
 * 课程详情：extra "timetable" 中的每门课一张卡片
 */
public class TimetableDetailActivity extends Activity {
    /**
     * Character day - 1 is the weekday, so day 1 is the first character.
     */
    private static final String DAYS = "一二三四五六日";

    @BindView(R.id.id_container)
    LinearLayout container;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_timetable_detail);
        ButterKnife.bind(this);
        ((TextView) findViewById(R.id.id_title)).setText("课程详情");
        LinearLayout back = findViewById(R.id.id_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Unchecked cast: the extra has to be a serialized list of Schedule.
        List<Schedule> schedules = (List<Schedule>) getIntent().getSerializableExtra("timetable");
        if (schedules == null) return;
        LayoutInflater inflater = LayoutInflater.from(this);
        for (Schedule schedule : schedules) {
            View card = inflater.inflate(R.layout.item_timetable_detail, container, false);
            ((TextView) card.findViewById(R.id.tv_detail_name)).setText(schedule.getName());
            ((TextView) card.findViewById(R.id.tv_detail_room)).setText("教室：" + nullToEmpty(schedule.getRoom()));
            ((TextView) card.findViewById(R.id.tv_detail_teacher)).setText("教师：" + nullToEmpty(schedule.getTeacher()));
            ((TextView) card.findViewById(R.id.tv_detail_weeks)).setText("周数：" + weeksText(schedule.getWeekList()));
            // Last section of the span: start 3 with step 2 gives 4, shown as sections 3-4.
            int end = schedule.getStart() + schedule.getStep() - 1;
            String time = "周" + DAYS.charAt(schedule.getDay() - 1) + " 第" + schedule.getStart() + "-" + end + "节";
            ((TextView) card.findViewById(R.id.tv_detail_time)).setText("时间：" + time);
            container.addView(card);
        }
    }

    /**
     * Keeps a missing room or teacher from printing as the word null.
     */
    private static String nullToEmpty(String s) {
        return s == null ? "" : s;
    }

    /**
     * 连续的周合并为区间，如 [1..8, 10] -> 1-8,10周
     */
    private static String weeksText(List<Integer> weeks) {
        // Empty or missing weeks leave nothing after the label.
        if (weeks == null || weeks.isEmpty()) return "";
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (i < weeks.size()) {
            int j = i;
            while (j + 1 < weeks.size() && weeks.get(j + 1) == weeks.get(j) + 1) j++;
            if (sb.length() > 0) sb.append(",");
            sb.append(weeks.get(i));
            if (j > i) sb.append("-").append(weeks.get(j));
            // Resumes after the run: [1, 2, 3, 5] yields 1-3, then 5, joined as 1-3,5 before the
            // suffix. The list is read in the given order, so [3, 1] gives 3,1.
            i = j + 1;
        }
        return sb.append("周").toString();
    }
}
