/*
 * Holds the three contract status codes with their localized names, and turns a stored code back
 * into a display name through the hr-hlcm-common resources.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 合同状态：生效中、待生效、已失效。编码按字符串比较时 已失效 < 待生效 < 生效中，取最新合同时生效中优先
 */
public enum ContractStatusEnum {
    STATUS_IN_EFFECT("1", "生效中", "ContractStatusEnum_0"),
    STATUS_PENDING("0", "待生效", "ContractStatusEnum_1"),
    STATUS_NO_EFFECT("-1", "已失效", "ContractStatusEnum_2");

    private final String code;
    private final String name;
    private final String resKey;

    ContractStatusEnum(String code, String name, String resKey) {
        this.code = code;
        this.name = name;
        this.resKey = resKey;
    }

    public String getCode() {
        return code;
    }

    /**
     * 根据编码取名称，未知编码返回空串
     */
    public static String getValueByKey(String key) {
        for (ContractStatusEnum value : values()) {
            // The constant's code is compared against the key, so a null key matches nothing and
            // falls through to the empty string.
            if (value.code.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
