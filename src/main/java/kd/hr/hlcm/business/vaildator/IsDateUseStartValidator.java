/*
 * Passes the bill and all four preloaded structures to the repository's check against the
 * employment start date, and returns its message as is. Only the four-argument constructor is
 * declared, so the person's applications, contracts, employment file and file info must be
 * supplied.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 合同开始日期及分录合同开始日期应晚于或等于用工开始日期校验
 */
public class IsDateUseStartValidator extends AbstractErrorMsgSignValidator {

    public IsDateUseStartValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isCheckContractUseStartDate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
