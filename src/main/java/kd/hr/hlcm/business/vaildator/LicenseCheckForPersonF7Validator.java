/*
 * Passes the bill to the license repository's checkPersonLicenses and returns its message, kept in
 * errorMsg, so an empty message means the check passes.
 */
package kd.hr.hlcm.business.vaildator;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.LicenseRepository;

/**
 * 人员是否具有发起协议的许可校验
 */
public class LicenseCheckForPersonF7Validator extends AbstractErrorMsgSignValidator {

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = LicenseRepository.getInstance().checkPersonLicenses(signBill);
        return errorMsg;
    }
}
