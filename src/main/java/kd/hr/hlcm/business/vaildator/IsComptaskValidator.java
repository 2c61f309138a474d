/*
 * Looks up a supplementary-information task for the bill's person whose status is neither
 * COMPLETED nor TERMINATED. If one exists, the check fails and names the task's bill number.
 */
package kd.hr.hlcm.business.vaildator;

import java.util.Locale;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.orm.query.QFilter;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;

/**
 * 合同协议反算新增的员工是否有进行中的补录信息任务校验
 */
public class IsComptaskValidator extends AbstractErrorMsgSignValidator {

    private static final HRBaseServiceHelper COMPTASK_HELPER = new HRBaseServiceHelper("hlcm_comptask");

    @Override
    protected String realValidate(DynamicObject signBill) {
        // The person is taken from the bill's employment file, so both the person id and the name
        // in the message come from that file.
        QFilter personFilter = new QFilter("person", "=", signBill.getLong("ermanfile.person.id"));
        QFilter statusFilter = new QFilter("taskstatus", "not in", new String[] {"COMPLETED", "TERMINATED"});
        DynamicObject task = COMPTASK_HELPER.queryOne("billno", new QFilter[] {personFilter, statusFilter});
        // Reset first, so a pass always returns an empty string, even on an instance that failed
        // before.
        errorMsg = "";
        if (task != null) {
            errorMsg = String.format(Locale.ROOT, ResManager.loadKDString(
                "检测到%1$s有进行中的补录信息任务，单据编号为“%2$s”，请完成后再发起申请。", "IsComptaskValidator_0",
                "hr-hlcm-business"), signBill.getString("ermanfile.name"), task.getString("billno"));
        }
        return errorMsg;
    }
}
