/*
 * Maps contract period unit codes 1 to 4 to localized unit names; the codes line up with
 * DateTimeUnitEnum ordinals, since both put year at 1 and day at 4.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 合同期限单位：年、个月、周、天（0为空）
 */
public enum PeriodUnitEnum {
    YEAR("1", "年", "PeriodUnitEnum_0"),
    MONTH("2", "个月", "PeriodUnitEnum_1"),
    WEEK("3", "周", "PeriodUnitEnum_2"),
    DAY("4", "天", "PeriodUnitEnum_3");

    private final String code;
    private final String name;
    private final String resKey;

    PeriodUnitEnum(String code, String name, String resKey) {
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
        for (PeriodUnitEnum value : values()) {
            // A null key or the empty-unit code 0 matches no constant and gives the empty string.
            if (value.code.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
