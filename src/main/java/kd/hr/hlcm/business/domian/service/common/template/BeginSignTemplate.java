/*
 * Supplies the texts, checks, action and export layout for the multi-select begin-sign operation.
 * validate screens bills one by one, and the confirm boxes word their prompt by list. doOperation
 * hands ids to the sign service in one batch, and the export methods pair service-built columns
 * with two columns of their own. The sign service is fetched through
 * ISignManageService.getInstance on each call, and the template keeps no state.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * @Description 开始签署模板（开始签署列表为发起签署，其他列表为发送签署通知）
 */
@TemplateAnnotation(operateKey = "beginsign")
public class BeginSignTemplate implements MulSelectConfirmTemplate {

    @Override
    public String getName() {
        return ResManager.loadKDString("开始签署", "BeginSignTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("开始签署数据", "BeginSignTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要开始签署的单据。", "BeginSignTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("开始签署成功。", "BeginSignTemplate_4", "hr-hlcm-business");
    }

    /**
     * 预校验：单据未终止、未归档，且签署进展允许开始签署；每张单据一条结果，通过为null
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        ISignManageService signManageService = ISignManageService.getInstance();
        // Sized to the input and keyed by bill id, so a repeated id keeps only the later bill's
        // result.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject signBill : dynamicObjects) {
            String handleStatus = signBill.getString("handlestatus");
            String result = null;
            // Checks run in order and the first failure sets the message, so a terminated or
            // archived bill never reaches the progress check. Example: handlestatus equal to the
            // ARCHIVE key gives the terminated-or-archived message even when its progress would
            // allow signing.
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())
                || HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
                result = ResManager.loadKDString("检测到当前业务处理状态为已终止或已归档，不可开始签署。",
                    "BeginSignTemplate_7", "hr-hlcm-business");
            } else if (!signManageService.isAbleBeginSign(signManageService.getActivityStatusEnum(signBill))) {
                result = ResManager.loadKDString("开始签署失败，当前签署进展不允许开始签署。",
                    "BeginSignTemplate_8", "hr-hlcm-business");
            }
            // Passing bills are stored with a null message, so every input bill has an entry.
            resultMap.put(signBill.getLong("id"), result);
        }
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Returns the sign service's per-id result map unchanged.
        return ISignManageService.getInstance().batchBeginSign(ids);
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue,
        ConfirmCallBackListener confirmCallBackListener) {
        String empName = getActivityEmpName(formView, pkValue);
        // The paper begin-sign list launches signing and every other list sends a sign notice, so
        // the prompt differs. The employee name from getActivityEmpName replaces %s.
        formView.showConfirm(isBeginList(formView)
                ? ResManager.loadKDString("将为%s发起签署，请确认？", "BeginSignTemplate_6", "hr-hlcm-business", empName)
                : ResManager.loadKDString("将为%s发送签署通知消息，是否确认发送？", "BeginSignTemplate_5",
                    "hr-hlcm-business", empName),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(isBeginList(formView)
                ? ResManager.loadKDString("将为所选员工发起签署，请确认？", "BeginSignTemplate_9", "hr-hlcm-business")
                : ResManager.loadKDString("将为所选员工发送签署通知消息，确认全部发送？", "BeginSignTemplate_3",
                    "hr-hlcm-business"),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Columns come from the sign service for the form and the two below are appended, so the
        // returned list must accept add.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否可开始签署", "BeginSignTemplate_10", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("不可开始签署原因", "BeginSignTemplate_11", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // Same columns as the pre-check head; only the islegal and reason titles describe the
        // outcome instead of eligibility.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否开始签署成功", "BeginSignTemplate_12", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("开始签署失败原因", "BeginSignTemplate_13", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues,
        Map<Object, String> preErrorInfoMap, String formId) {
        // Both exports build rows through the same service method and differ only in the error map
        // passed: pre-check errors here, operation errors in the result export.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues,
        Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }

    /**
     * 纸质开始签署列表为发起签署，其他列表为发送签署通知
     */
    private boolean isBeginList(IFormView formView) {
        // Compares the current view's form id with the paper begin-sign tab's list form id.
        return HRStringUtils.equals(formView.getFormShowParameter().getFormId(), SignTabEnum.P_BEGIN.getListFormId());
    }
}
