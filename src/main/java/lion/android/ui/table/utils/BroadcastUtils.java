/*
 * Sends an explicit broadcast to the widget provider with its reset-week action, so only that
 * receiver handles it.
 */
package lion.android.ui.table.utils;

import android.content.Context;
import android.content.Intent;

import lion.android.ui.appwidget.MyAppWidget;

public class BroadcastUtils {

    /**
     * 通知桌面小部件重建并回到本周
     */
    public static void refreshAppWidget(Context context) {
        Intent intent = new Intent(context, MyAppWidget.class);
        intent.setAction(MyAppWidget.ACTION_RESET_WEEK);
        context.sendBroadcast(intent);
    }
}
