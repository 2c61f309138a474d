/*
 * Works out which action buttons a page shows for one signing activity instance. buttonVisible
 * loads the activity and its sign bill, seeds the list with the leave and refresh buttons, wraps
 * that list in the data map, then adds or removes buttons according to the activity's tab, its
 * process status and the bill's handle status. The data map holds the same list object, so
 * additions and removals made afterwards still reach the returned result. Responses carry code 300
 * on success, 301 when the activity is missing or its tab is out of range, and 302 when any
 * exception occurs.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hbp.common.util.HRObjectUtils;
import kd.hr.hbp.common.util.HRStringUtils;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.signmgt.ISignManageService;
import kd.hr.hlcm.business.domian.sharecenter.ButtonVisibleService;
import kd.hr.hlcm.common.enums.ActivityStatusEnum;
import kd.hr.hlcm.common.enums.ButtonEnum;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * ButtonVisibleServiceImpl，获取按钮可见情况服务类
 *
 */
public class ButtonVisibleServiceImpl implements ButtonVisibleService {

    private static final Log LOGGER = LogFactory.getLog(ButtonVisibleServiceImpl.class);

    /**
     * Keys of every button map: the button key, its display name from ButtonEnum and its operation
     * key.
     */
    private static final String BTN_KEY = "btnkey";

    private static final String BTN_NAME = "btnname";

    private static final String OP_KEY = "opkey";

    /**
     * Reads activityId (primary key of the activity instance) and activityNumber (list form id of
     * the current tab) from paramMap, and returns a map with message, success, data and code.
     */
    @Override
    public Map<String, Object> buttonVisible(final Map<String, Object> paramMap) {
        LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.begin={}", paramMap);
        try {
            Object activityId = paramMap.get("activityId");
            // 碳排人员签署活动单
            DynamicObject activityDy = CommonRepository.queryDynamicObjectByPk("hlcm_activity",
                    "signapply,processstatus,activity.id", activityId);
            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.activity={}", activityDy);
            if (HRObjectUtils.isEmpty(activityDy)) {
                // An unknown activity id still counts as success, but with code 301 and no button
                // data.
                return resultMap("activity.instance.do.not.exit", new HashMap<>(), true, "301");
            }

            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.activity: id : {};signapply.id : {};processstatus ： {};activity.id ： {}.",
                    activityDy.getLong("id"),
                    activityDy.getLong("signapply.id"),
                    activityDy.getString("processstatus"),
                    activityDy.getLong("activity.id"));

            // 碳排人员签署单
            HRBaseServiceHelper signBillHelper = new HRBaseServiceHelper("hlcm_contractapplybase");
            // If no bill is loaded for signapply.id, the getString call below throws and the catch
            // block answers with code 302.
            DynamicObject signDy = signBillHelper.loadSingle(activityDy.getLong("signapply.id"));
            String handleStatus = signDy.getString("handlestatus");

            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.handleStatus={}", handleStatus);

            // String.valueOf turns a missing activityNumber into the text "null" instead of null.
            String listFormId = String.valueOf(paramMap.get("activityNumber"));
            List<Map<String, String>> btnList = new ArrayList<>(2);

            // 设置默认显示按钮
            setDefaultBtn(btnList);
            // Built before any tab-specific changes; because btnList is stored by reference, the
            // buttons added or removed below appear in this map.
            Map<String, Object> resultMap = resultData(activityId, listFormId, btnList);

            // A bill whose processing has ended gets only the leave and refresh buttons.
            if (HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey())) {
                return resultMap("success", resultMap, true, "300");
            }

            // 排除不符合条件的列表
            List<String> excludeForm = Arrays.asList(SignTabEnum.P_STOP.getSourceListFormId(),
                    SignTabEnum.P_ARCHIVE.getSourceListFormId(),
                    SignTabEnum.E_STOP.getSourceListFormId(),
                    SignTabEnum.E_ARCHIVE.getSourceListFormId());

