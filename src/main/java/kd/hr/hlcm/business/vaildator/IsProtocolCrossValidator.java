/*
 * Validates the bill through the repository's isProtocolCrossValidate, supplying the application
 * and contract lists, personnel file and file info captured at construction.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 申请单日期是否与生效中/待生效的用工协议记录交叉校验
 */
public class IsProtocolCrossValidator extends AbstractErrorMsgSignValidator {

    public IsProtocolCrossValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    /**
     * The returned message is written to the inherited errorMsg before being returned, and an
     * empty message means no failure.
     */
    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isProtocolCrossValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
