/*
 * Wraps audit status codes, with a single constant STATUS_AUDITED that carries code C.
 */
package kd.hr.hlcm.common.enums;

/**
 * 审核状态
 */
public enum AuditStatusEnum {
    STATUS_AUDITED("C");

    private final String code;

    AuditStatusEnum(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }
}
