/*
 * Hands the bill and all four preloaded structures to the repository's check for a pending
 * contract, and returns its message unchanged. Only the four-argument constructor exists, so the
 * context must be provided.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 人员是否已有待生效的劳动合同校验
 */
public class IsContractToBeValueValidator extends AbstractErrorMsgSignValidator {

    public IsContractToBeValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isContractToBeValueValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
