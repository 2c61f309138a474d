/*
 * Delegates the whole check to the repository's isExistsContractNumber using only the bill itself,
 * then keeps the message in errorMsg and returns it.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同编号是否已存在校验
 */
public class IsExistsContractNumberValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isExistsContractNumber(signBill);
        return errorMsg;
    }
}
