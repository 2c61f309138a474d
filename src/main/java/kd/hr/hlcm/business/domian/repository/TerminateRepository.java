/*
 * Decides whether a sign bill's flow may be terminated. Two checks run in order, and the first
 * that fails returns its localized reason; an empty Optional means termination is allowed.
 */
package kd.hr.hlcm.business.domian.repository;

import java.util.Optional;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.hr.hlcm.common.constants.HLCMBaseConstants;
import kd.hr.hlcm.common.enums.HandleStatusEnum;
import kd.hr.hlcm.common.enums.ProcessStatusEnum;

/**
 * 终止流程
 */
public class TerminateRepository {
    private static final HRBaseServiceHelper ACTIVITY_HELPER = new HRBaseServiceHelper("hlcm_activity");
    private static final TerminateRepository TERMINATE_REPOSITORY = new TerminateRepository();

    private TerminateRepository() {
    }

    public static TerminateRepository getInstance() {
        return TERMINATE_REPOSITORY;
    }

    /**
     * 校验签署单状态是否允许终止流程
     *
     * @param signBill 签署单(handlestatus, activityins)
     * @return 不允许终止的原因, 允许时为空
     */
    public Optional<String> validateStatus(DynamicObject signBill) {
        String handleStatus = signBill.getString("handlestatus");
        // Checked first: a handle status in HANDLE_STATUSLIST blocks termination, and the message
        // shows the status's display value.
        if (HLCMBaseConstants.HANDLE_STATUSLIST.contains(handleStatus)) {
            return Optional.of(ResManager.loadKDString("签署单处理状态为“%s”，不能终止流程。", "TerminateRepository_0",
                    "hr-hlcm-business", HandleStatusEnum.getValueByKey(handleStatus)));
        }
        // Checked next: an hlcm_activity row for the bill's current activity instance whose
        // processstatus is PROCESSING blocks termination.
        QFilter filter = new QFilter("activityins", "=", signBill.getLong("activityins.id"));
        filter.and("processstatus", "=", ProcessStatusEnum.PROCESSING.getValue());
        if (ACTIVITY_HELPER.isExists(filter)) {
            return Optional.of(ResManager.loadKDString("签署活动正在处理中，不能终止流程。", "TerminateRepository_1",
                    "hr-hlcm-business"));
        }
        return Optional.empty();
    }
}
