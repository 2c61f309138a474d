/*
 * Compares the document's startdate with the start date held in the employee's file, passing both
 * to the repository check whose message becomes the result. The file data comes from the
 * constructor map when one was given; otherwise it is loaded on each call from the ermanfile id.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Date;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;
import kd.hr.hlcm.business.utils.ContractSignUtils;

/**
 * 适用开始时间，判断是否晚于劳动合同的开始时间
 *
 */
public class IsEmpContractUseStartValidator extends AbstractErrorMsgSignValidator {
	private static final Log LOGGER = LogFactory.getLog(IsEmpContractUseStartValidator.class);

	/**
	 * With this map set, realValidate reads startdate from it and does no lookup.
	 */
	public IsEmpContractUseStartValidator(Map<String, Object> erManFileInfo) {
		this.erManFileInfo = erManFileInfo;
	}
	
	public IsEmpContractUseStartValidator() {
		
	}

	@Override
	protected String realValidate(DynamicObject dynamicObject) {
		Date useStartDate;
		if (erManFileInfo == null) {
			long erManFileId = dynamicObject.getDynamicObject("ermanfile").getLong("id");
			Map<String, Object> personInfo = ContractSignUtils.getPersonInfoByErManFile(erManFileId);
			useStartDate = (Date) personInfo.get("startdate");
		} else {
			useStartDate = (Date) erManFileInfo.get("startdate");
		}
		// With no start date in the file there is nothing to compare against, so the document
		// passes.
		if (HRObjectUtils.isEmpty(useStartDate)) {
			return "";
		}
		// 适用开始时间
		Date startDate = dynamicObject.getDate("startdate");
		LOGGER.info("IsEmpContractUseStartValidator#realValidate useStartDate:{},startDate:{}", useStartDate, startDate);
		errorMsg = ContractSignApplyRepository.getInstance().checkEmpContractUseStartDate(startDate, useStartDate);
		return errorMsg;
	}

}
