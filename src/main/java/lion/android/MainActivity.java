/*
 * Hosts the app's three bottom tabs: each tab swaps one fragment into main_container and
 * highlights its label. An update check also starts on a worker thread. onCreate wires each
 * label's click to selectTab with its array index, so the order nav, table, mine in the tabs array
 * must match the index branches in selectTab. checkUpdate runs off the main thread because it
 * calls the server, then hands any dialog to the UI thread through runOnUiThread.
 */
package lion.android;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.kongzue.dialogx.dialogs.MessageDialog;
import com.kongzue.dialogx.interfaces.OnDialogButtonClickListener;

import lion.android.api.ApiUtil;
import lion.android.api.response.AppUpdateResp;
import lion.android.ui.mine.MineFragment;
import lion.android.ui.nav.NavFragment;
import lion.android.ui.table.TableFragment;

/**
 * 主页面：底部三个标签 首页 / 课表 / 我的
 */
public class MainActivity extends AppCompatActivity {
    private static final int SELECTED_COLOR = Color.parseColor("#2196F3");

    private TextView[] tabs;
    /**
     * -1 means no tab is shown yet, so the first selectTab(0) from onCreate is not skipped by the
     * same-tab guard.
     */
    private int currentTab = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        tabs = new TextView[]{findViewById(R.id.tab_nav), findViewById(R.id.tab_table), findViewById(R.id.tab_mine)};
        for (int i = 0; i < tabs.length; i++) {
            final int index = i;
            tabs[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectTab(index);
                }
            });
        }
        selectTab(0);

        // The thread gets a default name starting with Thread-, which is what
        // CampusJobsTest.settle waits on.
        new Thread(() -> checkUpdate()).start();
    }

    private void selectTab(int index) {
        // Tapping the tab already shown returns here, so its fragment is not rebuilt.
        if (index == currentTab) return;
        currentTab = index;
        Fragment fragment;
        if (index == 0) {
            fragment = new NavFragment();
        } else if (index == 1) {
            fragment = new TableFragment();
        } else {
            fragment = new MineFragment();
        }
        getSupportFragmentManager().beginTransaction()
                .replace(R.id.main_container, fragment)
                .commit();
        for (int i = 0; i < tabs.length; i++) {
            tabs[i].setTextColor(i == index ? SELECTED_COLOR : getResources().getColor(R.color.textNormalColor));
        }
    }

    /**
     * 在工作线程中检查更新，有更新时在主线程弹窗
     */
    private void checkUpdate() {
        // Stays 1 if the package lookup fails, so the server is then asked about version 1.
        int versionCode = 1;
        try {
            versionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        AppUpdateResp resp = ApiUtil.getUpdate((long) versionCode);
        // No response or no newer version means no dialog and nothing is posted to the UI thread.
        if (resp == null || !resp.isHasUpdate()) return;
        // The dialog must be built on the main thread; resp is captured by the lambda, which works
        // because it is never reassigned.
        runOnUiThread(() -> {
            MessageDialog dialog = MessageDialog.show(resp.getTitle(), resp.getContent(), "更新")
                    .setOkButtonClickListener(new OnDialogButtonClickListener<MessageDialog>() {
                        @Override
                        public boolean onClick(MessageDialog dialog, View v) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(resp.getApkUrl())));
                            // 强制更新时弹窗不关闭
                            return resp.isForce();
                        }
                    });
            if (resp.isForce()) {
                // For a forced update the dialog also cannot be cancelled, so only the update
                // button remains.
                dialog.setCancelable(false);
            }
        });
    }
}
