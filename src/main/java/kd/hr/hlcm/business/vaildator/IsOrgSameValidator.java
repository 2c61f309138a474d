/*
 * Compares the bill's ermanorg id with the org id on its ermanfile and builds a localized message
 * naming the file when the two differ. validateType only labels the log line.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;

/**
 * 申请单的人事管理组织与人事业务档案的组织是否一致校验
 */
public class IsOrgSameValidator extends AbstractErrorMsgSignValidator {
    private static final Log LOGGER = LogFactory.getLog(IsOrgSameValidator.class);

    private final String validateType;

    public IsOrgSameValidator(String validateType) {
        this.validateType = validateType;
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        long orgId = signBill.getLong("ermanorg.id");
        long erManFileOrgId = signBill.getLong("ermanfile.org.id");
        LOGGER.info("IsOrgSameValidator|{},orgId|{},erManFileOrgId|{}", validateType, orgId, erManFileOrgId);
        // The field is reset first so that a reused instance does not return the previous bill's
        // message when this bill passes.
        errorMsg = "";
        // An id of 0 means the org is unset, so the check passes. For example, 100 against 200
        // fails, while 0 against 200 passes.
        if (orgId != 0L && erManFileOrgId != 0L && orgId != erManFileOrgId) {
            errorMsg = String.format(Locale.ROOT, ResManager.loadKDString(
                "检测到%1$s的人事业务档案所属组织与申请单的人事管理组织不一致，请修改。", "IsOrgSameValidator_0",
                "hr-hlcm-business"), signBill.getString("ermanfile.name"));
        }
        return errorMsg;
    }
}
