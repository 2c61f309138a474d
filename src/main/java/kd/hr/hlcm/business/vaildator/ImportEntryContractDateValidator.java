/*
 * Checks the date order on each entry row of a signing document, but only when that document also
 * signs an additional agreement. New, renewal and change documents need issignother set, and
 * cancellations need issignprotocol set. The row check's message is stored in the inherited
 * errorMsg field and returned.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRDateTimeUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;

public class ImportEntryContractDateValidator extends AbstractErrorMsgSignValidator {

	@Override
	protected String realValidate(DynamicObject dynamicObject) {
		// 如果是初始则进行数据合理性校验
		// 如果是续签合同则进行数据合理性校验
		String businessType = dynamicObject.getString("businesstype");
		// These are the keys of the three business types that share the issignother gate;
		// cancellation is tested separately because it reads a different flag.
		List<String> asList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
				BusinessTypeEnum.CHANGE.getCombKey());
		if (asList.contains(businessType)) {
			boolean issignother = dynamicObject.getBoolean("issignother");
			if (issignother) {
				errorMsg = importEntryContractDateValidator(dynamicObject);
			}
		}
		if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
			boolean issignprotocol = dynamicObject.getBoolean("issignprotocol");
			if(issignprotocol) {
				errorMsg = importEntryContractDateValidator(dynamicObject);
			}
		}
		return errorMsg;
	}

	/**
	 * 分录行 “合同开始日期”应早于等于“合同结束日期”
	 */
	private String importEntryContractDateValidator(DynamicObject dynamicObject) {
		DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entryentity");
		for (DynamicObject entry : entryCol) {
			Date startDate = entry.getDate("entrystartdate");
			Date endDate = entry.getDate("entryenddate");
			// A row with either date missing is skipped, not failed. The first row for which
			// dayAfter(start, end) holds ends the scan with the message, so later rows are not
			// checked.
			if (startDate != null && endDate != null && HRDateTimeUtils.dayAfter(startDate, endDate)) {
				return ResManager.loadKDString("分录行中 “合同开始日期”应早于等于“合同结束日期”。",
						"ImportEntryContractDateValidator_0", "hr-hlcm-business", new Object[0]);
			}
		}

		// Reached when the entry collection is empty or every row passes.
		return "";
	}

}
