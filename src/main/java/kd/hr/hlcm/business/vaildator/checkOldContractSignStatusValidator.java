/*
 * Passes the bill to the repository's checkOldContractSignStatus and returns its message, also
 * stored in errorMsg, so an empty message means pass.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 原合同签署状态校验
 */
public class checkOldContractSignStatusValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().checkOldContractSignStatus(signBill);
        return errorMsg;
    }
}
