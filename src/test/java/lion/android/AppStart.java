/*
 * Robolectric test that launches the app through its launcher intent and runs the main looper for
 * about two seconds so worker threads can post their results. It then saves a rendering of the
 * screen as a PNG. The output path comes from the start.png system property, else
 * target/start.png.
 */
package lion.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (see README): starts the app the way the launcher does, against the campus
 * server stand-in, lets it settle and saves what the screen shows to target/start.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart extends AppTest {

    @Test
    public void start() throws Exception {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("lion.android");
        // The launcher's target class is loaded by name, so the entry screen is not fixed in the
        // test.
        Class<? extends Activity> main = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(main, launch).setup().get();
        // 20 rounds of idling plus a 100 ms sleep, roughly two seconds in all.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(100);
        }
        File png = new File(System.getProperty("start.png", "target/start.png")).getAbsoluteFile();
        savePng(activity.getWindow().getDecorView(), png);
        System.out.println("screen saved to " + png);
    }

    static void savePng(View view, File png) throws Exception {
        // The view must already be laid out, since its size becomes the bitmap size.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
