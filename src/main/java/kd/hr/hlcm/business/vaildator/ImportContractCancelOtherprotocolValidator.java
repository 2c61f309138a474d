/*
 * Import check for cancel rows that walks the record's otherprotocol multi-select entries. An
 * entry is accepted only if it belongs to the same person, is an FS protocol, is in effect or
 * pending, and is the current version. Every other entry adds one "no permission" message naming
 * the person and the protocol type. Other business types always pass.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ContractStatusEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * @Description  人员信息中，该人员已有其他类型协议, 再导入取消合同时，系统提示：‘您无权操作员工【单位姓名】的合同类型为【离职返聘】的合同或协议’；
 * 例：返聘人员A，没有合同，返聘类型的协议，导入取消合同操作，导入失败，提示 您无权操作员工【A】的合同类型为【离职返聘】的合同或协议
 */
public class ImportContractCancelOtherprotocolValidator extends AbstractErrorMsgSignValidator {

    /**
     * Runs for every imported contract record, but any business type other than CANCEL skips
     * straight to clearing the message.
     */
    @Override
    protected String realValidate(DynamicObject dynamicObject) {
        String businessType = dynamicObject.getString("businesstype");
        StringBuilder errmsg = new StringBuilder();
        if (HRStringUtils.equals(BusinessTypeEnum.CANCEL.getCombKey(),businessType)) {
            DynamicObjectCollection otherprotocolCol = dynamicObject.getDynamicObjectCollection("otherprotocol");
            // A null or empty otherprotocol collection leaves the builder empty, so the record
            // passes.
            if (otherprotocolCol != null && otherprotocolCol.size()>0) {
                for (DynamicObject protocol : otherprotocolCol) {
                    DynamicObject  protocolDyn = (DynamicObject)protocol.get("fbasedataid");
                    // Person ids are compared as primitive longs. All four conditions must hold
                    // for the entry to be skipped without a message.
                    if (dynamicObject.getLong("person.id") == protocolDyn.getLong("person.id")
                            && HRStringUtils.equals(protocolDyn.getString("protocoltype"),ProtocolTypeEnum.FS.getCombKey())
                            && Arrays.asList(ContractStatusEnum.STATUS_IN_EFFECT.getCode(),ContractStatusEnum.STATUS_PENDING.getCode())
                            .contains(protocolDyn.getString("contractstatus"))
                            && protocolDyn.getBoolean("iscurrentversion")) {
                        continue;
                    }
                    else {
                        // Messages for several failing entries are appended back to back with no
                        // separator between them. The protocol type shown is the enum description
                        // looked up from the entry's protocoltype key.
                        errmsg.append(ResManager.loadKDString("您无权操作员工【%1$s】的合同类型为【%2$s】的合同或协议。", "ImportContractCancelOtherprotocolValidator_0",
                                "hr-hlcm-business", protocolDyn.getString("person.name"),ProtocolTypeEnum.getValueByKey(protocolDyn.getString("protocoltype")).getDesc()));
                    }
                }
            }
        }
        // The inherited errorMsg field is overwritten on every call, so text from an earlier
        // record on the same instance does not carry over.
        errorMsg = errmsg.toString();
        return errorMsg;
    }
}
