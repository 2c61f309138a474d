/*
 * Delegates to the repository's check of the start date against the original contract's end date,
 * and returns its message unchanged. No person context is used.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 开始日期早于或等于原合同结束日期校验
 */
public class IsDateStartOldEnd2Validator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartOldEnd2Validate(signBill);
        return errorMsg;
    }
}
