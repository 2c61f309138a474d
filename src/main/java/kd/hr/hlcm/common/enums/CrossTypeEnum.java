/*
 * Gives each cross-business weak check type a string code, read through getCode.
 */
package kd.hr.hlcm.common.enums;

/**
 * 跨业务弱校验类型：离职、退休、调动、存在待生效合同
 */
public enum CrossTypeEnum {
    QUITE("1"),
    RETIRE("2"),
    TRANSFER("3"),
    EXIST_FUTURE("4");

    private final String value;

    CrossTypeEnum(String value) {
        this.value = value;
    }

    public String getCode() {
        return value;
    }
}
