/*
 * Runs each campus-server job from the screen a user would start it on, against the CampusServer
 * that AppTest resets before each test. The jobs are account binding, regular and physics
 * timetable import, home banners, the update dialog and the off-campus notice. Tests drive real
 * views, then check results through LitePal rows, stored preferences and text on screen. Server
 * behaviour is changed by editing server.data or stopping the server, which is restarted on the
 * same port in finally blocks. Worker threads are awaited with settle and waitFor, because the
 * screens post their results back to the main looper.
 */
package lion.android;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.NumberPicker;
import android.widget.RadioButton;
import android.widget.TextView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.alibaba.fastjson.JSONObject;
import com.youth.banner.Banner;
import com.zhuangfei.toolkit.tools.ShareTools;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import lion.android.myview.ClearEditText;
import lion.android.ui.mine.LoginActivity;
import lion.android.ui.mine.model.Account;
import lion.android.ui.nav.model.NavImg;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.schedule.LoadTimetableActivity;
import lion.android.ui.table.schedule.PhyLoadActivity;

/** The campus-server jobs of issue 3, each run from its own screen against the stand-in. */
public class CampusJobsTest extends AppTest {

    @Test
    public void bindAccountFromMine() {
        MainActivity main = open(MainActivity.class);
        main.findViewById(R.id.tab_mine).performClick();
        settle();
        // Binding from the mine tab saves one type 0 account and closes the login screen.
        LoginActivity login = start(main, main.findViewById(R.id.bind_account), LoginActivity.class);
        bindAs(login, "20230001", R.id.rb_jwxt);
        waitFor(login::isFinishing);
        assertEquals("[0 20230001]", accounts());

        // Reopening shows the saved account prefilled and turns the button into a clear action
        // that deletes it.
        login = open(LoginActivity.class);
        assertEquals("20230001", ((ClearEditText) login.findViewById(R.id.et_login_number)).getText());
        assertTrue(((RadioButton) login.findViewById(R.id.rb_jwxt)).isChecked());
        TextView button = login.findViewById(R.id.login_btn);
        assertEquals("清除登录信息", button.getText().toString());
        button.performClick();
        assertEquals("[]", accounts());
    }

    @Test
    public void failedBindSavesNothingAndBindingLeavesPhysicsAccount() {
        // A type 2 account must survive both a failed and a successful bind of another type.
        account(2, "20230001");
        LoginActivity login = open(LoginActivity.class);
        bindAs(login, "20230001", R.id.rb_tyrz); // 20230001 只是教务系统账号
        waitText(login, "账号不存在或账号类型不符");
        settle();
        // The rejected bind keeps the screen open and writes no account.
        assertFalse(login.isFinishing());
        assertEquals("[2 20230001]", accounts());
        // Dismisses the error dialog before the second try.
        findText(login.getWindow().getDecorView(), "确定").performClick();
        bindAs(login, "20230002", R.id.rb_tyrz);
        waitFor(login::isFinishing);
        assertEquals("[2 20230001, 1 20230002]", accounts());
        // Clearing removes only the type 1 account bound here.
        open(LoginActivity.class).findViewById(R.id.login_btn).performClick();
        assertEquals("[2 20230001]", accounts());
    }

    @Test
    public void importTimetableFromTableMenu() {
        account(0, "20230001");
        MainActivity main = open(MainActivity.class);
        // The import screen is reached through the table tab's popup menu.
        LoadTimetableActivity load = start(main, menuRow(main, R.id.table_menu_import_course), LoadTimetableActivity.class);
        // Picking a different year and term must update each label to the chosen entry.
        assertEquals(pick(load, R.id.cv_year, R.id.wp_year), ((TextView) load.findViewById(R.id.tv_year)).getText());
        assertEquals(pick(load, R.id.cv_term, R.id.wp_term), ((TextView) load.findViewById(R.id.tv_term)).getText());
        serveOnlyShownTerm(load);
        load.findViewById(R.id.cv_add).performClick();
        // A course name from the served timetable appears once the import is done, and the screen
        // stays open until that result is confirmed.
        waitText(load, "形势与政策");
        assertFalse(load.isFinishing());
        // With no schedule yet, the import creates the default one and stores its id as current.
        ScheduleName name = DataSupport.findFirst(ScheduleName.class);
        assertEquals("默认课表", name.getName());
        assertEquals(name.getId(), ShareTools.getInt(load, "key_schedule_name_now", -1));
        assertEquals(5, name.getModels().size());
        // All five imported courses are stored as type 1.
        assertEquals(5, count("type = 1"));
        findText(load.getWindow().getDecorView(), "确定").performClick();
        waitFor(load::isFinishing);
    }

