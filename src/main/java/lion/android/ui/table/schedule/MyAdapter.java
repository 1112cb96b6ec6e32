/*
 * Adapter that shows a list of colour hex strings as swatches, plus one trailing empty entry that
 * is drawn as an add button. getView picks the add tile for the empty entry and a coloured swatch
 * for every other entry. Tapping a swatch asks to delete it. The add tile opens a dialog with a
 * live colour preview and inserts the saved colour just before the trailing entry. Every colour
 * goes through transColor to become six hex digits and is drawn with the opacity percentage by
 * getDisplayColor; setOpacity redraws all swatches. The list passed in is stored and edited in
 * place, so the caller sees every addition and removal.
 */
package lion.android.ui.table.schedule;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.kongzue.dialogx.dialogs.CustomDialog;
import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnBindView;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;
import com.kongzue.dialogx.util.TextInfo;
import com.zhuangfei.timetable.utils.ColorUtils;

import java.util.List;

import lion.android.R;

public class MyAdapter extends BaseAdapter {
    private Context context;
    private List<String> dataList;
    /**
     * Opacity as a percentage, e.g. 50 is turned into an alpha fraction of 0.5 in getDisplayColor.
     */
    private Integer opacity;

    //列表末尾保留一个空项,用作添加按钮
    public MyAdapter(Context context, List<String> dataList,Integer opacity) {
        this.context = context;
        this.dataList = dataList;
        this.opacity = opacity;
        // Ensures exactly one trailing empty entry: an empty list gets one, and a list whose last
        // item is already empty is left alone.
        if (dataList.size() == 0) {
            dataList.add("");
        } else {
            if (!"".equals(dataList.get(dataList.size()-1))){
                dataList.add("");
            }
        }

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, final ViewGroup parent) {
        // The trailing empty entry becomes the add tile; every other entry is a swatch.
        if (dataList.get(position)=="") {
            return getImageView(parent);
        } else {
            View v = getColorItem(position, parent);
            // The swatch text and background both use the normalised six-digit value, so a stored
            // "FFF" shows as "#FFFFFF".
            v.setBackgroundColor(getDisplayColor(transColor(dataList.get(position))));
            return v;
        }
    }

    private View getColorItem(int position, final ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.table_color_item, parent, false);
        TextView textView = (TextView) v;
        textView.setText("#"+transColor(dataList.get(position)));
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageDialog.show("提示", "确定要删除这个颜色吗", "确定"
                        , "取消")
                        .setTitleTextInfo(new TextInfo().setGravity(Gravity.CENTER))
                        .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                            @Override
                            public boolean onClick(MessageDialog baseDialog, View view) {
                                // The adapter position of this row. A scrolled grid holds only
                                // the shown rows as children, so their order among them is not
                                // the position.
                                dataList.remove(position);
                                // Rebuilds every view, so later rows shift down one position and
                                // pick up new indexes.
                                MyAdapter.this.notifyDataSetChanged();
                                return false;
                            }
                        });
            }
        });
        return v;
    }

    private View getImageView(final ViewGroup parent) {
        View v = LayoutInflater.from(context).inflate(R.layout.table_color_add, parent, false);
        v.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CustomDialog.show(new OnBindView<CustomDialog>(R.layout.color_select) {
                    @Override
                    public void onBind(CustomDialog dialog, View v) {
                        View vColor = v.findViewById(R.id.v_color);
                        // A one-element array so the anonymous listeners below can share and
                        // change the typed value.
                        String[] color = {""};
                        MaterialButton btnSave = v.findViewById(R.id.btn_save);
                        btnSave.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                //点击保存按钮
                                Log.e("弹窗关闭", "颜色值：" + color[0]);
                                // Nothing is added when the field was never edited or was cleared,
                                // so no empty entry can be added next to the add tile.
                                if (color[0]!=null&&color[0].length() > 0) {
                                    //非空时加到添加按钮之前
                                    dataList.add(dataList.size() - 1, transColor(color[0]));
                                    MyAdapter.this.notifyDataSetChanged();
                                }
                                dialog.dismiss();
                            }
                        });
                        MaterialButton btnCancel = v.findViewById(R.id.btn_cancel);
                        btnCancel.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                dialog.dismiss();
                            }
                        });
                        TextInputEditText tieColor = v.findViewById(R.id.et_color);
                        tieColor.addTextChangedListener(new TextWatcher() {

                            @Override
                            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                            }

                            @Override
                            public void onTextChanged(CharSequence s, int start, int before, int count) {
                                Log.e("TextInputEditText", "onTextChanged 修改中：" + s);
                                // Previews on every keystroke; the partial text is padded first,
                                // so typing "F0" previews "F0FFFF".
                                vColor.setBackgroundColor(getDisplayColor(transColor(s.toString())));
                            }

                            @Override
                            public void afterTextChanged(Editable s) {
                                // Only the final text after each edit is kept for Save; the raw
                                // text is stored and normalised when added.
                                color[0] = s.toString();
                            }
                        });
                    }
                });
            }
        });
        return v;
    }

    //转换为标准6位数RGB颜色(可能是FFF类型)
    private String transColor(String color) {
        // Short input is padded with F and long input is cut to six characters: "FFF" gives
        // "FFFFFF", "12" gives "12FFFF", "1234567" gives "123456", and "" gives "FFFFFF".
        int length = 6;
        if (color.length() < length) {
            int missing = length - color.length();
            for (int i = 0;i<missing; ++i) {

                color += "F";
            }
        } else {
            if (color.length() > length) {
                color = color.substring(0, length);
            }
        }
        return color;
    }

    //得到设置透明度后的显示颜色
    private int getDisplayColor(String color) {
        // The string must contain only hex digits, since Integer.parseInt with radix 16 throws
        // NumberFormatException otherwise; six digits give a value from 0 to 0xFFFFFF.
        int colorResult = Integer.parseInt(color,16);
        // The percentage is turned into a fraction before it is applied, e.g. opacity 80 passes
        // 0.8f.
        colorResult = ColorUtils.alphaColor(colorResult, (float) (opacity/100.0));
        return colorResult;
    }

    public void setOpacity(Integer opacity) {
        this.opacity = opacity;
        // Redraws every swatch so the new opacity applies to all of them at once.
        this.notifyDataSetChanged();
    }
}