            // Stopped and archived lists return code 301 with empty data, so no buttons at all.
            if (excludeForm.contains(listFormId)) {
                LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.excludeForm.listFormId={}", listFormId);
                return resultMap("do not in search range", new HashMap<>(), true, "301");
            }

            // The tab is taken from the activity definition id, not from listFormId; if it yields
            // null, the switch throws and the catch answers with code 302.
            SignTabEnum signEnum = SignTabEnum.getTabEnumByActivity(activityDy.getLong("activity.id"));

            String processStatus = activityDy.getString("processstatus");

            switch (signEnum) {
                case P_BEGIN:
                case E_BEGIN:
                    // stopButtonVisible adds beginsign only on a begin list and stopsign unless
                    // the status is processed; beginsign is then removed again when the bill's
                    // signing progress does not allow starting.
                    btnList = stopButtonVisible(btnList, signDy, listFormId, processStatus);
                    LOGGER.info("ButtonVisibleServiceImpl.buttonVisible : Begin : before beginSignVisible btnList = {}", btnList);
                    ActivityStatusEnum activityStatusEnum = ISignManageService.getInstance().getActivityStatusEnum(signDy);
                    boolean beginSignVisible = ISignManageService.getInstance().isAbleBeginSign(activityStatusEnum);

                    LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.beginSignVisible={}", beginSignVisible);
                    if (!beginSignVisible) {
                        setVisibleBtn(btnList, "beginsign");
                    }
                    break;
                case P_CHECK:
                case E_CHECK:

                    // Check tabs offer archive only while the process status is pending, and never
                    // a stop button.
                    if (HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())) {
                        Map<String, String> archiveMap = setBtnMap("archive");
                        btnList.add(archiveMap);
                    }
                    break;
                case P_COMP:
                case E_CSIGN:
                    // After the sign and stop buttons are added, the sign button is removed unless
                    // the status is pending. Example: on the company-sign list with status
                    // processed, companysign is removed and stopsign was never added, leaving only
                    // leave and refresh.
                    stopButtonVisible(btnList, signDy, listFormId, processStatus);
                    LOGGER.info("ButtonVisibleServiceImpl.buttonVisible : Comp or CSign : before setVisibleBtn btnList = {}", btnList);

