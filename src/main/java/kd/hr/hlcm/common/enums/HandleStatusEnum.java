/*
 * Stores each sign bill handling status with a code, a default Chinese name and a resource key,
 * and resolves a stored code to the localized name.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 签署单处理状态：待提交、处理中、已终止、已归档
 */
public enum HandleStatusEnum {
    TOSUBMIT("1", "待提交", "HandleStatusEnum_0"),
    PROCESSIN("2", "处理中", "HandleStatusEnum_1"),
    PROCESSEND("3", "已终止", "HandleStatusEnum_2"),
    ARCHIVE("4", "已归档", "HandleStatusEnum_3");

    private final String code;
    private final String name;
    private final String resKey;

    HandleStatusEnum(String code, String name, String resKey) {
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
        for (HandleStatusEnum value : values()) {
            // A linear scan over the four constants; a null key matches none and yields the empty
            // string, never null.
            if (value.code.equals(key)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
