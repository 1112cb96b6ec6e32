/*
 * Imports the user's timetable from the academic system into the local LitePal database for a
 * chosen school year and term. onCreate builds the screen, starts a background connectivity check
 * and checks for a bound account. The year and term pickers write the shared fields
 * schoolYearPosition and termPosition. The load card runs clickLoad on a new thread, which turns
 * those positions into a year and a term number and calls loadTimetable. loadTimetable fetches the
 * courses through ApiUtil, creates or updates the first ScheduleName, deletes older course rows as
 * the two checkboxes select, and saves the new rows. It then refreshes the widget and either lists
 * the courses that have no time slot or closes the screen.
 */
package lion.android.ui.table.schedule;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.aigestudio.wheelpicker.WheelPicker;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.zhuangfei.toolkit.tools.ActivityTools;
import com.zhuangfei.toolkit.tools.ShareTools;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import lion.android.R;
import lion.android.api.ApiUtil;
import lion.android.api.response.TimetableResp;
import lion.android.enums.TimetableTypeEnum;
import lion.android.ui.mine.LoginActivity;
import lion.android.ui.mine.model.Account;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.utils.BroadcastUtils;

import org.litepal.crud.DataSupport;

/**
 * @ClassName LoadTimetableActivity
 * @Description: 加载教务课表
 */
public class LoadTimetableActivity extends Activity {
    /**
     * Log tag used by the checkbox and physical-table debug output.
     */
    private final String TAG = "LoadTimetableActivity";

    /**
     * Shared by both picker dialogs: each dialog sets it to its current position when it opens, so
     * pressing Save without scrolling keeps the old choice, and Cancel never copies it back.
     */
    int tempIndex = -1;   //选择器 缓存记录临时选择结果

