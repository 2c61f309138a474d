/*
 * Delegates to the repository's check of the start date against the original contract's start
 * date, and returns its message unchanged. No person context is used.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 开始日期晚于或等于原合同开始日期校验
 */
public class IsDateStartOldStartValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartOldStartValidate(signBill);
        return errorMsg;
    }
}
