// Stand-in for the toolkit library's ActivityTools (com.zhuangfei.toolkit): own code written from this app's callers.
package com.zhuangfei.toolkit.tools;

import android.app.Activity;
import android.content.Intent;

import com.zhuangfei.toolkit.model.BundleModel;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 启动 Activity,BundleModel 的每一项按类型放入 intent extra
 */
public class ActivityTools {

    public static void toActivity(Activity activity, Class<?> target) {
        toActivity(activity, target, null);
    }

    public static void toActivity(Activity activity, Class<?> target, BundleModel model) {
        activity.startActivity(intent(activity, target, model));
    }

    /** 同 toActivity,不带切换动画 */
    public static void toActivityWithout(Activity activity, Class<?> target, BundleModel model) {
        toActivity(activity, target, model);
        activity.overridePendingTransition(0, 0);
    }

    private static Intent intent(Activity activity, Class<?> target, BundleModel model) {
        Intent intent = new Intent(activity, target);
        if (model == null) {
            return intent;
        }
        for (Map.Entry<String, Object> e : model.getEntries().entrySet()) {
            String key = e.getKey();
            Object v = e.getValue();
            if (v instanceof Integer) {
                intent.putExtra(key, (int) (Integer) v);
            } else if (v instanceof String) {
                intent.putExtra(key, (String) v);
            } else if (v instanceof Boolean) {
                intent.putExtra(key, (boolean) (Boolean) v);
            } else if (v instanceof Long) {
                intent.putExtra(key, (long) (Long) v);
            } else if (v instanceof List) {
                intent.putExtra(key, new ArrayList<>((List<?>) v));
            } else if (v instanceof Serializable) {
                intent.putExtra(key, (Serializable) v);
            }
        }
        return intent;
    }
}
