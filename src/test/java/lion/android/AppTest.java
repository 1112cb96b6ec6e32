package lion.android;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.PopTip;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.function.BooleanSupplier;

import campus.CampusServer;

/**
 * Base of the app's tests: the campus server stand-in runs on loopback and `campus.api` points
 * ApiUtil at it before ApiUtil is first used; each test starts from the stand-in's own data.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp-xhdpi")
public abstract class AppTest {
    protected static CampusServer server;

    static {
        try {
            server = CampusServer.start(CampusServer.loadData());
            System.setProperty("campus.api", server.apiUrl());
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    @Before
    public void resetServerData() {
        JSONObject fresh = CampusServer.loadData();
        // Refilled in place, so the server keeps the same map and sees the fresh data.
        server.data.clear();
        server.data.putAll(fresh);
        // a DialogX tip left in its static list by an earlier test stops new ones closing
        Tips.clear();
    }

    /**
     * Subclassed only to reach DialogX's protected static popTipList.
     */
    private static class Tips extends PopTip {
        static void clear() {
            if (popTipList != null) popTipList.clear();
        }
    }

    /** Runs the main looper until the condition holds (worker threads post to it), 10 s at most. */
    protected static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            // Runs posted tasks first, then checks; the sleep lets worker threads progress.
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) throw new AssertionError("condition not met in 10 s");
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The first shown TextView under root whose text contains the given text, or null. */
    protected static TextView findText(View root, String text) {
        // Hidden views are skipped, and the match is by contains: "更新" finds any shown text
        // holding it. The search is depth-first in child order.
        if (root instanceof TextView && root.isShown() && ((TextView) root).getText().toString().contains(text)) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                TextView found = findText(group.getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }
}
