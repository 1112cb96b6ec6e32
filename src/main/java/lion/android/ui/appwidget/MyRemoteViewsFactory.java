/*
 * Renders the selected schedule as one bitmap for a home-screen widget list. getViewAt builds an
 * off-screen TimetableView from the schedule record whose id is stored under
 * key_schedule_name_now. It then applies a same-day week offset and the saved colour settings, and
 * forces the view through measure and layout at a size derived from the dp constants. Finally it
 * draws the view to a bitmap and hands that bitmap to an ImageView inside the returned
 * RemoteViews. onCreate and onDataSetChanged refill the data list from the same stored record.
 */
package lion.android.ui.appwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.alibaba.fastjson.JSONObject;
import com.zhuangfei.timetable.TimetableView;
import com.zhuangfei.timetable.listener.OnSlideBuildAdapter;
import com.zhuangfei.timetable.model.ScheduleColorPool;
import com.zhuangfei.toolkit.tools.ShareTools;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import lion.android.R;
import lion.android.enums.UserSettingEnum;
import lion.android.model.UserSetting;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TableColorSetting;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.utils.ScreenUtils;
import lion.android.ui.table.utils.TimetableTools;

import org.litepal.crud.DataSupport;

/**
 * 适配器
 */
public class MyRemoteViewsFactory implements RemoteViewsService.RemoteViewsFactory {
    private static final String TAG = "MyRemoteViewsFactory";

    private final Context context;
    private List<TimetableModel> data;

    // 默认每日最大课程节数
    private static final  int MAX_SLIDE_ITEM = 12;

    /**
     * 小部件配置
     */
    // 小部件基础配置
    private static final float WIDGET_WIDTH_DP = 375f;      // 基准宽度
    /**
     * These dp values are converted with ScreenUtils.dip2px wherever they are used, so the
     * rendered pixel size scales with screen density.
     */
    private static final int DATE_BAR_HEIGHT_DP = 45;       // 日期栏高度
    private static final int TITLE_BAR_HEIGHT_DP = 50;      // 标题栏高度
    private static final int MARGIN_DP = 3;                 // 课程格子间距
    private static final int ITEM_HEIGHT_DP = 41;           // 课程格子高度

    public MyRemoteViewsFactory(Intent intent, Context context) {
        this.context = context;
        this.data = new ArrayList<>();
    }

    // 当调用notifyDataSetChanged()方法时，会调用这里
    @Override
    public void onDataSetChanged() {
        Log.d(TAG, "onDataSetChanged");
        // Clearing first keeps repeated change notifications from piling up duplicate models.
        data.clear();
        data.addAll(loadScheduleModels(context));
    }

    // 第一次创建时，执行onCreate，然后执行onDataSetChanged方法
    @Override
    public void onCreate() {
        Log.d(TAG, "onCreate");
        // 这里可以做些耗时操作，但会卡住主线程，不可超过5秒，否则会出现ANR
        data.addAll(loadScheduleModels(context));
    }

    @Override
    public void onDestroy() {
        data.clear();
    }

    // Adapter中的item数量
    @Override
    public int getCount() {
        // The whole timetable is drawn as one bitmap, so the list holds exactly one item and
        // getViewAt does not look at position.
        return 1;
    }

    // 返回对应位置的item视图
    @Override
    public RemoteViews getViewAt(int position) {
        // 获取item的RemoteViews
        // @layout/schedule_app_widget_item可以改成你想显示的任意控件
        final RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.schedule_app_widget_item);

        // 创建时间表视图
        TimetableView timetable = buildTimetableView();

        // 计算视图尺寸
        final int appWidgetWidth = ScreenUtils.dip2px(context, WIDGET_WIDTH_DP);
        // The values are read back from the view configured in buildTimetableView: title bar, plus
        // twelve rows of item height, plus twelve top margins. With a 1:1 dp-to-px conversion this
        // is 50 + 41×12 + 3×12 = 578 px.
        final int appWidgetHeight = ScreenUtils.dip2px(context, TITLE_BAR_HEIGHT_DP) +    // 标题栏高度
        timetable.itemHeight() * timetable.maxSlideItem() +                            // 所有课程高度
        timetable.marTop() * timetable.maxSlideItem();                                 // 所有课程间距

        // 测量并布局视图
        measureAndLayout(timetable, appWidgetWidth, appWidgetHeight);

        // 设置 RemoteViews 以显示更新的 Bitmap
        Bitmap bmp = viewToBitmap(timetable);
        // viewToBitmap sizes the bitmap from the view's laid-out width and height, so
        // measureAndLayout must run first. setImageBitmap is invoked on iv_imgview when the host
        // applies these RemoteViews.
        rv.setBitmap(R.id.iv_imgview, "setImageBitmap", bmp);


