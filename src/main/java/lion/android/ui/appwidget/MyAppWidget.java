/*
 * Drives a home-screen schedule widget that shows a week title above a list fed by
 * MyRemoteViewsService, with previous and next buttons and a tappable title. Button taps come back
 * as broadcasts to onReceive, which shifts the viewed week through changeWeek or clears the shift
 * through resetToCurrentWeek. System updates and option changes go through updateAppWidget, which
 * also clears the shift. The shift is kept in shared preferences under key_app_widget_offset_week
 * as a date plus an offset, so an offset saved on an earlier day is ignored on the next tap. Each
 * rebuild re-creates the whole RemoteViews and re-binds the list adapter and all three click
 * intents.
 */
package lion.android.ui.appwidget;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.RemoteViews;

import com.zhuangfei.toolkit.tools.ShareTools;

import java.text.SimpleDateFormat;
import java.util.Date;

import lion.android.R;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.utils.TimetableTools;

import org.litepal.crud.DataSupport;

/**
 * Implementation of App Widget functionality.
 */
public class MyAppWidget extends AppWidgetProvider {

    /**
     * 切换周的广播 Action
     */
    public static final String ACTION_PRE_WEEK = "lion.android.action.PRE_WEEK";
    public static final String ACTION_NEXT_WEEK = "lion.android.action.NEXT_WEEK";
    public static final String ACTION_RESET_WEEK = "lion.android.action.RESET_WEEK";

    /**
     * 使用不同的 requestCode 区分不同按钮的 PendingIntent
     */
    private static final int REQUEST_CODE_PRE = 1001;
    private static final int REQUEST_CODE_NEXT = 1002;
    private static final int REQUEST_CODE_RESET = 1003;

    private static final String TAG = "MyAppWidget";

