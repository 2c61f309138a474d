/*
 * Fails a sign bill when the person's preloaded contract records hold a labor contract under the
 * same post type whose initialization status is set and is not 2. initingNumber does the filtering
 * and returns the number of the first such record. realValidate wraps that number into a message
 * naming the person, the number and the application description. With no such record, it returns
 * an empty string.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.ProtocolTypeEnum;

/**
 * 是否存在未审核（初始化未完成）的劳动合同档案校验
 */
public class HasInitingContractValidator extends AbstractErrorMsgSignValidator {

    public HasInitingContractValidator(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        errorMsg = initingNumber(ProtocolTypeEnum.CON.getCombKey()).map(number -> String.format(Locale.ROOT,
            ResManager.loadKDString("检测到%1$s存在未审核的劳动合同档案，合同编号为“%2$s”，不可发起%3$s申请。",
                "HasInitingContractValidator_0", "hr-hlcm-business"),
            erManFile.getString("name"), number, applyDesc(signBill))).orElse("");
        return errorMsg;
    }

    /**
     * 同一岗位类型下当前版本、初始化状态非空且不为“2”（已生效）的记录编号
     */
    protected Optional<String> initingNumber(String protocolType) {
        // Post type ids are compared as strings, so the map value and the contract's postype.id
        // must print the same way to match.
        String posTypeId = String.valueOf(erManFileInfo.get("postype_id"));
        return contractObjects.stream()
            .filter(contract -> HRStringUtils.equals(protocolType, contract.getString("protocoltype"))
                && HRStringUtils.equals(posTypeId, contract.getString("postype.id"))
                && HRStringUtils.isNotEmpty(contract.getString("initstatus"))
                && !HRStringUtils.equals("2", contract.getString("initstatus")))
            .map(contract -> contract.getString("number")).findFirst();
    }
}
