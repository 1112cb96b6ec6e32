/*
 * Shows the user's current timetable, loaded from the LitePal-stored ScheduleName whose id is
 * saved under a preference key, in a TimetableView with a collapsible WeekView picker and a header
 * title naming the displayed week. onCreateView sizes the header and initViews sizes the grid
 * cells from the screen content height, so heightPixels must be set before initViews runs. Each
 * onResume rebuilds the timetable's callbacks, colours and background, then syncs the week and
 * loads the course data. A drop-down menu opens import and settings screens, toggles display of
 * courses outside the current week, and lets the user pick a background photo. That photo is
 * copied to internal storage and its path is saved so later resumes restore it.
 */
package lion.android.ui.table;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.PopTip;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.zhuangfei.timetable.TimetableView;
import com.zhuangfei.timetable.listener.ISchedule;
import com.zhuangfei.timetable.listener.IWeekView;
import com.zhuangfei.timetable.listener.OnDateBuildAapter;
import com.zhuangfei.timetable.listener.OnItemBuildAdapter;
import com.zhuangfei.timetable.listener.OnSlideBuildAdapter;
import com.zhuangfei.timetable.model.Schedule;
import com.zhuangfei.timetable.model.ScheduleColorPool;
import com.zhuangfei.timetable.utils.ScreenUtils;
import com.zhuangfei.timetable.view.WeekView;
import com.zhuangfei.toolkit.model.BundleModel;
import com.zhuangfei.toolkit.tools.ActivityTools;
import com.zhuangfei.toolkit.tools.ShareTools;
import com.zhuangfei.toolkit.tools.ToastTools;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import lion.android.R;
import lion.android.enums.UserSettingEnum;
import lion.android.model.UserSetting;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TableColorSetting;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.schedule.AddTimetableActivity;
import lion.android.ui.table.schedule.LoadTimetableActivity;
import lion.android.ui.table.schedule.MoreSettingActivity;
import lion.android.ui.table.schedule.PhyLoadActivity;
import lion.android.ui.table.schedule.TimetableDetailActivity;
import lion.android.ui.table.utils.BroadcastUtils;
import lion.android.ui.table.utils.TimetableTools;
import lion.android.util.FileUtil;

import org.litepal.crud.DataSupport;

public class TableFragment extends Fragment {

    WeekView mWeekView;
    TimetableView mTimetableView;

    TextView titleTextView;

    LinearLayout layout;
    ImageView menuImageBtn;
    RelativeLayout tableHeaderLayout;

    List<TimetableModel> mySubjects;

    int target = -1;
    private String tableName = "我的课表";
    /**
     * Layout sizes are stored as fractions of the screen content height, so the grid scales with
     * the device; e.g. with a 1216 px content height, 35/608 gives a 70 px date header and 2/608
     * gives a 4 px item top margin.
     */
    private double dateHeadScale = (double) 35 / 608;
    private double itemHeightScale = 0.06447368421052632;
    private double itemMarTopScale = (double) 2 / 608;
    private double weekHeadScale = (double) 35 / 608;
    /**
     * Filled in onCreateView and read by initViews; it stays 0 until then, which would make every
     * derived size 0.
     */
    int heightPixels = 0;

    ImageView weekViewSelect;

