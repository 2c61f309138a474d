/*
 * Period units in combo-value order, so a stored value indexes the constant by its ordinal.
 */
package kd.hr.hlcm.common.enums;

/**
 * 期限单位（按下拉值序号）：0空、1年、2月、3周、4天
 */
public enum DateTimeUnitEnum {
    EMPTY,
    YEAR,
    MONTH,
    WEEK,
    DAY;

    /**
     * 按序号取单位，未知序号返回EMPTY（不返回null）
     */
    public static DateTimeUnitEnum getUnitEnumByOrdinal(int periodUnit) {
        DateTimeUnitEnum[] values = values();
        // Both 0 and out-of-range values such as 5 give EMPTY.
        return periodUnit > 0 && periodUnit < values.length ? values[periodUnit] : EMPTY;
    }
}