        return rv;
    }

    @Override
    public RemoteViews getLoadingView() {
        // Returning null lets the widget host use its default loading view.
        return null;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    @Override
    public long getItemId(int position) {
        // With a single item this is always 0.
        return position;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    /**
     * 构建时间表视图
     * @return 配置好的TimetableView
     */
    private TimetableView buildTimetableView() {
        // A new view is created on every call and is never attached to a window, so its size comes
        // only from measureAndLayout.
        TimetableView timetable = new TimetableView(context, null);

        // 加载课程数据和日期
        ScheduleName scheduleName = loadScheduleName(context);
        List<TimetableModel> models;
        String startDate;
        // Both branches set the start date and derive the current week from it before
        // applyWeekOffset runs, because the offset is added to curWeek(). Without a stored
        // schedule the table has no models and starts on this week's Monday.
        if (scheduleName != null) {
            models = scheduleName.getModels();
            startDate = scheduleName.getStartDate();
            timetable.setStartDate(startDate);
            timetable.curWeek(startDate);
        } else {
            models = new ArrayList<>();
            // 获取不到课表时以本周一作为开始日期
            startDate = TimetableTools.timeFormat(TimetableTools.getThisWeekMonday());
            timetable.setStartDate(startDate);
            timetable.curWeek(startDate);
        }

        // 应用周次偏移量
        applyWeekOffset(timetable);
        // 创建日期和时间适配器
        CustomDateBuildAdapter customDateBuildAdapter = createDateAdapter(timetable);
        OnSlideBuildAdapter onSlideBuildAdapter = createSlideBuildAdapter();
        // 获取是否显示非本周课程
        boolean isShowNotCurWeek = TimetableTools.getShowNotThisWeek(context);
        // 配置表格
        timetable
                .source(models)                                    // 数据源
                .maxSlideItem(MAX_SLIDE_ITEM)                      // 最大课程数
                .cornerAll(10)                                      // 圆角
                .isShowNotCurWeek(isShowNotCurWeek)                // 显示非本周课程
                .alpha(0,0,1)                                      // 透明度
                .marLeft(ScreenUtils.dip2px(context, MARGIN_DP))   // 左右间距
                .marTop(ScreenUtils.dip2px(context, MARGIN_DP))    // 上下间距
                .itemHeight(ScreenUtils.dip2px(context, ITEM_HEIGHT_DP))     // 课程格子高度
                .dateHeight(ScreenUtils.dip2px(context, DATE_BAR_HEIGHT_DP)) // 日期栏高度
                .callback(customDateBuildAdapter)                  // 自定义日期适配器
                .callback(onSlideBuildAdapter);                    // 自定义左侧滑栏适配器

        // Colour settings are applied after the chained configuration, and showView comes last so
        // rendering sees all of it.
        applyTableColor(timetable);
        // Fully transparent ARGB 0, so only the cells and bars are drawn over the launcher.
        timetable.setBackgroundColor(0x00000000);
        timetable.showView();

        return timetable;
    }

    /**
     * 应用周次偏移量
     * @param timetable 时间表视图
     */
    private void applyWeekOffset(TimetableView timetable) {
        // The stored value has the form "<yyyy-MM-dd>:<offset>". Only an entry whose date is today
        // is used, and a stale entry is deleted so it is not checked again.
        String weekOffset = ShareTools.getString(context, 
                "key_app_widget_offset_week", null);
        
        if (weekOffset == null) return;

        // 检查偏移量是否为当天
        String todayDate = new SimpleDateFormat("yyyy-MM-dd").format(new Date()) + ":";
        if (!weekOffset.contains(todayDate)) {
            ShareTools.removeKey(context, "key_app_widget_offset_week");
            return;
        }

        // 解析并应用偏移量
        try {
            // Takes the text between the first and second colon. For example, today's date plus
            // ":2" with curWeek 5 displays week 7. A non-numeric part is logged and the key is
            // removed.
            int offset = Integer.parseInt(weekOffset.split(":")[1]);
            int displayWeek = timetable.curWeek() + offset;
            timetable.curWeek(displayWeek);
            Log.d(TAG, "widget display week: " + displayWeek);
        } catch (NumberFormatException e) {
            Log.w(TAG, "Invalid offset format: " + weekOffset);
            ShareTools.removeKey(context, "key_app_widget_offset_week");
        }
    }

    /**
     * 创建日期适配器
     * @param timetable 时间表视图
     * @return 配置好的适配器
     */
    private CustomDateBuildAdapter createDateAdapter(TimetableView timetable) {
        final CustomDateBuildAdapter adapter = new CustomDateBuildAdapter();
        adapter.setTextSize(17f);                              // 文字大小
        adapter.setColor(Color.BLACK);                         // 文字颜色
        adapter.setPerMonthWidth(timetable.monthWidth());      // 月份宽度
        // Splits the 375dp width left after the month column across seven days with integer
        // division. For example, 1125 px total and a 75 px month column give (1125 - 75) / 7 = 150
        // px per day.
        adapter.setPerDayWidth((ScreenUtils.dip2px(context,WIDGET_WIDTH_DP) 
                - timetable.monthWidth()) / 7);                        // 每天宽度
        // This overrides the BLACK set above, so the date text colour comes from textNormalColor.
        adapter.setColor(context.getResources().getColor(R.color.textNormalColor));
        return adapter;
    }

    /**
     * 创建滑动侧边栏适配器
     * @return 配置好的适配器
     */
    private OnSlideBuildAdapter createSlideBuildAdapter() {
        OnSlideBuildAdapter slideAdapter = new OnSlideBuildAdapter();
        slideAdapter.setBackground(context.getResources().getColor(R.color.slide_bg));
        slideAdapter.setTextColor(context.getResources().getColor(R.color.textNormalColor));
        slideAdapter.setTimes(TimetableTools.getTableTime());
        slideAdapter.setTextSize(12f);
        slideAdapter.setTimeTextSize(8f);
        return slideAdapter;
    }

    /**
     * Gives the view an initial frame, measures it with EXACTLY specs at the requested size, then
     * lays it out again at the measured size. This leaves getWidth and getHeight set for
     * viewToBitmap.
     */
    private static void measureAndLayout(View view, int width, int height) {
        // 首先确定所需的大小
        view.layout(0, 0, width, height);

        // 强制视图确定其布局
        view.measure(
                View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY)
        );
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
    }

    private static Bitmap viewToBitmap(ViewGroup viewGroup) {
        // Draws the laid-out view into a new ARGB_4444 bitmap of its current size. A zero width or
        // height makes createBitmap throw, which is why layout must happen first.
        Bitmap returnedBitmap = Bitmap.createBitmap(viewGroup.getWidth(), viewGroup.getHeight(), Bitmap.Config.ARGB_4444);
        Canvas canvas = new Canvas(returnedBitmap);
        viewGroup.draw(canvas);
        return returnedBitmap;
    }

    /**
     * 应用自定义颜色设置
     * @param timetable 时间表视图
     */
    private void applyTableColor(TimetableView timetable) {
        // Takes the most recent TABLE_COLOR setting row; its value is JSON for TableColorSetting.
        UserSetting table_color = DataSupport.where("key = ?", 
                UserSettingEnum.TABLE_COLOR.getValue())
                .findLast(UserSetting.class);

        // With no row, or JSON that parses to null, the table falls back to 0.8 alpha and the
        // library's default colour pool.
        if (table_color == null) {
            // 使用默认设置
            timetable.alpha(0.8f);
            timetable.colorPool().reset();
            Log.d(TAG, "使用默认颜色");
        } else {
            // 应用自定义颜色设置
            TableColorSetting tableColorSetting = 
                    JSONObject.parseObject(table_color.getValue(), TableColorSetting.class);
            if (tableColorSetting == null) {
                timetable.alpha(0.8f);
                timetable.colorPool().reset();
                return;
            }
            
            // 应用透明度
            timetable.alpha((float) ((double) tableColorSetting.getOpacity() / 100));
            // 应用自定义颜色池
            ScheduleColorPool colorPool = timetable.colorPool();
            // Opacity is stored as a percentage, so 60 becomes 0.6f. The default pool is cleared
            // and replaced by the saved colours. Each colour is a hex string without '#', and
            // parseColor throws IllegalArgumentException on a malformed one.
            colorPool.clear();
            for (String color : tableColorSetting.getColors()) {
                colorPool.add(Color.parseColor("#" + color));
            }
            Log.d(TAG, "应用自定义颜色");
        }
    }

    /**
     * 从SharedPreferences加载课程数据
     * @param context 小部件上下文
     * @return 课程列表
     */
    private static List<TimetableModel> loadScheduleModels(Context context) {
        // Falls back to -1 when no schedule is selected; when no record is found the result is an
        // empty list.
        final int id = ShareTools.getInt(context, "key_schedule_name_now", -1);
        final ScheduleName scheduleName = DataSupport.find(ScheduleName.class, id);
        if (scheduleName == null) {
            return new ArrayList<>();
        }
        return scheduleName.getModels();
    }

    /**
     * 从SharedPreferences加载课表基本信息
     * @param context 小部件上下文
     * @return 课表信息，如果未找到则返回null
     */
    private static ScheduleName loadScheduleName(Context context) {
        int id = ShareTools.getInt(context, "key_schedule_name_now", -1);
        // Only positive ids are looked up, so the -1 default returns null without querying the
        // database.
        if (id <= 0) {
            return null;
        }
        return DataSupport.find(ScheduleName.class, id);
    }
}
