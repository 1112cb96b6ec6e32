/*
 * Exposes setters that overwrite the inherited text size, text color and month and day cell
 * widths. This lets the widget size its date row before drawing.
 */
package lion.android.ui.appwidget;

import com.zhuangfei.timetable.listener.OnDateBuildAapter;

/**
 * 小部件的日期栏：字号、颜色和格宽按小部件尺寸设置
 */
public class CustomDateBuildAdapter extends OnDateBuildAapter {

    public void setTextSize(float textSize) {
        this.textSize = textSize;
    }

    public void setColor(int color) {
        this.textColor = color;
    }

    public void setPerMonthWidth(int width) {
        this.perMonthWidth = width;
    }

    public void setPerDayWidth(int width) {
        this.perDayWidth = width;
    }
}
