package kd.hr.hlcm.business.domian.service.signmgt;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.form.IFormView;
import kd.hr.hbp.business.servicehelper.HRExportHeadObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.hr.hlcm.common.enums.ActivityProcessStatusEnum;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;

/**
 * Contract for the signing-bill workflow: starting, confirming, company and employee signing,
 * archiving, cancelling and abandoning bills, plus keyword replacement that generates contract
 * files. Batch operations take bill ids and return a map keyed by Long id. Single-bill operations
 * take the bill as a DynamicObject. The MulTaskMode variants take an extra taskId string, and
 * isMultiTask reports per bill whether it is in task mode. ButtonVisibleServiceImpl decides
 * whether the begin-sign button shows by calling getActivityStatusEnum and then isAbleBeginSign,
 * so changing either one changes the buttons returned to the share center.
 */
public interface ISignManageService {

    /**
     * Callers should obtain the implementation through this accessor rather than naming an
     * implementation class, so the choice of implementation stays inside ServiceFactory.
     */
    static ISignManageService getInstance () {
        return ServiceFactory.getService(ISignManageService.class);
    }

    /**
     * 查询单据基础导出EXCEL表头字段集合
     *
     * @param listFormId 列表formid
     * @return
     */
    List<HRExportHeadObject> getSignBillBaseExcelHead(String listFormId);

    /**
     * 获取多选确认弹窗导出字段
     *
     * @param listFormId
     * @return
     */
    List<HRExportHeadObject> getMulSelectConfirmExcelHead(String listFormId);

    /**
     * 申请单校验信息导出
     *
     * @param applybillIds
     * @param map
     * @param formId
     * @return
     */
    List<Map<String, Object>> applyBillPreValidateExportData(Object[] applybillIds, Map<Object, String> map, String formId);

    /**
     * 签署活动单校验信息导出
     *
     * @param activityIds
     * @param map
     * @return
     */

    List<Map<String, Object>> activityPreValidateExportData(Object[] activityIds, Map<Object, String> map);

    /**
     * 批量开始签署
     *
     * @param ids
     * @return
     */
    Map<Long, String> batchBeginSign(List<Long> ids);

    /**
     * 批量确认信息完整
     *
     * @param ids
     * @return
     */
    Map<Long, String> batchCompleteSign(List<Long> ids);


    /**
     * 批量确认是否归档
     *
     * @param ids
     * @return
     */
    Map<Long, String> batchConfirmArchive(List<Long> ids);


    /**
     * 批量公司法人签署
     *
     * @param ids
     * @return
     */
    Map<Long, String> batchCompanySign(List<Long> ids);


    /**
     * 作废
     *
     * @param signBill 签署单DO
     */
    void cancel(DynamicObject signBill);


    /**
     * 公司签署通知
     *
     * @param contractNo 合同编号
     * @return
     */
    String companySignNotify(String contractNo);


    /**
     * 多任务节点流程公司签署通知处理
     *
     * @param signBill 签署单DO
     * @param taskId   多任务场景任务taskid
     * @return
     */
    String companySignNotifyMulTaskMode(DynamicObject signBill, String taskId);


    /**
     * 加载登录用户当前签署单
     *
     * @param id
     * @return
     */
    DynamicObject loadCurUserSignBill(String id);

    /**
     * 人员信息确认（消息中心待办事项-发起合同-信息属实处理）
     *
     * @param id       消息中心传递参数
     * @param signBill 签署单DO
     */
    void empInfoConfirm(String id, DynamicObject signBill);

    /**
     * 员工完成签署(员工签署信息确认完成，更新状态 为 员工信息确认过)
     *
     * @param signBill 签署单DO
     */
    void empSignComplete(DynamicObject signBill);


    /**
     * 多任务节点流程员工完成签署
     *
     * @param signBill 签署单DO
     * @param taskId   多任务场景任务taskid
     */
    void empSignCompleteMulTaskMode(DynamicObject signBill, String taskId);


    /**
     * 查看合同，更新电子合同的查看状态
     *
     * @param view
     */
    void viewContract(IFormView view);


    /**
     * 判断是否允许开始签署
     *
     * @param activityStatusEnum
     * @return
     */
    boolean isAbleBeginSign(ActivityStatusEnum activityStatusEnum);

    /**
     * 根据签署单批量获取签署进展
     *
     * @param signBillDys
     * @return
     */
    Map<Long, ActivityStatusEnum> getActivityStatusEnumMap(DynamicObject[] signBillDys);


    /**
     * 根据签署单获取签署进展
     *
     * @param signBill
     * @return
     */
    ActivityStatusEnum getActivityStatusEnum(DynamicObject signBill);


    /**
     * 根据签署单批量获取员工签署状态
     *
     * @param activities
     * @return
     */
    Map<Long, ActivityProcessStatusEnum> getActivityProcessStatusEnumMap(DynamicObject[] activities);

