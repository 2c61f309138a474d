/*
 * Maps a bill's handle status, current activity id and task status to one of a few launch, confirm
 * and employee-sign statuses. getBridge wraps the chosen constant's name and resource key for
 * multi-language display.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.base.utils.msg.MultiLangEnumBridge;

/**
 * 签署活动状态：由当前活动节点与其任务是否完成得出（P_纸质、E_电子）
 */
public enum ActivityStatusEnum {
    P_TO_LAUNCH(SignTabEnum.P_BEGIN, false, "待发起", "ActivityStatusEnum_0"),
    E_TO_LAUNCH(SignTabEnum.E_BEGIN, false, "待发起", "ActivityStatusEnum_1"),
    E_LUNCHED(SignTabEnum.E_BEGIN, true, "已发起", "ActivityStatusEnum_2"),
    E_TO_CONFIRM(SignTabEnum.E_CONFIRM, false, "待员工确认", "ActivityStatusEnum_3"),
    E_CONFIRMED(SignTabEnum.E_CONFIRM, true, "员工已确认", "ActivityStatusEnum_4"),
    E_P_TO_SIGN(SignTabEnum.E_ESIGN, false, "待员工签署", "ActivityStatusEnum_5"),
    E_P_SIGNED(SignTabEnum.E_ESIGN, true, "员工已签署", "ActivityStatusEnum_6");

    private static final String TASK_COMPLETED = "COMPLETED";

    private final SignTabEnum tab;
    private final boolean completed;
    private final String name;
    private final String resKey;

    ActivityStatusEnum(SignTabEnum tab, boolean completed, String name, String resKey) {
        this.tab = tab;
        this.completed = completed;
        this.name = name;
        this.resKey = resKey;
    }

    public MultiLangEnumBridge getBridge() {
        return new MultiLangEnumBridge(name, resKey, "hr-hlcm-common");
    }

    /**
     * 已终止、已归档的单据及无活动、其他节点的单据返回null
     */
    public static ActivityStatusEnum getActivityStatusEnum(String handleStatus, Long activityId, String taskStatus) {
        // The combKey constants sit on the left of equals, so a null handleStatus does not cause a
        // failure here.
        if (activityId == null || HandleStatusEnum.PROCESSEND.getCombKey().equals(handleStatus)
                || HandleStatusEnum.ARCHIVE.getCombKey().equals(handleStatus)) {
            return null;
        }
        SignTabEnum tab = SignTabEnum.getTabEnumByActivity(activityId);
        // Only the exact, case-sensitive text COMPLETED counts as done, so null or any other text
        // means not done.
        boolean completed = TASK_COMPLETED.equals(taskStatus);
        for (ActivityStatusEnum value : values()) {
            // For example, an E_CONFIRM tab with COMPLETED gives E_CONFIRMED, while a P_BEGIN tab
            // with COMPLETED matches no constant and returns null.
            if (value.tab == tab && value.completed == completed) {
                return value;
            }
        }
        return null;
    }
}
