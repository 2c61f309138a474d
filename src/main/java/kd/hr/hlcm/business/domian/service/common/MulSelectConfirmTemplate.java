/*
 * Defines the contract for a confirm-style operation run on one or many selected records. An
 * implementation supplies localized names and messages. It pre-validates records into an
 * id-to-error map, runs the operation for a list of ids, shows OK/Cancel confirmation boxes, and
 * builds Excel headers and rows for the pre-validation and result exports. The default
 * invokeOperation runs a named operation and reduces the outcome to one error string, or null on
 * success. Two default helpers read an employee name from the database for list views, or from the
 * current model for other views.
 */
package kd.hr.hlcm.business.domian.service.common;

import java.util.List;
import java.util.Map;

import kd.bos.bill.IBillView;
import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.ConfirmCallBackListener;
import kd.bos.form.IFormView;
import kd.bos.list.IListView;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.repository.CommonRepository;

/**
 * 
 * @Description 多选数据确认操作模板
 */
public interface MulSelectConfirmTemplate {

    /**
     * Interface fields are implicitly public static final, so implementations such as
     * ArchiveTemplate log through this same logger.
     */
    Log LOGGER = LogFactory.getLog(MulSelectConfirmTemplate.class);

    /**
     * 模块（操作）名称
     * 
     * @return
     */
    String getName();

    /**
     * 文件名
     * 
     * @return
     */
    String getFileName();

    /**
     * 未选择数据提示
     * 
     * @return
     */
    String getEmptySelectMessage();

    /**
     * 单个操作成功提示信息
     * 
     * @return
     */
    String getSingleOkSuccessMessage();

    /**
     * 预校验
     * 
     * @param dynamicObjects
     * @return
     */
    Map<Long, String> validate(DynamicObject[] dynamicObjects);

    /**
     * 执行确认操作
     * 
     * @param ids
     * @return
     */
    Map<Long, String> doOperation(List<Long> ids);

    /**
     * 单选-确定弹框
     * 
     * @param formView
     * @param pkValue
     * @param confirmCallBackListener
     */
    void singleOkCancelBox(IFormView formView, Object pkValue,
        ConfirmCallBackListener confirmCallBackListener);

    /**
     * 多选-确定弹框
     * 
     * @param formView
     * @param confirmCallBackListener
     */
    void multiOkCancelBox(IFormView formView, ConfirmCallBackListener confirmCallBackListener);

    /**
     * 获取预校验excel表头
     * 
     * @param formId
     * @return
     */
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String formId);

    /**
     * 获取确认结果excel表头
     * 
     * @param formId
     * @return
     */
    List<HRExportHeadObject> getConfirmResultExcelHead(String formId);

    /**
     * 获取预校验导出数据
     * 
     * @param pkValues
     * @param preErrorInfoMap
     * @param formId
     * @return
     */
    List<Map<String, Object>> getMulSelectConfirmExportData(Object[] pkValues,
        Map<Object, String> preErrorInfoMap, String formId);

    /**
     * 获取确认结果导出数据
     * 
     * @param pkValues
     * @param errorMap
     * @param formId
     * @return
     */
    List<Map<String, Object>> getConfirmResultExportData(Object[] pkValues,
        Map<Object, String> errorMap, String formId);

    /**
     * 执行操作并返回错误信息
     * 
     * @param formView
     * @param operationKey
     * @param pkValues
     * @return
     */
    default String invokeOperation(IFormView formView, String operationKey, Object[] pkValues) {
        try {
            // Stays null when the view is neither a list nor a bill view. In that case it is only
            // logged, because the non-list branch below does not use it.
            String billFormId = null;
            if (formView instanceof IListView) {
                // A list view operates on the bill form behind the list, so the bill's form id is
                // needed rather than the list's own id.
                billFormId = ((IListView)formView).getBillFormId();
            } else if (formView instanceof IBillView) {
                billFormId = formView.getEntityId();
            } else {
                LOGGER.warn("billFormId is not instanceof IListView or IBillView");
            }
            LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{}", billFormId,
                operationKey, pkValues);
            // The calling application's id is passed to the operation as the "currbizappid" option
            // variable.
            String appId = formView.getFormShowParameter().getAppId();
            LOGGER.info("invoke operation appId|{}", appId);
            OperateOption operateOption = OperateOption.create();
            // 传入当前业务应用ID
            operateOption.setVariableValue("currbizappid", appId);
            OperationResult operationResult;
            // Only list views act on the given pkValues. Other views invoke the operation on the
            // record currently loaded in the view, and pkValues is only logged.
            if (formView instanceof IListView) {
                operationResult = OperationServiceHelper.executeOperate(operationKey, billFormId,
                    pkValues, operateOption);
            } else {
                operationResult = formView.invokeOperation(operationKey, operateOption);
            }
            // A null result is treated like success; null as the return value means no error.
            if (operationResult == null || operationResult.isSuccess()) {
                return null;
            }
            // Only the first error or validation message is returned. The overall message is used
            // when the list is empty.
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            if (validateErrors.size() > 0) {
                return validateErrors.get(0).getMessage();
            } else {
                return operationResult.getMessage();
            }
        } catch (Exception e) {
            // Any exception is logged and turned into its message instead of being thrown to the
            // caller.
            LOGGER.error("invoke operation error", e);
            return e.getMessage();
        }
    }

    /**
     * In a list view, pkValue must be a Long id of an hlcm_activity record. The name is read
     * through its signapply reference. In other views pkValue is ignored and empname comes from
     * the loaded data entity.
     */
    default String getActivityEmpName(IFormView formView, Object pkValue) {
        String empName;
        if (formView instanceof IListView) {
            DynamicObject activity = CommonRepository.queryById("hlcm_activity",
                "signapply", (Long)pkValue);
            empName =
                activity.getDynamicObject("signapply").getString("empname");
        } else {
            empName = formView.getModel().getDataEntity().getString("empname");
        }
        return empName;
    }

    /**
     * Like getActivityEmpName, but a list view's pkValue is an hlcm_contractapplybase id whose own
     * empname field is read.
     */
    default String getEmpName(IFormView formView, Object pkValue) {
        String empName;
        if (formView instanceof IListView) {
            DynamicObject dynamicObject = CommonRepository
                .queryById("hlcm_contractapplybase", "empname", (Long)pkValue);
            empName = dynamicObject.getString("empname");
        } else {
            empName = formView.getModel().getDataEntity().getString("empname");
        }
        return empName;
    }

    /**
     * 预校验、确认结果是否显示说明字段
     * 
     * @return
     */
    default Boolean isShowComment() {
        // Returns false by default; implementations override this to return true when the exports
        // should show the comment field.
        return Boolean.FALSE;
    }

}
