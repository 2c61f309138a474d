/*
 * Builds the parameters of the modal dialog for the terminate-sign form. The tip, sign bill key,
 * activity id and list form id are passed as custom parameters, and the operation key is fixed.
 * One eager instance is shared. The method keeps no state, so each call returns a new parameter
 * object.
 */
package kd.hr.hlcm.business.utils;

import kd.bos.dataentity.resource.ResManager;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;

/**
 * 终止流程页面
 */
public class TerminateUtils {
    private static final TerminateUtils TERMINATE_UTILS = new TerminateUtils();

    private TerminateUtils() {
    }

    public static TerminateUtils getInstance() {
        return TERMINATE_UTILS;
    }

    /**
     * 终止流程弹窗: 填写终止原因后执行终止
     *
     * @param tip        提示信息
     * @param signBillPk 签署单主键
     * @param activityId 签署活动ID
     * @param listFormId 列表表单
     * @return 弹窗参数
     */
    public FormShowParameter returnOperationPage(String tip, Object signBillPk, long activityId, String listFormId) {
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.setFormId("hlcm_terminatesign");
        formShowParameter.setCaption(ResManager.loadKDString("终止流程", "TerminateUtils_0", "hr-hlcm-business"));
        formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
        formShowParameter.setCustomParam("tip", tip);
        formShowParameter.setCustomParam("signbillid", signBillPk);
        formShowParameter.setCustomParam("activityid", activityId);
        formShowParameter.setCustomParam("listformid", listFormId);
        // The operation key is constant, so this dialog always carries the terminate operation.
        formShowParameter.setCustomParam("operatekey", "terminate");
        return formShowParameter;
    }
}
