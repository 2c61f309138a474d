/*
 * Service contract for moving a sign bill through its activities; callers get the implementation
 * from getInstance instead of constructing it.
 */
package kd.hr.hlcm.business.domian.service.activity;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.hr.hlcm.common.enums.SignTabEnum;

/**
 * 签署单的签署活动（hlcm_activity）
 */
public interface ISignActivity {

    /**
     * Delegates the lookup of the implementation to ServiceFactory.getService for this interface.
     */
    static ISignActivity getInstance() {
        return ServiceFactory.getService(ISignActivity.class);
    }

    /**
     * 每个有当前活动的签署单的下一活动，无下一活动时为null
     */
    Map<DynamicObject, DynamicObject> getNextActivityMap(DynamicObject[] signBills);

    /**
     * Whether the sign bill has an activity whose business object number equals bizObjFormId.
     */
    boolean isExistActivity(long signBillId, String bizObjFormId);

    /**
     * 处理活动实例的当前待办并流转到下一活动
     */
    void assignAndConsentTask(long activityInsId, SignTabEnum signTabEnum);
}
