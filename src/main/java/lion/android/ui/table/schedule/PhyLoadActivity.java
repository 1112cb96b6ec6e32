/*
 * Imports a physics timetable for the signed-in user and lets them delete it again. On resume it
 * prefills the account field from the latest school account (type 0 or 1) and the password from
 * the latest type-2 account. The load button runs load on a worker thread. load checks that the
 * entered account matches, fetches the timetable through ApiUtil, stores it under the current
 * schedule or a fresh default one, and records the credentials. Both load and remove refresh the
 * home-screen widget and close the activity.
 */
package lion.android.ui.table.schedule;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.dialogs.TipDialog;
import com.kongzue.dialogx.dialogs.WaitDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.zhuangfei.toolkit.tools.ActivityTools;
import com.zhuangfei.toolkit.tools.ShareTools;

import java.util.List;
import java.util.Objects;

import lion.android.R;
import lion.android.api.ApiUtil;
import lion.android.api.response.TimetableResp;
import lion.android.enums.AccountTypeEnum;
import lion.android.enums.TimetableTypeEnum;
import lion.android.myview.ClearEditText;
import lion.android.ui.mine.LoginActivity;
import lion.android.ui.mine.model.Account;
import lion.android.ui.table.model.ScheduleName;
import lion.android.ui.table.model.TimetableModel;
import lion.android.ui.table.utils.BroadcastUtils;

import org.litepal.crud.DataSupport;

/**
 * 导入物理课表
 */
public class PhyLoadActivity extends Activity {


    /**
     * Prefilled in initData; load only proceeds when its text equals the stored school account's
     * username.
     */
    private ClearEditText accountEditText;
    /**
     * Prefilled with the password of the newest type-2 account, if there is one.
     */
    private ClearEditText passwordEditText;
    private TextView loadBtn;
    private TextView removeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR exists only from API 23 (M), hence the version check; it
        // switches the status bar to dark icons.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_phy_load);
        ((TextView) findViewById(R.id.id_title)).setText("导入物理课表");

        initEvent();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Done in onResume rather than onCreate so the fields are refilled after returning from
        // the LoginActivity that toLogin opens.
        initData();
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

