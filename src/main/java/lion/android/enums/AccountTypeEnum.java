package lion.android.enums;

/**
 * 绑定账号类型枚举
 */
public enum AccountTypeEnum {
    /**
     * These codes are stored in Account.type; renumbering them breaks saved accounts.
     */
    JWXT(0, "教务系统"),
    XINXI(1, "信息门户(统一认证)"),
    PHY(2, "物理实验系统");

    /**
     * Numeric code stored in Account.type and sent to the server as the login kind.
     */
    private Integer type;
    private String desc;

    AccountTypeEnum(Integer type, String desc) {
        this.type = type;
        this.desc = desc;
    }

    public Integer getType() {
        return type;
    }
}
