/* Stand-in of the host platform's SSCSLAServiceHelper: the SLA times of the shared-service tasks "ssc_task" of the store (starttime, slahours, endtime), computed from their own dates. */
package kd.sdk.hr.ssc.business.mservice.helper;

import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import hoststub.Store;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class SSCSLAServiceHelper {
    private static final long HOUR = 3600_000L;

    /** Keyed by task id; tasks unknown or without an SLA are left out. */
    public static Map<Long, SLATimeInfoDTO> getSLAInfoByIds(List<Long> taskIds) {
        Map<Long, SLATimeInfoDTO> out = new HashMap<>();
        for (DynamicObject task : Store.get().find("ssc_task", new QFilter[]{new QFilter("id", "in", taskIds)})) {
            Date start = task.getDate("starttime");
            if (start == null || task.get("slahours") == null) {
                continue;
            }
            Date deadline = new Date(start.getTime() + task.getBigDecimal("slahours").multiply(
                java.math.BigDecimal.valueOf(HOUR)).longValue());
            Date end = task.getDate("endtime");
            long at = end == null ? System.currentTimeMillis() : end.getTime();
            long taskId = task.getLong("id");
            out.put(taskId, new SLATimeInfoDTO(taskId, start, deadline, end, (deadline.getTime() - at) / 60_000L));
        }
        return out;
    }
}
