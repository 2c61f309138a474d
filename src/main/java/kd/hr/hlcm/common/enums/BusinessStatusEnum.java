/*
 * Holds business status codes as strings, 1 for CSIGN and 2 for ARCHIVE, read through getCombKey.
 */
package kd.hr.hlcm.common.enums;

/**
 * 业务状态：公司签署、已归档
 */
public enum BusinessStatusEnum {
    CSIGN("1"),
    ARCHIVE("2");

    private final String combKey;

    BusinessStatusEnum(String combKey) {
        this.combKey = combKey;
    }

    public String getCombKey() {
        return combKey;
    }
}
