/*
 * Forwards the bill and all four preloaded structures to the repository's check that a contract
 * exists, and returns its message as is. Only the four-argument constructor is declared, so the
 * person's context must be supplied.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 是否存在劳动合同档案校验
 */
public class IsContractExistValidator extends AbstractErrorMsgSignValidator {

    public IsContractExistValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isContractExistValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
