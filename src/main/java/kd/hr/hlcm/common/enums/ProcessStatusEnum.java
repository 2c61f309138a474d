/*
 * Gives each activity processing state a string code from 1 to 4, read through getValue.
 */
package kd.hr.hlcm.common.enums;

/**
 * 活动处理状态：待处理、已处理、处理中、处理失败
 */
public enum ProcessStatusEnum {
    PENDING("1"),
    PROCESSED("2"),
    PROCESSING("3"),
    PROCESSING_FAIL("4");

    private final String value;

    ProcessStatusEnum(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