        loadBtn = findViewById(R.id.phy_load_btn);
        loadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // load calls ApiUtil.getPhyTable synchronously, so it is started on a new thread
                // instead of the UI thread.
                new Thread(() -> load()).start();
            }
        });

        removeBtn = findViewById(R.id.phy_remove_btn);
        removeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove();
            }
        });

        accountEditText = findViewById(R.id.et_login_number);
        passwordEditText = findViewById(R.id.et_login_password);
    }

    private void initData() {
        // With no school account, toLogin shows a prompt and the fields stay empty, so the account
        // queried below is non-null.
        if (!checkAccount())
            return;
        Account account = DataSupport.where("type =0 or type = 1").findLast(Account.class);
        accountEditText.setText(account.getUsername());

        // findLast picks the newest row, so the credentials saved by the latest successful load
        // win over older ones.
        Account phyAccount = DataSupport.where("type =2").findLast(Account.class);
        if (Objects.nonNull(phyAccount))
            passwordEditText.setText(phyAccount.getPassword());
    }

    private boolean checkAccount() {
        // Only type 0 or 1 accounts count as bound; a type-2 account on its own does not pass this
        // check.
        Account account = DataSupport.where("type =0 or type = 1").findLast(Account.class);
        if (Objects.isNull(account)) {
            toLogin();
            return false;
        } else {
            return true;
        }
    }

    private void toLogin() {
        MessageDialog.show("提示", "请先绑定教务系统或统一认证(信息门户账号)", "前往绑定", "暂不绑定")
                .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER))
                .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                    @Override
                    public boolean onClick(MessageDialog dialog, View v) {
                        ActivityTools.toActivity(PhyLoadActivity.this, LoginActivity.class);
                        // Returning false lets the dialog close after LoginActivity is started.
                        return false;
                    }
                });
    }

    private void load() {
        if (!checkAccount())
            return;

        String username = accountEditText.getText();
        String password = passwordEditText.getText();

        Account account = DataSupport.where("type =0 or type = 1").findLast(Account.class);
        // A mismatch stops the import, so only the bound user's own timetable can be fetched.
        if (!Objects.equals(account.getUsername(), username)) {
            MessageDialog.show("提示", "账号不一致，仅可导入自己的课表:" + account.getUsername(), "我知道了");
            return;
        }

        TimetableResp timetableResp = ApiUtil.getPhyTable(username, password);
        // A null response ends the import here without any message.
        if (Objects.isNull(timetableResp))
            return;

        List<TimetableModel> timetableModelList = timetableResp.getTimetableModels();
        if (Objects.isNull(timetableModelList) || timetableModelList.size() < 1) {
            MessageDialog.show("提示", "没有查询到物理课表", "我知道了");
            return;
        }

        // Falls back to -1 when no schedule has been chosen; find then returns no row and the
        // first branch runs.
        int nameNow = ShareTools.getInt(this, "key_schedule_name_now", -1);
        ScheduleName scheduleName = DataSupport.find(ScheduleName.class, nameNow);
        // With no current schedule, every schedule and every timetable row is deleted. A default
        // schedule is then created with the response's start date, and its id becomes the current
        // one.
        if (Objects.isNull(scheduleName)) {
            DataSupport.deleteAll(ScheduleName.class);
            DataSupport.deleteAll(TimetableModel.class);
            ScheduleName sc = new ScheduleName();
            sc.setName("默认课表");
            sc.setTime(System.currentTimeMillis());
            sc.setStartDate(timetableResp.getStartDate());
            sc.save();
            for (TimetableModel model : timetableModelList) {
                model.setScheduleName(sc);
                model.setType(TimetableTypeEnum.PHY.getType());
                // -1 is the colour index given to entries of a newly created schedule.
                model.setColorRandom(-1);
                model.save();
            }
            ShareTools.put(getApplicationContext(), "key_schedule_name_now", sc.getId());
        } else {
            // Deletes every timetable row of type 3, across all schedules, before the new entries
            // are saved.
            String[] whereArgs = {"type = 3"};
            DataSupport.deleteAll(TimetableModel.class, whereArgs);
            // 8 is kept if the max query throws. Each new entry gets one more than the largest
            // stored colorRandom. For example, a maximum of 7 gives 8 and a failed query gives 9,
            // so all imported courses share one colour.
            Integer colorRandom = 8;
            //查询数据库中最大的颜色值
            try {
                colorRandom = DataSupport.max(TimetableModel.class, "colorRandom", Integer.class);
                Log.d("查询数据库中最大颜色值:", "" + colorRandom);
            } catch (Exception e) {
                e.printStackTrace();
            }

            for (TimetableModel model : timetableModelList) {
                model.setType(TimetableTypeEnum.PHY.getType());
                model.setScheduleName(scheduleName);
                model.setColorRandom(colorRandom + 1);
                model.save();
            }
        }
        TipDialog.show("导入成功", WaitDialog.TYPE.SUCCESS);

        // A new account row is saved on each successful import while earlier rows are kept;
        // initData reads the newest.
        Account newAccount = new Account();
        newAccount.setUsername(username);
        newAccount.setPassword(password);
        newAccount.setType(AccountTypeEnum.PHY.getType());
        newAccount.save();

        // 更新小组件
        BroadcastUtils.refreshAppWidget(this);

        finish();
    }

    private void remove() {
        String[] whereArgs = {"type = 3"};
        // Deletes type-3 timetable rows from every schedule; no account or schedule row is
        // touched.
        DataSupport.deleteAll(TimetableModel.class, whereArgs);

        // 更新小组件
        BroadcastUtils.refreshAppWidget(this);

        TipDialog.show("删除成功", WaitDialog.TYPE.SUCCESS);

        finish();
    }
}
