/*
 * Robolectric tests for the navigation tab (tab_nav) and the 我的 tab (tab_mine) of MainActivity.
 * Each test clicks views, then checks the activity that was started and its extras, the dialogs,
 * the clipboard and the pinned widgets. tab() builds a fresh MainActivity and stores it in main,
 * which tap() and decor() read, so every test calls tab() first. bind() saves accounts straight to
 * the database. The expected WebViewActivity paths carry the username, the URL-encoded password
 * and the account type as query parameters.
 */
package lion.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.appwidget.AppWidgetManager;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.youth.banner.Banner;

import org.junit.Test;
import org.litepal.crud.DataSupport;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowDialog;

import lion.android.ui.appwidget.MyAppWidget;
import lion.android.ui.mine.LoginActivity;
import lion.android.ui.mine.model.Account;
import lion.android.ui.nav.model.NavImg;
import lion.android.ui.webview.WebViewActivity;

/** Issue 5: the jobs of the 首页 and 我的 tabs. */
public class HomeMineTest extends AppTest {
    // RSA form holds '+', '/' and '=': the page address must carry them URL-encoded
    private static final String PWD = "a+b/c==_RSA";
    /**
     * The expected class name when a tap must send the user to bind an account first.
     */
    private static final String LOGIN = LoginActivity.class.getName();
    /**
     * Null until tab() runs, so tap() and decor() cannot be used before it.
     */
    private MainActivity main;

    private View tab(int tabId) {
        // setup() takes the activity through create, start and resume, so the tab buttons exist
        // before they are clicked.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(tabId).performClick();
        // Runs the work posted by the click, so the chosen tab's content is in main_container
        // before it is returned.
        idle();
        return main.findViewById(R.id.main_container);
    }

