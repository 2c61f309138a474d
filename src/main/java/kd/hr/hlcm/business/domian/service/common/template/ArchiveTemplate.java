/*
 * Implements the multi-select confirm template for the "archive" operation on contract sign bills.
 * validate checks each bill's sign status, bill status and handle status in that order, and
 * records the first failing message per id. doOperation reloads the bills by id and hands each one
 * to ISignManageService.confirmArchiveHandler, keeping only non-empty results. The export headers
 * come from the sign manage service with two extra columns appended. Both exports use the same
 * service row builder, fed with either the pre-validation errors or the operation errors.
 */
package kd.hr.hlcm.business.domian.service.common.template;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.form.MessageBoxOptions;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.service.common.TemplateAnnotation;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.common.enums.BillStatusEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.SignStatusEnum;

/**
 * 
 * @Description 确认归档模板
 */
@TemplateAnnotation(operateKey = "archive")
public class ArchiveTemplate implements MulSelectConfirmTemplate {

    /**
     * 单据状态集合
     */
    protected static final Set<String> BILL_STATUS_SET =
        Sets.newHashSet(BillStatusEnum.STATUS_APPROVED.getCode(), BillStatusEnum.STATUS_PASS.getCode());

    @Override
    public String getName() {
        return ResManager.loadKDString("确认归档", "ArchiveTemplate_0", "hr-hlcm-business");
    }

    @Override
    public String getFileName() {
        return ResManager.loadKDString("确认归档数据", "ArchiveTemplate_1", "hr-hlcm-business");
    }

    @Override
    public String getEmptySelectMessage() {
        return ResManager.loadKDString("请先选择确认归档的单据。", "ArchiveTemplate_2", "hr-hlcm-business");
    }

    @Override
    public String getSingleOkSuccessMessage() {
        return ResManager.loadKDString("确认归档成功。", "ArchiveTemplate_3", "hr-hlcm-business");
    }

    /**
     * 预校验
     *
     * @param dynamicObjects
     * @return
     */
    @Override
    public Map<Long, String> validate(DynamicObject[] dynamicObjects) {
        // Every input bill gets an entry, and passing bills map to null. So a present key with a
        // null value means archivable, and a duplicate id keeps the later bill's result.
        Map<Long, String> resultMap = new HashMap<>(dynamicObjects.length);
        Arrays.stream(dynamicObjects).forEach(signBill -> {
            String signStatus = signBill.getString("signstatus");
            String billStatus = signBill.getString("billstatus");
            String handleStatus = signBill.getString("handlestatus");
            String result = null;
            // The checks run in a fixed order and only the first failure is reported. For example,
            // a bill that is not fully signed gets ArchiveTemplate_4 even if its bill status is
            // also invalid.
            if (!HRStringUtils.equals(signStatus, SignStatusEnum.COMPLETE_SIGN.getCombKey())) {
                result = ResManager.loadKDString("归档失败，只可对签署状态为“已完成签署”的数据进行归档。",
                    "ArchiveTemplate_4", "hr-hlcm-business");
            } else if (!BILL_STATUS_SET.contains(billStatus)) {
                result = ResManager.loadKDString(
                    "归档失败，只可对单据状态为“审批中”或“审批通过且待生效”的单据进行归档。", "ArchiveTemplate_5",
                    "hr-hlcm-business");
            } else if (HRStringUtils.equals(handleStatus, HandleStatusEnum.ARCHIVE.getCombKey())) {
                result = ResManager.loadKDString("检测到当前业务处理状态为已归档，不可再次归档。",
                    "ArchiveTemplate_6", "hr-hlcm-business");
            } else {
                // The passing branch only logs the statuses and leaves result null.
                LOGGER.info("signStatus|{},billStatus|{},handleStatus|{}", signStatus,
                    billStatus, handleStatus);
            }
            resultMap.put(signBill.getLong("id"), result);
        });
        return resultMap;
    }

    /**
     * 执行操作
     *
     * @param ids
     * @return
     */
    @Override
    public Map<Long, String> doOperation(List<Long> ids) {
        // Unlike validate, only failures are stored, so an absent id means the handler returned an
        // empty result. Ids with no bill returned by the query get no entry.
        Map<Long, String> resultMap = Maps.newHashMapWithExpectedSize(ids.size());
        DynamicObject[] signBills = CommonRepository.queryByIds("hlcm_contractapplybase", null, ids);
        for (DynamicObject signBill : signBills) {
            String result = ISignManageService.getInstance().confirmArchiveHandler(signBill);
            if (HRStringUtils.isNotEmpty(result)) {
                resultMap.put(signBill.getLong("id"), result);
            }
        }
        return resultMap;
    }

    @Override
    public void singleOkCancelBox(IFormView formView, Object pkValue,
        ConfirmCallBackListener confirmCallBackListener) {
        // The employee name fills %s. In a list view pkValue is looked up as an hlcm_activity id;
        // in a bill view it comes from the loaded record.
        formView.showConfirm(
            ResManager.loadKDString("确认归档后，%s签署的合同将自动归档，确定继续吗？", "ArchiveTemplate_7", "hr-hlcm-business", getActivityEmpName(formView, pkValue)),
            MessageBoxOptions.OKCancel, confirmCallBackListener);

    }

    @Override
    public void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener) {
        // Used for a multi-row selection, where no single employee name is inserted.
        formView.showConfirm(
            ResManager.loadKDString("确认归档后，所选员工签署的合同将自动归档，确定继续吗？", "ArchiveTemplate_8", "hr-hlcm-business"),
            MessageBoxOptions.OKCancel, confirmCallBackListener);
    }

    @Override
    public List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId) {
        // Appends to the list returned by the service, so that list must be mutable. The islegal
        // and reason columns always end up last, in that order.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList.add(
            new HRExportHeadObject("islegal", ResManager.loadKDString("是否可归档", "ArchiveTemplate_9", "hr-hlcm-business")));
        headObjectList.add(
            new HRExportHeadObject("reason", ResManager.loadKDString("不可归档原因", "ArchiveTemplate_10", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<HRExportHeadObject> getConfirmResultExcelHead(String formId) {
        // Uses the same column keys as the pre-validation head, but with result-oriented labels.
        List<HRExportHeadObject> headObjectList =
            ISignManageService.getInstance().getMulSelectConfirmExcelHead(formId);
        headObjectList
            .add(new HRExportHeadObject("islegal", ResManager.loadKDString("是否归档成功", "ArchiveTemplate_11", "hr-hlcm-business")));
        headObjectList
            .add(new HRExportHeadObject("reason", ResManager.loadKDString("归档失败原因", "ArchiveTemplate_12", "hr-hlcm-business")));
        return headObjectList;
    }

    @Override
    public List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues,
        Map<Object, String> preErrorInfoMap, String formId) {
        // formId is not used; rows are built from the pks and the pre-validation error map.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues,
            preErrorInfoMap);
    }

    @Override
    public List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues,
        Map<Object, String> errorMap, String formId) {
        // Reuses the pre-validation row builder, this time fed with the errors returned by the
        // operation.
        return ISignManageService.getInstance().activityPreValidateExportData(pkValues, errorMap);
    }
}
