/*
 * Maps contract file sign-status codes to localized names, and getCombKey returns the code field.
 * Codes run 1 to 5 and then 7, with no constant for 6.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 合同档案签订状态：已签订、已续签、已改签、已解除、已终止、已作废
 */
public enum ContractFileSignStatusEnum {
    SIGNED("1", "已签订", "ContractFileSignStatusEnum_0"),
    RENEW_SIGNED("2", "已续签", "ContractFileSignStatusEnum_1"),
    CHANGE_SIGNED("3", "已改签", "ContractFileSignStatusEnum_2"),
    CANCEL_SIGN("4", "已解除", "ContractFileSignStatusEnum_3"),
    STOP_SIGNED("5", "已终止", "ContractFileSignStatusEnum_4"),
    DISCARD_SIGNED("7", "已作废", "ContractFileSignStatusEnum_5");

    private final String code;
    private final String name;
    private final String resKey;

    ContractFileSignStatusEnum(String code, String name, String resKey) {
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
        for (ContractFileSignStatusEnum value : values()) {
            // The comparison starts from the constant's code, so null or 6 falls through to the
            // empty result. For example, 7 selects DISCARD_SIGNED and loads
            // ContractFileSignStatusEnum_5.
            if (value.code.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
