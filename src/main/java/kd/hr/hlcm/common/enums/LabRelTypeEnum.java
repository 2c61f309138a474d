/*
 * Holds the long base-data key of the employment labour relation type.
 */
package kd.hr.hlcm.common.enums;

/**
 * 劳动关系类型分类（基础资料主键）
 */
public enum LabRelTypeEnum {
    EMPLOYMENT(1010L);

    private final Long value;

    LabRelTypeEnum(Long value) {
        this.value = value;
    }

    public Long getCombKey() {
        return value;
    }
}