    @Test
    public void importRules() {
        LoadTimetableActivity load = open(LoadTimetableActivity.class);
        // Without a bound account the screen offers a link that opens the login screen.
        start(load, waitText(load, "前往绑定"), LoginActivity.class);

        account(0, "20230001");
        // One old course of each type 1, 2 and 3, to see which options replace which.
        ScheduleName name = schedule();
        course(1, name);
        course(2, name);
        course(3, name);
        load = open(LoadTimetableActivity.class);
        serveOnlyShownTerm(load).put("others", null);
        // A plain import replaces only type 1 courses: five new ones, with types 2 and 3 kept.
        assertEquals("[5, 1, 1]", reimport(load));
        // Ticking rb_cover also drops the type 2 course.
        assertEquals("[5, 0, 1]", reimport(open(LoadTimetableActivity.class), R.id.rb_cover));
        // Ticking rb_phy_cover also drops the type 3 course.
        assertEquals("[5, 0, 0]", reimport(open(LoadTimetableActivity.class), R.id.rb_phy_cover));
        load = open(LoadTimetableActivity.class);
        load.findViewById(R.id.cv_add).performClick();
        load.findViewById(R.id.cv_add).performClick(); // a quick second tap imports once more, not twice over
        settle();
        // Still five after the double tap.
        assertEquals(5, count("type = 1"));

        // The server now has no timetable for any term.
        timetables().clear();
        load = open(LoadTimetableActivity.class);
        load.findViewById(R.id.cv_add).performClick();
        // A missing term shows an error, keeps the screen open and leaves the stored courses
        // alone.
        waitText(load, "没有该学期课表");
        settle();
        assertFalse(load.isFinishing());
        assertEquals(5, count("type = 1"));
    }

    @Test
    public void importPhysicsFromTableMenu() {
        account(0, "20230001");
        MainActivity main = open(MainActivity.class);
        PhyLoadActivity phy = start(main, menuRow(main, R.id.table_menu_phy_load), PhyLoadActivity.class);
        // The username field is left as the screen fills it; the saved type 2 account ends up with
        // the type 0 account's username.
        type(phy, R.id.et_login_password, "phy-secret");
        phy.findViewById(R.id.phy_load_btn).performClick();
        waitFor(phy::isFinishing);
        // The import adds two type 3 courses and a type 2 account.
        assertEquals(2, count("type = 3"));
        assertEquals("[0 20230001, 2 20230001]", accounts());
        phy = open(PhyLoadActivity.class);
        // Reopening fills in the saved physics password.
        assertEquals("phy-secret", ((ClearEditText) phy.findViewById(R.id.et_login_password)).getText());
        // Removing deletes the type 3 courses and closes the screen.
        phy.findViewById(R.id.phy_remove_btn).performClick();
        assertEquals(0, count("type = 3"));
        assertTrue(phy.isFinishing());
    }

    @Test
    public void physicsRules() {
        account(0, "20230001");
        ScheduleName name = schedule();
        // Marks this schedule as current before the import.
        ShareTools.put(RuntimeEnvironment.getApplication(), "key_schedule_name_now", name.getId());
        // Both old courses carry colorRandom 7 from course().
        course(1, name);
        course(3, name);
        PhyLoadActivity phy = open(PhyLoadActivity.class);
        // A username other than the bound type 0 one is refused, the message names the bound
        // username, and nothing changes.
        type(phy, R.id.et_login_number, "20230002");
        phy.findViewById(R.id.phy_load_btn).performClick();
        waitText(phy, "账号不一致，仅可导入自己的课表:20230001");
        assertEquals(1, count("type = 3"));
        assertEquals("[0 20230001]", accounts());
        type(phy, R.id.et_login_number, "20230001");
        phy.findViewById(R.id.phy_load_btn).performClick();
        waitFor(phy::isFinishing);
        // Success keeps the type 1 course and replaces the old type 3 course with two new ones.
        assertEquals(1, count("type = 1"));
        assertEquals(2, count("type = 3"));
        assertEquals(2, count("type = 3 and colorRandom = 8 and name like '物理实验%'")); // 颜色接在已有最大值之后
    }

