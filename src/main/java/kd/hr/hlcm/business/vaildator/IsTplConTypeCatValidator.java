/*
 * Applies only to bills whose signway equals the electronic combKey. It first reuses the template
 * expiry check from BasedataIsBanRepository, then walks the entry rows and fails on the first row
 * whose template's contract type differs from the row's own contract type.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 电子签署的合同模板校验：模板未失效，且模板的合同类型与分录的合同类型一致
 */
public class IsTplConTypeCatValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = "";
        // Any other sign way passes with an empty message, and no further checks run.
        if (!HRStringUtils.equals(SignWayEnum.ELECTRONIC.getCombKey(), signBill.getString("signway"))) {
            return errorMsg;
        }
        errorMsg = BasedataIsBanRepository.getInstance().isTemplateExpiredValidator(signBill);
        // An expiry failure is returned as is, so the row comparison only runs for templates that
        // pass that check.
        if (HRStringUtils.isNotEmpty(errorMsg)) {
            return errorMsg;
        }
        for (DynamicObject row : signBill.getDynamicObjectCollection("entryentity")) {
            DynamicObject template = row.getDynamicObject("contracttemplate");
            long contractTypeId = row.getLong("entrycontracttype.id");
            // Rows without a template, or with a contract type id of 0, are skipped. For example,
            // a template of type 5 against a row of type 6 returns the message at once and ignores
            // later rows.
            if (template != null && contractTypeId != 0L && template.getLong("contracttype.id") != contractTypeId) {
                errorMsg = String.format(Locale.ROOT, ResManager.loadKDString(
                    "合同模板“%1$s”的合同类型与合同类型“%2$s”不一致，请修改。", "IsTplConTypeCatValidator_0",
                    "hr-hlcm-business"), template.getString("name"), row.getString("entrycontracttype.name"));
                return errorMsg;
            }
        }
        return errorMsg;
    }
}