    private static void idle() {
        // Runs every task queued on the main looper; without it, work posted by a click would not
        // have happened yet when the test checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Each call saves a new row, so calling it twice stores two accounts; all of them share PWD.
     */
    private static void bind(int type, String username) {
        Account a = new Account();
        a.setType(type);
        a.setUsername(username);
        a.setPassword(PWD);
        a.save();
    }

    private View decor() {
        return main.getWindow().getDecorView();
    }

    /** Taps the view, then the dialog button when one is named; returns the activity started. */
    private Intent tap(View v, String button) {
        v.performClick();
        idle();
        if (button != null) {
            findText(decor(), button).performClick();
            idle();
        }
        // getNextStartedActivity removes the intent it returns, so each tap consumes one started
        // activity, and it gives null when nothing was started.
        return shadowOf(main).getNextStartedActivity();
    }

    private static String started(Intent it) {
        // Expects an explicit intent; a null intent or a missing component throws here.
        return it.getComponent().getClassName();
    }

    /**
     * A null title means the page must have been opened with no "title" extra.
     */
    private static void assertPage(Intent it, String path, String title) {
        assertEquals(WebViewActivity.class.getName(), started(it));
        assertEquals(path, it.getStringExtra("path"));
        assertEquals(title, it.getStringExtra("title"));
    }

    @Test
    public void navLinksOfferBindingThenOpenTheirPages() {
        int[] ids = {R.id.nav_guide, R.id.nav_freeroom, R.id.nav_score, R.id.nav_exam,
                R.id.nav_library, R.id.nav_club, R.id.nav_rub, R.id.nav_power};
        String[] pages = {"/guide/guide 校园攻略", "/freeroom/freeroom 空教室查询", "/score/score 成绩查询",
                "/exam/exam 考试信息", "/library/library 馆藏检索", "/club/club 社团", "/rub/rub 蹭课", "/power/power 电量查询"};
        View nav = tab(R.id.tab_nav);
        // The accounts are bound after the tab is built, so the page must read them when a link is
        // tapped.
        bind(2, "20230001"); // a physics account does not count
        for (int id : ids) {
            assertEquals(LOGIN, started(tap(nav.findViewById(id), "前往绑定")));
            // Waits until the binding prompt is gone before the next link is tapped, so findText
            // cannot match the old dialog.
            waitFor(() -> findText(decor(), "请先绑定") == null);
        }
        bind(0, "20230001");
        for (int i = 0; i < ids.length; i++) {
            // Splits the entry at its space, e.g. "/score/score 成绩查询" gives the path
            // "/score/score" and the title "成绩查询".
            String[] p = pages[i].split(" ");
            // PWD "a+b/c==_RSA" encodes '+' as %2B, '/' as %2F and each '=' as %3D, which gives
            // a%2Bb%2Fc%3D%3D_RSA.
            assertPage(tap(nav.findViewById(ids[i]), null),
                    p[0] + "?account=20230001&password=a%2Bb%2Fc%3D%3D_RSA&type=0", p[1]);
        }
    }

    @Test
    public void southLakeOpensOnlyForUnifiedAccount() {
        View southLake = tab(R.id.tab_nav).findViewById(R.id.nav_southlake);
        bind(0, "20230001");
        // A type 0 account alone still leads to the binding prompt for this link.
        assertEquals(LOGIN, started(tap(southLake, "前往绑定")));
        bind(1, "20230002"); // stored after the type 0 account, whose details the page must not get
        // The expected path carries username 20230002 and type=1, the type 1 account's details.
        assertPage(tap(southLake, null),
                "/southlake/southlake?account=20230002&password=a%2Bb%2Fc%3D%3D_RSA&type=1", "南湖跑");
    }

    @Test
    public void bannerWithGuideOpensItAndWithoutDoesNothing() {
        View nav = tab(R.id.tab_nav);
        waitFor(() -> DataSupport.findAll(NavImg.class).size() == 2); // the server's banners
        // Lets the banner redraw with the saved images before its pager is read.
        idle();
        ViewPager2 pager = ((Banner) nav.findViewById(R.id.banner)).getViewPager2();
        RecyclerView items = (RecyclerView) pager.getChildAt(0);
        // Uses the pager's current position rather than 0, so the test does not depend on which
        // position the banner starts at.
        int first = pager.getCurrentItem();
        items.findViewHolderForAdapterPosition(first).itemView.performClick();
        assertPage(shadowOf(main).getNextStartedActivity(), "/guide/detail?id=1", null);
        // Jumps to the next item without animation; that banner has no guide, so its click must
        // start nothing.
        pager.setCurrentItem(first + 1, false);
        idle();
        items.findViewHolderForAdapterPosition(first + 1).itemView.performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void webViewLoadsPathShowsTitleAndBackCloses() {
        Intent intent = new Intent().putExtra("path", "/club/club").putExtra("title", "社团");
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        // The loaded URL is BASE_URL followed directly by the path extra.
        assertEquals(WebViewActivity.BASE_URL + "/club/club",
                shadowOf((WebView) web.findViewById(R.id.id_webview)).getLastLoadedUrl());
        assertEquals("社团", ((TextView) web.findViewById(R.id.id_title)).getText().toString());
        web.findViewById(R.id.id_back).performClick();
        assertTrue(web.isFinishing());
    }

    @Test
    public void mineBindPinWidgetAboutAndGroup() {
        View mine = tab(R.id.tab_mine);
        // The bind entry opens LoginActivity directly, with no dialog to confirm.
        assertEquals(LOGIN, started(tap(mine.findViewById(R.id.bind_account), null)));
        assertPage(tap(mine.findViewById(R.id.mine_about), null), "/guide/detail?id=22", null);

        AppWidgetManager manager = AppWidgetManager.getInstance(main);
        ComponentName widget = new ComponentName(main, MyAppWidget.class);
        tap(mine.findViewById(R.id.mine_add_widget), null);
        // Pinning is not supported by default, so no widget is added and a dialog with
        // instructions appears instead.
        assertEquals(0, manager.getAppWidgetIds(widget).length);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "选择「小部件」或「组件」"));
        // Dismissed so that the next getLatestDialog() returns the new dialog.
        ShadowDialog.getLatestDialog().dismiss();
        shadowOf(manager).setRequestPinAppWidgetSupported(true);
        // With pinning supported and this brand set, the same tap pins one widget and shows a
        // dialog with different text.
        ShadowBuild.setBrand("Redmi");
        tap(mine.findViewById(R.id.mine_add_widget), null);
        assertEquals(1, manager.getAppWidgetIds(widget).length);
        assertNotNull(findText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "「安卓小部件」"));

        tap(mine.findViewById(R.id.mine_group), null);
        ClipboardManager clipboard = main.getSystemService(ClipboardManager.class);
        // The group entry puts this number on the clipboard and shows the confirmation text
        // checked next.
        assertEquals("123456789", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertNotNull(findText(decor(), "QQ群号已复制"));
    }
}
