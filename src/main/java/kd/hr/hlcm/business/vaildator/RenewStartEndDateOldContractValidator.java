/*
 * Delegates to the repository's renewStartEndDate4OldContractValidate with the bill alone, and
 * returns the message it gives, also kept in errorMsg.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 续签开始、结束日期与原合同的关系校验
 */
public class RenewStartEndDateOldContractValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().renewStartEndDate4OldContractValidate(signBill);
        return errorMsg;
    }
}
