/*
 * Attaches SSC SLA timing to the records of a collection. getSlaInfo keeps only records whose
 * activity instance carries an SSC task id and maps record id to task id; requestSla queries
 * SSCSLAServiceHelper once with all task ids and maps each result back to its record id. Empty
 * input, no task ids or an empty reply all yield an immutable empty map.
 */
package kd.hr.hlcm.business.domian.sharecenter.impl;

import com.google.common.collect.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.hr.hlcm.business.domian.sharecenter.IShareService;
import kd.hr.hpfs.common.utils.ObjectUtils;
import kd.sdk.hr.ssc.business.mservice.helper.SSCSLAServiceHelper;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public class ShareServiceImpl implements IShareService {

    private static final Log LOGGER = LogFactory.getLog(ShareServiceImpl.class);

    @Override
    public Map<Long, SLATimeInfoDTO> getSlaInfo(DynamicObjectCollection dyCol) {

        if (dyCol == null || dyCol.isEmpty()) {
            return Collections.emptyMap();
        }

        // Records without activityins.ssctaskid are skipped; two records with the same id make
        // toMap throw IllegalStateException.
        Map<Long, Long> taskMap = dyCol.stream()
                .filter(dy -> !ObjectUtils.isEmpty(dy.get("activityins.ssctaskid")))
                .collect(Collectors.toMap(dy -> dy.getLong("id"), dy -> dy.getLong("activityins.ssctaskid")));


        return requestSla(taskMap);
    }


    /**
     * 根据taskMap中的taskid到SSC共享类中获取数据
     *
     * @param taskMap
     * @return
     */
    private Map<Long, SLATimeInfoDTO> requestSla(Map<Long, Long> taskMap) {

        if (taskMap == null || taskMap.size() <= 0) {
            return Collections.emptyMap();
        }

        // Task ids shared by several records appear more than once here, and each of those records
        // later receives the same DTO.
        List<Long> taskIds = new ArrayList<>(taskMap.values());
        Map<Long, SLATimeInfoDTO> map = SSCSLAServiceHelper.getSLAInfoByIds(taskIds);

        LOGGER.info("ShareServiceImpl.getSlaInfo,taskids:{},result:{}", taskIds, map);

        if (map == null || map.isEmpty()) {
            return Collections.emptyMap();
        }


        Map<Long, SLATimeInfoDTO> slaMap = Maps.newHashMapWithExpectedSize(map.size());

        // Example: records 1→task 10 and 2→task 20, with SLA data only for task 10, give {1:
        // dto10}; record 2 is left out.
        taskMap.entrySet().forEach(item -> {
            SLATimeInfoDTO slaTimeInfoDTO = map.get(item.getValue());
            if (slaTimeInfoDTO == null) {
                return;
            }
            slaMap.put(item.getKey(), slaTimeInfoDTO);
        });

        return slaMap;
    }
}
