/*
 * Applies the inherited initialization check to employment protocol records instead of labor
 * contracts. The post type and status filter are the same. Only the protocol type passed to
 * initingNumber and the message key differ from the parent, so a change to initingNumber affects
 * both checks.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 是否存在处理中（初始化未完成）的用工协议记录校验
 */
public class HasInitingEmpProtocolValidator extends HasInitingContractValidator {

    public HasInitingEmpProtocolValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = initingNumber(ProtocolTypeEnum.YG.getCombKey()).map(number -> String.format(Locale.ROOT,
            ResManager.loadKDString("检测到%1$s存在处理中的用工协议记录，合同编号为“%2$s”，不可发起%3$s申请。",
                "HasInitingEmpProtocolValidator_0", "hr-hlcm-business"),
            erManFile.getString("name"), number, applyDesc(signBill))).orElse("");
        return errorMsg;
    }
}