    /**
     * Index into getYearList; index 1 is the school year in progress (see getYearList for the
     * worked case).
     */
    int schoolYearPosition = 1; //选中的学年位置,默认第二
    /**
     * Zero-based, so the term number sent to the API is termPosition + 1; setTermPosition may
     * change it to 1 before the label is drawn.
     */
    int termPosition = 0; //选中的学期位置,默认第一
    RadioButton rbPhyCover;//覆盖物理课表
    /**
     * Toggled on each tap only so the radio button can be unchecked again; loadTimetable reads
     * rbPhyCover.isChecked() rather than this flag.
     */
    boolean phyCover;
    RadioButton rbCover; //覆盖已有课表
    /**
     * Toggle state for rbCover; clickLoad reads the button's checked state into a local of the
     * same name.
     */
    boolean cover = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The light status-bar flag exists only from API 23, so older devices keep the default
        // bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//6.0以上让标题栏字体变黑
        }
        setContentView(R.layout.table_load);
        ((TextView) findViewById(R.id.id_title)).setText("导入");
        initEvent();
        //检查网络连接
        new Thread(ApiUtil::checkConnect).start();
        //检查账号
        checkAccount();
    }

    private void initEvent() {

        LinearLayout back = findViewById(R.id.id_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //覆盖物理课表
        rbPhyCover = this.findViewById(R.id.rb_phy_cover);
        // The option to overwrite physical courses is shown only when rows with type 3 exist;
        // otherwise it keeps the visibility set in the layout.
        if (havePhyTable()){
            rbPhyCover.setVisibility(View.VISIBLE);
        }
        rbPhyCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A RadioButton cannot be cleared by tapping it again, so the flag is flipped and
                // written back to make each tap toggle it.
                phyCover = !phyCover;
                rbPhyCover.setChecked(phyCover);
            }
        });


        //覆盖已有课表
        rbCover = this.findViewById(R.id.rb_cover);
        rbCover.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same toggle trick as rbPhyCover, so a second tap unchecks it.
                cover = !cover;
                rbCover.setChecked(cover);
                Log.d(TAG, rbCover.isChecked() + "");
            }
        });



        //年级选择
        CardView cvYear = this.findViewById(R.id.cv_year);
        final TextView tvYear = this.findViewById(R.id.tv_year);
        // The label comes from the same list the picker shows, so the stored index and the visible
        // text always match.
        tvYear.setText(getYearStrList().get(schoolYearPosition));
        cvYear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showYearAlert(tvYear);
            }
        });

        //设置默认学期
        setTermPosition();

        //学期选择
        CardView cvTerm = this.findViewById(R.id.cv_term);
        final TextView tvTerm = this.findViewById(R.id.tv_term);
        // Shown 1-based: termPosition 0 displays "1", termPosition 1 displays "2".
        tvTerm.setText("" + (termPosition + 1));
        cvTerm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTermAlert(tvTerm);
            }
        });


        //加载课表
        CardView cvAdd = this.findViewById(R.id.cv_add);
        // The import does API and database work, so it runs on a new thread instead of the UI
        // thread.
        cvAdd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //非阻塞式
                new Thread(()->{clickLoad();}).start();
            }
        });

    }

    /**
     * 查询是否有物理课表
     * @return boolean
     */
    private boolean havePhyTable(){
        // Counts only rows with type 3; find returns an empty list when there are none, which
        // keeps the option hidden.
        List<TimetableModel> list = DataSupport.where("type=3").find(TimetableModel.class);
        Log.d(TAG,"是否有物理课表:"+!list.isEmpty());
        return !list.isEmpty();
    }

    //选择学年
    private void showYearAlert(final TextView tv) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        View v = LayoutInflater.from(this).inflate(R.layout.table_load_year_select, null, false);
        WheelPicker wp = v.findViewById(R.id.wp_year);
        //设置数据
        wp.setData(getYearStrList());
        //设置选中位置
        wp.setSelectedItemPosition(schoolYearPosition);
        // Reset so a Save with no wheel movement stores the position the dialog opened at.
        tempIndex = schoolYearPosition;
        //添加监听
        wp.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                tempIndex = position;
            }
        });
        Button btnCancel = v.findViewById(R.id.btn_cancel);
        Button btnSave = v.findViewById(R.id.btn_save);
        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        // Only the two buttons can close the dialog, so tempIndex is never left half-applied by an
        // outside tap.
        alertDialog.setCanceledOnTouchOutside(false);
        //设置监听
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                schoolYearPosition = tempIndex;
                if (schoolYearPosition < 0) return;
                tv.setText(getYearStrList().get(schoolYearPosition));
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    //选择学期
    private void showTermAlert(final TextView tv) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this, AlertDialog.THEME_HOLO_DARK);
        View v = LayoutInflater.from(this).inflate(R.layout.table_load_term_select, null, false);
        WheelPicker wp = v.findViewById(R.id.wp_term);

        //初始化数据
        List<String> termDatas = new ArrayList<>();
        // Two fixed terms: wheel position 0 means term 1 and position 1 means term 2.
        termDatas.add("1");
        termDatas.add("2");

        //设置数据
        wp.setData(termDatas);
        //设置选中位置
        wp.setSelectedItemPosition(termPosition);
        tempIndex = termPosition;
        //添加监听
        wp.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                tempIndex = position;
            }
        });
        Button btnCancel = v.findViewById(R.id.btn_cancel);
        Button btnSave = v.findViewById(R.id.btn_save);
        builder.setView(v);
        AlertDialog alertDialog = builder.create();
        alertDialog.setCanceledOnTouchOutside(false);
        //设置监听
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                termPosition = tempIndex;
                // Example: picking the second wheel entry stores termPosition 1 and shows "2".
                tv.setText("" + (termPosition + 1));
                if (alertDialog != null) {
                    alertDialog.dismiss();
                }
            }
        });
        alertDialog.show();
    }

    //对学期默认值进行设置
    private void setTermPosition() {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        // Calendar.MONTH is zero-based, so +1 gives 1 to 12.
        Integer month = calendar.get(Calendar.MONTH) + 1;
        // February to August selects term 2; September to January keeps the default term 1, so
        // January counts as the first term.
        if (month >= 2 && month < 9) {//二月到八月属于第二学期
            termPosition = 1;
        }
    }

    //获取学年字符串列表
    private List<String> getYearStrList() {
        List<Integer> yearList = getYearList();
        List<String> stringList = new ArrayList<>();
        for (int i = 0; i < yearList.size(); i++) {
            // Each start year Y becomes the label "Y-(Y+1)", in the same order as getYearList.
            stringList.add(yearList.get(i) + "-" + (yearList.get(i) + 1));
        }
        return stringList;
    }

    //获取学年列表
    private List<Integer> getYearList() {
        //返回的数据
        List<Integer> ret = new ArrayList<>();
        //获取现在年月
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(new Date());
        Integer theYear = calendar.get(Calendar.YEAR);
        Integer month = calendar.get(Calendar.MONTH) + 1;

        // From September the list starts one year ahead. In October of year Y it holds Y+1 down to
        // Y-3, so index 1 is Y ("Y-(Y+1)"). In March of Y it holds Y down to Y-4, so index 1 is
        // Y-1 ("(Y-1)-Y"). Either way, the default index is the school year in progress.
        if (month >= 9) {
            theYear += 1;
        }
        //选取5个学年展示,可按需修改
        for (int i = 0; i < 5; i++) {
            // Five start years in descending order; the wheel and the labels both index this list.
            ret.add(theYear - i);
        }
        return ret;
    }

    //检测是否绑定信息门户统一认证账号
    private boolean checkAccount() {
        // Takes the most recently stored account of type 0 or 1; findLast returns null when none
        // exists, which routes to the binding dialog.
        Account account = DataSupport.where("type =0 or type = 1").findLast(Account.class);
        if (!Objects.isNull(account)) {
            return true;
        } else {
            // Only shows the binding prompt and returns false; callers must stop, since no account
            // exists to load with.
            toLogin();
            return false;
        }

    }

    private void toLogin() {
        // The OK button opens LoginActivity; this screen stays open beneath it, and the cancel
        // button only closes the dialog.
        MessageDialog.show("提示", "请先绑定教务系统或统一认证(信息门户账号)", "前往绑定"
                , "暂不绑定")
                .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER))
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog messageDialog, View v) {
                        //打开帐号绑定表单
                        ActivityTools.toActivity(LoadTimetableActivity.this, LoginActivity.class);
                        return false;
                    }
                });
    }

    //加载课表
    private synchronized void clickLoad() {
        // When no account is bound, this shows the binding dialog and stops. It is called from the
        // worker thread; a quick second tap waits here until the first import has finished.
        if (!checkAccount()) return;
        // Reads the checkbox at tap time so a change made just before tapping is honoured.
        boolean cover = this.rbCover.isChecked();
        // Same query as checkAccount, which has just returned true, so an account is expected
        // here.
        Account account = DataSupport.where("type =0 or type = 1").findLast(Account.class);
        // The school year's start year, e.g. index 1 in October of Y gives Y; the term is 1 or 2.
        Integer year = getYearList().get(schoolYearPosition);
        int term = termPosition + 1;
        loadTimetable(account.getType(), account.getUsername(), account.getPassword(), year, term, cover);

    }


    //请求课表
    private void loadTimetable(int type, final String username, final String password, final int year, final int term, boolean cover) {
        // A null response means nothing is deleted or saved, and the screen stays open.
        TimetableResp timetableResp = ApiUtil.getTimeTable(type,username, password, year, term);
        //空检测
        if (Objects.isNull(timetableResp)) return;
        //1.把年月周数 设置好
        ScheduleName scheduleName = DataSupport.findFirst(ScheduleName.class);
        if (Objects.isNull(scheduleName)) {
            scheduleName = new ScheduleName();
            scheduleName.setName("默认课表");
            scheduleName.setTime(timetableResp.getLoadTime());
            scheduleName.setStartDate(timetableResp.getStartDate());
            // Saved before the courses so it has an id to attach to each course and to store as
            // the current schedule.
            scheduleName.save();

            // This branch saves the fetched courses without deleting any existing rows.
            List<TimetableModel> timetableModels = timetableResp.getTimetableModels();
            for (TimetableModel m : timetableModels) {
                m.setType(TimetableTypeEnum.JWXT.getType());
                m.setScheduleName(scheduleName);
                m.save();
            }
            //保存课表名
            ShareTools.put(getApplicationContext(), "key_schedule_name_now", scheduleName.getId());
        } else {
            // Existing schedule: its load time and start date are overwritten, keeping its id and
            // name.
            scheduleName.setTime(timetableResp.getLoadTime());
            scheduleName.setStartDate(timetableResp.getStartDate());
            scheduleName.update(scheduleName.getId());

            //2.删除教务导入的课程
            DataSupport.deleteAll(TimetableModel.class, "type=1");
            //3.如果覆盖已有课表,就把手动添加的删除
            if (cover) {
                // Type 1 rows are always removed above so a re-import does not duplicate them;
                // type 2 rows, which the existing comment marks as manually added, go only when
                // the cover box is checked.
                DataSupport.deleteAll(TimetableModel.class, "type=2");
            }
            //如果覆盖物理课表
            if (rbPhyCover.isChecked()) {
                // Reads the radio button directly; type 3 rows are deleted only when it is
                // checked.
                DataSupport.deleteAll(TimetableModel.class, "type=3");
            }
            //4.把课程导入
            List<TimetableModel> timetableModels = timetableResp.getTimetableModels();
            // Same insert loop as the first-import branch: every course is marked as imported and
            // linked to the schedule.
            for (TimetableModel m : timetableModels) {
                m.setType(TimetableTypeEnum.JWXT.getType());
                m.setScheduleName(scheduleName);
                m.save();
            }
            //保存课表名
            ShareTools.put(getApplicationContext(), "key_schedule_name_now", scheduleName.getId());

        }

        //刷新小部件
        BroadcastUtils.refreshAppWidget(getBaseContext());

        //输出不排课课程
        List<String> others = timetableResp.getOthers();
        // Courses listed in others have no slot in the grid. If there are any, they are shown
        // first and closing the dialog finishes the screen; otherwise it finishes at once.
        if (!Objects.isNull(others) && others.size() > 0) {
            String msg = "";
            for (String s : others) {
                // Each course name is followed by "\n\r", so every entry sits on its own line.
                msg += s + "\n\r";
            }
            MessageDialog.show("不排课课程", msg, "确定")
                    .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER))
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog baseDialog, View v) {
                            finish();
                            return false;
                        }
                    });
        } else {
            finish();
        }

    }


}
