/*
 * Settings screen whose rows act directly on stored timetable data. One row opens
 * TableColorActivity. Another removes the saved background image key from ShareTools. Two rows
 * delete course rows through LitePal: every course, or only rows with type 2. Each deletion or
 * removal happens at once on tap and is then confirmed with a message dialog.
 */
package lion.android.ui.table.schedule;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.zhuangfei.toolkit.tools.ActivityTools;
import com.zhuangfei.toolkit.tools.ShareTools;

import lion.android.R;
import lion.android.ui.table.model.TimetableModel;

import org.litepal.crud.DataSupport;

/**
 * @ClassName MoreSettingActivity.java
 * @Description  更多设置
 */
public class MoreSettingActivity extends Activity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status-bar flag needs API 23, so older devices keep the default bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);//6.0以上让标题栏字体变黑
        }
        setContentView(R.layout.activity_more_setting);
        initEvent();
    }

    //加载事件
    private void initEvent(){
        ((TextView)findViewById(R.id.id_title)).setText("设置");
        LinearLayout backLayout = findViewById(R.id.id_back);
        backLayout.setVisibility(View.VISIBLE);
        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        LinearLayout toTableColor = findViewById(R.id.to_table_color);
        toTableColor.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTools.toActivity(MoreSettingActivity.this,TableColorActivity.class);

            }
        });

        //清除课表背景
        LinearLayout ly_clear_background = findViewById(R.id.ly_clear_background);
        ly_clear_background.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only removes the stored background key; whatever reads it later gets no value
                // and falls back to its own default.
                ShareTools.removeKey(getApplicationContext(), "key_table_background_img_url");
                MessageDialog.show("提示","课表背景清除成功","我知道了");
            }
        });


        LinearLayout clearAllTable = findViewById(R.id.ly_clear_all_table);
        clearAllTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes every course row of any type, imported, manual or physical, with no
                // confirmation before the delete.
                DataSupport.deleteAll(TimetableModel.class);
                MessageDialog.show("提示","所有课程数据清空成功","我知道了");
            }
        });

        LinearLayout clearAddCourse = findViewById(R.id.ly_clear_add_course);
        clearAddCourse.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Deletes only type 2 rows, the ones the import screen treats as manually added;
                // imported and physical courses stay.
                DataSupport.deleteAll(TimetableModel.class,"type=2");
                MessageDialog.show("提示","所有手动添加的课程数据清空成功","我知道了");
            }
        });


    }
}
