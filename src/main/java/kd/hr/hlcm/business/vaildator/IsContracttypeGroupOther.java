/*
 * Checks a signing document's entry rows against the additional-agreement rule by passing the
 * document to ContractSignApplyRepository.checkEntryIsOtherProtocol. The gate is the one the entry
 * validators use: new, renewal and change documents when issignother is set, cancellations when
 * issignprotocol is set.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;

public class IsContracttypeGroupOther extends AbstractErrorMsgSignValidator {

	@Override
	protected String realValidate(DynamicObject dynamicObject) {
		  //检查数据合理性
        // 获取签署单中的业务类型
		String businessType = dynamicObject.getString("businesstype");
		List<String> asList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
				BusinessTypeEnum.CHANGE.getCombKey());
        if (asList.contains(businessType)){
        	boolean issignother = dynamicObject.getBoolean("issignother");
        	 if (issignother) {
        		 // The repository receives the whole document, and the text it returns becomes the
        		 // result.
        		 errorMsg = ContractSignApplyRepository.getInstance().checkEntryIsOtherProtocol(dynamicObject);
        	 }
        }
		if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
			boolean issignprotocol = dynamicObject.getBoolean("issignprotocol");
			if(issignprotocol) {
				errorMsg = ContractSignApplyRepository.getInstance().checkEntryIsOtherProtocol(dynamicObject);
			}
		}
		// When neither gate applies, errorMsg is returned without being set here.
		return errorMsg;
	}
}
