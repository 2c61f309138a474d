/*
 * Holds the long base-data key of the employed labour relation status.
 */
package kd.hr.hlcm.common.enums;

/**
 * 用工关系状态（基础资料主键）：在职
 */
public enum LabrelStatusprd {
    EMPING(1010L);

    private final Long value;

    LabrelStatusprd(Long value) {
        this.value = value;
    }

    public Long getCombKey() {
        return value;
    }
}