    // 申请权限相关信息
    private static String[] PERMISSIONS_STORAGE = {
            "android.permission.READ_EXTERNAL_STORAGE",
            "android.permission.WRITE_EXTERNAL_STORAGE"
    };
    /**
     * Request codes that let the permission and photo-picker callbacks tell their results apart.
     */
    private static int REQUEST_PERMISSION_CODE = 1;
    private static int REQUEST_PHOTO_CODE = 2;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.table_activity, container, false);

        heightPixels = ScreenUtils.getScreenContentHeight(getContext());
        // The week header's layout params are changed in place before the view is attached, so the
        // new height applies on the first layout pass.
        ViewGroup.LayoutParams layoutParams = ((RelativeLayout) view.findViewById(R.id.table_header)).getLayoutParams();

        layoutParams.height = (int) (heightPixels * weekHeadScale);

        Log.d("测试20220911+++++++++", "顶部周次高度:" + layoutParams.height);

        initViews(view);

        return view;
    }

    /**
     * Reconfiguring and reloading on every resume lets changes made in the import, add, detail or
     * settings screens show up on return. The order matters: the view is built first, then the
     * week is synced, then the data is loaded.
     */
    @Override
    public void onResume() {
        super.onResume();
        initTimetableView();
        setEvents();
        setCurWeekView();
        initData();
    }

    /**
     * Closes any reminder tip still on screen so it does not linger over other screens.
     */
    @Override
    public void onPause() {
        super.onPause();
        hidePopTip();
    }

    /**
     * Stores the view references and applies the screen-scaled item height, item top margin and
     * date-row height to the timetable; it runs after heightPixels has been measured.
     */
    public void initViews(View v) {

        mWeekView = v.findViewById(R.id.id_weekview);
        mTimetableView = v.findViewById(R.id.id_timetableView);


        titleTextView = v.findViewById(R.id.id_title);

        layout = v.findViewById(R.id.id_layout);
        menuImageBtn = v.findViewById(R.id.table_menu);
        tableHeaderLayout = v.findViewById(R.id.table_header);
        weekViewSelect = v.findViewById(R.id.table_week_down);

        int itemHeightPx = (int) (heightPixels * itemHeightScale);
        int itemMarTopPx = (int) (heightPixels * itemMarTopScale);
        int dateHeightPx = (int) (heightPixels * dateHeadScale);
        mTimetableView.marTop(itemMarTopPx).itemHeight(itemHeightPx).dateHeight(dateHeightPx);

    }

    //初始化TimetableView
    private void initTimetableView() {

        //点击侧边menuButton监听
        menuImageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popWindow();
            }
        });

        //点击WeekView切换周次监听
        mWeekView.curWeek(1)
                .callback(new IWeekView.OnWeekItemClickedListener() {
                    @Override
                    public void onWeekClicked(int week) {
                        // Moves the date header to the clicked week and changes only the displayed
                        // week, leaving curWeek alone; the week-changed callback then updates the
                        // title.
                        mTimetableView.onDateBuildListener()
                                .onUpdateDate(week);
                        mTimetableView.changeWeekOnly(week);
                    }
                })
                .isShow(false)
                .showView();

         //是否显示不同课表周次之外的周
        boolean showNotThisTableWeek = TimetableTools.getShowNotThisWeek(getContext());


        //侧边栏事件监听
        OnSlideBuildAdapter onSlideBuildAdapter = new OnSlideBuildAdapter();
        onSlideBuildAdapter.setBackground(getResources().getColor(R.color.slide_bg));
        onSlideBuildAdapter.setTextColor(getResources().getColor(R.color.textNormalColor));
        // The side column lists the class times from TimetableTools.
        onSlideBuildAdapter.setTimes(TimetableTools.getTableTime());

        //日期栏事件监听
        OnDateBuildAapter onDateBuildAapter = new OnDateBuildAapter();
        onDateBuildAapter.setBackground(getResources().getColor(R.color.slide_bg));

        // curWeek(1) is a placeholder until initData supplies the schedule's start date; the
        // non-current-week flag comes from the stored preference.
        mTimetableView
                .curWeek(1)
                //TimetableView从此处开始构建
                .isShowNotCurWeek(showNotThisTableWeek)
                .curTerm(tableName)
                .cornerAll(15)
                //添加点击事件
                .callback(new ISchedule.OnItemClickListener() {
                    @Override
                    public void onItemClick(View v, List<Schedule> scheduleList) {
                        // Sends every schedule in the tapped cell, plus an item marker of 1, to
                        // the detail screen.
                        BundleModel bundleModel = new BundleModel();
                        bundleModel.put("timetable", scheduleList);
                        bundleModel.setFromClass(getActivity().getClass());
                        bundleModel.put("item", 1);
                        ActivityTools.toActivityWithout(getActivity(), TimetableDetailActivity.class, bundleModel);
                    }
                })

                .callback(onSlideBuildAdapter)

                //切换周次事件
                .callback(new ISchedule.OnWeekChangedListener() {
                    @Override
                    public void onWeekChanged(int curWeek) {
                        // The title marks a week other than the real current one; e.g. with
                        // current week 5 and week 3 shown, it reads "第3周(非本周)" in red, and
                        // otherwise plain "第5周" in the normal colour.
                        String monthWeek = "第" + curWeek + "周";
                        if (curWeek != mTimetableView.curWeek()) {
                            monthWeek += "(非本周)";
                            titleTextView.setTextColor(getResources().getColor(R.color.app_red));
                        } else {
                            titleTextView.setTextColor(getResources().getColor(R.color.textNormalColor));
                        }
                        titleTextView.setText(monthWeek);

                    }
                })

                .callback(new OnItemBuildAdapter() {


                    @Override
                    public void onItemUpdate(FrameLayout rlContent, TextView tvName, TextView tvRoom, Schedule schedule, GradientDrawable drawable) {
                        super.onItemUpdate(rlContent, tvName, tvRoom, schedule, drawable);
                        //rlContent可以进行额外的布局操作
                    }
                })

                //点击flaglayout添加课程
                .callback(new ISchedule.OnFlaglayoutClickListener() {
                    @Override
                    public void onFlaglayoutClick(int day, int start) {
                        // The flag overlay is hidden before going to the add screen, and the day
                        // is passed on incremented by one (day 0 is sent as 1) along with the
                        // start slot.
                        mTimetableView.hideFlaglayout();
                        BundleModel bundleModel = new BundleModel();
                        bundleModel.setFromClass(getActivity().getClass())
                                .put("day", day + 1)
                                .put("start", start);
                        ActivityTools.toActivityWithout(getActivity(), AddTimetableActivity.class, bundleModel);
                    }
                })
                .callback(onDateBuildAapter);

        //设置颜色及透明度
        setTableColor(mTimetableView);

        //设置背景图片
        String backgroundBitmapUrl = ShareTools.getString(getContext(), "key_table_background_img_url", "");
        // An empty stored path means no background. A path that can no longer be decoded, for
        // example because the file was deleted, also clears the background rather than keeping a
        // stale one.
        if (!"".equals(backgroundBitmapUrl) && Objects.nonNull(backgroundBitmapUrl)) {
            Drawable drawable = Drawable.createFromPath(backgroundBitmapUrl);
            if (Objects.nonNull(drawable)) {
                mTimetableView.setBackground(drawable);
            } else {
                mTimetableView.setBackground(null);
            }
        } else {
            mTimetableView.setBackground(null);
        }

        mTimetableView.showView();
    }

    /**
     * A missing preference gives id -1. If no ScheduleName is found, only the empty-timetable tip
     * is shown and the views keep whatever they held.
     */
    private void initData() {
        int scheduleNameId = ShareTools.getInt(getContext(), "key_schedule_name_now", -1);
        ScheduleName scheduleName = DataSupport.find(ScheduleName.class, scheduleNameId);

        if (Objects.isNull(scheduleName)) {
            showLoadRemind();
            return;
        }
        //调取指定课表
        List<TimetableModel> timetableModels = scheduleName.getModels();
        //若为null则使用空列表
        if (timetableModels == null) {
            timetableModels = new ArrayList<>();
        }


        // The schedule's start date goes to both curWeek and setStartDate, and the timetable is
        // built before the week picker so the picker can copy the timetable's resulting current
        // week.
        mTimetableView
                //timetableModels：源数据
                .source(timetableModels)
                .curWeek(scheduleName.getStartDate())
                .setStartDate(scheduleName.getStartDate())
                //开始构建
                .showView();

        mWeekView
                .source(timetableModels)
                .curWeek(mTimetableView.curWeek())
                .showView();

        // The update reminder is only considered when the schedule actually has courses.
        if (timetableModels.isEmpty()) {
            showLoadRemind();
            return;
        }
        needUpdate(scheduleName);

    }

    /**
     * Tapping the title area toggles the week picker; the id check ignores clicks from any other
     * view.
     */
    public void setEvents() {
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.id_layout) {
                    if (mWeekView.isShowing()) hideWeekView();
                    else showWeekView();
                }
            }
        });
    }


    /**
     * findLast takes the most recent setting row with the table-colour key. With no row, the
     * defaults are alpha 0.8 and the library's reset colour pool.
     */
    private void setTableColor(TimetableView timetableView) {

        UserSetting userSetting = DataSupport.where("key = ?", UserSettingEnum.TABLE_COLOR.getValue()).findLast(UserSetting.class);

        if (userSetting == null) {
            Log.d("", "查询不到颜色，使用默认颜色");
            timetableView.alpha(0.8f);
            timetableView.colorPool().reset();
            return;
        }


        // The stored JSON holds opacity as a percentage and colours as hex without '#'; e.g.
        // opacity 80 becomes alpha 0.8f and "FF8800" is parsed as "#FF8800". The pool is cleared
        // first so only the saved colours are used.
        TableColorSetting tableColorSetting = JSONObject.parseObject(userSetting.getValue(), TableColorSetting.class);
        //设置pool
        timetableView.alpha((float) (tableColorSetting.getOpacity() / 100.0));
        ScheduleColorPool pool = timetableView.colorPool();
        pool.clear();
        for (String hexColor : tableColorSetting.getColors()) {
            pool.add(Color.parseColor("#" + hexColor));
        }

        Log.d("", "查询到颜色，使用自定义颜色");
    }


    /**
     * The arrow icon's rotation shows the picker state: 0 is closed and 180 is open, matching
     * showWeekView.
     */
    public void hideWeekView() {
        weekViewSelect.setRotation(0);
        mWeekView.isShow(false);
    }


    /**
     * Points the date header and the displayed week at the timetable's current week, so a week
     * picked earlier is not left on screen after resume.
     */
    private void setCurWeekView() {
        //PickerView的周次与当前周保持一致
        int cur = mTimetableView.curWeek();
        mTimetableView.onDateBuildListener()
                .onUpdateDate(mTimetableView.curWeek());
        mTimetableView.changeWeekOnly(cur);
    }

    public void showWeekView() {
        weekViewSelect.setRotation(180);

        mWeekView.isShow(true);
    }

    /**
     * Clearing the slide listener and refreshing the side column removes the class-time labels.
     */
    protected void hideTime() {
        mTimetableView.callback((ISchedule.OnSlideBuildListener) null)
                .updateSlideView();
    }

    /**
     * A new PopupWindow is inflated on each tap, anchored 10 px right of and below the header.
     * Each item dismisses it after acting.
     */
    private void popWindow() {

        //弹窗内容视图
        View popView = LayoutInflater.from(getActivity()).inflate(R.layout.table_popwindow, null);

        //创建 弹窗
        PopupWindow mPopWindow = new PopupWindow(popView);

        //弹窗的宽度
        mPopWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);

        //弹窗的高度
        mPopWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

        //设置点击弹窗外 消失
        mPopWindow.setFocusable(true);


        //设置弹窗状态
        mPopWindow.showAsDropDown(tableHeaderLayout, 10, 10);

        //是否显示不同课表周次之外的周
        boolean showNotThisTableWeek = TimetableTools.getShowNotThisWeek(getContext());
        // The label names the action a tap will take, which is the opposite of the current
        // setting.
        String notWeekTv = showNotThisTableWeek ? "不显示非本周课程" : "显示非本周课程";

        LinearLayout importCourse = popView.findViewById(R.id.table_menu_import_course);
        importCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTools.toActivity(getActivity(), LoadTimetableActivity.class);
                mPopWindow.dismiss();
            }
        });

        LinearLayout phyLoad = popView.findViewById(R.id.table_menu_phy_load);
        phyLoad.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTools.toActivity(getActivity(), PhyLoadActivity.class);
                mPopWindow.dismiss();
            }
        });

        LinearLayout notWeek = popView.findViewById(R.id.table_menu_not_week);
        TextView notWeekTextView = popView.findViewById(R.id.not_week_tv);
        notWeekTextView.setText(notWeekTv);
        notWeek.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flag captured when the popup opened is inverted, persisted, applied to the
                // timetable, and the home-screen widget is told to refresh so it matches.
                TimetableTools.setShowNotThisWeek(getActivity(), !showNotThisTableWeek);
                mTimetableView.isShowNotCurWeek(!showNotThisTableWeek)
                        .showView();
                refreshWidget();
                mPopWindow.dismiss();
            }
        });

        LinearLayout setBackground = popView.findViewById(R.id.table_menu_background);
        setBackground.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPhoto();
                mPopWindow.dismiss();
            }
        });

        LinearLayout moreSetting = popView.findViewById(R.id.table_menu_more_setting);
        moreSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTools.toActivity(getActivity(), MoreSettingActivity.class);
                mPopWindow.dismiss();
            }
        });
    }

    /**
     * Only the write permission is checked, but both storage permissions are requested. The picker
     * opens right away when write is already granted, and otherwise from
     * onRequestPermissionsResult.
     */
    private void requestPhoto() {
        Log.d("图片", "调用setChose_photo()");
        int permissionState = ActivityCompat.checkSelfPermission(getContext(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionState != PackageManager.PERMISSION_GRANTED) {
            // 需要申请权限
            requestPermissions(PERMISSIONS_STORAGE, REQUEST_PERMISSION_CODE);
        } else {
            // 打开相册选择图片
            openChoosePhoto();
        }
    }

    /**
     * The picked image comes back through onActivityResult with REQUEST_PHOTO_CODE.
     */
    private void openChoosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, REQUEST_PHOTO_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d("图片", "" + requestCode);
        try {
            // Null data, for example after the picker is cancelled, shows a toast and keeps the
            // current background.
            if (Objects.isNull(data)) {
                ToastTools.show(getContext(), "文件打开失败:data为空");
                return;
            }
            Uri uri = data.getData();
            // The DATA column gives the image's file path, used here only for its file name; e.g.
            // "/storage/emulated/0/DCIM/a.jpg" gives "a.jpg".
            String[] filePath = {MediaStore.Images.Media.DATA};
            Cursor cursor = getContext().getContentResolver().query(uri, filePath, null, null, null);
            cursor.moveToFirst();
            String imagePath = cursor.getString(cursor.getColumnIndex(filePath[0]));
            cursor.close();
            if (Objects.isNull(imagePath)) {
                ToastTools.show(getContext(), "文件路径读取失败");
                return;
            }
            Log.d("图片", imagePath);

            String[] split = imagePath.split("/");

            Bitmap bitmap;
            // The bitmap is decoded from the content URI stream, which try-with-resources closes.
            try (InputStream in = getActivity().getApplicationContext().getContentResolver().openInputStream(uri)) {
                bitmap = BitmapFactory.decodeStream(in);
            }
            //可以在这里设置view的背景图，也可以选择写入文件


            String picName = split[split.length - 1];

            // The bitmap is saved to internal storage under the picked file's name, so the
            // background stays available from a path the app controls.
            String insidePath = FileUtil.FileSaveToInside(getContext(), picName, bitmap);
            Log.d("图片内部路径", insidePath);

            Drawable drawable = Drawable.createFromPath(insidePath);
            mTimetableView.setBackground(drawable);

            // Saving the internal path lets initTimetableView restore this background on every
            // later resume.
            ShareTools.putString(getContext(), "key_table_background_img_url", insidePath);
        } catch (Exception ex) {
            ex.printStackTrace();
            ToastTools.show(getContext(), "背景设置失败:" + ex.getMessage());
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d("图片", "申请结果");
        if (requestCode == REQUEST_PERMISSION_CODE) {
            //请求权限回调
            boolean hasPermissionDenied = false;
            for (int i = 0; i < permissions.length; i++) {
                // A grant result of 0 or more is PERMISSION_GRANTED; the first denied permission
                // stops the loop, and the picker opens only when none were denied.
                if (grantResults[i] >= 0) {
                    Log.i("MainActivity", "申请的权限为：" + permissions[i] + ",申请结果：" + grantResults[i]);
                } else {
                    hasPermissionDenied = true;
                    break;
                }
            }
            if (!hasPermissionDenied) {
                openChoosePhoto();
            } else {
                ToastTools.show(getContext(), "[读写手机存储]权限申请失败,无法设置背景");
            }
        }
    }

    /**
     * Shows the update reminder at most once a week per schedule by comparing the saved timestamp
     * with now. The gap is 7*24*60*60*1000 = 604,800,000 ms, which fits in an int before boxing.
     */
    private void needUpdate(ScheduleName scheduleName) {
        //时间戳相差1周才弹弹窗
        Long aWeekMillis = Long.valueOf(7 * 24 * 60 * 60 * 1000);
        long updateTime = scheduleName.getTime();
        Long nowTime = System.currentTimeMillis();
        // Math.abs also suppresses the reminder when the saved time is up to a week in the future.
        if (Math.abs(nowTime - updateTime) < aWeekMillis) {
            return;
        }
        showUpdateRemind();
        // The new timestamp is written only after the reminder is shown, restarting the one-week
        // wait.
        scheduleName.setTime(nowTime);
        scheduleName.update(scheduleName.getId());
    }

    /**
     * Kept so hidePopTip can dismiss whichever tips are showing when the fragment pauses.
     */
    PopTip loadTip;
    PopTip updateTip;

    private void showLoadRemind() {
        // Each tip closes itself after 10,000 ms, and its button opens the import screen.
        loadTip = PopTip.show(R.drawable.load_remind, "课程表为空\n点击左上角菜单导入试试吧", "去导入")
                .autoDismiss(10000)
                .setButton(new OnDialogButtonClickListener<PopTip>() {
                    @Override
                    public boolean onClick(PopTip dialog, View v) {
                        ActivityTools.toActivity(getActivity(), LoadTimetableActivity.class);
                        return false;
                    }
                });
    }


    private void showUpdateRemind() {
        updateTip = PopTip.show(R.drawable.icon_update, "定时更新课表\n掌握课程信息变动", "去更新")
                .autoDismiss(10000)
                .setButton(new OnDialogButtonClickListener<PopTip>() {
                    @Override
                    public boolean onClick(PopTip dialog, View v) {
                        ActivityTools.toActivity(getActivity(), LoadTimetableActivity.class);
                        return false;
                    }
                });
    }

    /**
     * Either tip may never have been created, hence the null checks; exceptions from dismissing
     * are only printed, so pausing is never interrupted.
     */
    private void hidePopTip() {
        try {
            if (Objects.nonNull(updateTip))
                updateTip.dismiss();
            if (Objects.nonNull(loadTip))
                loadTip.dismiss();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    //通知桌面小部件刷新
    private void refreshWidget() {
        // Sends the refresh broadcast so the timetable widget redraws with the new display
        // setting.
        BroadcastUtils.refreshAppWidget(getContext());
    }

}
