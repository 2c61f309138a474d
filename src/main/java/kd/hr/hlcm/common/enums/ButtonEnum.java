/*
 * Looks up list buttons by their combKey to get either a localized caption or an operation key,
 * and both public lookups share the private scan in of.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 共享中心签署列表按钮：按钮标识、名称、操作代码
 */
public enum ButtonEnum {
    /**
     * The operation key differs from the button key for SIGNOUT (close), TBLREFRESH (refresh) and
     * STOPSIGN (terminate), and the other buttons reuse their own key.
     */
    SIGNOUT("signout", "离开", "close", "ButtonEnum_0"),
    TBLREFRESH("tblrefresh", "刷新", "refresh", "ButtonEnum_1"),
    BEGINSIGN("beginsign", "开始签署", "beginsign", "ButtonEnum_2"),
    COMPSIGN("compsign", "完成签署", "compsign", "ButtonEnum_3"),
    COMPANYSIGN("companysign", "公司签署", "companysign", "ButtonEnum_4"),
    STOPSIGN("stopsign", "终止签署", "terminate", "ButtonEnum_5"),
    ARCHIVE("archive", "归档", "archive", "ButtonEnum_6");

    private final String combKey;
    private final String name;
    private final String opKey;
    private final String resKey;

    ButtonEnum(String combKey, String name, String opKey, String resKey) {
        this.combKey = combKey;
        this.name = name;
        this.opKey = opKey;
        this.resKey = resKey;
    }

    /**
     * Returns the first constant whose combKey equals the key, or null when none does, including
     * for a null key.
     */
    private static ButtonEnum of(String key) {
        for (ButtonEnum value : values()) {
            if (value.combKey.equals(key)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 按钮名称，未知按钮返回null
     */
    public static String getValueByKey(String key) {
        ButtonEnum value = of(key);
        return value == null ? null : ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
    }

    /**
     * 按钮对应的操作代码，未知按钮返回null
     */
    public static String getOpKeyByCombKey(String key) {
        // For example, stopsign gives terminate, while an unknown key such as print gives null.
        ButtonEnum value = of(key);
        return value == null ? null : value.opKey;
    }
}
