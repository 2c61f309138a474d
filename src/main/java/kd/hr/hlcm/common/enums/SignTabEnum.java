/*
 * Describes each signing tab by its source form id, list form id, activity id and localized
 * caption, and finds a tab from either form id or from an activity. getSignEnum checks both form
 * ids in declaration order and returns the first match. getFormIdByListFormId and
 * getTableNameByListFormId both go through getSignEnum and answer null when nothing matches. Paper
 * and electronic tabs share captions, so the caption alone does not identify a tab.
 */
package kd.hr.hlcm.common.enums;

import kd.bos.dataentity.resource.promptenum.MultiLangEnumBridge;

/**
 * 签署页签：每个签署列表页签（流程节点）的来源表单、列表表单和活动
 */
public enum SignTabEnum {
    P_BEGIN("hlcm_paper_begin", "hlcm_paper_beginlist", 1010L, "开始签署", "SignTabEnum_0"),
    E_BEGIN("hlcm_electric_begin", "hlcm_electric_beginlist", 1020L, "开始签署", "SignTabEnum_1"),
    P_CHECK("hlcm_paper_check", "hlcm_paper_checklist", 1030L, "归档确认", "SignTabEnum_2"),
    E_CHECK("hlcm_electric_check", "hlcm_electric_checklist", 1040L, "归档确认", "SignTabEnum_3"),
    P_COMP("hlcm_papersign_comp", "hlcm_paper_complist", 1050L, "完成签署", "SignTabEnum_4"),
    E_CSIGN("hlcm_electric_csign", "hlcm_electric_csignlist", 1060L, "公司签署", "SignTabEnum_5"),
    E_ESIGN("hlcm_electric_esign", "hlcm_electric_esignlist", 1070L, "员工签署", "SignTabEnum_6"),
    E_CONFIRM("hlcm_electric_confirm", "hlcm_electric_confirmlist", 1080L, "员工信息确认", "SignTabEnum_7"),
    P_STOP("hlcm_paper_stop", "hlcm_paper_stoplist", 1090L, "终止签署", "SignTabEnum_8"),
    E_STOP("hlcm_electric_stop", "hlcm_electric_stoplist", 1100L, "终止签署", "SignTabEnum_9"),
    P_ARCHIVE("hlcm_paper_archive", "hlcm_paper_archivelist", 1110L, "已归档", "SignTabEnum_10"),
    E_ARCHIVE("hlcm_electric_archive", "hlcm_electric_archivelist", 1120L, "已归档", "SignTabEnum_11"),
    E_ALL("hlcm_electric_all", "hlcm_electric_alllist", 1130L, "全部", "SignTabEnum_12");

    private final String sourceListFormId;
    private final String listFormId;
    private final Long activityId;
    private final String formName;
    private final String resKey;

    SignTabEnum(String sourceListFormId, String listFormId, Long activityId, String formName, String resKey) {
        this.sourceListFormId = sourceListFormId;
        this.listFormId = listFormId;
        this.activityId = activityId;
        this.formName = formName;
        this.resKey = resKey;
    }

    public String getSourceListFormId() {
        return sourceListFormId;
    }

    public String getListFormId() {
        return listFormId;
    }

    public Long getActivityId() {
        return activityId;
    }

    /**
     * Builds a fresh bridge on each call from the default caption, its resource key and the
     * hr-hlcm-common project.
     */
    public MultiLangEnumBridge getFormName() {
        return new MultiLangEnumBridge(formName, resKey, "hr-hlcm-common");
    }

    /**
     * 根据来源表单或列表表单取页签
     */
    public static SignTabEnum getSignEnum(String formId) {
        for (SignTabEnum value : values()) {
            // Matching either id lets a source form such as hlcm_paper_begin and its list
            // hlcm_paper_beginlist both give P_BEGIN; a null formId matches nothing and the method
            // returns null.
            if (value.sourceListFormId.equals(formId) || value.listFormId.equals(formId)) {
                return value;
            }
        }
        return null;
    }

    /**
     * 根据活动取页签，未知活动返回null
     */
    public static SignTabEnum getTabEnumByActivity(long activityId) {
        for (SignTabEnum value : values()) {
            // The Long field is unboxed to compare with the long parameter; for example, 1080
            // returns E_CONFIRM.
            if (value.activityId == activityId) {
                return value;
            }
        }
        return null;
    }

    public static String getFormIdByListFormId(String listFormId) {
        SignTabEnum value = getSignEnum(listFormId);
        return value == null ? null : value.sourceListFormId;
    }

    public static String getTableNameByListFormId(String listFormId) {
        SignTabEnum value = getSignEnum(listFormId);
        // Gives the localized caption, for example E_ARCHIVE's caption for
        // hlcm_electric_archivelist.
        return value == null ? null : value.getFormName().loadKDString();
    }
}
