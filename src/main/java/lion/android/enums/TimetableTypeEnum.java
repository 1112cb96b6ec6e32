/*
 * Enumerates where timetable data came from, pairing each constant with a numeric type code
 * exposed through getType and a description.
 */
package lion.android.enums;

/**
 * 课程数据导入类型枚举
 */
public enum TimetableTypeEnum {
    JWXT(1, "教务系统导入"),
    ADD(2, "手动添加"),
    PHY(3, "物理实验课");

    private Integer type;
    private String desc;

    TimetableTypeEnum(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }
}
