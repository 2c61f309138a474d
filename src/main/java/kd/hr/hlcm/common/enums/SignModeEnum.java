/*
 * String codes for the signing modes: non-batch is 0, and the two batch modes are 1 and 2.
 */
package kd.hr.hlcm.common.enums;

/**
 * 签署模式：批量多任务、批量单任务、非批量
 */
public enum SignModeEnum {
    BATCH_MULTASK("1"),
    BATCH_ONETASK("2"),
    NO_BATCH("0");

    private final String value;

    SignModeEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
