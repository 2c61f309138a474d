/*
 * Maps each multi-select confirmation operation key to the class name of its template. getTemplate
 * compares keys in constant order and returns the first match, so a null key also ends in null.
 */
package kd.hr.hlcm.business.domian.service.common;

import kd.bos.dataentity.TypesContainer;

/**
 * 多选确认操作与其模板
 */
public enum MulSelectConfirmEnum {
    ARCHIVE("archive", "kd.hr.hlcm.business.domian.service.common.template.ArchiveTemplate"),
    BEGINSIGN("beginsign", "kd.hr.hlcm.business.domian.service.common.template.BeginSignTemplate"),
    COMPSIGN("compsign", "kd.hr.hlcm.business.domian.service.common.template.CompleteSignTemplate"),
    COMPANYSIGN("companysign", "kd.hr.hlcm.business.domian.service.common.template.CompanySignTemplate");

    private final String operateKey;
    private final String templateClassName;

    MulSelectConfirmEnum(String operateKey, String templateClassName) {
        this.operateKey = operateKey;
        this.templateClassName = templateClassName;
    }

    /**
     * 操作对应的多选确认模板, 无模板时返回null
     */
    public static MulSelectConfirmTemplate getTemplate(String operateKey) {
        for (MulSelectConfirmEnum value : values()) {
            if (value.operateKey.equals(operateKey)) {
                // Class names are resolved only at run time, so each must name a
                // MulSelectConfirmTemplate implementation or this cast fails.
                return (MulSelectConfirmTemplate) TypesContainer.getOrRegisterSingletonInstance(value.templateClassName);
            }
        }
        return null;
    }
}
