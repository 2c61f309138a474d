/*
 * Hands the bill to BasedataIsBanRepository's check for disabled base data and returns its message
 * unchanged. No preloaded person context is used.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.BasedataIsBanRepository;

/**
 * 基础资料（实签单位、合同类型、合同模板）不可用校验
 */
public class IsBasedataBanForBillValidator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = BasedataIsBanRepository.getInstance().isBasedataBanedFormValidate(signBill);
        return errorMsg;
    }
}