    /**
     * 根据签署单获取员工签署状态
     *
     * @param activity
     * @return
     */
    ActivityProcessStatusEnum getActivityProcessStatusEnum(DynamicObject activity);


    /**
     * 开始签署基础逻辑处理，一步到位，不需要手动点完整按钮
     *
     * @param signBill
     * @param activityDy 签署单-员工信息活动单
     * @return
     */
    String beginSignHandler(DynamicObject signBill, DynamicObject activityDy);


    /**
     * 员工签署
     *
     * @param view
     * @param signBill
     * @param empTemplate
     */
    void empSign(IFormView view, DynamicObject signBill, DynamicObject empTemplate);

    /**
     * 员工批量签署
     *
     * @param view
     * @param signBill
     */
    void empBatchSign(IFormView view, DynamicObject signBill);


    /**
     * 公司签署
     *
     * @param signBill
     * @return
     */
    String companySignHandler(DynamicObject signBill);


    /**
     * 完成签署基础逻辑处理
     *
     * @param signBill
     * @return
     */
    String completeSignHandler(DynamicObject signBill, DynamicObject activityDy);


    /**
     * 签署失败签署单处理逻辑
     *
     * @param signBill
     */
    void signFailNotifyHandler(DynamicObject signBill);


    /**
     * 签署失败签署单处理逻辑 (多任务场景)
     *
     * @param signBill
     * @param taskId
     * @param businessType
     */
    void signFailNotifyHandlerMulTaskMode(DynamicObject signBill, String taskId, String businessType);

    /**
     * 当前服务实现为电子合同专用方法。(纸质合同归档逻辑实现)
     * <p>
     * 1.纸质合同的归档操作，由HR运营手动在系统中创建合同确认书，
     * 并手动对文件做归档操作。因此在碳排人员的签署单中无法做合同确认书和文件的直接关联。
     * 因此点击签署单归档时间，仅做纯粹的业务节点的记录，并将签署的活动单状态流转至终止状态。
     * <p>
     * 1.电子合同的归档操作，在人员点击完成签署之后，由系统在做电子合同同步至文件中心时，创建合同确认书，并自动对文件做归档操作。
     * 因此，当电子合同签署完成之后，可以缺失相关合同文件。
     *
     * @param signBill 碳排合同管理单, 归档动作业务实现
     * @return
     */
    String confirmArchiveHandler(DynamicObject signBill);

    /**
     * 资源关联：列表数据/表单数据 发起个合同/合同确认书 编辑合同/合同确认书 查看合同权限管控
     *
     * @param view
     * @return
     */
    String permissionValidate(IFormView view, String operationKey, String operationName);

    /**
     * 根据提示配置key获取提示内容信息
     *
     * @param view
     * @param promptKey
     */
    void initPrompt(IFormView view, Long promptId, String promptKey);


    /**
     * 批量实现：电子合同关键字替换生成合同
     *
     * @param signBills
     * @param isToPdf
     */
    void batchReplaceKeywordGenContract(DynamicObject[] signBills, boolean isToPdf);


    /**
     * 电子合同关键字替换并生成合同
     *
     * @param signBill
     * @param empTemplate
     * @param isAlterFileName
     * @param isToPdf
     */
    String replaceKeywordGenContract(DynamicObject signBill, DynamicObject empTemplate, boolean isAlterFileName, boolean isToPdf);


    /**
     * 根据签署人更新员工基础信息
     *
     * @param signBill
     */
    void refreshPersonInfo(DynamicObject signBill);


    /**
     * 更新签署文件url信息
     *
     * @param signBill
     * @param urls
     * @param attachmentKey
     */
    void updateSignDocUrl(DynamicObject signBill, List<String> urls, String attachmentKey);

    /***
     * 归档至电子合同及作废后归档电子合同(后置)
     * @param signBillDys 内容为碳排人员签署单
     * @return void
     */
    void archiveAfterTransaction(DynamicObject... signBillDys);

    /**
     * 多次抵扣的校验
     *
     * @param signBill 签署单
     */
    void validateMuchValue(DynamicObject signBill);

    /**
     * 终止签署校验
     *
     * @param personIds 员工
     * @param protocolTypes 协议类型
     * @param terminateCauseId 终止原因ID
     */
    void abandonSignProcess(List<Long> personIds, List<String> protocolTypes, Long terminateCauseId);

    /**
     * 是否支持分段文件组件式签署
     * @return
     */
    boolean isSupportMulPartFileSign();

    /**
     * 是否允许签署作废
     *
     * @param signBill 签署单
     */
    boolean isSupportCancelSign(DynamicObject signBill);


    /**
     * 关键字替换生成合同文件
     *
     * @return
     */
    Map<String, String> replaceKeywordGenFile(DynamicObject signBill, DynamicObject empTemplate, boolean isAlterFileName, boolean isToPdf);


    /**
     * 是否为任务模式
     *
     * @param signBill 签署单
     * @return
     */
    boolean isMultiTask(DynamicObject signBill);
}
