/*
 * Hands the bill to the repository's lookup for future contracts and returns its message as is. No
 * preloaded person data is used.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 解除/终止时是否存在待生效合同校验
 */
public class FutureContractValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().existFutureContract(signBill);
        return errorMsg;
    }
}
