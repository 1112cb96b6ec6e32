package lion.android.ui.table.model;

import java.util.List;

import lombok.Data;

/**
 * 课表颜色设置，以 JSON 存在 UserSetting(TABLE_COLOR) 中；opacity 为 0-100，colors 为不带 # 的十六进制颜色
 */
@Data
public class TableColorSetting {
    /**
     * Boxed: keys missing from the JSON parse to null.
     */
    private Integer opacity;
    private List<String> colors;
}
