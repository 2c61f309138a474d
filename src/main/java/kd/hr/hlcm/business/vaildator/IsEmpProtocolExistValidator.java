/*
 * Validates a sign bill by passing it, with the application list, contract list, personnel file
 * and file info supplied at construction, to the repository's isEmpProtocolExistValidate.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 是否存在用工协议记录校验
 */
public class IsEmpProtocolExistValidator extends AbstractErrorMsgSignValidator {

    public IsEmpProtocolExistValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    /**
     * The repository's message is also kept in the inherited errorMsg field, and an empty message
     * means the bill passes.
     */
    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isEmpProtocolExistValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
