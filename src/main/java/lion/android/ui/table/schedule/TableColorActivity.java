/*
 * Lets the user edit the palette and opacity of timetable course cells, saved as one JSON
 * UserSetting row under the TABLE_COLOR key. The colors list is shared with the grid adapter, so
 * changes to it show up in the grid. Opacity is edited through an input dialog and kept in an
 * on-screen label, which the save button parses. Reset deletes the stored row and reloads the
 * built-in defaults.
 */
package lion.android.ui.table.schedule;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.kongzue.dialogx.dialogs.InputDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnInputDialogButtonClickListener;

import java.util.ArrayList;
import java.util.List;

import lion.android.R;
import lion.android.enums.UserSettingEnum;
import lion.android.model.UserSetting;
import lion.android.ui.table.model.TableColorSetting;

import org.litepal.crud.DataSupport;

/**
 * 课程格子颜色设置
 */
public class TableColorActivity extends Activity {

    /**
     * The same list instance is handed to MyAdapter, so clearing and refilling it in the reset
     * handler changes what the grid shows. It may end with an empty placeholder entry.
     */
    private List<String> colors = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The light status bar flag is only available from API 23, hence the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.table_color_setting);

        initEvent();
    }

    private void initEvent() {
        ((TextView) findViewById(R.id.id_title)).setText("课程格子颜色");
        LinearLayout back = findViewById(R.id.id_back);
        back.setVisibility(View.VISIBLE);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Reads the stored setting or the built-in default; this instance is also the one the
        // opacity dialog updates.
        TableColorSetting tableColorSetting = getTableColorSetting();
        colors.addAll(tableColorSetting.getColors());


        GridView gridView = findViewById(R.id.color_table_grid_layout);
        MyAdapter myAdapter = new MyAdapter(this, colors, tableColorSetting.getOpacity());
        gridView.setAdapter(myAdapter);

        TextView tableColorOpacity = findViewById(R.id.tv_table_color_opacity);
        tableColorOpacity.setText("" + tableColorSetting.getOpacity());

        LinearLayout ly_table_color_opacity = findViewById(R.id.ly_table_color_opacity);
        ly_table_color_opacity.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current opacity is the dialog's initial text; setCancelable(false) keeps the
                // dialog open until a button is pressed.
                new InputDialog("不透明度", "0-100的纯数字，0代表完全透明，100代表完全不透明", "确定", "取消", tableColorSetting.getOpacity() + "")
                        .setCancelable(false)
                        .setOkButton(new OnInputDialogButtonClickListener<InputDialog>() {
                            @Override
                            public boolean onClick(InputDialog baseDialog, View v, String inputStr) {
                                Integer i;
                                try {
                                    i = Integer.valueOf(inputStr);
                                } catch (Exception e) {
                                    MessageDialog.show("提示", "输入错误，请输入0-100的纯数字", "我知道了");
                                    // Returning true keeps the input dialog open after unparsable
                                    // input such as "abc" or an empty string, so the user can try
                                    // again.
                                    return true;
                                }
                                // Bounds are inclusive: 0 and 100 are accepted, while -1 or 101
                                // show the error. Only the in-memory setting, the adapter and the
                                // label change; nothing is stored until the save button is
                                // pressed.
                                if (i >= 0 && i <= 100) {
                                    tableColorSetting.setOpacity(i);
                                    myAdapter.setOpacity(tableColorSetting.getOpacity());
                                    tableColorOpacity.setText(inputStr);
                                } else {
                                    MessageDialog.show("提示", "输入错误，请输入0-100的纯数字", "我知道了");
                                    return true;
                                }
                                return false;
                            }
                        }).show();
            }
        });


        TextView setBtn = findViewById(R.id.color_set_btn);
        setBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (colors.isEmpty()) {
                    return;
                }
                // The last entry is left out of the saved list below, and the reset handler fills
                // that slot with an empty placeholder. So 6 entries give 5 colours, matching the
                // message.
                if (colors.size() < 6) {
                    MessageDialog.show("提示", "至少需要设置 5 个颜色", "我知道了");
                    return;
                }
                // Opacity is read back from the label, which holds either a value that passed the
                // 0-100 check or the stored or default opacity.
                saveTableColor(Integer.valueOf(tableColorOpacity.getText().toString()), colors.subList(0, colors.size() - 1));
            }
        });

        TextView resetBtn = findViewById(R.id.color_reset_btn);
        resetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every row for the key is deleted, so getTableColorSetting falls back to the
                // defaults.
                List<UserSetting> userSettings = DataSupport.where("key = ?", UserSettingEnum.TABLE_COLOR.getValue()).find(UserSetting.class);
                for (UserSetting userSetting : userSettings) {
                    DataSupport.delete(UserSetting.class, userSetting.getId());
                }

                TableColorSetting tableColorSetting = getTableColorSetting();
                colors.clear();
                colors.addAll(tableColorSetting.getColors());
                // An empty placeholder is kept at the end; the save handler drops the final entry
                // via subList.
                colors.add("");
                myAdapter.setOpacity(tableColorSetting.getOpacity());
                tableColorOpacity.setText(tableColorSetting.getOpacity() + "");
            }
        });
    }

    private void saveTableColor(Integer opacity, List<String> colors) {
        // Existing rows are removed first so only one TABLE_COLOR row remains;
        // getTableColorSetting reads it with findLast.
        List<UserSetting> userSettings = DataSupport.where("key = ?", UserSettingEnum.TABLE_COLOR.getValue()).find(UserSetting.class);
        for (UserSetting userSetting : userSettings) {
            DataSupport.delete(UserSetting.class, userSetting.getId());
        }
        TableColorSetting toSave = new TableColorSetting();
        toSave.setOpacity(opacity);
        toSave.setColors(colors);
        UserSetting userSetting = new UserSetting();
        userSetting.setKey(UserSettingEnum.TABLE_COLOR.getValue());
        userSetting.setValue(JSONObject.toJSONString(toSave));
        // The fetched list is reused as the container for the single new row.
        userSettings.clear();
        userSettings.add(userSetting);
        DataSupport.saveAll(userSettings);

        MessageDialog.show("提示", "颜色设置成功", "我知道了");
    }

    private TableColorSetting getTableColorSetting() {
        // The stored value is the JSON written by saveTableColor. When there is none, a default is
        // built with opacity 80 and 15 six-character colour strings.
        UserSetting userSetting = DataSupport.where("key = ?", UserSettingEnum.TABLE_COLOR.getValue()).findLast(UserSetting.class);
        if (userSetting != null) {
            return JSONObject.parseObject(userSetting.getValue(), TableColorSetting.class);
        }
        TableColorSetting tableColorSetting = new TableColorSetting();
        tableColorSetting.setOpacity(80);
        String[] colorsStr = {"FF7500", "ef5b9c", "f15b6c", "f26522", "a5673f", "8552a1", "7fb80e", "65c294", "33a3dc", "789262", "8d4bbb", "ff0097", "725e82", "D1BA74", "78cdd1"};
        List<String> colors = new ArrayList<>();
        for (int i = 0; i < colorsStr.length; i++) {
            colors.add(colorsStr[i]);
        }
        tableColorSetting.setColors(colors);
        return tableColorSetting;
    }
}
