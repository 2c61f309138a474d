/*
 * Steps sign bills through their hlcm_activity rows, ordered by seq then id. The next activity is
 * the row after the one whose activity instance matches the bill's current activityins.
 * assignAndConsentTask marks that instance's task completed, then uses getNextActivityMap to move
 * the bill on and saves it.
 */
package kd.hr.hlcm.business.domian.service.activity.impl;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.business.domian.repository.CommonRepository;
import kd.hr.hlcm.business.domian.service.activity.ISignActivity;
import kd.hr.hlcm.common.enums.SignTabEnum;

public class SignActivity implements ISignActivity {
    private static final Log LOGGER = LogFactory.getLog(SignActivity.class);
    private static final HRBaseServiceHelper ACTIVITY_HELPER = new HRBaseServiceHelper("hlcm_activity");
    /**
     * Rows with equal seq keep a fixed order through the id tiebreak, which the next-activity
     * lookup relies on.
     */
    private static final String ORDER_BY = "seq,id";
    private static final String TASK_COMPLETED = "COMPLETED";

    @Override
    public Map<DynamicObject, DynamicObject> getNextActivityMap(DynamicObject[] signBills) {
        // Runs one query per bill. Example: activities with instances 11, 12 and 13. A bill on 12
        // maps to the row with 13, a bill on 13 maps to null, and a bill with activityins 0 or an
        // unmatched instance gets no entry at all.
        Map<DynamicObject, DynamicObject> nextActivityMap = new LinkedHashMap<>(signBills.length);
        for (DynamicObject signBill : signBills) {
            long activityInsId = signBill.getLong("activityins.id");
            List<DynamicObject> activities = activitiesOf(signBill.getLong("id"));
            for (int i = 0; i < activities.size(); i++) {
                if (activityInsId != 0L && activities.get(i).getLong("activityins.id") == activityInsId) {
                    nextActivityMap.put(signBill, i + 1 < activities.size() ? activities.get(i + 1) : null);
                    break;
                }
            }
        }
        return nextActivityMap;
    }

    @Override
    public boolean isExistActivity(long signBillId, String bizObjFormId) {
        return ACTIVITY_HELPER.isExists(new QFilter[]{new QFilter("signapply", "=", signBillId),
            new QFilter("activity.bizobj.number", "=", bizObjFormId)});
    }

    @Override
    public void assignAndConsentTask(long activityInsId, SignTabEnum signTabEnum) {
        // Only the first row referencing the instance is used; signapply and activityins are all
        // that is read from it.
        DynamicObject activity = ACTIVITY_HELPER.queryOne("signapply,activityins",
            new QFilter[]{new QFilter("activityins.id", "=", activityInsId)});
        LOGGER.info("assignAndConsentTask activityIns|{} {}", activityInsId, signTabEnum);
        if (activity == null) {
            LOGGER.warn("no activity of activityIns|{}", activityInsId);
            return;
        }
        // 完成活动实例的待办
        String insEntity = activity.getDynamicObject("activityins").getDataEntityType().getName();
        HRBaseServiceHelper insHelper = new HRBaseServiceHelper(insEntity);
        DynamicObject activityIns = insHelper.queryOne(activityInsId);
        // A missing instance skips the completion step but does not stop the move to the next
        // activity.
        if (activityIns != null) {
            activityIns.set("taskstatus", TASK_COMPLETED);
            insHelper.updateOne(activityIns);
        }
        // 单据仍停留在该活动时，流转到下一活动（已归档的单据无当前活动，不再流转）
        DynamicObject signBill = CommonRepository.queryById("hlcm_contractapplybase", null,
            activity.getLong("signapply.id"));
        // Stops when the bill is gone or has already moved off this instance, so a repeated call
        // completes the task without advancing the bill twice.
        if (signBill == null || signBill.getLong("activityins.id") != activityInsId) {
            return;
        }
        DynamicObject next = getNextActivityMap(new DynamicObject[]{signBill}).get(signBill);
        // On the last activity next is null, which clears activityins so the bill has no current
        // activity.
        signBill.set("activityins", next == null ? null : next.getDynamicObject("activityins"));
        CommonRepository.updateOne("hlcm_contractapplybase", signBill);
    }

    /**
     * All activities of one bill in seq,id order, as a fixed-size list backed by the query result.
     */
    private List<DynamicObject> activitiesOf(long signBillId) {
        return java.util.Arrays.asList(ACTIVITY_HELPER.query("activity,activityins,signapply,processstatus",
            new QFilter[]{new QFilter("signapply", "=", signBillId)}, ORDER_BY));
    }
}
