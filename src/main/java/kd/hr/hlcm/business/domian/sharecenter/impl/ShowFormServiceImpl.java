/*
 * Checks and runs the operations started from contract-signing list forms, and answers each
 * request with a map that tells the caller what message to show, which form to open and which keys
 * passed. preValidate runs first. It handles termination on its own path. For other operations it
 * runs the "pre"-prefixed validation operation on the selected keys, then returns an error, a
 * confirmation text or a popup form. validCallBack then checks the operation permission and runs
 * the real operation on the passed keys, one at a time or as a batch with a per-key result page.
 * Every executeOperate call here sets currbizappid to "hstc", and every answer is built by
 * resultMap.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import kd.bos.dataentity.OperateOption;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.entity.operate.result.IOperateInfo;
import kd.bos.entity.operate.result.OperationResult;
import kd.bos.form.CloseCallBack;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.util.CollectionUtils;
import kd.bos.servicehelper.operation.OperationServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.common.HLCMCommonRepository;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.repository.TerminateRepository;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmEnum;
import kd.hr.hlcm.business.domian.service.common.MulSelectConfirmTemplate;
import kd.hr.hlcm.business.domian.sharecenter.ShowFormService;
import kd.hr.hlcm.business.utils.SignListPermissionUtils;
import kd.hr.hlcm.business.utils.SignUploadUtil;
import kd.hr.hlcm.business.utils.TerminateUtils;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * @Description 合同签署列表操作 - 集中校验
 */
public class ShowFormServiceImpl implements ShowFormService {
    private static final Log LOGGER = LogFactory.getLog(ShowFormServiceImpl.class);
    /**
     * 权限校验使用的应用ID
     */
    private static final String SHARE_BIZ_APP_ID = "40A+670S4LST";
    /**
     * Maps an operation key to the permission item id passed to
     * SignListPermissionUtils.checkPermission in validCallBack; keys not listed here, such as
     * "submit", look up null.
     */
    private static final Map<String, String> OPERATE_KEY_PERMISSION_MAP = Maps.newHashMapWithExpectedSize(4);

    static {
        OPERATE_KEY_PERMISSION_MAP.put("beginsign", "2BEGOC9WTO6A");
        OPERATE_KEY_PERMISSION_MAP.put("compsign", "2BEGPA0K7+N/");
        OPERATE_KEY_PERMISSION_MAP.put("archive", "2BEGNF7Y+24F");
        OPERATE_KEY_PERMISSION_MAP.put("companysign", "2BEGQLHRN9JX");
        OPERATE_KEY_PERMISSION_MAP.put("terminate", "2BEGMIB+UGLX");
    }

