/*
 * Names each user setting with the string key its UserSetting row is stored under.
 */
package lion.android.enums;

/**
 * 用户设置项枚举，value 为 UserSetting 中的 key
 */
public enum UserSettingEnum {
    TABLE_COLOR("table_color");

    private String value;

    UserSettingEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