                    if (!HRStringUtils.equals(processStatus, ProcessStatusEnum.PENDING.getValue())) {
                        // The key removed depends on the list: companysign on the company-sign
                        // list, compsign otherwise.
                        setVisibleBtn(btnList,  HRStringUtils.equals(SignTabEnum.E_CSIGN.getListFormId(), listFormId) ? "companysign" : "compsign");
                    }
                    break;
                // Other tabs keep only the default buttons.
                default:
                    break;
            }

            LOGGER.info("ButtonVisibleServiceImpl.buttonVisible.btnList={}", btnList);
            return resultMap("success", resultMap, true, "300");
        } catch (Exception exe) {
            // Any failure is logged and falls through to the code 302 response.
            LOGGER.error("ButtonVisibleServiceImpl.buttonVisible.error", exe);

        }

        return resultMap("fail", new HashMap<>(), false, "302");


    }

    /**
     * result Map
     *
     * @param msg       msg
     * @param dataMap   dataMap
     * @param isSuccess isSuccess
     * @param code      code
     * @return Map
     */
    private Map<String, Object> resultMap(String msg, Map<String, Object> dataMap, Boolean isSuccess, String code) {
        // Common envelope for every response of buttonVisible.
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("message", msg);
        resultMap.put("success", isSuccess);
        resultMap.put("data", dataMap);
        resultMap.put("code", code);
        return resultMap;
    }

    private Map<String, Object> resultData(Object activityId,String listFormId,List<Map<String, String>> btnList) {
        Map<String, Object> resultMap = new HashMap<>(4);
        resultMap.put("activityId", activityId);
        // showform is the form id that SignTabEnum maps from the list form id.
        resultMap.put("showform", SignTabEnum.getFormIdByListFormId(listFormId));
        resultMap.put("buttons", btnList);
        return resultMap;
    }


    /**
     * @param btnList     btnList
     * @param signDy      signDy
     * @param listFormId  listFormId
     * @param processStatus  processStatus
     * @return List<Map>
     */
    private List<Map<String, String>> stopButtonVisible(List<Map<String, String>> btnList, DynamicObject signDy, String listFormId, String processStatus) {
        // When reached from buttonVisible, handlestatus can never be the processed-end value,
        // because that case has already returned, so this check always passes there.
        String handleStatus = signDy.getString("handlestatus");
        boolean handleStatusBoolean = HRStringUtils.equals(handleStatus, HandleStatusEnum.PROCESSEND.getCombKey());
        if (!handleStatusBoolean) {
            // 只有开始签署列表需要开始签署按钮
            if (HRStringUtils.equals(SignTabEnum.P_BEGIN.getListFormId(), listFormId) || HRStringUtils.equals(SignTabEnum.E_BEGIN.getListFormId(), listFormId)) {
                Map<String, String> beginMap = setBtnMap("beginsign");
                btnList.add(beginMap);
            }
            // 只有纸质的完成列表需要完成签署按钮
            if (HRStringUtils.equals(SignTabEnum.P_COMP.getListFormId(), listFormId)) {
                Map<String, String> compMap = setBtnMap("compsign");
                btnList.add(compMap);
            }
            //电子合同 公司签署列表需要公司签署按钮
            if (HRStringUtils.equals(SignTabEnum.E_CSIGN.getListFormId(), listFormId)) {
                Map<String, String> compMap = setBtnMap("companysign");
                btnList.add(compMap);
            }
        }
        // 终止按钮：签署单未处理结束且流程状态不为已处理时显示
        boolean processStatusBoolean = HRStringUtils.equals(processStatus, ProcessStatusEnum.PROCESSED.getValue());

        // Example: status pending on the paper begin list gives signout, tblrefresh, beginsign,
        // stopsign; status processed gives no stopsign.
        if (!handleStatusBoolean && !processStatusBoolean) {
            Map<String, String> stopMap = setBtnMap("stopsign");
            btnList.add(stopMap);
        }
        return btnList;
    }

    /**
     * 从按钮列表中移除指定按钮
     *
     * @param btnList
     * @param btnKey
     */
    private void setVisibleBtn(List<Map<String, String>> btnList, String btnKey) {
        // Removes every entry with a matching key through the iterator, so the list can be changed
        // during the loop without a ConcurrentModificationException.
        for (Iterator<Map<String, String>> iterator = btnList.iterator(); iterator.hasNext(); ) {
            Map<String, String> next = iterator.next();
            if (HRStringUtils.equals(btnKey, next.get(BTN_KEY))) {
                iterator.remove();
            }
        }
    }

    /**
     * 设置需要显示的按钮
     *
     * @param btnKey
     * @return
     */
    private Map<String, String> setBtnMap(String btnKey) {
        Map<String, String> btnMap = new HashMap<>(4);
        btnMap.put(BTN_KEY, btnKey);
        // Display name and operation key are both looked up in ButtonEnum from the same button
        // key.
        btnMap.put(BTN_NAME, ButtonEnum.getValueByKey(btnKey));
        btnMap.put(OP_KEY, ButtonEnum.getOpKeyByCombKey(btnKey));
        return btnMap;
    }

    /**
     * 默认1、离开; 2、刷新
     */
    private void setDefaultBtn(List<Map<String, String>> btnList) {
        // Leave and refresh always come first in the list, ahead of any tab-specific button.
        Map<String, String> exitMap = setBtnMap("signout");
        Map<String, String> refreshMap = setBtnMap("tblrefresh");
        btnList.add(exitMap);
        btnList.add(refreshMap);
    }
}
