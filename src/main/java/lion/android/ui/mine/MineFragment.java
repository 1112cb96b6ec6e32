/*
 * Builds the "mine" tab from clickable rows. One row opens the account binding screen, and one
 * asks the launcher to pin the timetable widget and then shows manual steps chosen by device
 * brand. Another opens an about page in WebViewActivity, and another copies a fixed group number
 * to the clipboard. A debug row is wired to DebugActivity but hidden.
 */
package lion.android.ui.mine;

import android.appwidget.AppWidgetManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import butterknife.BindView;

import com.kongzue.dialogx.dialogs.PopTip;
import com.zhuangfei.toolkit.model.BundleModel;
import com.zhuangfei.toolkit.tools.ActivityTools;

import lion.android.R;
import lion.android.ui.appwidget.MyAppWidget;
import lion.android.ui.webview.WebViewActivity;

public class MineFragment extends Fragment {

    /**
     * Bound by MineFragment_ViewBinding to the bind_account row; initEvent looks the same row up
     * itself and uses its own local reference.
     */
    @BindView(R.id.bind_account)
    public LinearLayout container;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_mine, container, false);
        ((TextView) view.findViewById(R.id.id_title)).setText("我的");
        initEvent(view);
        return view;
    }

    private void initEvent(View view) {
        LinearLayout bindAccount = view.findViewById(R.id.bind_account);
        bindAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTools.toActivity(getActivity(),LoginActivity.class);
            }
        });
        LinearLayout widget = view.findViewById(R.id.mine_add_widget);
        widget.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测设备品牌
                String brand = Build.BRAND.toLowerCase();
                // Lower-casing lets the three brand substrings match however the device reports
                // case. The result only picks which instruction text is shown.
                boolean isXiaomi = brand.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco");

                // 自动请求pin app widget
                AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(getContext());
                ComponentName widgetProvider = new ComponentName(getContext(), MyAppWidget.class);
                // Pinning is attempted only when the launcher supports it. The step dialog is
                // shown either way, so users still get manual instructions.
                if (appWidgetManager.isRequestPinAppWidgetSupported()) {
                    appWidgetManager.requestPinAppWidget(widgetProvider, null, null);
                }

                // 按品牌显示添加步骤
                if (isXiaomi) {
                    showStepDialog("添加课表小部件", 
                        "第1步：长按桌面空白处\n" +
                        "第2步：点击「小部件」图标\n" +
                        "第3步：点击「全部应用」\n" +
                        "第4步：点击「安卓小部件」\n" +
                        "第5步：找到「狮山有你」中的「课表周视图」\n" +
                        "第6步：点击即可添加到桌面");
                } else {
                    showStepDialog("添加课表小部件", 
                        "请按以下步骤操作（各品牌路径可能不同，以实际为准）：\n\n" +
                        "第1步：长按桌面空白处\n" +
                        "第2步：选择「小部件」或「组件」\n" +
                        "第3步：找到「课表周视图」\n" +
                        "第4步：点击或拖动到桌面完成添加");
                }
            }
        });
        LinearLayout about = view.findViewById(R.id.mine_about);
        about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toAbout();
            }
        });

        LinearLayout debug = view.findViewById(R.id.mine_debug);
        debug.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ActivityTools.toActivity(getActivity(),DebugActivity.class);
            }
        });
        // The row keeps its listener but is hidden, so DebugActivity cannot be reached from here.
        debug.setVisibility(View.GONE);

        LinearLayout group = view.findViewById(R.id.mine_group);
        group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getContext() is non-null here because clicks arrive only while the fragment is
                // attached.
                ClipboardManager cm = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                //参数一：标签，可为空；参数二：要复制的内容
                ClipData mClipData = ClipData.newPlainText("Label", "123456789");
                //将ClipData内容放到系统剪贴板里
                cm.setPrimaryClip(mClipData);
                PopTip.show("QQ群号已复制");
            }
        });
    }

    private void toAbout(){
        BundleModel bundleModel = new BundleModel();
        // The path travels in the bundle for WebViewActivity to load, and setFromClass records the
        // hosting activity as the origin.
        bundleModel.setFromClass(getActivity().getClass()).put("path","/guide/detail?id=22");
        ActivityTools.toActivity(getActivity(),WebViewActivity.class,bundleModel);
    }

    /**
     * 显示分步骤的对话框
     * @param title 标题
     * @param message 消息内容
     */
    private void showStepDialog(String title, String message) {
        // The positive button has no listener, so it only dismisses the dialog.
        new AlertDialog.Builder(getActivity())
            .setTitle(title)
            .setMessage(message)
            .setPositiveButton("我知道了", null)
            .show();
    }
}
