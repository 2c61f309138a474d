/*
 * Runs the repository's isProtocolNewestValueValidate on the bill, using the application list,
 * contract list, personnel file and info map fixed when the validator was built.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 当前最新的用工协议记录是否有效校验
 */
public class IsProtocolNewestValueValidator extends AbstractErrorMsgSignValidator {

    public IsProtocolNewestValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    /**
     * The repository result becomes both the inherited errorMsg and the return value, and an empty
     * message counts as passing.
     */
    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isProtocolNewestValueValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
