/*
 * Passes the bill together with the constructor's lists, file and info map to the repository's
 * isProtocolInValueValidate, and returns the message it gives back.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.repository.ContractSignApplyRepository;

/**
 * 人员是否存在进行中的用工协议申请校验
 */
public class IsProtocolInValueValidator extends AbstractErrorMsgSignValidator {

    /**
     * The four context values are handed to the base class, and realValidate reads them back as
     * inherited fields.
     */
    public IsProtocolInValueValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = ContractSignApplyRepository.getInstance().isProtocolInValueValidate(signBill, applyObjects, contractObjects,
            erManFile, erManFileInfo);
        return errorMsg;
    }
}
