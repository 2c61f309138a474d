/*
 * Forwards the bill and the preloaded applications, contracts, employment file and file info to
 * the repository's check on the newest contract, returning its message as is. It can only be built
 * with that context.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 当前最新的劳动合同档案是否有效校验
 */
public class IsContractNewestValueValidator extends AbstractErrorMsgSignValidator {

    public IsContractNewestValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isContractNewestValueValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
