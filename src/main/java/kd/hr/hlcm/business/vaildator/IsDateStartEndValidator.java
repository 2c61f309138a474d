/*
 * Passes the bill to the repository's check comparing start date with end date, and returns its
 * message unchanged. No preloaded person context is needed.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 开始日期早于或等于结束日期校验
 */
public class IsDateStartEndValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isDateStartEndValidate(signBill);
        return errorMsg;
    }
}
