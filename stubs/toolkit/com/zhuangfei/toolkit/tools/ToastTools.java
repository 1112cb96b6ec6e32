// Stand-in for the toolkit library's ToastTools (com.zhuangfei.toolkit): own code written from this app's callers.
package com.zhuangfei.toolkit.tools;

import android.content.Context;
import android.widget.Toast;

public class ToastTools {

    public static void show(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }
}
