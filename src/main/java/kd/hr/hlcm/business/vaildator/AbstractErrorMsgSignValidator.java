/*
 * Base for sign-bill checks. Subclasses implement realValidate, returning an empty value for a
 * pass or a message for a failure, and the subclasses shown also store that result in errorMsg.
 * Checks that need context about the person use the four-argument constructor. Others use the
 * no-argument one and leave those fields null. applyDesc builds the description of the application
 * from protocol type and business type.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 签订申请单校验器：返回空（null或""）为通过，否则为提示信息
 */
public abstract class AbstractErrorMsgSignValidator {

    /**
     * Holds the last result of realValidate. Each subclass shown overwrites it on every call.
     */
    protected String errorMsg;

    protected List<DynamicObject> applyObjects;

    protected List<DynamicObject> contractObjects;

    protected DynamicObject erManFile;

    protected Map<String, Object> erManFileInfo;

    protected AbstractErrorMsgSignValidator() {
    }

    /**
     * 同一人员预先查询的申请单、当前版本合同档案、人事业务档案及档案卡片信息
     */
    protected AbstractErrorMsgSignValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        this.applyObjects = applyObjects;
        this.contractObjects = contractObjects;
        this.erManFile = erManFile;
        this.erManFileInfo = erManFileInfo;
    }

    protected abstract String realValidate(DynamicObject signBill);

    /**
     * 申请描述：协议类型名称加业务类型名称，如“劳动合同续签”
     */
    protected static String applyDesc(DynamicObject signBill) {
        return ProtocolTypeEnum.loadKDStringByKey(signBill.getString("protocoltype"))
            .concat(BusinessTypeEnum.getValueByKey(signBill.getString("businesstype")));
    }
}
