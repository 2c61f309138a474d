/*
 * Maps single-letter bill status codes to names localized from the hr-hlcm-common resources, and
 * getCode exposes the letter.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.ResManager;

/**
 * 单据状态：暂存、已提交、审批中、审批通过、待重新提交
 */
public enum BillStatusEnum {
    STATUS_STAGING("A", "暂存", "BillStatusEnum_0"),
    STATUS_SUBMITED("B", "已提交", "BillStatusEnum_1"),
    STATUS_PASS("C", "审批通过", "BillStatusEnum_2"),
    STATUS_APPROVED("D", "审批中", "BillStatusEnum_3"),
    STATUS_RESUBMIT("G", "待重新提交", "BillStatusEnum_4");

    private final String code;
    private final String name;
    private final String resKey;

    BillStatusEnum(String code, String name, String resKey) {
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
    public static String getValueByKey(String code) {
        for (BillStatusEnum value : values()) {
            // The comparison starts from the constant's code, so a null code matches nothing. For
            // example, D finds STATUS_APPROVED and loads resource BillStatusEnum_3.
            if (value.code.equals(code)) {
                return ResManager.loadKDString(value.name, value.resKey, "hr-hlcm-common");
            }
        }
        return "";
    }
}