    @Test
    public void homeBannersFetchedStoredAndKeptOffline() throws Exception {
        List<String> served = Arrays.asList("https://campus-api.example/static/banner1.png",
                "https://campus-api.example/static/banner2.png");
        // Banners are fetched from the server and stored as NavImg rows.
        assertEquals(served, banners(open(MainActivity.class)));
        assertEquals(2, DataSupport.findAll(NavImg.class).size());
        int port = server.port();
        // With the server down, the stored rows are shown; once they are deleted, a single
        // built-in image is shown instead.
        server.stop();
        try {
            assertEquals(served, banners(open(MainActivity.class)));
            DataSupport.deleteAll(NavImg.class);
            assertEquals(Arrays.asList("https://images.example/pic/index/summer1.jpg"), banners(open(MainActivity.class)));
        } finally {
            // Listens again on the same port, so later tests reach the server at the address set
            // for ApiUtil.
            server.listen(port);
        }
    }

    @Test
    public void updateDialogOnlyForNewerVersion() {
        MainActivity main = open(MainActivity.class);
        settle();
        // With the server's default data no update dialog appears.
        assertNull(findText(main.getWindow().getDecorView(), "发现新版本"));
        // Setting the server's versionCode to 2 makes MainActivity.checkUpdate show the dialog.
        server.data.getJSONObject("update").put("versionCode", 2);
        main = open(MainActivity.class);
        waitText(main, "发现新版本");
        waitText(main, "修复了一些问题");
        waitText(main, "更新").performClick();
        // The update button opens the apk address through an ACTION_VIEW intent.
        assertEquals("https://campus-api.example/static/app.apk", shadowOf(main).getNextStartedActivity().getDataString());
    }

