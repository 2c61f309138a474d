/*
 * Supplies the texts, checks, action and export layout for the multi-select complete-sign
 * operation of paper signing. validate screens each bill, and the confirm boxes ask once to
 * confirm that the sign status will become complete. doOperation passes ids to the sign service in
 * one batch, and the export methods pair service-built columns with two columns of their own. No
 * state is kept between calls.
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
import kd.hr.hlcm.common.enums.SignStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * @Description 完成签署模板（纸质签署的“完成签署”活动）
 */
@TemplateAnnotation(operateKey = "compsign")
public class CompleteSignTemplate implements MulSelectConfirmTemplate {

    @Override
    public String getName() {
        return ResManager.loadKDString("完成签署", "CompleteSignTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("完成签署数据", "CompleteSignTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要完成签署的单据。", "CompleteSignTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("完成签署成功。", "CompleteSignTemplate_4", "hr-hlcm-business");
    }

    /**
     * 预校验：单据处于“完成签署”活动且未完成签署、未终止、未归档；每张单据一条结果，通过为null
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Keyed by bill id, so a repeated id keeps the later bill's result, and a passing bill
        // maps to null.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject signBill : dynamicObjects) {
            String handleStatus = signBill.getString("handlestatus");
            String result = null;
            // The first failing check wins, in this order: terminated or archived, then not in the
            // paper complete-sign activity, then already complete.
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())
                || HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
                result = ResManager.loadKDString("检测到当前业务处理状态为已终止或已归档，不可完成签署。",
                    "CompleteSignTemplate_6", "hr-hlcm-business");
            } else if (signBill.getLong("activityins.activity.id") != SignTabEnum.P_COMP.getActivityId()) {
                result = ResManager.loadKDString("完成签署失败，只可对处于“完成签署”活动的单据完成签署。",
                    "CompleteSignTemplate_7", "hr-hlcm-business");
            } else if (HRStringUtils.equals(signBill.getString("signstatus"), SignStatusEnum.COMPLETE_SIGN.getCombKey())) {
                result = ResManager.loadKDString("检测到当前签署状态为已完成签署，不可再次完成签署。",
                    "CompleteSignTemplate_8", "hr-hlcm-business");
            }
            resultMap.put(signBill.getLong("id"), result);
        }
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Per-id results come straight from the sign service's batch complete call.
        return ISignManageService.getInstance().batchCompleteSign(ids);
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue,
        ConfirmCallBackListener confirmCallBackListener) {
        // %s is filled with the employee name getActivityEmpName finds for pkValue, and the text
        // does not depend on the list.
        formView.showConfirm(
            ResManager.loadKDString("操作成功后，将更新%s合同的签署状态为“已完成签署”，请确认。", "CompleteSignTemplate_5",
                "hr-hlcm-business", getActivityEmpName(formView, pkValue)),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(
            ResManager.loadKDString("操作成功后，将更新所选员工合同的签署状态为“已完成签署”，请确认。",
                "CompleteSignTemplate_3", "hr-hlcm-business"),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Takes the service columns for the form and appends eligibility columns, so the service's
        // list must accept add.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否可完成签署", "CompleteSignTemplate_9", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("不可完成签署原因", "CompleteSignTemplate_10", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // Same base columns; the appended titles report success and the failure reason instead of
        // eligibility.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否完成签署成功", "CompleteSignTemplate_11", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("完成签署失败原因", "CompleteSignTemplate_12", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues,
        Map<Object, String> preErrorInfoMap, String formId) {
        // Pre-check and result exports share one service method and differ only in the error map
        // passed.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues,
        Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
