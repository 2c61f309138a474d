/*
 * Maps string business type codes to names localized from hr-hlcm-common. getCombKey gives the
 * code, and getValueByKey goes from code to name.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 签署业务类型：1新签 2续签 3变更 4解除 5终止
 */
public enum BusinessTypeEnum {
    NEW("1", "新签", "BusinessTypeEnum_0"),
    RENEW("2", "续签", "BusinessTypeEnum_1"),
    CHANGE("3", "变更", "BusinessTypeEnum_2"),
    CANCEL("4", "解除", "BusinessTypeEnum_3"),
    STOP("5", "终止", "BusinessTypeEnum_4");

    private final String combKey;
    private final String name;
    private final String resKey;

    BusinessTypeEnum(String combKey, String name, String resKey) {
        this.combKey = combKey;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return combKey;
    }

    /**
     * 根据编码取名称，未知编码返回空串（调用方直接拼接）
     */
    public static String getValueByKey(String key) {
        for (BusinessTypeEnum value : values()) {
            // The constant's code is the receiver of equals, so a null key falls through to the
            // empty result. For example, 4 selects CANCEL and loads BusinessTypeEnum_3.
            if (value.combKey.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
