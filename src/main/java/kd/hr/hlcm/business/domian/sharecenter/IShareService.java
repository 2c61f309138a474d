/*
 * Declares the lookup of SLA timing for a collection of records, keyed by record id; getInstance
 * obtains the implementation from ServiceFactory instead of callers constructing it.
 */
package kd.hr.hlcm.business.domian.sharecenter;

import java.util.Map;

import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.hr.hlcm.business.domian.service.ServiceFactory;
import kd.sdk.hr.ssc.common.dto.SLATimeInfoDTO;

public interface IShareService {


    /**
     * 获取服务实现
     *
     * @return IShareService
     */
    static IShareService getInstance() {
        return ServiceFactory.getService(IShareService.class);
    }


    /**
     * 查询dyCol对应的关联sla数据
     *
     * @param dyCol
     * @return Map<Long, SLATimeInfoDTO>
     */
    Map<Long, SLATimeInfoDTO> getSlaInfo(DynamicObjectCollection dyCol);
}
