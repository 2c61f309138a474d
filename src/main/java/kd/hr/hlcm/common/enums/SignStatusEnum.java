/*
 * Maps sign bill signing status codes 1 to 4 to localized names; ComboUtils uses it for signstatus
 * only on sign bill entities.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 签署单签署状态：待签署、公司已签署、员工已签署、已完成签署
 */
public enum SignStatusEnum {
    TO_SIGN("1", "待签署", "SignStatusEnum_0"),
    C_SIGNED("2", "公司已签署", "SignStatusEnum_1"),
    P_SIGNED("3", "员工已签署", "SignStatusEnum_2"),
    COMPLETE_SIGN("4", "已完成签署", "SignStatusEnum_3");

    private final String code;
    private final String name;
    private final String resKey;

    SignStatusEnum(String code, String name, String resKey) {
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
        for (SignStatusEnum value : values()) {
            // Scans all four constants; a null or unknown key gives the empty string, not null.
            if (value.code.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
