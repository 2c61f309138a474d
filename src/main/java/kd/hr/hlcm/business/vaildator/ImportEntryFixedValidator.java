/*
 * Checks that each entry row's period fields agree with its period type, under the same gate as
 * the entry date check: new, renewal and change documents when issignother is set, cancellations
 * when issignprotocol is set. A fixed-term row must carry an end date, a period unit and a nonzero
 * period. A non-fixed row must carry none of them. The first failing row's message is stored in
 * errorMsg and returned.
 */
package kd.hr.hlcm.business.vaildator;

import java.math.BigDecimal;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;

public class ImportEntryFixedValidator extends AbstractErrorMsgSignValidator {

	@Override
	protected String realValidate(DynamicObject dynamicObject) {
		// 如果是初始则进行数据合理性校验
		// 如果是续签合同则进行数据合理性校验
		String businessType = dynamicObject.getString("businesstype");
		List<String> asList = Arrays.asList(BusinessTypeEnum.NEW.getCombKey(), BusinessTypeEnum.RENEW.getCombKey(),
				BusinessTypeEnum.CHANGE.getCombKey());
		if (asList.contains(businessType)) {
			boolean issignother = dynamicObject.getBoolean("issignother");
			if (issignother) {
				errorMsg = validateImportFixedMustInput(dynamicObject);
			}
		}
		if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(), businessType)) {
			boolean issignprotocol = dynamicObject.getBoolean("issignprotocol");
			if(issignprotocol) {
				errorMsg = validateImportFixedMustInput(dynamicObject);
			}
		}
		return errorMsg;
	}



	/**
	 * 分录导入时对合同期限类型的must错误提示
	 */
	private String validateImportFixedMustInput(DynamicObject dynamicObject) {
		DynamicObjectCollection entryCol = dynamicObject.getDynamicObjectCollection("entryentity");

		for (DynamicObject entry : entryCol) {
			DynamicObject periodTypeDy = entry.getDynamicObject("entryperiodtype");
			Date endDate = entry.getDate("entryenddate");
			String periodUnit = entry.getString("entryperiodunit");
			// A missing period becomes zero, so an absent value and an explicit 0 both fail the
			// fixed-term test. compareTo ignores scale, so 0.00 also counts as zero.
			BigDecimal period = Optional.ofNullable(entry.getBigDecimal("entryperiod"))
					.orElse(BigDecimal.ZERO);
			// A row whose entryperiodtype is blank has no period type to check, like rows of any
			// other period type below.
			Object periodTypeId = periodTypeDy == null ? null : periodTypeDy.getPkValue();
			if (Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
				// Example: a fixed-term row with end date and unit set but period 0 fails here;
				// the same row with period 12 passes.
				if (HRObjectUtils.isEmpty(endDate) || HRObjectUtils.isEmpty(periodUnit)
						|| BigDecimal.ZERO.compareTo(period) == 0) {
					return ResManager.loadKDString(
							"分录行中如果合同期限类型为“固定期限”，合同期限、合同期限单位、合同结束日期不能为空。",
							"ImportEntryFixedValidator_0", "hr-hlcm-business", new Object[] {});
				}
			}
			if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)) {
				// Any one filled field is enough to fail. A non-fixed row with only a period unit
				// set, and period zero, still returns this message.
				if (!HRObjectUtils.isEmpty(endDate) || !HRObjectUtils.isEmpty(periodUnit)
						|| BigDecimal.ZERO.compareTo(period) != 0) {
					return ResManager.loadKDString(
							"分录行中合同期限类型为“无固定期限”，无需填写合同期限、合同期限单位、合同结束日期。",
							"ImportEntryFixedValidator_1", "hr-hlcm-business", new Object[] {});
				}
			}
		}
		// Reached when the collection is empty or no row fails.
		return "";
	}

	


}
