/*
 * Delegates to the repository's check that the date falls within the original contract's dates,
 * and returns its message unchanged. No person context is used.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 解除/终止日期在原合同开始、结束日期之间校验
 */
public class IsDateStartOldEnd3Validator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartOldEnd3Validate(signBill);
        return errorMsg;
    }
}
