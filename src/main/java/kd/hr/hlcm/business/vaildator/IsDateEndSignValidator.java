/*
 * Hands the bill to the repository's check comparing sign date with end date, and returns its
 * message unchanged. No preloaded person context is needed.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 签订日期不晚于结束日期校验
 */
public class IsDateEndSignValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateEndSignValidate(signBill);
        return errorMsg;
    }
}
