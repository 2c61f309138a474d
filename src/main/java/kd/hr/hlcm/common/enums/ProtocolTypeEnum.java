/*
 * Holds the protocol type codes with localized descriptions; getValueByKey returns the constant,
 * or null when the key is unknown, and loadKDStringByKey builds on it to give the description or
 * an empty string.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 协议类型：劳动合同、用工协议、其他附属协议
 */
public enum ProtocolTypeEnum {
    CON("1", "劳动合同", "ProtocolTypeEnum_0"),
    YG("2", "用工协议", "ProtocolTypeEnum_1"),
    FS("3", "其他附属协议", "ProtocolTypeEnum_2");

    private final String combKey;
    private final String desc;
    private final String resKey;

    ProtocolTypeEnum(String combKey, String desc, String resKey) {
        this.combKey = combKey;
        this.desc = desc;
        this.resKey = resKey;
    }

    public String getCombKey() {
        return combKey;
    }

    public String getDesc() {
        return ResManager.loadKDString(desc, resKey, "hr-hlcm-common");
    }

    /**
     * 根据编码取枚举，未知编码返回null
     */
    public static ProtocolTypeEnum getValueByKey(String key) {
        for (ProtocolTypeEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 根据编码取名称，未知编码返回空串
     */
    public static String loadKDStringByKey(String key) {
        ProtocolTypeEnum value = getValueByKey(key);
        // getValueByKey answers null for unknown or null keys, so this check is what turns them
        // into an empty string rather than a NullPointerException.
        return value == null ? "" : value.getDesc();
    }
}
