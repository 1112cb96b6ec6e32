// Stand-in for the timetable view library (com.zhuangfei.timetable): own code written from this app's callers.
package com.zhuangfei.timetable.listener;

import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zhuangfei.timetable.utils.ColorUtils;

/**
 * 侧边栏：每格显示节次，给了时间时在下面显示时间
 */
public class OnSlideBuildAdapter implements ISchedule.OnSlideBuildListener {
    private int background = 0xFFF5F5F5;
    private int textColor = 0xFF666666;
    private String[] times;
    private float textSize = 12;
    private float timeTextSize = 9;

    public void setBackground(int background) {
        this.background = background;
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setTimes(String[] times) {
        this.times = times;
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setTimeTextSize(float timeTextSize) {
        this.timeTextSize = timeTextSize;
    }

    @Override
    public void onBuild(LinearLayout column, int count, int itemHeight, int marTop, float alpha) {
        Context context = column.getContext();
        column.removeAllViews();
        column.setBackgroundColor(ColorUtils.alphaColor(background, alpha));
        for (int i = 0; i < count; i++) {
            LinearLayout cell = new LinearLayout(context);
            cell.setOrientation(LinearLayout.VERTICAL);
            cell.setGravity(Gravity.CENTER);
            cell.addView(text(context, String.valueOf(i + 1), textSize));
            if (times != null && i < times.length) {
                cell.addView(text(context, times[i], timeTextSize));
            }
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, itemHeight);
            lp.topMargin = marTop;
            column.addView(cell, lp);
        }
    }

    private TextView text(Context context, String s, float size) {
        TextView tv = new TextView(context);
        tv.setText(s);
        tv.setTextSize(size);
        tv.setTextColor(textColor);
        tv.setGravity(Gravity.CENTER);
        return tv;
    }
}
