/*
 * Maps probation unit codes to localized names; it has no year, and its codes 2 to 4 match
 * PeriodUnitEnum's month, week and day.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 试用期单位：个月、周、天
 */
public enum ProbationUnitEnum {
    MONTH("2", "个月", "ProbationUnitEnum_0"),
    WEEK("3", "周", "ProbationUnitEnum_1"),
    DAY("4", "天", "ProbationUnitEnum_2");

    private final String code;
    private final String name;
    private final String resKey;

    ProbationUnitEnum(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return code;
    }

    /**
     * 根据编码取名称，未知编码返回空串
     */
    public static String getValueByKey(String key) {
        for (ProbationUnitEnum value : values()) {
            // Code 1, a null key or any other unknown key finds no constant and gives the empty
            // string.
            if (value.code.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
