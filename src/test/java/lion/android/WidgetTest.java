/*
 * Drives the home-screen widget under Robolectric the way a launcher would: place binds an id
 * through the shadow AppWidgetManager and sends the update broadcast, title and tap read and click
 * the views rendered from the widget's RemoteViews, and picture renders the list item from the
 * MyRemoteViewsService factory into a bitmap whose pixels block samples. Each test saves its data
 * first, so the widget and the factory read it from the database and preferences when they render.
 * The previous, next and title views move the shown week, and the tests check its bounds, its
 * return to the current week and a stale offset planted under OFFSET. The last test reaches the
 * widget through the import, add-course and table-menu screens, using the server data and waitFor
 * inherited from AppTest.
 */
package lion.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.zhuangfei.toolkit.tools.ShareTools;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAppWidgetManager;

import java.util.Arrays;
import java.util.Calendar;

import lion.android.model.UserSetting;
import lion.android.ui.appwidget.MyAppWidget;
import lion.android.ui.appwidget.MyRemoteViewsService;
import lion.android.ui.mine.model.Account;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.schedule.AddTimetableActivity;
import lion.android.ui.table.schedule.LoadTimetableActivity;
import lion.android.ui.table.utils.TimetableTools;

/** Issue 6: the home screen widget, placed the way a launcher does. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WidgetTest extends AppTest {
    /**
     * Preference value in the form "date:offset"; the tests write one with a past date to check
     * that it is discarded.
     */
    private static final String OFFSET = "key_app_widget_offset_week";
    // default palette colour 0 at the default opacity 0.8
    private static final int DEFAULT = 0xCC4FC3F7;
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Shadow of the app's AppWidgetManager: it binds ids to the provider and inflates the last
     * RemoteViews sent for an id, so assertions can read real views.
     */
    private final ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(app));

    private static void idle() {
        // Broadcasts and click intents are queued on the main looper, so it must be idled before
        // the widget's views show the result.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Binds a widget id to MyAppWidget and sends it the launcher's update broadcast. */
    private int place(int id) {
        widgets.bindAppWidgetId(id, new ComponentName(app, MyAppWidget.class));
        // setClass delivers the broadcast to MyAppWidget alone, and EXTRA_APPWIDGET_IDS carries
        // just this id, as a launcher sends it after binding.
        app.sendBroadcast(new Intent(AppWidgetManager.ACTION_APPWIDGET_UPDATE).setClass(app, MyAppWidget.class)
                .putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, new int[]{id}));
        idle();
        return id;
    }

    private String title(int id) {
        return ((TextView) widgets.getViewFor(id).findViewById(R.id.id_appwidget_week)).getText().toString();
    }

    private void tap(int id, int viewId) {
        // Clicking the inflated view fires the intent the widget attached to it, and idling
        // delivers it, so title() afterwards shows the new state.
        widgets.getViewFor(id).findViewById(viewId).performClick();
        idle();
    }

    private static String today(int week) {
        // DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so minus one indexes the string;
        // on a Wednesday (4) index 3 gives 三 and today(2) is "第2周 周三".
        return "第" + week + "周 周" + "日一二三四五六".charAt(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) - 1);
    }

    /** A timetable whose week 1 began weeksAgo weeks before this one, with a 周一 1-2 course in the given weeks. */
    private void timetable(int weeksAgo, Integer... weeks) {
        Calendar c = Calendar.getInstance();
        c.setTime(TimetableTools.getThisWeekMonday());
        // Week 1 starts on this week's Monday minus 7 × weeksAgo days, so timetable(1, 2) makes
        // this week week 2 and puts the course in it.
        c.add(Calendar.DATE, -7 * weeksAgo);
        ScheduleName s = new ScheduleName();
        s.setStartDate(TimetableTools.timeFormat(c.getTime()));
        s.save();
        TimetableModel m = new TimetableModel();
        m.setName("高等数学");
        m.setWeekList(Arrays.asList(weeks));
        m.setDay(1);
        // Start 1 with step 2 covers sections 1 and 2 of Monday, the block that block(picture, 1)
        // samples.
        m.setStart(1);
        m.setStep(2);
        m.setScheduleName(s);
        m.save();
        // Makes this timetable the current one; a later call replaces it, which
        // shownWeekStaysWithinOneTo25AndTheDay uses to move the current week to 25.
        ShareTools.put(app, "key_schedule_name_now", s.getId());
    }

    /** The list's one item, made by the factory the launcher gets from MyRemoteViewsService. */
    private Bitmap picture() {
        android.widget.RemoteViewsService.RemoteViewsFactory f =
                Robolectric.setupService(MyRemoteViewsService.class).onGetViewFactory(new Intent());
        // onCreate runs before getCount and getViewAt, the order in which a host uses a
        // RemoteViewsFactory.
        f.onCreate();
        assertEquals(1, f.getCount());
        // apply inflates the item's RemoteViews into a real ImageView under a throwaway parent, so
        // its drawable holds the rendered week.
        ImageView item = (ImageView) f.getViewAt(0).apply(app, new FrameLayout(app));
        return ((BitmapDrawable) item.getDrawable()).getBitmap();
    }

    /** Colour inside the course block of 周一 at the given start section. */
    private static int block(Bitmap picture, int start) {
        // x 160 lies in Monday's column; y starts at 245 for section 1 and moves 88 px per
        // section, with the multiplication done before the integer division, so start 3 gives 245
        // + 352 / 2 = 421.
        return picture.getPixel(160, 245 + 176 * (start - 1) / 2);
    }

    private static void assertColor(int expected, int actual) {
        // Compares the blue, green, red and alpha bytes one by one within 2, so opacity 50 may
        // render as 127 or 128 and still match 0x80.
        for (int shift = 0; shift < 32; shift += 8) {
            assertEquals(expected >>> shift & 255, actual >>> shift & 255, 2);
        }
    }

    private static Bitmap dateRow(Bitmap picture) {
        // The top 90 rows hold the date header, which must differ between two shown weeks.
        return Bitmap.createBitmap(picture, 0, 0, picture.getWidth(), 90);
    }

    @Test
    public void placedWidgetShowsWeekAndWeekdayOrNoTimetable() throws Exception {
        // the launcher's widget list shows the receiver's label, the name 我的 → 添加小部件 gives
        assertEquals("课表周视图", app.getPackageManager().getReceiverInfo(
                new ComponentName(app, MyAppWidget.class), 0).loadLabel(app.getPackageManager()).toString());
        int id = place(1);
        // With no timetable saved the title reads 无课表, yet the arrows and the list stay visible.
        assertEquals("无课表", title(id));
        for (int v : new int[]{R.id.iv_pre, R.id.iv_next, R.id.id_widget_listview}) {
            assertEquals(View.VISIBLE, widgets.getViewFor(id).findViewById(v).getVisibility());
        }
        timetable(1, 2);
        // A second widget placed after a timetable exists shows the current week and weekday at
        // once.
        assertEquals(today(2), title(place(2)));
    }

    @Test
    public void listItemIsShownWeekInSavedColours() throws Exception {
        // The service must require this permission for a launcher to bind to it.
        assertEquals("android.permission.BIND_REMOTEVIEWS", app.getPackageManager()
                .getServiceInfo(new ComponentName(app, MyRemoteViewsService.class), 0).permission);
        timetable(1, 2);
        // With no table_color setting the course uses the default colour and opacity.
        assertColor(DEFAULT, block(picture(), 1));
        UserSetting colors = new UserSetting();
        colors.setKey("table_color");
        // Opacity 50 and the single colour ff0000 give the course alpha 0x80 over pure red,
        // 0x80FF0000.
        colors.setValue("{\"opacity\":50,\"colors\":[\"ff0000\"]}");
        colors.save();
        assertColor(0x80FF0000, block(picture(), 1));
    }

    @Test
    public void nextAndPreviousMoveShownWeekAndTitleReturns() {
        timetable(1, 3);
        // With courses of other weeks hidden, the week-3 course leaves its Monday block
        // transparent in week 2.
        TimetableTools.setShowNotThisWeek(app, false);
        int id = place(1);
        Bitmap now = picture();
        assertEquals(0, Color.alpha(block(now, 1)));
        tap(id, R.id.iv_next);
        // Next shows week 3 marked as not this week, and its course is now drawn in the default
        // colour.
        assertEquals("第3周(非本周)", title(id));
        Bitmap next = picture();
        assertColor(DEFAULT, block(next, 1));
        assertFalse(dateRow(next).sameAs(dateRow(now)));
        tap(id, R.id.iv_pre);
        assertEquals(today(2), title(id));
        tap(id, R.id.iv_pre);
        assertEquals("第1周(非本周)", title(id));
        // Tapping the title jumps straight back to the current week, and the picture then matches
        // the first one.
        tap(id, R.id.id_appwidget_week);
        assertEquals(today(2), title(id));
        assertTrue(picture().sameAs(now));
    }

    @Test
    public void shownWeekStaysWithinOneTo25AndTheDay() {
        // Week 1 is the current week here, so the previous button cannot go below 1 and the title
        // stays on today.
        timetable(0, 1);
        int id = place(1);
        tap(id, R.id.iv_pre);
        assertEquals(today(1), title(id));
        // Week 1 began 24 weeks ago, so the current week is 25, the upper bound: next leaves the
        // title unchanged.
        timetable(24, 25);
        tap(id, R.id.iv_next);
        assertEquals(today(25), title(id));
        // an offset of an earlier day is dropped by the buttons and by the list
        ShareTools.put(app, OFFSET, "2000-01-01:-5");
        // The stale offset counts as 0, so previous moves from week 25 to 24 rather than from week
        // 20.
        tap(id, R.id.iv_pre);
        assertEquals("第24周(非本周)", title(id));
        ShareTools.put(app, OFFSET, "2000-01-01:-5");
        // The list ignores the stale offset as well: it draws the week-25 course in colour and
        // removes the preference.
        assertColor(DEFAULT, block(picture(), 1));
        assertNull(ShareTools.getString(app, OFFSET, null));
    }

    @Test
    public void importAddedCourseAndNotThisWeekSettingReachWidget() {
        int id = place(1);
        Account account = new Account();
        account.setUsername("20230001");
        account.setPassword("pw");
        account.save();
        LoadTimetableActivity load = Robolectric.buildActivity(LoadTimetableActivity.class).setup().get();
        // Copies the fixture's 2026-1 timetable under the year-term key the load screen shows,
        // built from the first four characters of the year and the term text, so the server
        // answers for whichever term is selected.
        JSONObject tables = server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("timetables");
        tables.put(((TextView) load.findViewById(R.id.tv_year)).getText().subSequence(0, 4) + "-"
                + ((TextView) load.findViewById(R.id.tv_term)).getText(), tables.get("2026-1"));
        load.findViewById(R.id.cv_add).performClick();
        // Clamped to 1, as the widget's shown week is.
        int week = Math.max(1, TimetableTools.getCurWeek("2026-09-07"));
        // The import completes asynchronously, so waitFor polls until the widget title reaches the
        // current week.
        waitFor(() -> title(id).equals(today(week)));

        // Moving off the current week first shows that saving the new course returns the widget to
        // it.
        tap(id, R.id.iv_next);
        AddTimetableActivity add = Robolectric.buildActivity(AddTimetableActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.et_name)).setText("体育");
        // Before the save, the block at section 3 is empty and transparent.
        assertEquals(0, Color.alpha(block(picture(), 3)));
        add.findViewById(R.id.tv_save).performClick();
        idle();
        assertEquals(today(week), title(id));
        // After the save the block has alpha 204, the default opacity of 0.8.
        assertEquals(204, Color.alpha(block(picture(), 3)));

        // Moving off the current week again shows that changing the not-this-week setting from the
        // table menu also returns the widget to the current week.
        tap(id, R.id.iv_next);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.tab_table).performClick();
        idle();
        main.findViewById(R.id.table_menu).performClick();
        shadowOf(app).getLatestPopupWindow().getContentView()
                .findViewById(R.id.table_menu_not_week).performClick();
        idle();
        assertEquals(today(week), title(id));
        assertFalse(TimetableTools.getShowNotThisWeek(app));
    }
}
