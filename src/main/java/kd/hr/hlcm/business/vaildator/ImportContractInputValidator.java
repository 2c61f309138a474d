/*
 * Import check that requires a contract template when a new, renew or change record is signed
 * electronically. It sets the inherited error message only in that failing case.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.SignWayEnum;

/**
 * 导入合同、协议时，若签订方式为电子签订，合同模板必录
 */
public class ImportContractInputValidator extends AbstractErrorMsgSignValidator {

  @Override
  protected String realValidate(DynamicObject dynamicObject) {
    // Cancel, stop and other business types are not checked, whatever their sign way.
    String businessType = dynamicObject.getString("businesstype");
    if (Arrays.asList(BusinessTypeEnum.NEW.getCombKey(),
                      BusinessTypeEnum.RENEW.getCombKey(),
                      BusinessTypeEnum.CHANGE.getCombKey()).contains(businessType)) {
      String signway = dynamicObject.getString("signway");
      if (HRStringUtils.equals(signway,SignWayEnum.ELECTRONIC.getCombKey())) {
        // Only a null template reference fails. Any selected template passes, whatever its state.
        DynamicObject contract = dynamicObject.getDynamicObject("contractemplate");
        if (contract == null) {
          errorMsg = ResManager.loadKDString("签订方式为电子签订时，合同模板为必填项。", "ImportContractInputValidator_0", "hr-hlcm-business");
        }
      }
    }
    // Returns the inherited field. This method writes it only when the template is missing and
    // never clears it.
    return errorMsg;
  }
}
