/*
 * String start-status codes; 3 and 4 equal HandleStatusEnum's terminated and archived codes.
 */
package kd.hr.hlcm.common.enums;

/**
 * 待入职人员发起状态：已终止、已归档（与签署单处理状态同码）
 */
public enum PreWarnPersonStatusEnum {
    PROCESSEND("3"),
    ARCHIVE("4");

    private final String value;

    PreWarnPersonStatusEnum(String value) {
        this.value = value;
    }

    public String getCombKey() {
        return value;
    }
}
