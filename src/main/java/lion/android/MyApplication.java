/*
 * Initializes LitePal storage and DialogX once at process start, before any screen saves data or
 * shows dialogs.
 */
package lion.android;

import android.app.Application;

import com.kongzue.dialogx.DialogX;

import org.litepal.LitePal;

public class MyApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        LitePal.initialize(this);
        DialogX.init(this);
    }
}