    @Test
    public void offCampusDialogOnlyWhenServerUnreachable() throws Exception {
        for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, LoadTimetableActivity.class)) {
            Activity a = open(screen);
            settle();
            // With the server reachable, neither screen shows the campus network notice.
            assertNull(findText(a.getWindow().getDecorView(), "校园网"));
        }
        int port = server.port();
        server.stop();
        try {
            for (Class<? extends Activity> screen : Arrays.asList(LoginActivity.class, LoadTimetableActivity.class)) {
                // Once the server is stopped, each screen shows the off-campus notice.
                waitText(open(screen), "受学校网络安全管控影响，外网无法访问");
            }
        } finally {
            server.listen(port);
        }
    }

    // ---- helpers ----

    private static <T extends Activity> T open(Class<T> screen) {
        // setup runs create, start and resume, so the views are ready.
        return Robolectric.buildActivity(screen).setup().get();
    }

    /** Clicks the view and builds the activity it started, as the system would. */
    private static <T extends Activity> T start(Activity from, View view, Class<T> screen) {
        view.performClick();
        // The started intent is captured rather than run, then used to build the target so its
        // extras arrive.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Waits until the app's own worker threads (new Thread(...)) have ended. */
    private static void settle() {
        // Threads made with new Thread(...) and no name get default names starting with Thread-,
        // as in MainActivity.checkUpdate; this waits until none remain.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().startsWith("Thread-")));
    }

    private static TextView waitText(Activity a, String text) {
        waitFor(() -> findText(a.getWindow().getDecorView(), text) != null);
        // Looked up again because waitFor returns nothing.
        return findText(a.getWindow().getDecorView(), text);
    }

    private static void type(Activity a, int id, String text) {
        ((ClearEditText) a.findViewById(id)).setText(text);
    }

    private static void bindAs(LoginActivity login, String username, int radio) {
        type(login, R.id.et_login_number, username);
        // Every bind uses the same password; the radio button chooses the account type.
        type(login, R.id.et_login_password, "secret");
        login.findViewById(radio).performClick();
        login.findViewById(R.id.login_btn).performClick();
    }

    private static void account(int type, String username) {
        Account a = new Account();
        a.setType(type);
        a.setUsername(username);
        a.setPassword("secret");
        // Saved straight into LitePal, without going through the login screen.
        a.save();
    }

    private static String accounts() {
        List<String> list = new ArrayList<>();
        // Rows in stored order, each as type then username, for example [0 20230001].
        for (Account a : DataSupport.findAll(Account.class)) list.add(a.getType() + " " + a.getUsername());
        return list.toString();
    }

    private static ScheduleName schedule() {
        ScheduleName name = new ScheduleName();
        // Not made current; tests that need that set the preference themselves.
        name.setStartDate("2026-09-07");
        name.save();
        return name;
    }

    private static void course(int type, ScheduleName name) {
        TimetableModel m = new TimetableModel();
        // Names start with old, so they never match the physics name pattern checked later.
        m.setName("old " + type);
        m.setType(type);
        m.setColorRandom(7);
        m.setScheduleName(name);
        m.save();
    }

    private static int count(String where) {
        // Counts courses across all schedules, not only the current one.
        return DataSupport.where(where).find(TimetableModel.class).size();
    }

    private static View menuRow(MainActivity main, int row) {
        // The menu lives on the table tab, so that tab is shown and settled first.
        main.findViewById(R.id.tab_table).performClick();
        settle();
        main.findViewById(R.id.table_menu).performClick();
        // The menu opens as a popup window, so the row is looked up in its content view.
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(row);
    }

    /** Opens the card's wheel dialog, scrolls to an entry other than the selected one, saves; its label. */
    private static String pick(Activity a, int card, int wheel) {
        a.findViewById(card).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        WheelPicker picker = dialog.findViewById(wheel);
        int old = picker.getValue();
        // Moves from 0 to 1, else to 0, so the choice always differs from the current one.
        // setValue notifies no listener, so the listener is fetched by reflection and called as a
        // user scroll would call it.
        picker.setValue(old == 0 ? 1 : 0);
        ((NumberPicker.OnValueChangeListener) ReflectionHelpers.getField(picker, "mOnValueChangeListener"))
                .onValueChange(picker, old, picker.getValue());
        dialog.findViewById(R.id.btn_save).performClick();
        return picker.getDisplayedValues()[picker.getValue()];
    }

    private static JSONObject timetables() {
        // Timetables of the server's first account, keyed by year and term.
        return server.data.getJSONArray("accounts").getJSONObject(0).getJSONObject("timetables");
    }

    /** The stand-in keeps only its 2026-1 timetable, under the year and term the screen shows. */
    private static JSONObject serveOnlyShownTerm(Activity load) {
        JSONObject t = timetables().getJSONObject("2026-1");
        timetables().clear();
        // The first four characters of the year label form the key's year part.
        String year = ((TextView) load.findViewById(R.id.tv_year)).getText().toString().substring(0, 4);
        timetables().put(year + "-" + ((TextView) load.findViewById(R.id.tv_term)).getText(), t);
        // Returned so a test can edit the served timetable.
        return t;
    }

    /** Imports with the given options ticked; the counts of course types 1, 2, 3 afterwards. */
    private static String reimport(LoadTimetableActivity load, int... options) {
        for (int option : options) {
            // Each option must be visible before it is ticked.
            assertTrue(load.findViewById(option).isShown());
            load.findViewById(option).performClick();
        }
        load.findViewById(R.id.cv_add).performClick();
        waitFor(load::isFinishing);
        return Arrays.asList(count("type = 1"), count("type = 2"), count("type = 3")).toString();
    }

    private static List<String> banners(MainActivity main) {
        // Waits for the fetch thread so the banner holds its final data.
        settle();
        Banner banner = main.findViewById(R.id.banner);
        List<String> urls = new ArrayList<>();
        // Reads each item's image URL back from the banner's adapter.
        for (int i = 0; i < banner.getRealCount(); i++) urls.add(((NavImg) banner.getAdapter().getData(i)).getImgUrl());
        return urls;
    }
}
