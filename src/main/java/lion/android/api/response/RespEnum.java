/*
 * Maps the two response outcomes to their numeric codes, 200 for success and 500 for failure.
 */
package lion.android.api.response;

/**
 * 接口返回码枚举
 */
public enum RespEnum {
    SUCCESS(200),
    FAIL(500);

    private Integer code;

    RespEnum(Integer code) {
        this.code = code;
    }

    public Integer getCode() {
        return code;
    }
}
