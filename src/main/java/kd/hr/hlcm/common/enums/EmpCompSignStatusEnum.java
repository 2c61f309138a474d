/*
 * Gives each employee or company signing outcome a string code, read through getValue.
 */
package kd.hr.hlcm.common.enums;

/**
 * 员工/公司签署状态：待签署、签署失败、签署成功（"0"为签署中）
 */
public enum EmpCompSignStatusEnum {
    TO_SIGN("1"),
    SIGN_FAILED("2"),
    SIGN_SUCCESSED("3");

    private final String value;

    EmpCompSignStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
