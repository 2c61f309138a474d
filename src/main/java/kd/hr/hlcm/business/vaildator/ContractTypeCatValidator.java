/*
 * Passes the bill to the repository's contract-type category check and returns its message
 * unchanged. No per-person context is needed.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同类型与协议类型是否匹配校验
 */
public class ContractTypeCatValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().contractTypeCatValidate(signBill);
        return errorMsg;
    }
}
