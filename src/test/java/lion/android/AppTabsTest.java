/*
 * Checks that the app opens on the home tab with banners and its shortcut labels. It then checks
 * that the table and mine tabs each show their own screen after a tap.
 */
package lion.android;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.youth.banner.Banner;

import org.junit.Test;
import org.robolectric.Robolectric;

public class AppTabsTest extends AppTest {

    @Test
    public void appStartsOnHomeAndEachTabShowsItsScreen() {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View root = activity.getWindow().getDecorView();

        Banner banner = root.findViewById(R.id.banner);
        // Banners come from the test server, so at least one must be loaded and visible.
        assertTrue(banner.isShown() && banner.getRealCount() > 0);
        for (String link : new String[]{"攻略", "空教室", "成绩", "考试", "图书", "社团", "蹭课", "电量", "南湖跑"}) {
            assertNotNull(link, findText(root, link));
        }

        activity.findViewById(R.id.tab_table).performClick();
        // The table fragment appears only after the queued work on the main looper has run.
        waitFor(() -> activity.findViewById(R.id.id_timetableView) != null);
        assertTrue(root.findViewById(R.id.table_header).isShown());
        assertNotNull(findText(root.findViewById(R.id.table_header), "第1周"));
        // 08:00 is section 1's time from TimetableTools.getTableTime.
        assertNotNull(findText(root.findViewById(R.id.id_timetableView), "08:00"));

        activity.findViewById(R.id.tab_mine).performClick();
        waitFor(() -> findText(root, "账号绑定") != null);
        for (String row : new String[]{"添加小部件", "关于", "QQ群"}) {
            assertNotNull(row, findText(root, row));
        }
    }
}
