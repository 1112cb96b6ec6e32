package lion.android.model;

import org.litepal.crud.DataSupport;

import lombok.Data;

/**
 * 用户设置，key 取 UserSettingEnum 的值，value 为 JSON 字符串
 */
@Data
public class UserSetting extends DataSupport {
    /**
     * LitePal assigns id on save.
     */
    private int id;
    private String key;
    private String value;
}
