/*
 * Holds the electronic and paper signing way codes 1 and 2; getDesc loads the localized
 * description from the hr-hlcm-common resources on each call.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 签署方式：电子签、纸质签
 */
public enum SignWayEnum {
    ELECTRONIC("1", "电子签", "SignWayEnum_0"),
    PAPER("2", "纸质签", "SignWayEnum_1");

    private final String combKey;
    private final String desc;
    private final String resKey;

    SignWayEnum(String combKey, String desc, String resKey) {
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
}
