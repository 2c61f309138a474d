/*
 * Supplies the texts, checks, action and export layout for the multi-select company-sign operation
 * of electronic signing. validate screens each bill, and the confirm boxes show one prompt
 * whatever the list. doOperation passes ids to the sign service in one batch, and the export
 * methods pair service-built columns with two columns of their own. No state is kept, and the sign
 * service is fetched on each call.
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
import kd.hr.hlcm.common.enums.EmpCompSignStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * @Description 公司签署模板（电子签署的“公司签署”活动，签署失败可重新发起）
 */
@TemplateAnnotation(operateKey = "companysign")
public class CompanySignTemplate implements MulSelectConfirmTemplate {

    @Override
    public String getName() {
        return ResManager.loadKDString("公司签署", "CompanySignTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("公司签署数据", "CompanySignTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择需要公司签署的单据。", "CompanySignTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        // The text only reports that signing was launched; the outcome is seen after a refresh.
        return ResManager.loadKDString("已发起公司签署，可刷新页面查看签署结果。", "CompanySignTemplate_4",
            "hr-hlcm-business");
    }

    /**
     * 预校验：单据处于“公司签署”活动且公司未签署成功、未终止、未归档；每张单据一条结果，通过为null
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Keyed by bill id, so a repeated id keeps the later bill's result, and a passing bill
        // maps to null.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        for (DynamicObject signBill : dynamicObjects) {
            String handleStatus = signBill.getString("handlestatus");
            String result = null;
            // The first failing check wins, in this order: terminated or archived, then wrong
            // activity, then company already signed.
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())
                || HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
                result = ResManager.loadKDString("检测到当前业务处理状态为已终止或已归档，不可发起公司签署。",
                    "CompanySignTemplate_6", "hr-hlcm-business");
            } else if (signBill.getLong("activityins.activity.id") != SignTabEnum.E_CSIGN.getActivityId()) {
                result = ResManager.loadKDString("公司签署失败，只可对处于“公司签署”活动的单据发起公司签署。",
                    "CompanySignTemplate_7", "hr-hlcm-business");
            } else if (HRStringUtils.equals(signBill.getString("compsignstatus"),
                EmpCompSignStatusEnum.SIGN_SUCCESSED.getValue())) {
                result = ResManager.loadKDString("检测到公司已签署成功，不可再次发起公司签署。",
                    "CompanySignTemplate_8", "hr-hlcm-business");
            }
            resultMap.put(signBill.getLong("id"), result);
        }
        return resultMap;
    }

    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Per-id results come straight from the sign service's batch call.
        return ISignManageService.getInstance().batchCompanySign(ids);
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue,
        ConfirmCallBackListener confirmCallBackListener) {
        // The same prompt is used for every list, with %s filled by the name getActivityEmpName
        // finds for pkValue.
        formView.showConfirm(ResManager.loadKDString(
                "将为%s的合同发起企业签署，发起成功后可刷新页面查看签署结果。若签署成功。活动状态将更新为“已签署”且无法撤销；若签署失败可重新发起签署。请务必仔细核对，确定继续吗？",
                "CompanySignTemplate_5", "hr-hlcm-business", getActivityEmpName(formView, pkValue)),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        formView.showConfirm(ResManager.loadKDString("将为所选员工的合同发起企业签署，发起成功后可刷新页面查看签署结果。"
                    + "若签署成功，活动状态将更新为“已签署”且无法撤销；若签署失败可重新发起。"
                    + "请务必仔细核对，确定继续吗？", "CompanySignTemplate_3", "hr-hlcm-business"),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Takes the service columns for the form and appends eligibility columns at the end, so
        // the service's list must accept add.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否可公司签署", "CompanySignTemplate_9", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("不可公司签署原因", "CompanySignTemplate_10", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // Same base columns; the appended titles describe whether launching succeeded and why not.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(new HRExportHeadObject("islegal",
            ResManager.loadKDString("是否发起公司签署成功", "CompanySignTemplate_11", "hr-hlcm-business")));
        headObjectList.add(new HRExportHeadObject("reason",
            ResManager.loadKDString("发起公司签署失败原因", "CompanySignTemplate_12", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues,
        Map<Object, String> preErrorInfoMap, String formId) {
        // Builds pre-check rows from preErrorInfoMap with the same service method the result
        // export uses with errorMap.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues,
        Map<Object, String> errorMap, String formId) {
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
