/*
 * Robolectric tests for the timetable tab of MainActivity and the screens opened from it. They
 * seed ScheduleName and TimetableModel rows through LitePal and make a seeded table current by
 * storing its id under "key_schedule_name_now". They then open the tab and check the drawn grid,
 * tips, toasts and stored settings. Helpers find grid cells by child index, open the popup menu,
 * and build each follow-up activity from the intent the previous screen recorded. openTable() sets
 * the main controller, which refresh(), table(), menu() and more() read, so openTable() must run
 * before them.
 */
package lion.android;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.*;

import com.alibaba.fastjson.JSON;
import com.zhuangfei.timetable.utils.ColorUtils;
import com.zhuangfei.toolkit.tools.ShareTools;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.BaseCursor;
import org.robolectric.shadows.*;

import java.io.*;
import java.time.Duration;
import java.util.*;
import java.util.stream.Collectors;

import lion.android.enums.UserSettingEnum;
import lion.android.model.UserSetting;
import lion.android.ui.appwidget.MyAppWidget;
import lion.android.ui.mine.DebugActivity;
import lion.android.ui.table.model.*;
import lion.android.ui.table.schedule.*;
import lion.android.ui.table.utils.TimetableTools;

/** The jobs of the 课表 tab and its settings, run through their screens. */
public class TimetableJobsTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Taken once per test, so every table saved with it is marked as updated at the same moment.
     */
    private final long now = System.currentTimeMillis();
    private ActivityController<MainActivity> main;

    //the current timetable, in its week weeksAgo + 1
    private ScheduleName table(int weeksAgo, long time) {
        ScheduleName s = new ScheduleName();
        s.setStartDate(monday(-weeksAgo));
        s.setTime(time);
        s.save();
        // Only the most recent call's table is current, because each call overwrites this key.
        ShareTools.put(app, "key_schedule_name_now", s.getId());
        return s;
    }

    /**
     * Adds weeks * 7 days to this week's Monday, so 0 gives this Monday and -2 gives the Monday
     * two weeks back.
     */
    private static String monday(int weeks) {
        Calendar c = Calendar.getInstance();
        c.setTime(TimetableTools.getThisWeekMonday());
        c.add(Calendar.DATE, weeks * 7);
        return TimetableTools.timeFormat(c.getTime());
    }

    /**
     * The weeks become the course's week list, and step 2 makes it cover sections start and start
     * + 1. The room and teacher are built from the name: "高数" gives "高数室" and "高数师", which
     * detailListsTheCell looks for.
     */
    private static void course(ScheduleName s, String name, int day, int start, int type, Integer... weeks) {
        TimetableModel m = new TimetableModel();
        m.setName(name);
        m.setRoom(name + "室");
        m.setTeacher(name + "师");
        m.setWeekList(Arrays.asList(weeks));
        m.setDay(day);
        m.setStart(start);
        m.setStep(2);
        m.setType(type);
        m.setColorRandom(15);
        m.setScheduleName(s);
        m.save();
    }

    private MainActivity openTable() {
        main = Robolectric.buildActivity(MainActivity.class).setup();
        click(main.get(), R.id.tab_table);
        return main.get();
    }

    private void refresh() {
        // Pausing and resuming the same activity lets a test see data saved after openTable()
        // without building a new activity.
        main.pause();
        idle();
        main.resume();
        idle();
    }

    private ViewGroup table() {
        return main.get().findViewById(R.id.id_timetableView);
    }

    //day column 1-7; 0 is the side column of sections
    private ViewGroup column(int day) {
        // Walks a fixed layout path: child 1 of the timetable view, then that view's child 0, then
        // the day column; every grid lookup depends on this order.
        return (ViewGroup) ((ViewGroup) ((ViewGroup) table().getChildAt(1)).getChildAt(0)).getChildAt(day);
    }

    private View block(int day, String name) {
        TextView t = findText(column(day), name);
        // The block is the grandparent of the course's text; the tests compare its top and read
        // its background. It returns null when the name is not in that column.
        return t == null ? null : (View) t.getParent().getParent();
    }

    private View menu(int id) {
        click(main.get(), R.id.table_menu);
        // The menu items live in the latest popup window, not in the activity's own views.
        return shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id);
    }

    private MoreSettingActivity more() {
        click(menu(R.id.table_menu_more_setting));
        // Robolectric records started activities without launching them, so the settings screen is
        // built from the recorded intent.
        return start(MoreSettingActivity.class, next(main.get()));
    }

    private static Intent next(Activity a) {
        return shadowOf(a).getNextStartedActivity();
    }

    private static <T extends Activity> T start(Class<T> c, Intent i) {
        return Robolectric.buildActivity(c, i).setup().get();
    }

    private static TextView shown(Activity a, String text) {
        return findText(a.getWindow().getDecorView(), text);
    }

    private TextView tip(String text) {
        return shown(main.get(), text);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private static List<TimetableModel> courses() {
        return DataSupport.findAll(TimetableModel.class);
    }

    private static void click(View v) {
        v.performClick();
        idle();
    }

    private static void click(Activity a, int id) {
        click(a.findViewById(id));
    }

    private static void idle() {
        // Moves the main looper clock forward 800 ms, so work posted with a delay up to that
        // length also runs.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(800));
    }

    @Test
    public void showsThisWeeksCourses() {
        course(table(2, now), "高数", 2, 3, 1, 3, 4);
        openTable();
        assertEquals("第3周", text(main.get(), R.id.id_title));
        assertEquals(((View) findText(table(), "周二").getParent()).getLeft(), column(2).getLeft());
        // A course that starts at section 3 lines up with the side column's child at index 2.
        assertEquals(column(0).getChildAt(2).getTop(), block(2, "高数").getTop());
        // The table's time is now, so no update reminder is shown.
        assertNull(tip("定时更新课表"));
    }

    @Test
    public void remindsToImportAndToUpdate() {
        openTable();
        assertNotNull(tip("课程表为空"));
        // An empty table still counts as empty for the reminder.
        table(0, now);
        refresh();
        assertNotNull(tip("课程表为空"));
        // 8 * 86400000L is eight days in milliseconds; this second table becomes current and holds
        // one course.
        course(table(0, now - 8 * 86400000L), "高数", 1, 1, 1, 1);
        refresh();
        assertNull(tip("课程表为空"));
        // The update reminder appears once and is gone after the next refresh.
        assertNotNull(tip("定时更新课表"));
        refresh();
        assertNull(tip("定时更新课表"));
    }

    @Test
    public void switchesWeeks() {
        ScheduleName s = table(2, now);
        course(s, "高数", 2, 3, 1, 3);
        course(s, "英语", 4, 1, 1, 5);
        MainActivity a = openTable();
        View weeks = a.findViewById(R.id.id_weekview);
        TextView title = a.findViewById(R.id.id_title);
        // Tapping the title area opens the week picker.
        click(a, R.id.id_layout);
        assertTrue(weeks.isShown());
        click((View) findText(weeks, "第5周").getParent());
        // Week 5 is not this week, so the title gets the suffix and turns app_red.
        assertEquals("第5周(非本周)", title.getText().toString());
        assertEquals(a.getColor(R.color.app_red), title.getCurrentTextColor());
        // While week 5 is shown, its own course loses the "[非本周]" prefix.
        assertNull(block(4, "[非本周]英语"));
        assertNotNull(block(4, "英语"));
        // Week 5 starts at monday(2), since this week is week 3; substring(5) drops the first five
        // characters of the formatted date before the header is searched.
        assertNotNull(findText(table().getChildAt(0), monday(2).substring(5)));
        click((View) findText(weeks, "第3周").getParent());
        assertEquals("第3周", title.getText().toString());
        assertEquals(a.getColor(R.color.textNormalColor), title.getCurrentTextColor());
    }

    @Test
    public void menuFlipsOtherWeeks() {
        course(table(2, now), "英语", 4, 1, 1, 5);
        openTable();
        // By default a course outside this week is drawn with the "[非本周]" prefix.
        assertNotNull(block(4, "[非本周]英语"));
        View item = menu(R.id.table_menu_not_week);
        assertNotNull(findText(item, "不显示非本周课程"));
        click(item);
        assertNull(block(4, "英语"));
        // Hiding other weeks' courses also sends MyAppWidget.ACTION_RESET_WEEK as the first
        // broadcast.
        assertEquals(MyAppWidget.ACTION_RESET_WEEK, shadowOf(app).getBroadcastIntents().get(0).getAction());
        assertEquals("显示非本周课程", ((TextView) menu(R.id.not_week_tv)).getText().toString());
        // A newly built MainActivity still hides the course, so the choice is stored.
        openTable();
        assertNull(block(4, "英语"));
    }

    @Test
    public void addsCourseFromEmptyCell() {
        table(0, now);
        MainActivity a = openTable();
        // Tapping an empty cell shows a "+" in it, and tapping the "+" starts
        // AddTimetableActivity.
        click(column(3).getChildAt(4));
        click(findText(column(3), "+"));
        AddTimetableActivity add = start(AddTimetableActivity.class, next(a));
        type(add, R.id.et_name, "物理");
        click(add, R.id.cv_add);
        click(add, R.id.tv_save);
        assertTrue(add.isFinishing());
        refresh();
        // The saved course sits at the tapped cell's row in column 3, and after cv_add it also
        // shows in column 1.
        assertEquals(column(0).getChildAt(4).getTop(), block(3, "物理").getTop());
        assertNotNull(block(1, "物理"));
    }

    @Test
    public void addCourseRules() {
        AddTimetableActivity add = start(AddTimetableActivity.class, new Intent());
        click(add, R.id.tv_save);
        // Saving with no name shows this message.
        assertNotNull(shown(add, "请填写课程名称"));
        type(add, R.id.et_name, "物理");
        type(add, R.id.et_sections, "11-13");
        click(add, R.id.tv_save);
        // Sections "11-13" are rejected for the first time entry.
        assertNotNull(shown(add, "第1个上课时间的周数或节数有误"));
        type(add, R.id.et_sections, "3-4");
        type(add, R.id.et_weeks, "1-26");
        click(add, R.id.tv_save);
        // Weeks "1-26" are rejected too, and nothing is saved.
        assertTrue(courses().isEmpty());
        type(add, R.id.et_weeks, "1-3,5");
        click(add, R.id.tv_save);
        // No table was current, so saving creates "默认课表", starting this Monday, and makes it
        // current.
        ScheduleName s = DataSupport.find(ScheduleName.class, ShareTools.getInt(app, "key_schedule_name_now", -1));
        assertEquals("默认课表", s.getName());
        assertEquals(monday(0), s.getStartDate());
        // "1-3,5" is parsed into weeks 1, 2, 3 and 5.
        assertEquals(Arrays.asList(1, 2, 3, 5), s.getModels().get(0).getWeekList());
        add = start(AddTimetableActivity.class, new Intent());
        type(add, R.id.et_name, "化学");
        click(add, R.id.tv_back);
        assertTrue(add.isFinishing());
        // Going back discards the unsaved 化学, so only 物理 is stored.
        assertEquals(1, courses().size());
    }

    @Test
    public void detailListsTheCell() {
        ScheduleName s = table(2, now);
        course(s, "高数", 2, 3, 1, 1, 2, 3, 5);
        // A type 3 course in the same cell; the detail screen must list it beside 高数.
        course(s, "实验", 2, 3, 3, 6);
        MainActivity a = openTable();
        click(block(2, "高数"));
        TimetableDetailActivity d = start(TimetableDetailActivity.class, next(a));
        // Weeks 1, 2, 3, 5 are shown as "1-3,5周".
        for (String t : new String[]{"高数室", "教师：高数师", "周数：1-3,5周", "时间：周二 第3-4节", "实验室"}) {
            assertNotNull(t, shown(d, t));
        }
    }

    @Test
    public void backgroundPicture() throws IOException {
        MainActivity a = openTable();
        // With the permission already granted, the menu goes straight to the picker.
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(menu(R.id.table_menu_background));
        Intent pick = next(a);
        //the gallery's answer
        Uri uri = Uri.parse("content://pics/7");
        File png = new File(app.getCacheDir(), "bg.png");
        try (OutputStream out = new FileOutputStream(png)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        ShadowContentResolver resolver = shadowOf(app.getContentResolver());
        resolver.registerInputStream(uri, new ParcelFileDescriptor.AutoCloseInputStream(
                ParcelFileDescriptor.open(png, ParcelFileDescriptor.MODE_READ_ONLY)));
        resolver.setCursor(uri, new BaseCursor() {
            // moveToFirst always succeeds, and every column lookup returns index 0 and the same
            // path.
            public boolean moveToFirst() { return true; }
            public int getColumnIndex(String column) { return 0; }
            public String getString(int column) { return "/sdcard/DCIM/bg.png"; }
            public void close() { }
        });
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(uri));
        String path = ShareTools.getString(app, "key_table_background_img_url", "");
        // The stored path is bg.png in the app's files directory, not the path the cursor
        // reported.
        assertEquals(new File(app.getFilesDir(), "bg.png").getAbsolutePath(), path);
        assertNotNull(table().getBackground());
        DebugActivity debug = start(DebugActivity.class, new Intent());
        // DebugActivity reads the same stored path and reports that the image was drawn.
        assertNotNull(shown(debug, "文件路径:" + path));
        assertNotNull(shown(debug, "绘制图片成功"));
        MoreSettingActivity more = more();
        click(more, R.id.ly_clear_background);
        // Clearing from the settings screen removes the background once the tab refreshes.
        assertNotNull(shown(more, "课表背景清除成功"));
        refresh();
        assertNull(table().getBackground());
    }

    @Test
    public void backgroundErrors() {
        MainActivity a = openTable();
        click(menu(R.id.table_menu_background));
        ShadowActivity.PermissionsRequest asked = shadowOf(a).getLastRequestedPermission();
        // Grant results 0 and -1 are PERMISSION_GRANTED and PERMISSION_DENIED; one denial is
        // enough to block the background.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{0, -1});
        assertEquals("[读写手机存储]权限申请失败,无法设置背景", ShadowToast.getTextOfLatestToast());
        shadowOf(app).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        click(menu(R.id.table_menu_background));
        Intent pick = next(a);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_CANCELED, null);
        // A cancelled pick with null data shows this toast and stores nothing.
        assertEquals("文件打开失败:data为空", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void clearCourses() {
        ScheduleName s = table(2, now);
        course(s, "高数", 1, 1, 1, 3);
        // Type 2 marks this course as added by hand, as the next clear shows.
        course(s, "自加", 2, 1, 2, 3);
        course(s, "物理", 3, 1, 3, 3);
        openTable();
        MoreSettingActivity more = more();
        click(more, R.id.ly_clear_add_course);
        assertNotNull(shown(more, "所有手动添加的课程数据清空成功"));
        // Only the type 2 course is removed; types 1 and 3 stay.
        assertEquals(Arrays.asList(1, 3), courses().stream()
                .map(TimetableModel::getType).collect(Collectors.toList()));
        click(more, R.id.ly_clear_all_table);
        assertNotNull(shown(more, "所有课程数据清空成功"));
        assertTrue(courses().isEmpty());
        // Clearing all courses keeps the single ScheduleName row.
        assertEquals(1, DataSupport.findAll(ScheduleName.class).size());
        refresh();
        assertNull(block(1, "高数"));
    }

    /**
     * Opens the opacity dialog, enters the text and confirms.
     */
    private static void opacity(Activity c, String text) {
        click(c, R.id.ly_table_color_opacity);
        type(c, R.id.txt_input, text);
        click(c, R.id.btn_selectPositive);
    }

    @Test
    public void savedColoursAreUsed() {
        course(table(2, now), "高数", 2, 3, 1, 3);
        openTable();
        MoreSettingActivity more = more();
        click(more, R.id.to_table_color);
        TableColorActivity c = start(TableColorActivity.class, next(more));
        GridView grid = c.findViewById(R.id.color_table_grid_layout);
        // The grid's last item is an empty entry (see the end of colourRules). With 16 items,
        // index 15 is that entry, and saving a colour there raises the count to 17.
        click(grid.getChildAt(15));
        type(c, R.id.et_color, "123456");
        click(c, R.id.btn_save);
        assertEquals(17, grid.getAdapter().getCount());
        opacity(c, "50");
        assertEquals("50", text(c, R.id.tv_table_color_opacity));
        click(c, R.id.color_set_btn);
        assertNotNull(shown(c, "颜色设置成功"));
        // Applying the colours does not change the grid.
        assertEquals(17, grid.getAdapter().getCount());
        refresh();
        int color = ((GradientDrawable) block(2, "高数").getBackground()).getColor().getDefaultColor();
        // The course's colorRandom is 15, which now picks 123456; opacity 50 becomes 0.5.
        assertEquals(ColorUtils.alphaColor(0x123456, 0.5f), color);
    }

    @Test
    public void colourRules() {
        UserSetting u = new UserSetting();
        u.setKey(UserSettingEnum.TABLE_COLOR.getValue());
        u.setValue("{\"opacity\":80,\"colors\":[\"111111\",\"222222\",\"333333\",\"444444\",\"555555\"]}");
        u.save();
        TableColorActivity c = start(TableColorActivity.class, new Intent());
        GridView grid = c.findViewById(R.id.color_table_grid_layout);
        for (String bad : new String[]{"abc", "101"}) {
            // "abc" is not a number and 101 is over 100, so both are rejected; both dialogs are
            // closed before the next try.
            opacity(c, bad);
            assertNotNull(shown(c, "输入错误，请输入0-100的纯数字"));
            click(shown(c, "我知道了"));
            click(shown(c, "取消"));
        }
        assertEquals("80", text(c, R.id.tv_table_color_opacity));
        click(grid.getChildAt(0));
        // Five stored colours plus the trailing empty entry make six items.
        assertEquals(6, grid.getAdapter().getCount());
        click(c, R.id.btn_selectPositive);
        // Confirming deletes the tapped first colour, so 222222 moves to index 0.
        assertEquals("222222", grid.getAdapter().getItem(0));
        click(c, R.id.color_set_btn);
        assertNotNull(shown(c, "至少需要设置 5 个颜色"));
        // With four colours left, saving is refused and the stored setting still holds 111111.
        assertTrue(DataSupport.findLast(UserSetting.class).getValue().contains("111111"));
        click(c, R.id.color_reset_btn);
        // Reset restores the default 16 items and deletes the stored setting, while the shown
        // opacity stays 80.
        assertEquals(16, grid.getAdapter().getCount());
        assertEquals("80", text(c, R.id.tv_table_color_opacity));
        assertTrue(DataSupport.findAll(UserSetting.class).isEmpty());

        List<String> many = new ArrayList<>();
        // Sixty colours from "000000" to "000059", enough that the grid must scroll.
        for (int i = 0; i < 60; i++) many.add(String.format("%06d", i));
        u = new UserSetting();
        u.setKey(UserSettingEnum.TABLE_COLOR.getValue());
        u.setValue("{\"opacity\":80,\"colors\":" + JSON.toJSONString(many) + "}");
        u.save();
        c = start(TableColorActivity.class, new Intent());
        grid = c.findViewById(R.id.color_table_grid_layout);
        grid.setSelection(45);
        idle();
        TextView tapped = (TextView) grid.getChildAt(0); // scrolled down: the first shown row
        String colour = tapped.getText().toString().substring(1);
        // substring(1) drops the first character of the cell text; the colour is not "000000", so
        // the grid has scrolled.
        assertNotEquals("000000", colour);
        click(tapped);
        click(c, R.id.btn_selectPositive);
        many.remove(colour);
        many.add("");
        // The deletion must remove the colour at the tapped adapter position, not at child index
        // 0, and keep the trailing empty entry.
        for (int i = 0; i < many.size(); i++) assertEquals(many.get(i), grid.getAdapter().getItem(i));
    }
}
