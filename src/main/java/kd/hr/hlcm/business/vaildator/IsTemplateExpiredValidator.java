/*
 * Delegates to the basedata repository's isTemplateExpiredValidator with only the bill, and
 * returns its message, also stored in errorMsg.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;

/**
 * 合同模板是否失效校验
 */
public class IsTemplateExpiredValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = BasedataIsBanRepository.getInstance().isTemplateExpiredValidator(signBill);
        return errorMsg;
    }
}
