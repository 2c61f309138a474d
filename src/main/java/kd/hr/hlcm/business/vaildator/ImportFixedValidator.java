/*
 * Applies the period-type consistency rule to the header fields of a signing document instead of
 * its entry rows, for every business type except stop and cancel. The check yields an Optional
 * message, which realValidate turns into the empty string when absent before storing it in
 * errorMsg.
 */
package kd.hr.hlcm.business.vaildator;

import com.google.common.collect.Sets;

import java.math.BigDecimal;
import java.util.Date;
import java.util.Objects;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractPeriodTypeEnum;

public class ImportFixedValidator extends AbstractErrorMsgSignValidator {

	@Override
	protected String realValidate(DynamicObject dataEntity) {
		// Every call overwrites errorMsg, so a passing document leaves it empty rather than
		// holding an earlier message.
		errorMsg = validateImportFixedMustInput(dataEntity).orElse("");
		return errorMsg;
	}

	/**
	 * 导入时对合同期限类型的must错误提示
	 */
	private Optional<String> validateImportFixedMustInput(DynamicObject dynamicObject) {
		String businessType = dynamicObject.getString("businesstype");

		// Stop and cancel documents skip the period checks entirely and pass.
		if (Sets.newHashSet(BusinessTypeEnum.STOP.getCombKey(), BusinessTypeEnum.CANCEL.getCombKey())
				.contains(businessType)) {
			return Optional.empty();
		}
		DynamicObject periodTypeDy = dynamicObject.getDynamicObject("periodtype");
		Date endDate = dynamicObject.getDate("enddate");
		String periodUnit = dynamicObject.getString("periodunit");
		// A null period reads as zero, so a fixed-term header with no period fails, and a
		// non-fixed one without it passes.
		BigDecimal period = Optional.ofNullable(dynamicObject.getBigDecimal("period")).orElse(BigDecimal.ZERO);
		Object periodTypeId = periodTypeDy.getPkValue();
		if (Objects.equals(ContractPeriodTypeEnum.FIXED.getPkId(), periodTypeId)) {
			if (HRObjectUtils.isEmpty(endDate) || HRObjectUtils.isEmpty(periodUnit) || BigDecimal.ZERO.compareTo(period) == 0) {
				return Optional.ofNullable(
						ResManager.loadKDString("如果合同期限类型为“固定期限”，合同期限、合同期限单位、合同结束日期不能为空。", "ImportFixedValidator_1", "hr-hlcm-business", new Object[] {}));
			}
		}
		if (Objects.equals(ContractPeriodTypeEnum.NONFIXED.getPkId(), periodTypeId)) {
			if (!HRObjectUtils.isEmpty(endDate) || !HRObjectUtils.isEmpty(periodUnit) || BigDecimal.ZERO.compareTo(period) != 0) {
				return Optional.ofNullable(ResManager.loadKDString("合同期限类型为“无固定期限”，无需填写合同期限、合同期限单位、合同结束日期。", "ImportFixedValidator_2",
						"hr-hlcm-business", new Object[] {}));
			}
		}
		return Optional.empty();
	}
}