    @Override
    public void onReceive(Context context, Intent intent) {
        // super.onReceive runs first so the framework still dispatches standard widget broadcasts
        // to onUpdate and onAppWidgetOptionsChanged before the week logic below runs.
        super.onReceive(context, intent);
        String action = intent.getAction();
        Log.d(TAG, "onReceive action: " + action);

        // ACTION_RESET_WEEK has no branch of its own; it lands in the final else together with
        // every other action, including system broadcasts.
        if (ACTION_PRE_WEEK.equals(action)) {
            changeWeek(context, -1);
        } else if (ACTION_NEXT_WEEK.equals(action)) {
            changeWeek(context, 1);
        } else {
            // 系统广播或其他行为，重置为本周
            resetToCurrentWeek(context);
        }
    }

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        Log.d(TAG, "onUpdate");
        for (int appWidgetId : appWidgetIds) {
            updateAppWidget(context, appWidgetManager, appWidgetId);
        }
        super.onUpdate(context, appWidgetManager, appWidgetIds);
    }

    @Override
    public void onAppWidgetOptionsChanged(Context context, AppWidgetManager appWidgetManager,
                                          int appWidgetId, Bundle newOptions) {
        Log.d(TAG, "onAppWidgetOptionsChanged");
        super.onAppWidgetOptionsChanged(context, appWidgetManager, appWidgetId, newOptions);
        // A resize or other options change rebuilds only this instance, and like onUpdate it also
        // clears the saved week offset.
        updateAppWidget(context, appWidgetManager, appWidgetId);
    }

    // -------------------------------------------------------------------------
    // 核心更新逻辑
    // -------------------------------------------------------------------------

    /**
     * 更新单个小部件（由系统触发时调用）
     */
    private void updateAppWidget(Context context, AppWidgetManager appWidgetManager, int appWidgetId) {
        Log.d(TAG, "updateAppWidget id=" + appWidgetId);

        // 切换到本周
        ShareTools.removeKey(context, "key_app_widget_offset_week");

        // The title uses offset 0 because the offset key was just removed, so a system update
        // always shows the current week.
        RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_app_widget);
        views.setTextViewText(R.id.id_appwidget_week, buildTitle(context, 0));

        // ListView 数据源
        Intent serviceIntent = new Intent(context, MyRemoteViewsService.class);
        views.setRemoteAdapter(R.id.id_widget_listview, serviceIntent);

        // 按钮点击事件
        setupClickPendingIntents(context, views);

        appWidgetManager.updateAppWidget(appWidgetId, views);
    }

    // -------------------------------------------------------------------------
    // 周数切换
    // -------------------------------------------------------------------------

    /**
     * 切换周数后刷新所有小部件实例
     */
    private void changeWeek(Context context, int delta) {
        // The returned week is already clamped to MIN_WEEK..MAX_WEEK, so the title shows the
        // clamped value rather than the raw sum.
        int targetWeek = calculateAndSaveOffset(context, delta);
        refreshWidget(context, buildTitleWithOffset(context, targetWeek));
    }

    /**
     * 重置为本周并刷新
     */
    private void resetToCurrentWeek(Context context) {
        ShareTools.removeKey(context, "key_app_widget_offset_week");
        refreshWidget(context, buildTitle(context, 0));
    }

    // -------------------------------------------------------------------------
    // 辅助方法
    // -------------------------------------------------------------------------

    /**
     * 为 RemoteViews 绑定三个按钮的 PendingIntent
     * 每个按钮使用独立的 requestCode 和具名 Intent
     */
    private static void setupClickPendingIntents(Context context, RemoteViews views) {
        // 上一周
        Intent preIntent = new Intent(context, MyAppWidget.class);
        preIntent.setAction(ACTION_PRE_WEEK);
        views.setOnClickPendingIntent(R.id.iv_pre,
                CreatePendingIntent(context, preIntent, REQUEST_CODE_PRE));

        // 下一周
        Intent nextIntent = new Intent(context, MyAppWidget.class);
        nextIntent.setAction(ACTION_NEXT_WEEK);
        views.setOnClickPendingIntent(R.id.iv_next,
                CreatePendingIntent(context, nextIntent, REQUEST_CODE_NEXT));

        // 点击周标题重置为本周
        Intent resetIntent = new Intent(context, MyAppWidget.class);
        resetIntent.setAction(ACTION_RESET_WEEK);
        views.setOnClickPendingIntent(R.id.id_appwidget_week,
                CreatePendingIntent(context, resetIntent, REQUEST_CODE_RESET));
    }

    /**
     * 创建 PendingIntent 的统一工具方法
     */
    private static PendingIntent CreatePendingIntent(Context context, Intent intent, int requestCode) {
        // FLAG_UPDATE_CURRENT makes a re-created PendingIntent with the same requestCode and
        // intent update the existing one rather than keep stale extras.
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            // Android 12+ 必须声明可变性，这里使用不可变版本
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The intent names this provider class explicitly, so a tap is delivered as a broadcast
        // straight to onReceive.
        return PendingIntent.getBroadcast(context, requestCode, intent, flags);
    }

    /**
     * 手动刷新所有小部件实例
     */
    private static void refreshWidget(Context context, String title) {
        AppWidgetManager manager = AppWidgetManager.getInstance(context);
        // ids covers every placed instance of this provider, so all instances switch to the same
        // week and title together.
        int[] ids = manager.getAppWidgetIds(new ComponentName(context, MyAppWidget.class));

        for (int id : ids) {
            // A fresh RemoteViews replaces the instance's whole view, so the adapter and click
            // intents must be set again here or the list and buttons would stop responding.
            RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.schedule_app_widget);
            views.setTextViewText(R.id.id_appwidget_week, title);

            Intent serviceIntent = new Intent(context, MyRemoteViewsService.class);
            views.setRemoteAdapter(R.id.id_widget_listview, serviceIntent);

            setupClickPendingIntents(context, views);
            manager.updateAppWidget(id, views);
        }

        // 通知 ListView 数据更新
        manager.notifyAppWidgetViewDataChanged(ids, R.id.id_widget_listview);
    }

    /**
     * 计算并保存周偏移量，返回目标周（1~25）
     */
    private static int calculateAndSaveOffset(Context context, int delta) {
        // With no selected schedule getCurrentWeek yields -1; the floor at 1 keeps the clamping
        // arithmetic below in range.
        ScheduleName now = loadScheduleName(context);
        int currentWeek = getCurrentWeek(now);
        if (currentWeek < 1) currentWeek = 1;

        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // The stored value is a yyyy-MM-dd date, a colon and a signed offset from the current
        // week.
        String offsetData = ShareTools.getString(context, "key_app_widget_offset_week", null);

        if (offsetData != null && offsetData.contains(":")) {
            String[] parts = offsetData.split(":");
            // Only an offset saved today is added; for example current week 5, offset 2 saved
            // today and a next tap (delta 1) give delta 3 and target week 8.
            if (today.equals(parts[0])) {
                // 同一天，累加偏移量
                delta += Integer.parseInt(parts[1]);
            }
            // 跨天则 delta 保持本次变化量，重新计时
        }

        // Clamping rewrites delta rather than the target so the saved offset matches the shown
        // week; for example current week 24 with accumulated delta 2 gives 26, delta becomes 1 and
        // the target is 25, and further next taps stay at 25.
        int targetWeek = currentWeek + delta;
        if (targetWeek < MIN_WEEK) {
            delta = MIN_WEEK - currentWeek;
        } else if (targetWeek > MAX_WEEK) {
            delta = MAX_WEEK - currentWeek;
        }

        // The saved value is the clamped accumulated offset, not just this tap's change, which the
        // next tap on the same day builds on.
        ShareTools.put(context, "key_app_widget_offset_week", today + ":" + delta);
        return currentWeek + delta;
    }

    /**
     * Inclusive bounds for the week a user can move to with the buttons.
     */
    private static final int MIN_WEEK = 1;
    private static final int MAX_WEEK = 25;

    /**
     * 构建本周标题
     */
    private static String buildTitle(Context context, int offset) {
        // If no schedule id is stored or it is not positive, loadScheduleName returns null and the
        // title falls back to a no-timetable text.
        ScheduleName now = loadScheduleName(context);
        if (now == null) return "无课表";

        int currentWeek = getCurrentWeek(now);
        if (currentWeek < 1) return "未开学";

        StringBuilder sb = new StringBuilder();
        sb.append("第").append(currentWeek + offset).append("周");
        // For offset 0 the title appends TimetableTools.getWeekOfDate for today; for any other
        // offset it appends a not-current-week marker instead.
        if (offset == 0) {
            sb.append(" ").append(TimetableTools.getWeekOfDate(new Date()));
        } else {
            sb.append("(非本周)");
        }
        return sb.toString();
    }

    /**
     * 构建指定周的标题（用于切换周后显示）
     */
    private static String buildTitleWithOffset(Context context, int targetWeek) {
        // Unlike buildTitle, a missing schedule is not reported; the current week falls back to 1,
        // so target week 1 is then labelled as the current week.
        ScheduleName now = loadScheduleName(context);
        int currentWeek = getCurrentWeek(now);
        if (currentWeek < 1) currentWeek = 1;

        StringBuilder sb = new StringBuilder();
        sb.append("第").append(targetWeek).append("周");
        if (targetWeek == currentWeek) {
            sb.append(" ").append(TimetableTools.getWeekOfDate(new Date()));
        } else {
            sb.append("(非本周)");
        }
        return sb.toString();
    }

    private static ScheduleName loadScheduleName(Context context) {
        // The id comes from key_schedule_name_now with -1 when absent; any id not above zero
        // returns null without a database lookup.
        int id = ShareTools.getInt(context, "key_schedule_name_now", -1);
        if (id <= 0) return null;
        return DataSupport.find(ScheduleName.class, id);
    }

    private static int getCurrentWeek(ScheduleName name) {
        if (name == null) return -1;
        // Any loaded schedule yields a week of at least 1, so only a null schedule produces -1.
        return Math.max(TimetableTools.getCurWeek(name.getStartDate()), 1);
    }
}
