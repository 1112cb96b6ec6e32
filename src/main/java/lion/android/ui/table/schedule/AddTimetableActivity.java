/*
 * Screen for entering a course by hand: one shared name and teacher, plus any number of time rows,
 * each with a weekday spinner and week, section and room fields. The first row comes from the
 * intent's day and start extras, and the add card appends more rows. save checks every row before
 * writing anything. It then saves one TimetableModel per row into the current schedule, creating a
 * default schedule when none is stored, refreshes the home-screen widget and closes.
 */
package lion.android.ui.table.schedule;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.zhuangfei.toolkit.tools.ShareTools;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import lion.android.R;
import lion.android.enums.TimetableTypeEnum;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.utils.BroadcastUtils;
import lion.android.ui.table.utils.TimetableTools;

import org.litepal.crud.DataSupport;

/**
 * 手动添加课程，每个上课时间一行
 */
public class AddTimetableActivity extends Activity {
    /**
     * Index 0 is Monday, so a 1-7 day maps to index day - 1 and back with + 1.
     */
    private static final String[] DAYS = {"周一", "周二", "周三", "周四", "周五", "周六", "周日"};

    @BindView(R.id.et_name)
    EditText nameEditText;
    @BindView(R.id.et_teacher)
    EditText teacherEditText;
    @BindView(R.id.id_add_container)
    LinearLayout containerLayout;
    @BindView(R.id.cv_add)
    CardView addDuringCardView;
    @BindView(R.id.tv_save)
    TextView saveBtn;
    @BindView(R.id.id_tv_title)
    TextView titleText;
    @BindView(R.id.id_tv_btn)
    TextView cvText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_add_timetable);
        ButterKnife.bind(this);

        // 第一行取自课表上点击的格子：day 为 1-7，start 为开始节次
        int day = getIntent().getIntExtra("day", 1);
        // With no extras the first row is Monday, sections 3-4.
        int start = getIntent().getIntExtra("start", 3);
        // Two sections by default, capped at 12: start 3 gives "3-4" and start 12 gives "12-12".
        addRow(day, start + "-" + Math.min(start + 1, 12));
    }

    @OnClick(R.id.cv_add)
    void addItemView() {
        // Every added row starts as Monday, sections 3-4.
        addRow(1, "3-4");
    }

    private void addRow(int day, String sections) {
        // Inflated against the container to get its layout params but not attached yet; addView
        // attaches it once the fields are filled.
        View row = LayoutInflater.from(this).inflate(R.layout.item_add_timetable, containerLayout, false);
        Spinner daySpinner = row.findViewById(R.id.sp_day);
        ArrayAdapter<String> adapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, DAYS);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        daySpinner.setAdapter(adapter);
        // Clamps out-of-range days: 0 becomes Monday (index 0) and 9 becomes Sunday (index 6).
        daySpinner.setSelection(Math.min(Math.max(day, 1), 7) - 1);
        ((EditText) row.findViewById(R.id.et_sections)).setText(sections);
        containerLayout.addView(row);
    }

    @OnClick(R.id.tv_save)
    void save() {
        String name = nameEditText.getText().toString().trim();
        if (name.isEmpty()) {
            PopTip.show("请填写课程名称");
            return;
        }
        String teacher = teacherEditText.getText().toString().trim();

        List<TimetableModel> models = new ArrayList<>();
        // Models are only collected in this loop; one bad row returns before anything is saved, so
        // a course is never stored with only some of its rows.
        for (int i = 0; i < containerLayout.getChildCount(); i++) {
            View row = containerLayout.getChildAt(i);
            List<Integer> weekList = parseWeeks(((EditText) row.findViewById(R.id.et_weeks)).getText().toString());
            int[] sections = parseSections(((EditText) row.findViewById(R.id.et_sections)).getText().toString());
            if (weekList == null || sections == null) {
                // Rows are reported counting from 1, so the top row is the first.
                PopTip.show("第" + (i + 1) + "个上课时间的周数或节数有误");
                return;
            }
            TimetableModel model = new TimetableModel();
            model.setName(name);
            model.setTeacher(teacher);
            model.setRoom(((EditText) row.findViewById(R.id.et_room)).getText().toString().trim());
            model.setWeekList(weekList);
            model.setDay(((Spinner) row.findViewById(R.id.sp_day)).getSelectedItemPosition() + 1);
            model.setStart(sections[0]);
            // Turns the inclusive range into a count: sections 3-4 give step 2, and a single 5
            // gives step 1.
            model.setStep(sections[1] - sections[0] + 1);
            model.setType(TimetableTypeEnum.ADD.getType());
            // 同名课程同色
            model.setColorRandom(Math.abs(name.hashCode() % 100));
            models.add(model);
        }

        // A stored id of -1, or one whose row no longer exists, gives null here.
        ScheduleName scheduleName = DataSupport.find(ScheduleName.class,
                ShareTools.getInt(this, "key_schedule_name_now", -1));
        if (scheduleName == null) {
            scheduleName = new ScheduleName();
            scheduleName.setName("默认课表");
            // Starting on this week's Monday makes TimetableTools.getCurWeek report week 1 today.
            scheduleName.setStartDate(TimetableTools.timeFormat(TimetableTools.getThisWeekMonday()));
            scheduleName.setTime(new Date().getTime());
            // Saved before its id is read, because the id is assigned on save.
            scheduleName.save();
            // Stores the new id as current, so later adds land in the same schedule.
            ShareTools.put(getApplicationContext(), "key_schedule_name_now", scheduleName.getId());
        }
        for (TimetableModel model : models) {
            // The link is set before each save so the row points at this schedule, which is what
            // ScheduleName.getModels queries.
            model.setScheduleName(scheduleName);
            model.save();
        }

        // Tells the widget to rebuild so the new course shows there too.
        BroadcastUtils.refreshAppWidget(this);
        finish();
    }

    @OnClick(R.id.tv_back)
    void goBack() {
        finish();
    }

    /**
     * "1-16"、"1,3,5" 或两者组合，如 "1-8,10"，周数 1-25；有误时返回 null
     */
    private static List<Integer> parseWeeks(String text) {
        // Parts are split on ASCII or full-width commas; duplicates are skipped and first-seen
        // order is kept, so "1-3,2-4" gives [1, 2, 3, 4].
        List<Integer> weeks = new ArrayList<>();
        for (String part : text.trim().split("[,，]")) {
            int[] range = parseRange(part);
            // Any bad part rejects the whole text; empty text splits into one empty part and fails
            // here too.
            if (range == null || range[1] > 25) return null;
            for (int w = range[0]; w <= range[1]; w++) {
                if (!weeks.contains(w)) weeks.add(w);
            }
        }
        return weeks;
    }

    /**
     * "3-4" 或 "3"，节次 1-12，返回 {开始节, 结束节}；有误时返回 null
     */
    private static int[] parseSections(String text) {
        int[] range = parseRange(text);
        if (range == null || range[1] > 12) return null;
        return range;
    }

    /**
     * Parses "a" or "a-b" into {a, b} with 1 <= a <= b. Anything else gives null, for example
     * "4-3", "0-2", "x", or a lone "-" that splits into no parts.
     */
    private static int[] parseRange(String text) {
        String[] ends = text.trim().split("-");
        if (ends.length < 1 || ends.length > 2) return null;
        try {
            int from = Integer.parseInt(ends[0].trim());
            // A single number is a one-item range: "5" gives {5, 5}.
            int to = ends.length == 2 ? Integer.parseInt(ends[1].trim()) : from;
            if (from < 1 || to < from) return null;
            return new int[]{from, to};
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
