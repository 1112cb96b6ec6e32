/*
 * Shows diagnostics for the saved timetable background image. It reads the stored file path,
 * reports whether a Drawable can be decoded from it, and gives the four text rows fixed pixel
 * heights.
 */
package lion.android.ui.mine;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zhuangfei.toolkit.tools.ShareTools;

import java.util.Objects;

import lion.android.R;

public class DebugActivity extends Activity {
    TextView tvTop,tvDate,tvItem,tvNav;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.M){
            getWindow().getDecorView().setSystemUiVisibility( View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        }
        setContentView(R.layout.activity_debug);
        initView();
    }



    private void initView() {
        tvTop = findViewById(R.id.debug_top);
        tvDate = findViewById(R.id.debug_date);
        tvItem = findViewById(R.id.debug_item);
        tvNav = findViewById(R.id.debug_nav);
        String path = ShareTools.getString(getApplicationContext(),"key_table_background_img_url", "");
        if(!"".equals(path) && Objects.nonNull(path)){
            tvDate.setText("文件路径:"+path);
            // Drawable.createFromPath returns null when the file cannot be decoded, which selects
            // the failure message.
            if(Objects.nonNull(Drawable.createFromPath(path))){
                tvItem.setText("绘制图片成功");
            }else tvItem.setText("绘制图片失败");
        }else {
            tvDate.setText("未读取到文件路径");
        }
        // These are raw pixel heights set in onCreate before the first layout pass, so they apply
        // when the window is first laid out.
        tvTop.getLayoutParams().height = 165;
        tvDate.getLayoutParams().height = 165;
        tvItem.getLayoutParams().height = 2316;
        tvNav.getLayoutParams().height = 198;

    }

}