    /**
     * 集中校验
     *
     * @param validateInfo 校验参数
     * @return 校验结果
     */
    @Override
    public Map<String, Object> preValidate(Map<String, Object> validateInfo) {
        LOGGER.info("ShowFormServiceImpl.preValidate.begin.and.param={}", validateInfo);
        try {
            // operateKey操作功能	[String]
            // billFormId单据标示	[String]
            // selectedKeys选定数据列[List]
            String operateKey = String.valueOf(validateInfo.get("operateKey"));
            String formId = String.valueOf(validateInfo.get("billFormId"));
            // Selected keys are cast to Long further down, so callers must pass hlcm_activity ids
            // as Long values.
            List<Object> pkValues = (List<Object>) validateInfo.get("selectedKeys");
            // 特殊的, 终止流程
            if (operateKey.equals("terminate")) {
                if (pkValues.size() > 1) {
                    String tip = ResManager.loadKDString("每次只能终止一个流程，请选择需要终止流程的单据。", "ContractFormTipUtils_2", "hr-hlcm-formplugin");
                    return resultMap(tip, "11", null, null, Boolean.TRUE);
                }
                if (pkValues.size() == 0) {
                    String tip = ResManager.loadKDString("请先选择需要终止流程的单据。", "ContractFormTipUtils_3", "hr-hlcm-formplugin");
                    return resultMap(tip, "11", null, null, Boolean.TRUE);
                }
                String tip = ResManager.loadKDString("终止流程后人员的流程将全部终止，且不可撤销，如果确认终止，请填写以下信息：", "ContractSignListPlugin_4", "hr-hlcm-formplugin");
                // 校验操作状态是否允许终止流程
                DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply", (Long) pkValues.get(0));
                DynamicObject signBill = HLCMCommonRepository.queryDynamicObjectByPk("hlcm_contractapplybase",
                        String.join(",", Lists.newArrayList("handlestatus", "activityins")), activity.getLong("signapply.id"));
                // A present Optional holds the reason the bill's state forbids termination, and it
                // is returned as an error of showType "12".
                Optional<String> optionalResult = TerminateRepository.getInstance().validateStatus(signBill);
                if (optionalResult.isPresent()) {
                    return resultMap(optionalResult.get(), "12", null, null, Boolean.TRUE);
                }
                // The terminate page gets the warning tip, the bill key, the activity id and the
                // list form id, and is returned as showType "20" so the caller opens it.
                FormShowParameter formShowParameter = TerminateUtils.getInstance().returnOperationPage(tip, signBill.getPkValue(), activity.getLong("id"), formId);
                return resultMap(tip, "20", formShowParameter, pkValues, Boolean.TRUE);
            }
            MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);
            // Operations with no multi-select template need no pre-validation and pass straight
            // through as a showType "11" tip with success true.
            if (template == null) {
                return resultMap("do not need preValid", "11", null, null, Boolean.TRUE);
            }
            // 未选择数据
            if (pkValues.size() == 0) {
                return resultMap(template.getEmptySelectMessage(), "11", null, null, Boolean.TRUE);
            }
            // 单选
            if (pkValues.size() == 1) {
                // 发起-提交 操作不进行前期的操作按钮的校验
                if (HRStringUtils.equals(operateKey, "submit")) {
                    return resultMap("single submit need not valid", "13", null, pkValues, Boolean.TRUE);
                } else {
                    // 直接在此校验
                    String errorInfo = invokeSingleOperation(formId, "pre" + operateKey, pkValues.toArray());

                    if (HRStringUtils.isEmpty(errorInfo)) {
                        // 校验成功, 补充提示信息
                        DynamicObject activity = CommonRepository.queryById("hlcm_activity", "signapply", (Long) pkValues.get(0));
                        // 拼接提示信息
                        String msg = singleOperateTips(operateKey, activity, formId);

                        // 完成签署且 sourcesscdetail 为 true 时, 弹出上传凭证界面
                        if ("compsign".equals(operateKey) && !HRObjectUtils.isEmpty(validateInfo.get("sourcesscdetail")) && (Boolean) validateInfo.get("sourcesscdetail")) {
                            // 从签署活动中获取
                            DynamicObject dataEntity = activity.getDynamicObject("signapply");
                            // 弹出上传凭证界面
                            FormShowParameter formShowParameter = new FormShowParameter();
                            // Opens the paper-sign attachment form as a modal, and its close
                            // callback goes to ConfirmCommonFormPlugin under the action id
                            // "upload".
                            formShowParameter.setFormId("hlcm_papersign_attach");
                            formShowParameter.getOpenStyle().setShowType(ShowType.Modal);
                            formShowParameter.setCloseCallBack(new CloseCallBack("kd.hr.hlcm.formplugin.common.ConfirmCommonFormPlugin", "upload"));
                            // 传入单据ID、结束日期和签署日期
                            formShowParameter.setCustomParam("id", dataEntity.getPkValue());
                            formShowParameter.setCustomParam("enddate", dataEntity.getDate("enddate"));
                            formShowParameter.setCustomParam("signeddate", dataEntity.getDate("signeddate"));
                            // 设置弹窗高度
                            SignUploadUtil.setHeight(formShowParameter, dataEntity);
                            return resultMap(msg, "20", formShowParameter, pkValues, Boolean.TRUE);
                        }
                        // 返回确认提示
                        return resultMap(msg, "30", null, pkValues, Boolean.TRUE);
                    } else {
                        return resultMap(errorInfo, "12", null, null, Boolean.TRUE);
                    }
                }
            } else {
                // 多选
                Map<Object, String> preErrorInfoMap = new HashMap<>(pkValues.size());

                // 先执行前置校验操作, 校验出可进行操作的对象
                OperationResult preOpResult = OperationServiceHelper.executeOperate("pre" + operateKey, formId, pkValues.toArray(),
                        shareOperateOption());
                // Stays empty on the success path, where the full selection is returned instead.
                List<Object> preValidateSuccessPkValues = new ArrayList<>(pkValues.size());
                // 校验成功
                if (preOpResult.isSuccess()) {
                    // 提交操作直接批量执行并展示结果
                    if (HRStringUtils.equals(operateKey, "submit")) {
                        Map<Object, String> errorInfoMap = batchInvokeOperation(formId, operateKey, pkValues.toArray());
                        FormShowParameter formShowParameter = showConfirmResultPage(formId, errorInfoMap, template, pkValues.toArray());
                        return resultMap(null, "30", formShowParameter, pkValues, Boolean.TRUE);
                    } else {
                        String msg = multOperateTips(operateKey, formId);
                        return resultMap(msg, "30", null, pkValues, Boolean.TRUE);
                    }
                } else {
                    // Fills preValidateSuccessPkValues and preErrorInfoMap, and gets back the
                    // distinct error reasons with their prefixes removed.
                    Set<String> errorSet = assembleValidResult(preValidateSuccessPkValues, preErrorInfoMap, preOpResult);
                    // 如果全败且结果相同, 提示
                    if (preErrorInfoMap.size() == pkValues.size() && errorSet.size() == 1) {
                        return resultMap(errorSet.iterator().next(), "12", null, null, Boolean.TRUE);
                    }

                    // 构建导出参数
                    // 弹出多选确认页面

                    Map<String, Object> params = new HashMap<>(8);
                    // Counts for the confirmation popup. For example, 5 selected keys with 2
                    // errors give sumlabel 5, incongruentlabel 2 and coincidentlabel 3.
                    params.put("sumlabel", pkValues.size());
                    params.put("incongruentlabel", preErrorInfoMap.size());
                    params.put("coincidentlabel", pkValues.size() - preErrorInfoMap.size());
                    params.put("filename", template.getFileName());
                    params.put("headDataList", template.getMulSelectConfirmExcelHead(formId));
                    params.put("exportDataList", template.getMulSelectConfirmExportData(pkValues.toArray(), preErrorInfoMap, formId));
                    // Carries the operation key to the hlcm_mulselectconfirm page.
                    params.put("donothing_confirm", operateKey);
                    params.put("isShowCommentFlag", template.isShowComment());
                    FormShowParameter showParameter = new FormShowParameter();
                    // 指定发起弹出页面对象
                    showParameter.setFormId("hlcm_mulselectconfirm");
                    showParameter.setCaption(template.getName());
                    showParameter.getOpenStyle().setShowType(ShowType.Modal);
                    showParameter.setCustomParams(params);
                    // Only keys that passed pre-validation are returned, under the same
                    // passValidateKeys name that validCallBack reads.
                    return resultMap("", "20", showParameter, preValidateSuccessPkValues, Boolean.TRUE);
                }
            }
        } catch (Exception exe) {
            // Any exception, including bad casts or missing data, becomes a failed answer with
            // success false and a message key instead of a thrown error.
            LOGGER.error("sharecenter.impl.ShowFormServiceImpl.preValidate", exe);
            return resultMap("hlcm.prevalid.fail", "12", null, null, Boolean.FALSE);
        }
    }

    /**
     * 汇总前置校验结果
     *
     * @param successPkValues  校验成功的 ID
     * @param preErrorInfoMap  <k,v> for <ID,错误信息>
     * @param preOperationResult 封装了结果信息和校验错误信息的对象
     * @return 去掉前缀后的错误信息集合
     */
    private Set<String> assembleValidResult(List<Object> successPkValues, Map<Object, String> preErrorInfoMap, OperationResult preOperationResult) {
        // Both collections are output parameters and are filled in place for the caller.
        successPkValues.addAll(preOperationResult.getSuccessPkIds());
        // 异常信息在 getAllErrorOrValidateInfo 里面
        preErrorInfoMap.putAll(preOperationResult.getAllErrorOrValidateInfo().stream()
                .collect(Collectors.toMap(IOperateInfo::getPkValue, IOperateInfo::getMessage, (v1, v2) -> v1 + " " + v2)));
        // Drops the text up to and including the first full-width colon, so "X：Y" becomes "Y". A
        // message with no colon gives indexOf -1 and stays whole, and the Set merges identical
        // reasons.
        Set<String> errorSet = preErrorInfoMap.values().stream().map(value -> value.substring(value.indexOf('：') + 1)).collect(Collectors.toSet());
        return errorSet;
    }

    /**
     * 校验回调: 校验通过后统一执行操作的入口
     *
     * @param executeInfo 具体使用的信息
     * @return resultMap
     */
    @Override
    public Map<String, Object> validCallBack(Map<String, Object> executeInfo) {
        LOGGER.info("ShowFormServiceImpl.validCallBack.begin.and.param={}", executeInfo);
        try {
            // operateKey操作功能	[String]
            // billFormId单据标示	[String]
            // passValidateKeys校验通过数据列[List]
            String operateKey = String.valueOf(executeInfo.get("operateKey"));
            String billFormId = String.valueOf(executeInfo.get("billFormId"));
            // 操作名称和列表名称
            String formName = SignTabEnum.getTableNameByListFormId(billFormId);
            MulSelectConfirmTemplate template = MulSelectConfirmEnum.getTemplate(operateKey);

            // 校验操作权限
            if (!SignListPermissionUtils.checkPermission(SHARE_BIZ_APP_ID, billFormId, OPERATE_KEY_PERMISSION_MAP.get(operateKey))) {
                // Locale.ROOT keeps the format independent of the server locale; the first
                // argument is the list name and the second is the operation name.
                String errorInfo = String.format(Locale.ROOT,
                        ResManager.loadKDString("无“%1$s”的“%2$s”权限，请联系管理员。", "SignManageServiceImpl_14",
                                "hr-hlcm-business"), formName, template.getName());
                return resultMap(errorInfo, "12", null, null, Boolean.TRUE);
            }

            // A value that is not a List leaves an empty key list.
            Object pkValueObj = executeInfo.get("passValidateKeys");
            List<Object> pkList = new ArrayList<>();
            if (pkValueObj instanceof List) {
                pkList = (List<Object>) pkValueObj;
            }
            Object[] pkValues = pkList.toArray();
            // 选中一条对象
            if (pkValues.length == 1) {
                String errorInfo = invokeSingleOperation(billFormId, operateKey, pkValues);
                if (HRStringUtils.isEmpty(errorInfo)) {
                    // 执行成功后提示
                    return resultMap(template.getSingleOkSuccessMessage(), "10", null, null, Boolean.TRUE);
                } else {
                    return resultMap(errorInfo, "12", null, null, Boolean.TRUE);
                }
            } else {
                // 批量执行
                Map<Object, String> errorInfoMap = batchInvokeOperation(billFormId, operateKey, pkValues);
                // 弹出结果数据页面
                FormShowParameter formShowParameter = showConfirmResultPage(billFormId, errorInfoMap, template, pkValues);
                // The result page comes back with every key that was submitted for execution.
                return resultMap("", "20", formShowParameter, pkList, Boolean.TRUE);
            }
        } catch (Exception exe) {
            LOGGER.error("sharecenter.impl.ShowFormServiceImpl.validCallBack", exe);
            // A failure here answers with success false and a message key, the same way
            // preValidate does.
            return resultMap("hlcm.rpc.fail", "12", null, null, Boolean.FALSE);
        }
    }

    /**
     * 单选方式调用操作服务, 返回首条错误信息
     *
     * @param formId    表单标识
     * @param operateKey 操作代码
     * @param pkValues  主键数组
     * @return 错误信息, 成功时为空串
     */
    private String invokeSingleOperation(String formId, String operateKey, Object[] pkValues) {
        // Builds the same option as shareOperateOption.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", "hstc");
        OperationResult operationResult = OperationServiceHelper.executeOperate(operateKey, formId, pkValues, operateOption);
        String errorInfo = "";
        // A null result counts as success and returns the empty string.
        if (operationResult != null && !operationResult.isSuccess()) {
            List<IOperateInfo> validateErrors = operationResult.getAllErrorOrValidateInfo();
            // 对话框提示
            if (validateErrors.size() > 0) {
                errorInfo = validateErrors.get(0).getMessage();
            } else {
                errorInfo = operationResult.getMessage();
            }
        }
        return errorInfo;
    }

    /**
     * 展示结果页面
     *
     * @param formId       表单标识
     * @param errorInfoMap <id, errorInfo>
     * @param template     多选操作模板
     * @param pkValues     主键数组
     * @return 结果页面参数
     */
    private FormShowParameter showConfirmResultPage(String formId, Map<Object, String> errorInfoMap, MulSelectConfirmTemplate template, Object[] pkValues) {
        // 处理失败信息
        Map<String, Object> params = new HashMap<>(9);
        // Counts are stored as strings. For example, 10 keys with 3 error entries give
        // successperson "7" and failperson "3".
        params.put("hasoperation", Boolean.FALSE);
        // 成功人数
        params.put("successperson", String.valueOf(pkValues.length - errorInfoMap.size()));
        params.put("successoperation", getSuccessOperation());
        params.put("failperson", String.valueOf(errorInfoMap.size()));
        // 失败操作
        params.put("failoperation", getFailOperation());
        // 导出文件名
        params.put("excelname", template.getFileName());
        // 头信息
        params.put("headdatalist", template.getConfirmResultExcelHead(formId));
        // 导出数据
        params.put("exportdatalist", template.getConfirmResultExportData(pkValues, errorInfoMap, formId));
        // 是否展示【批注】字段
        params.put("isShowCommentFlag", template.isShowComment());
        // 显示
        FormShowParameter formShow = new FormShowParameter();
        formShow.getOpenStyle().setShowType(ShowType.Modal);
        // 跳转表单名
        formShow.setFormId("hlcm_result");
        // 设置表单参数
        formShow.setCustomParams(params);
        formShow.setCaption(template.getName());
        return formShow;
    }

    /**
     * 批量调用操作服务
     *
     * @param billFormId  表单标识
     * @param operationKey 操作代码
     * @param pkValues    主键数组
     * @return <id, errorInfo> 数组
     */
    public Map<Object, String> batchInvokeOperation(String billFormId, String operationKey, Object[] pkValues) {
        // Stays empty when the operation succeeds or returns null, which callers read as no key
        // failing.
        Map<Object, String> errorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
        try {
            LOGGER.info("invoke operation billFormId:{},operationKey:{},pkValues:{}", billFormId, operationKey, pkValues);
            OperationResult operationResult = OperationServiceHelper.executeOperate(operationKey, billFormId, pkValues, shareOperateOption());
            if (operationResult != null && !operationResult.isSuccess()) {
                List<IOperateInfo> allErrorOrValidateInfo = operationResult.getAllErrorOrValidateInfo();
                // Loaded so it can be compared with the platform's workflow message saying
                // multi-select is not allowed when the next participant must be named.
                String wfAssignPersonsMsg = ResManager.loadKDString("在需要指定下一步参与人的情况下不允许多选。",
                        "WfAssignPersonsFacade_0", "bos-wf-facade");
                // 对话框提示
                if (!CollectionUtils.isEmpty(allErrorOrValidateInfo)) {
                    List<Object> notNullPkValue = allErrorOrValidateInfo.stream()
                            .map(IOperateInfo::getPkValue).filter(Objects::nonNull).collect(Collectors.toList());
                    // 无主键的情况
                    if (notNullPkValue.isEmpty()) {
                        Map<Object, String> wfAssignPersonsErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        allErrorOrValidateInfo.stream().map(IOperateInfo::getMessage)
                                .filter(msg -> HRStringUtils.equals(msg, wfAssignPersonsMsg))
                                .findFirst().ifPresent(msg -> wfAssignPersonsErrorMap.putAll(Arrays.stream(pkValues)
                                        .collect(Collectors.toMap(id -> id, id -> msg))));
                        errorMap.putAll(wfAssignPersonsErrorMap);
                    } else {
                        // 有失败的主键则分别设置为失败
                        Map<Object, List<IOperateInfo>> operationInfoMap = allErrorOrValidateInfo.stream()
                                .collect(Collectors.groupingBy(IOperateInfo::getPkValue));
                        errorMap = operationInfoMap.keySet().stream().collect(
                                Collectors.toMap(key -> key, key -> {
                                    List<IOperateInfo> operateInfos = operationInfoMap.get(key);
                                    // The last message per key wins: a key with details "A" then
                                    // "B" records "B".
                                    return operateInfos.get(operateInfos.size() - 1).getMessage();
                                }, (v1, v2) -> v1 + " " + v2));

                        // 既未成功也未失败的主键标记为数据有误
                        String unKnowErrorMsg = ResManager.loadKDString("数据有误", "AbstractMulSelectConfirmTemplate_2", "hr-hlcm-business");
                        // Keys reported neither as failed nor as successful are marked as data
                        // errors. For example, with keys 1, 2 and 3, where 1 failed and 2
                        // succeeded, key 3 gets the data-error text. The contains checks use
                        // equals, so key types must match.
                        Set<Object> failIds = errorMap.keySet();
                        List<Object> successPkIds = operationResult.getSuccessPkIds();
                        Map<Object, String> unKnowErrorMap = Maps.newHashMapWithExpectedSize(pkValues.length);
                        Arrays.stream(pkValues).filter(pkValue -> !failIds.contains(pkValue))
                                .filter(pkValue -> !successPkIds.contains(pkValue))
                                .forEach(failId -> unKnowErrorMap.put(failId, unKnowErrorMsg));
                        errorMap.putAll(unKnowErrorMap);
                    }
                } else {
                    // 无明细错误信息时, 按整体结果设置错误信息
                    errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(id -> id,
                            id -> {
                                if (pkValues.length == 1 && operationResult.isNeedWfAssignPersons()) {
                                    return wfAssignPersonsMsg;
                                } else {
                                    return operationResult.getMessage();
                                }
                            }));
                }
            }
        } catch (Exception e) {
            LOGGER.error("invoke operation error", e);
            String message = e.getMessage();
            // An exception marks every selected key as failed with the exception's message.
            errorMap = Arrays.stream(pkValues).collect(Collectors.toMap(pkValue -> pkValue, pkValue -> message));
        }
        return errorMap;
    }

    /**
     * Label the result page shows for the succeeded count.
     */
    public String getSuccessOperation() {
        return ResManager.loadKDString("操作成功", "AbstractMulSelectConfirmTemplate_0", "hr-hlcm-business");
    }

    /**
     * Label the result page shows for the failed count.
     */
    public String getFailOperation() {
        return ResManager.loadKDString("操作失败", "AbstractMulSelectConfirmTemplate_1", "hr-hlcm-business");
    }

    /**
     * Every answer carries the same five entries. In this class showType "10" means executed
     * successfully, "11" a tip, "12" an error, "13" a single submit passing through, "20" a form
     * to open and "30" a confirmation.
     */
    private Map<String, Object> resultMap(String msg, String showType, FormShowParameter formShowParameter, List<Object> passValidKeys, Boolean isSuccess) {
        Map<String, Object> resultMap = new HashMap<>(5);
        resultMap.put("msg", msg);
        resultMap.put("showParameter", formShowParameter);
        // 展示类型
        resultMap.put("showType", showType);
        resultMap.put("passValidateKeys", passValidKeys);
        resultMap.put("success", isSuccess);
        return resultMap;
    }

    /**
     * 拼接提示信息
     */
    private String singleOperateTips(String operateKey, DynamicObject activity, String formId) {
        String msg = "";
        // The employee name comes from the activity's signapply and is put into the localized
        // template.
        String empName = activity.getDynamicObject("signapply").getString("empname");
        // Keys not listed, such as "submit", get an empty message.
        switch (operateKey) {
            case "compsign":
                msg = ResManager.loadKDString("操作成功后，将更新%s合同的签署状态为“已完成签署”，请确认。", "CompleteSignTemplate_5",
                        "hr-hlcm-business", empName);
                break;
            case "archive":
                msg = ResManager.loadKDString("确认归档后，%s签署的签署的合同将自动归档，确定继续吗？", "ConfirmArchiveTemplate_1",
                        "hr-hlcm-business", empName);
                break;
            case "companysign":
                msg = ResManager.loadKDString("将为%s的合同发起企业签署，发起成功后可刷新页面查看签署结果。若签署成功。活动状态将更新为“已签署”且无法撤销；若签署失败可重新发起签署。请务必仔细核对，确定继续吗？", "CompanySignTemplate_5",
                        "hr-hlcm-business", empName);
                break;
            case "beginsign":
                // P_BEGIN 列表为发起签署, 其他列表为发送签署通知
                msg = HRStringUtils.equals(formId, SignTabEnum.P_BEGIN.getListFormId()) ?
                        ResManager.loadKDString("将为%s发起签署，请确认？", "BeginSignTemplate_6",
                                "hr-hlcm-business", empName)
                        : ResManager.loadKDString("将为%s发送签署通知消息，是否确认发送？", "BeginSignTemplate_5",
                        "hr-hlcm-business", empName);
                break;
            default:
                break;
        }
        return msg;
    }

    /**
     * 拼接提示信息
     */
    private String multOperateTips(String operateKey, String formId) {
        String msg = "";
        // Same choices as singleOperateTips, but the text refers to the selected employees rather
        // than one name; unlisted keys give an empty message.
        switch (operateKey) {
            case "compsign":
                msg = ResManager.loadKDString("操作成功后，将更新所选员工合同的签署状态为“已完成签署”，请确认。",
                        "CompleteSignTemplate_3", "hr-hlcm-business");
                break;
            case "archive":
                msg = ResManager.loadKDString("确认归档后，所选员工签署的合同将自动归档，确定继续吗？",
                        "ArchiveTemplate_8", "hr-hlcm-business");
                break;
            case "companysign":
                msg = ResManager.loadKDString("将为所选员工的合同发起企业签署，发起成功后可刷新页面查看签署结果。"
                                + "若签署成功，活动状态将更新为“已签署”且无法撤销；若签署失败可重新发起。"
                                + "请务必仔细核对，确定继续吗？",
                        "CompanySignTemplate_3", "hr-hlcm-business");
                break;
            case "beginsign":
                // P_BEGIN 列表为发起签署, 其他列表为发送签署通知
                msg = HRStringUtils.equals(formId, SignTabEnum.P_BEGIN.getListFormId()) ?
                        ResManager.loadKDString("将为所选员工发起签署，请确认？",
                                "BeginSignTemplate_9", "hr-hlcm-business")
                        : ResManager.loadKDString("将为所选员工发送签署通知消息，确认全部发送？",
                        "BeginSignTemplate_3", "hr-hlcm-business");
                break;
            default:
                break;
        }
        return msg;
    }

    private OperateOption shareOperateOption() {
        // A new option is built on each call, so settings never leak between operations.
        OperateOption operateOption = OperateOption.create();
        operateOption.setVariableValue("currbizappid", "hstc");
        return operateOption;
    }
}
