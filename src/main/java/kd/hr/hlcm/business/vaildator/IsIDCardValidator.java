/*
 * Hands the bill alone to the repository's checkIDCard and returns its message, also stored in
 * errorMsg, so an empty message means pass.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 证件号码格式校验
 */
public class IsIDCardValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().checkIDCard(signBill);
        return errorMsg;
    }
}
