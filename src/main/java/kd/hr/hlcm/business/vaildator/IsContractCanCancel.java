/*
 * Rejects a bill when the person already has another cancel or stop application of the same
 * protocol type that is still to be submitted or is in process. The preloaded applyObjects are
 * scanned in memory. The first match supplies the business type and bill number for the message.
 * Without a match, the result is an empty string.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.common.enums.BusinessTypeEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;

/**
 * 同一人员是否已有进行中的解除/终止申请（同协议类型）校验
 */
public class IsContractCanCancel extends AbstractErrorMsgSignValidator {

    private static final List<String> CANCEL_TYPES =
        Arrays.asList(BusinessTypeEnum.CANCEL.getCombKey(), BusinessTypeEnum.STOP.getCombKey());

    /**
     * Only these two handle statuses count as in progress. An application in any other status
     * never blocks.
     */
    private static final List<String> IN_HANDLE_STATUS =
        Arrays.asList(HandleStatusEnum.TOSUBMIT.getCombKey(), HandleStatusEnum.PROCESSIN.getCombKey());

    public IsContractCanCancel(List<DynamicObject> applyObjects, List<DynamicObject> contractObjects,
        DynamicObject erManFile, Map<String, Object> erManFileInfo) {
        super(applyObjects, contractObjects, erManFile, erManFileInfo);
    }

    @Override
    protected String realValidate(DynamicObject signBill) {
        String protocolType = signBill.getString("protocoltype");
        // The id comparison, done on strings, leaves out the bill itself, so validating a saved
        // application again does not match its own record.
        errorMsg = applyObjects.stream()
            .filter(apply -> HRStringUtils.equals(protocolType, apply.getString("protocoltype"))
                && CANCEL_TYPES.contains(apply.getString("businesstype"))
                && IN_HANDLE_STATUS.contains(apply.getString("handlestatus"))
                && !HRStringUtils.equals(signBill.getString("id"), apply.getString("id")))
            .findFirst()
            .map(apply -> String.format(Locale.ROOT,
                ResManager.loadKDString("检测到%1$s已有进行中的%2$s申请，单据编号为“%3$s”，不可发起%4$s申请。",
                    "IsContractCanCancel_0", "hr-hlcm-business"),
                erManFile.getString("name"), BusinessTypeEnum.getValueByKey(apply.getString("businesstype")),
                apply.getString("billno"), applyDesc(signBill)))
            .orElse("");
        return errorMsg;
    }
}
