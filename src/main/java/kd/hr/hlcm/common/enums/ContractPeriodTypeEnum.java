/*
 * Maps each contract period kind to the long primary key of its base-data record, read through
 * getPkId.
 */
package kd.hr.hlcm.common.enums;

/**
 * 合同期限类型（期限类型基础资料主键）：固定期限、无固定期限、以完成一定工作任务为期限
 */
public enum ContractPeriodTypeEnum {
    FIXED(1010L),
    NONFIXED(1020L),
    COMPTASK(1030L);

    private final long value;

    ContractPeriodTypeEnum(long value) {
        this.value = value;
    }

    public long getPkId() {
        return value;
    }
}
