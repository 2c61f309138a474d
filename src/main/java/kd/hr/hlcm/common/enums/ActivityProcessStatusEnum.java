/*
 * Enumerates display statuses keyed by a SignTabEnum tab and a ProcessStatusEnum. getValueByKey
 * turns an activity id into a tab and scans the constants for the matching pair, and getDesc
 * builds a multi-language bridge for the display name.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 活动进度：活动节点与其处理状态（processstatus）组合出的显示状态
 */
public enum ActivityProcessStatusEnum {
    /**
     * Each tab and status pair occurs only once, so the scan order does not change a lookup
     * result. Paper (P_) and electronic (E_) constants can share a display name.
     */
    P_BEGIN_PENDING(SignTabEnum.P_BEGIN, ProcessStatusEnum.PENDING, "待发起"),
    P_BEGIN_PROCESSED(SignTabEnum.P_BEGIN, ProcessStatusEnum.PROCESSED, "已发起"),
    E_BEGIN_PENDING(SignTabEnum.E_BEGIN, ProcessStatusEnum.PENDING, "待发起"),
    E_BEGIN_PROCESSED(SignTabEnum.E_BEGIN, ProcessStatusEnum.PROCESSED, "已发起"),
    E_CONFIRM_PENDING(SignTabEnum.E_CONFIRM, ProcessStatusEnum.PENDING, "待员工确认"),
    E_CONFIRM_PROCESSED(SignTabEnum.E_CONFIRM, ProcessStatusEnum.PROCESSED, "员工已确认"),
    E_ESIGN_PENDING(SignTabEnum.E_ESIGN, ProcessStatusEnum.PENDING, "待员工签署"),
    E_ESIGN_PROCESSING(SignTabEnum.E_ESIGN, ProcessStatusEnum.PROCESSING, "员工签署中"),
    E_ESIGN_PROCESSED(SignTabEnum.E_ESIGN, ProcessStatusEnum.PROCESSED, "员工已签署"),
    E_ESIGN_FAIL(SignTabEnum.E_ESIGN, ProcessStatusEnum.PROCESSING_FAIL, "员工签署失败"),
    E_CSIGN_PENDING(SignTabEnum.E_CSIGN, ProcessStatusEnum.PENDING, "待公司签署"),
    E_CSIGN_PROCESSING(SignTabEnum.E_CSIGN, ProcessStatusEnum.PROCESSING, "公司签署中"),
    E_CSIGN_PROCESSED(SignTabEnum.E_CSIGN, ProcessStatusEnum.PROCESSED, "公司已签署"),
    E_CSIGN_FAIL(SignTabEnum.E_CSIGN, ProcessStatusEnum.PROCESSING_FAIL, "公司签署失败"),
    P_COMP_PENDING(SignTabEnum.P_COMP, ProcessStatusEnum.PENDING, "待完成签署"),
    P_COMP_PROCESSED(SignTabEnum.P_COMP, ProcessStatusEnum.PROCESSED, "已完成签署"),
    P_CHECK_PENDING(SignTabEnum.P_CHECK, ProcessStatusEnum.PENDING, "待归档确认"),
    P_CHECK_PROCESSED(SignTabEnum.P_CHECK, ProcessStatusEnum.PROCESSED, "已归档"),
    E_CHECK_PENDING(SignTabEnum.E_CHECK, ProcessStatusEnum.PENDING, "待归档确认"),
    E_CHECK_PROCESSED(SignTabEnum.E_CHECK, ProcessStatusEnum.PROCESSED, "已归档");

    private final SignTabEnum tab;
    private final ProcessStatusEnum processStatus;
    private final String name;

    ActivityProcessStatusEnum(SignTabEnum tab, ProcessStatusEnum processStatus, String name) {
        this.tab = tab;
        this.processStatus = processStatus;
        this.name = name;
    }

    public MultiLangEnumBridge getDesc() {
        // The resource key uses the ordinal, so inserting or reordering constants shifts every
        // later key. For example, E_ESIGN_PROCESSING is ordinal 7, which gives
        // ActivityProcessStatusEnum_7.
        return new MultiLangEnumBridge(name, "ActivityProcessStatusEnum_" + ordinal(), "hr-hlcm-common");
    }

    /**
     * 未知活动或状态返回null
     */
    public static ActivityProcessStatusEnum getValueByKey(Long activityId, String processStatus) {
        // A null activity id leaves tab null, and no constant has a null tab, so the scan finds
        // nothing.
        SignTabEnum tab = activityId == null ? null : SignTabEnum.getTabEnumByActivity(activityId);
        for (ActivityProcessStatusEnum value : values()) {
            // Tabs compare by identity, which is exact for enum constants. The status test calls
            // equals on the constant's value, so a null processStatus argument matches nothing.
            if (value.tab == tab && value.processStatus.getValue().equals(processStatus)) {
                return value;
            }
        }
        return null;
    }
}
